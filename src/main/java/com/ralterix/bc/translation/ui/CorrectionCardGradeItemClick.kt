/*
 * Click handler for a grade menu item: it passes the item to onGradeChange, then closes the menu
 * through expanded.
 */
package com.ralterix.bc.translation.ui

import androidx.compose.runtime.MutableState

internal class CorrectionCardGradeItemClick(
    private val onGradeChange: (String) -> Unit,
    private val item: String,
    private val expanded: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        onGradeChange(item)
        expanded.value = false
    }
}
