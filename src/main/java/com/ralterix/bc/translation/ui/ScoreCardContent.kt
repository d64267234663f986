/*
 * Draws the essay score card: a background image stretched behind a column holding the total
 * score, a two-by-two grid of sub-scores and the overall comment text. Every value shown is read
 * from the ArticleCorrectionResult on each recomposition, and no state is kept here. The score
 * cells are drawn by the activity's ScoreRow composable, so their look is set there, and this
 * class only supplies the label, the score, the progress fraction and a weight modifier. Callers
 * invoke the instance as a function inside a composable scope.
 */
package com.ralterix.bc.translation.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil.compose.AsyncImage
import com.ralterix.bc.translation.R

internal class ScoreCardContent(
    private val result: ArticleCorrectionResult,
    private val activity: ArticleResultTranslationActivity
) {

    @Composable
    operator fun invoke() {
        Box(modifier = Modifier.fillMaxWidth()) {
            // matchParentSize sizes the image to the Box only after the Column has been measured,
            // so the background follows the content height instead of setting it. Crop fills that
            // area without distortion and trims whatever overflows.
            AsyncImage(
                model = R.drawable.score_card_background,
                contentDescription = "背景",
                modifier = Modifier.fillMaxWidth().matchParentSize(),
                contentScale = ContentScale.Crop
            )
            Column(
                modifier = Modifier.fillMaxWidth().padding(20.dp),
            ) {
                // 内容区域
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // 内容区域
                        Text(
                            text = "综合评分",
                            color = Color(0xFF1E1E1E),
                            fontWeight = FontWeight.Bold,
                            fontSize = 18.sp,
                        )
                        // The number and the unit label share a row and are centred vertically
                        // against each other.
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // If totalScore has a fractional part, toInt drops it rather than
                            // rounding, so 87.9 is shown as 87.
                            Text(
                                text = result.totalScore.toInt().toString(),
                                color = Color(0xFF28C7FF),
                                fontWeight = FontWeight.Bold,
                                fontSize = 75.sp,

                                )
                            // With vertical centring, the 20dp bottom padding makes this element
                            // taller and lifts the small label about 10dp above the big number's
                            // centre line.
                            Text(
                                text = "分",
                                color = Color(0xFF28C7FF),
                                fontSize = 20.sp,
                                modifier = Modifier.padding(bottom = 20.dp)
                            )
                        }
                    }
                    // A 24dp square spacer; inside a Column only its height affects the layout.
                    Spacer(modifier = Modifier.size(24.dp))

                    // 4个分项，每行2个
                    Column(
                        modifier = Modifier.fillMaxWidth(),
                        verticalArrangement = Arrangement.spacedBy(10.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        // 第一行：词汇和语法
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            // Progress is the score divided by 100, so a score of 85 gives a
                            // fraction of 0.85. Weight 1f on both cells splits the row width
                            // equally after the 10dp gap.
                            activity.ScoreRow(
                                label = "词汇得分",
                                score = result.wordScore,
                                progress = result.wordScore / 100F,
                                modifier = Modifier.weight(1f)
                            )
                            activity.ScoreRow(
                                label = "语法得分",
                                score = result.grammarScore,
                                progress = result.grammarScore / 100F,
                                modifier = Modifier.weight(1f)
                            )
                        }
                        // 第二行：逻辑和内容
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.spacedBy(10.dp)
                        ) {
                            // The logic label is filled from structureScore, and the content label
                            // in the next cell is filled from topicRelevance.
                            activity.ScoreRow(
                                label = "逻辑得分",
                                score = result.structureScore,
                                progress = result.structureScore / 100F,
                                modifier = Modifier.weight(1f)
                            )
                            activity.ScoreRow(
                                label = "内容得分",
                                score = result.topicRelevance,
                                progress = result.topicRelevance / 100F,
                                modifier = Modifier.weight(1f)
                            )
                        }
                    }
                }
                // A 30dp gap separates the score grid from the comment block. The comment block
                // adds its own 18dp vertical padding on top of this.
                Spacer(modifier = Modifier.height(30.dp))
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 18.dp),
                ) {
                    // 点评标题
                    Text(
                        text = "点评",
                        color = Color(0xFF1E1E1E),
                        fontWeight = FontWeight.Bold,
                        fontSize = 18.sp
                    )
                    Spacer(modifier = Modifier.height(6.dp))
                    // No maxLines is set, so a long comment makes the card taller and the
                    // background grows with it through matchParentSize.
                    Text(
                        text = result.overallComment,
                        color = Color(0xFF4D4D4D),
                        fontSize = 12.sp,
                        lineHeight = 20.sp
                    )
                }

            }
        }
    }
}
