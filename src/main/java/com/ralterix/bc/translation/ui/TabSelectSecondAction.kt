package com.ralterix.bc.translation.ui

/**
 * Selects the second tab.
 */
internal fun TabSelectSecondAction(onTabSelected: (Int) -> Unit): () -> Unit = {
    onTabSelected(1)
}
