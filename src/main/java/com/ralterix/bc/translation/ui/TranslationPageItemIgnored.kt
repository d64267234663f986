/*
 * A String callback that ignores its argument and does nothing.
 */
package com.ralterix.bc.translation.ui

internal object TranslationPageItemIgnored : (String) -> Unit {
    override fun invoke(item: String) = Unit
}
