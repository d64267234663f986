/*
 * Adapts a callback into a function object that forwards each call.
 */
package com.ralterix.bc.translation.ui

private class TranslateButtonClick(
    private val onTranslateClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onTranslateClick()
    }
}
