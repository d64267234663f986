/*
 * Renders the full correction result as a scrollable list inside the outer padding, packaged as a
 * composable function object that takes that padding. A score card leads, followed by numbered
 * error cards or, when there are none, a single no-obvious-errors item.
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

private class ArticleResultScreenBody(
    private val result: ArticleCorrectionResult,
    private val activity: ArticleResultTranslationActivity,
) : @Composable (PaddingValues) -> Unit {

    @Composable
    override fun invoke(paddingValues: PaddingValues) {
        val padding = 20.dp
        // Both the top and bottom of the supplied padding are applied, and a uniform 20dp content
        // inset spaces the list edges.
        LazyColumn(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    top = paddingValues.calculateTopPadding(),
                    bottom = paddingValues.calculateBottomPadding(),
                ),
            contentPadding = PaddingValues(horizontal = padding, vertical = padding)
        ) {
            item {
                activity.ScoreCard(result)
            }

            // An empty errorList swaps in one placeholder item, so the score card is never the
            // only entry.
            if (result.errorList.isNotEmpty()) {
                // Display numbers start at 1, so index 0 shows as 1.
                itemsIndexed(result.errorList) { index, item ->
                    activity.ErrorItemCard(
                        index = index + 1,
                        errorItem = item,
                        modifier = Modifier.padding(top = 0.dp)
                    )
                }
            } else {
                item {
                    noObviousErrorsItem()
                }
            }
        }
    }
}
