/*
 * Composable row content that shows item as a single Text; the RowScope receiver is accepted but
 * not used.
 */
package com.ralterix.bc.translation.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal class CorrectionCardItemText(
    private val item: String
) : @Composable (RowScope) -> Unit {
    @Composable
    override fun invoke(scope: RowScope) {
        Text(text = item)
    }
}
