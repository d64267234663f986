// Stand-in for the model classes of the essay-correction SDK (an outside library that can't be had
// here): only the members the app reads. Serializable, as the app hands them on in an Intent; the
// app's own client fills them from the correction server's answer.
package com.youdao.compositioncorrection.model

import java.io.Serializable

class EnglishResult(
    val totalScore: Double,
    val majorScore: MajorScoreX,
    val essayAdvice: String?,
    val essayFeedback: EssayFeedback
) : Serializable

class MajorScoreX(
    val wordScore: Double,
    val grammarScore: Double,
    val structureScore: Double,
    val grammarAdvice: String?,
    val wordAdvice: String?
) : Serializable

class EssayFeedback(val sentsFeedback: List<SentsFeedback>) : Serializable

class SentsFeedback(
    val rawSent: String,
    val correctedSent: String,
    val sentFeedback: String?,
    val errorPosInfos: List<ErrorPosInfo>
) : Serializable

class ErrorPosInfo(val detailReason: String?) : Serializable
