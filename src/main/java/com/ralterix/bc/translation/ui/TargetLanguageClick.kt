/*
 * Adapts a callback into a function object that forwards each call.
 */
package com.ralterix.bc.translation.ui

private class TargetLanguageClick(
    private val onTargetLanguageClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onTargetLanguageClick()
    }
}
