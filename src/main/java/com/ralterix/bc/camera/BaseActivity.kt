package com.ralterix.bc.camera

import androidx.appcompat.app.AppCompatActivity

/** Base of the document-scan camera screen. */
open class BaseActivity : AppCompatActivity()
