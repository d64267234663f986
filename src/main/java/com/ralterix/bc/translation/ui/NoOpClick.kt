/*
 * Supplies one shared click handler that does nothing when invoked.
 */
package com.ralterix.bc.translation.ui

private object NoOpClick : () -> Unit {
    override fun invoke() = Unit
}
