/*
 * Renders a scrollable preview of an article correction result, packaged as a composable function
 * object that takes the outer padding. A score card comes first, then one numbered card per error,
 * then a split title built with the activity. Only the supplied top padding is applied, so the
 * spacing comes from each item's own padding.
 */
package com.ralterix.bc.translation.ui

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private class ArticleResultPreviewBody(
    private val result: ArticleCorrectionResult,
    private val activity: ArticleResultTranslationActivity,
) : @Composable (PaddingValues) -> Unit {

    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = paddingValues.calculateTopPadding()),
            contentPadding = PaddingValues(horizontal = 20.dp, vertical = 0.dp)
        ) {
            item {
                activity.ScoreCard(result)
            }

            // Display numbers start at 1, and an empty errorList adds no cards.
            itemsIndexed(result.errorList) { index, item ->
                activity.ErrorItemCard(
                    index = index + 1,
                    errorItem = item,
                    modifier = Modifier.padding(top = 20.dp)
                )
            }

            item {
                ResultSplitTitle(activity, Modifier.padding(top = 30.dp, bottom = 50.dp))
            }
        }
    }
}
