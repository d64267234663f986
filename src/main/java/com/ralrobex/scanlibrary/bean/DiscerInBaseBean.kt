/*
 * Holds a list of DiscernInfoBean entries in its result property.
 */
package com.ralrobex.scanlibrary.bean

data class DiscerInBaseBean(
    val result: ArrayList<DiscernInfoBean>,
)
