package hooks

import android.app.Activity

/**
 * Stand-in for the hook the PDF tools call as a conversion starts, over the screen, with no bearing
 * on the conversion: an ad placement, which is not rebuilt here. It shows nothing and the
 * conversion goes on.
 */
object ConvertHooks {
    fun onConvertStart(activity: Activity) {}
}
