package com.ralrobex.scanlibrary.bean

/** One thing recognised in a picture. */
data class DiscernInfoBean(val name: String)
