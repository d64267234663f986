/*
 * Holds a title and a content string for one translation example.
 */
package com.ralterix.bc.translation.ui

data class TranslationExample(
    val title: String,
    val content: String,
)
