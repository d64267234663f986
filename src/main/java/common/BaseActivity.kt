package common

import androidx.appcompat.app.AppCompatActivity

/** The activity the settings screens build on. */
open class BaseActivity : AppCompatActivity()
