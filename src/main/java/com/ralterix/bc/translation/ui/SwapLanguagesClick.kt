/*
 * Adapts a callback into a function object that forwards each call.
 */
package com.ralterix.bc.translation.ui

private class SwapLanguagesClick(
    private val onSwapLanguages: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onSwapLanguages()
    }
}
