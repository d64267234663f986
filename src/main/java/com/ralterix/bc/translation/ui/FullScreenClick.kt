/*
 * Adapts a callback into a function object that forwards each call to it.
 */
package com.ralterix.bc.translation.ui

private class FullScreenClick(
    private val onFullScreenClick: () -> Unit,
) : () -> Unit {
    override fun invoke() {
        onFullScreenClick()
    }
}
