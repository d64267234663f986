/*
 * Each public request runs on an IO coroutine in viewModelScope, so it stops when the ViewModel is
 * cleared, and it posts with postValue because it is off the main thread. Every request goes
 * through call, which turns any Exception into a prefixed message on errorMessage. A caller first
 * gets a token from requestToken, then passes its access_token string to recognize or one of the
 * text calls. upload sends the whole picture file as one octet-stream body and parses the reply as
 * a JSON object.
 */
package discern

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.ralrobex.scanlibrary.bean.DiscernInfoBean
import com.ralrobex.scanlibrary.bean.DiscernTokenBean
import com.ralrobex.tooscustomproject.ServerHttp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject
import java.io.File

/**
 * Picture recognition through the recognition service (DiscernConfig): an access token for the app's
 * credentials, then the things (recognize) or the text (the typed calls) found in a picture file.
 * Results and errors arrive on the LiveData below.
 */
class DiscernViewModel : ViewModel() {
    /**
     * Mutable holders stay private; the accessors below hand out read-only LiveData views of them.
     */
    private val token = MutableLiveData<DiscernTokenBean>()
    private val recognitionResults = MutableLiveData<List<DiscernInfoBean>>()
    private val textResult = MutableLiveData<String>()
    private val errorMessage = MutableLiveData<String>()

    fun token(): LiveData<DiscernTokenBean> = token
    fun recognitionResults(): LiveData<List<DiscernInfoBean>> = recognitionResults
    fun textResult(): LiveData<String> = textResult
    fun errorMessage(): LiveData<String> = errorMessage

    fun requestToken(clientId: String, clientSecret: String) = call("识别服务授权失败") {
        // Only access_token is kept from the reply; if the field is missing, getString throws and
        // call posts the failure instead.
        val json = ServerHttp.postJson("/discern/token", JSONObject().put("client_id", clientId).put("client_secret", clientSecret))
        token.postValue(DiscernTokenBean(json.getString("access_token")))
    }

    /** Names what the picture shows; type 1 plant, 2 produce, 3 dish, 4 animal, others anything. */
    fun recognize(token: String, imagePath: String, type: Int) = call("识别失败") {
        // The type goes into the query string and upload adds the token after it. Example: type 3
        // with token abc posts to /discern/classify?type=3&access_token=abc. Only each entry's
        // name is kept, and an empty result array posts an empty list.
        val result = upload("${DiscernConfig.classifyUrl()}?type=$type", token, imagePath).getJSONArray("result")
        recognitionResults.postValue(List(result.length()) { DiscernInfoBean(result.getJSONObject(it).getString("name")) })
    }

    /**
     * These wrappers just pick the endpoint, for example /discern/text/5; the type argument is
     * still sent as a query parameter.
     */
    fun recognizeType5(token: String, imagePath: String, type: Int) = recognizeWithUrl(token, imagePath, type, DiscernConfig.textUrl(5))
    fun recognizeType6(token: String, imagePath: String, type: Int) = recognizeWithUrl(token, imagePath, type, DiscernConfig.textUrl(6))
    fun recognizeType7(token: String, imagePath: String, type: Int) = recognizeWithUrl(token, imagePath, type, DiscernConfig.textUrl(7))
    fun recognizeType11(token: String, imagePath: String, type: Int) = recognizeWithUrl(token, imagePath, type, DiscernConfig.textUrl(11))
    /**
     * options becomes the first query parameter, so recognizeWithUrl joins type with &, as in
     * /x?options=o&type=2.
     */
    fun recognizeType18(token: String, imagePath: String, type: Int, url: String, options: String) =
        recognizeWithUrl(token, imagePath, type, "$url?options=$options")
    fun recognizeType19(token: String, imagePath: String, type: Int, url: String) = recognizeWithUrl(token, imagePath, type, url)

    /** The text found in the picture by the endpoint at url, one line per line found. */
    fun recognizeWithUrl(token: String, imagePath: String, type: Int, url: String) = call("识别失败") {
        // The separator depends on whether url already has a query. Example: /discern/text/5 with
        // type 1 becomes /discern/text/5?type=1; upload then appends &access_token.
        val words = upload(url + (if ('?' in url) "&" else "?") + "type=$type", token, imagePath).getJSONArray("words_result")
        // An empty words_result posts an empty string, not an error.
        textResult.postValue(List(words.length()) { words.getJSONObject(it).getString("words") }.joinToString("\n"))
    }

    /**
     * The whole file is read into memory before sending; a missing file throws, and call reports
     * it.
     */
    private fun upload(url: String, token: String, imagePath: String) = JSONObject(
        String(ServerHttp.post("$url&access_token=$token", File(imagePath).readBytes(), "application/octet-stream"), Charsets.UTF_8)
    )

    /**
     * Only Exception is caught, so Errors still propagate. A failure posts as prefix plus
     * full-width colon plus message, and a null message appears as null.
     */
    private fun call(failure: String, request: () -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                request()
            } catch (e: Exception) {
                errorMessage.postValue("$failure：${e.message}")
            }
        }
    }
}
