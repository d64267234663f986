package com.ralterix.bc.translation.ui

/**
 * Selects the first tab.
 */
internal fun TabSelectFirstAction(onTabSelected: (Int) -> Unit): () -> Unit = {
    onTabSelected(0)
}
