package com.ralrobex.tooscustomproject.privacy

import com.ralrobex.pic_toolslibrary.PolicyToolsActivity

/** The splash's agreement pages: the TITLE extra over the page at the CONTENT URL, with back. */
class XieYiActivity : PolicyToolsActivity()
