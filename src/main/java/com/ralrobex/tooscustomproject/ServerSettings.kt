/*
 * Every client call goes through request, which joins the base address with a path, sends an
 * optional body and returns the response bytes or throws. get decodes the reply as UTF-8 text,
 * post returns raw bytes, and postJson wraps both ends in JSON.
 */
package com.ralrobex.tooscustomproject

import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Where the app's servers are (translation, essay correction, documents, recognition, weather).
 * The base address is a setting: the system property `app.server`, else this machine's port 8765.
 */
object ServerSettings {
    /**
     * request reads this on every call, so a change at run time applies to every later request.
     */
    @JvmStatic
    var baseUrl: String = System.getProperty("app.server") ?: "http://localhost:8765"
}

/** The HTTP calls of the app's clients, made against [ServerSettings.baseUrl]. */
object ServerHttp {
    @Throws(IOException::class)
    fun get(path: String): String = String(request("GET", path, null, null), Charsets.UTF_8)

    @Throws(IOException::class)
    fun post(path: String, body: ByteArray, contentType: String): ByteArray = request("POST", path, body, contentType)

    @Throws(IOException::class)
    fun postJson(path: String, json: JSONObject): JSONObject =
        JSONObject(String(post(path, json.toString().toByteArray(Charsets.UTF_8), "application/json; charset=utf-8"), Charsets.UTF_8))

    private fun request(method: String, path: String, body: ByteArray?, contentType: String?): ByteArray {
        val conn = URL(ServerSettings.baseUrl.trimEnd('/') + path).openConnection() as HttpURLConnection
        try {
            conn.requestMethod = method
            conn.connectTimeout = 10_000
            conn.readTimeout = 30_000
            if (body != null) {
                conn.doOutput = true
                conn.setRequestProperty("Content-Type", contentType)
                conn.outputStream.use { it.write(body) }
            }
            val code = conn.responseCode
            // A non-2xx reply's body comes from errorStream, which may be null; it then becomes an
            // empty array, and the exception reads just "HTTP 500: ".
            val stream = if (code in 200..299) conn.inputStream else conn.errorStream
            val bytes = stream?.use { it.readBytes() } ?: ByteArray(0)
            if (code !in 200..299) throw IOException("HTTP $code: " + String(bytes, Charsets.UTF_8))
            return bytes
        } finally {
            conn.disconnect()
        }
    }
}
