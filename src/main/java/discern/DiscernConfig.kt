package discern

/**
 * Settings of the picture-recognition service: the app's credentials (system properties
 * discern.client_id / discern.client_secret) and the paths of its endpoints on ServerSettings.baseUrl.
 */
object DiscernConfig {
    fun clientId(): String = System.getProperty("discern.client_id") ?: "scanlibrary"
    fun clientSecret(): String = System.getProperty("discern.client_secret") ?: "scanlibrary"
    fun classifyUrl() = "/discern/classify"
    fun textUrl(type: Int) = "/discern/text/$type"
    fun type8Url() = textUrl(8)
    fun type10Url() = textUrl(10)
    fun type12Url() = textUrl(12)
    fun type13Url() = textUrl(13)
    fun type14Url() = textUrl(14)
    fun type18Url() = textUrl(18)
    fun type19Url() = textUrl(19)
}
