package a6

import com.ralrobex.tooscustomproject.App

/** The folder the cameras write their photos to: the app's external files folder. */
object g_2 {
    @JvmStatic
    fun b(): String = App.instance?.getExternalFilesDir(null)?.absolutePath.orEmpty()
}
