package com.ralterix.bc.translation.ui

import androidx.compose.runtime.MutableState

/**
 * Updates the selected tab.
 */
internal fun SelectedTabHandler(selectedTab: MutableState<Int>): (Int) -> Unit = { index ->
    selectedTab.value = index
}
