package com.ralrobex.scanlibrary.bean

/**
 * Renaming any property, including the Chinese ones, breaks name-based mapping. Each value sits in
 * Words.words.
 */
data class IDCardBean(val words_result: WordsResult) {


    data class WordsResult(
        val 姓名: Words,
        val 民族: Words,
        val 住址: Words,
        val 公民身份号码: Words,
        val 出生: Words,
        val 性别: Words,

        ) {
        data class Words(val words: String)

    }
}
