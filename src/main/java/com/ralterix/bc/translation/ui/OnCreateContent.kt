/*
 * Renders either the error screen or the article result screen, depending on whether an
 * EnglishResult was supplied, and is called like a composable function from within composition.
 */
package com.ralterix.bc.translation.ui

import androidx.compose.runtime.Composable
import com.youdao.compositioncorrection.model.EnglishResult

internal class OnCreateContent {
    private val englishResult: EnglishResult?
    private val activity: ArticleResultTranslationActivity

    constructor(
        englishResult: EnglishResult?,
        activity: ArticleResultTranslationActivity
    ) {
        this.englishResult = englishResult
        this.activity = activity
    }

    @Composable
    operator fun invoke() {
        // englishResult is a private val, so the smart cast lets the else branch pass it on as
        // non-null.
        if (englishResult == null) {
            activity.ErrorScreen()
        } else {
            activity.ArticleResultScreenContent(englishResult)
        }
    }
}
