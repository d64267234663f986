package com.ralrobex.scanlibrary.bean

/**
 * Renaming any property, including the Chinese ones, breaks name-based mapping. Each value sits in
 * WordsResultB.words.
 */
data class IDCardBean(val words_result: WordsResultA) {


    data class WordsResultA(
        val 姓名: WordsResultB,
        val 民族: WordsResultB,
        val 住址: WordsResultB,
        val 公民身份号码: WordsResultB,
        val 出生: WordsResultB,
        val 性别: WordsResultB,

        ) {
        data class WordsResultB(val words: String)

    }
}
