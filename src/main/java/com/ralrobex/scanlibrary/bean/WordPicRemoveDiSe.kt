/*
 * Pairs a log_id string with a result string, and neither may be null.
 */
package com.ralrobex.scanlibrary.bean

data class WordPicRemoveDiSe(
    val log_id: String,
    val result: String,
)
