/*
 * Each call posts to one server path through ServerHttp and maps the answer onto the app's models;
 * transport and HTTP failures surface as IOException, and a missing required JSON key throws
 * JSONException. translate and correct exchange JSON, while translateDocument sends raw bytes with
 * the name and languages in the query string.
 */
package com.ralterix.bc.translation.network

import com.ralrobex.tooscustomproject.ServerHttp
import com.ralterix.bc.translation.model.TranslateData
import com.ralterix.bc.translation.model.TranslateModel
import com.youdao.compositioncorrection.model.EnglishResult
import com.youdao.compositioncorrection.model.ErrorPosInfo
import com.youdao.compositioncorrection.model.EssayFeedback
import com.youdao.compositioncorrection.model.MajorScoreX
import com.youdao.compositioncorrection.model.SentsFeedback
import org.json.JSONArray
import org.json.JSONObject
import java.io.IOException
import java.net.URLEncoder

/** The translation servers' calls: text translation, essay correction and document translation. */
object TranslationApi {

    @Throws(IOException::class)
    fun translate(text: String, from: String, to: String): TranslateData {
        val json = ServerHttp.postJson("/translate", JSONObject().put("q", text).put("from", from).put("to", to))
        // optString gives an empty string for a missing key, and ifEmpty turns it into null, so a
        // reply without speech carries null URLs.
        return TranslateData(
            json.getString("query"),
            TranslateModel(
                json.getJSONArray("translation").strings(),
                json.optString("speakUrl").ifEmpty { null },
                json.optString("resultSpeakUrl").ifEmpty { null }
            )
        )
    }

    @Throws(IOException::class)
    fun correct(essay: String, grade: String): EnglishResult {
        val json = ServerHttp.postJson("/correct", JSONObject().put("content", essay).put("grade", grade))
        val major = json.getJSONObject("majorScore")
        val sentences = json.getJSONObject("essayFeedback").getJSONArray("sentsFeedback")
        // The scores use getDouble and must be present; the advice fields use optString and become
        // empty strings when missing.
        return EnglishResult(
            json.getDouble("totalScore"),
            MajorScoreX(
                major.getDouble("wordScore"), major.getDouble("grammarScore"), major.getDouble("structureScore"),
                major.optString("grammarAdvice"), major.optString("wordAdvice")
            ),
            json.optString("essayAdvice"),
            EssayFeedback((0 until sentences.length()).map { i ->
                val s = sentences.getJSONObject(i)
                // Only detailReason is kept from each error, and a sentence whose errorPosInfos
                // array is empty gets an empty list.
                val errors = s.getJSONArray("errorPosInfos")
                SentsFeedback(
                    s.getString("rawSent"), s.getString("correctedSent"), s.optString("sentFeedback"),
                    (0 until errors.length()).map { ErrorPosInfo(errors.getJSONObject(it).optString("detailReason")) }
                )
            })
        )
    }

    /** Uploads a document and returns the translated document, in the uploaded one's format. */
    @Throws(IOException::class)
    fun translateDocument(bytes: ByteArray, name: String, from: String, to: String): ByteArray {
        // Each query value is form-encoded, so a name such as a b.docx is sent as a+b.docx.
        fun enc(s: String) = URLEncoder.encode(s, "UTF-8")
        return ServerHttp.post("/doc/translate?name=${enc(name)}&from=${enc(from)}&to=${enc(to)}", bytes, "application/octet-stream")
    }

    /**
     * Reads every element as a string, keeping the array's order.
     */
    private fun JSONArray.strings() = (0 until length()).map { getString(it) }
}
