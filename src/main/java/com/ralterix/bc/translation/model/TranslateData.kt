package com.ralterix.bc.translation.model

/** The engine's answer for one text: its translations and the speech of both sides. */
data class TranslateModel(
    val translations: List<String>,
    val speakUrl: String?,
    val resultSpeakUrl: String?
)

/** One translated text, as kept in the translation history. */
data class TranslateData(val query: String, val translateModel: TranslateModel) {
    fun translates(): String = translateModel.translations.joinToString("\n")
}

/** The languages the picker offers, by the names shown and sent to the server. */
object Languages {
    val all = listOf(
        "中文", "英语", "日语", "韩语", "法语", "德语", "俄语", "西班牙语", "葡萄牙语", "意大利语",
        "阿拉伯语", "泰语", "越南语", "印尼语", "马来语", "荷兰语", "希腊语", "土耳其语", "印地语", "粤语"
    )
}

/** The languages whose text can be read aloud. */
object TtsSupportLanguages {
    private val supported = setOf("中文", "英语", "日语", "韩语", "法语", "德语", "俄语", "西班牙语", "葡萄牙语", "意大利语")

    fun isTtsSupported(name: String) = name in supported
}
