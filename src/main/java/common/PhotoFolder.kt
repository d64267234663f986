package common

import com.ralrobex.tooscustomproject.App

/** The folder the cameras write their photos to: the app's external files folder. */
object PhotoFolder {
    @JvmStatic
    fun path(): String = App.instance?.getExternalFilesDir(null)?.absolutePath.orEmpty()
}
