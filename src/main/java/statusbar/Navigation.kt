package statusbar

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.ViewGroup
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import androidx.core.graphics.ColorUtils
import androidx.core.view.WindowCompat
import androidx.fragment.app.Fragment

/**
 * Status and navigation bar setup for one activity: collect the options, then [init] applies them
 * to the window.
 */
class Navigation private constructor(private val activity: Activity) {
    private var transparent = false
    private var fits = false
    private var color: Int? = null
    private var darkFont = false
    private var darkNavigationIcons = false
    private var autoDark = false
    private var enabled = true

    fun transparentStatusBar(transparent: Boolean) = apply { this.transparent = transparent }
    fun fitsSystemWindows(fits: Boolean) = apply { this.fits = fits }
    fun statusBarColor(@ColorRes colorRes: Int) = apply { color = ContextCompat.getColor(activity, colorRes) }
    fun statusBarDarkFont(dark: Boolean) = apply { darkFont = dark }
    fun navigationBarDarkIcon(dark: Boolean) = apply { darkNavigationIcons = dark }

    /** Dark status bar icons when the status bar colour is light. */
    fun autoDarkMode(auto: Boolean) = apply { autoDark = auto }
    fun setEnabled(enabled: Boolean) = apply { this.enabled = enabled }

    fun init() {
        if (!enabled) return
        val window = activity.window
        if (transparent) {
            WindowCompat.setDecorFitsSystemWindows(window, false)
            window.statusBarColor = Color.TRANSPARENT
            // Content drawn under a transparent bar keeps clear of it only when asked to fit.
            if (fits) activity.findViewById<ViewGroup>(android.R.id.content)
                ?.setPadding(0, statusBarHeight(activity), 0, 0)
        }
        color?.let { window.statusBarColor = it }
        val light = darkFont || (autoDark && color?.let { ColorUtils.calculateLuminance(it) > 0.5 } == true)
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = light
            isAppearanceLightNavigationBars = darkNavigationIcons
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity) = Navigation(activity)

        @JvmStatic
        fun with(fragment: Fragment) = Navigation(fragment.requireActivity())

        /** Height of the system status bar in pixels, 0 where the system names none. */
        @JvmStatic
        fun statusBarHeight(context: Context): Int {
            val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
            return if (id > 0) context.resources.getDimensionPixelSize(id) else 0
        }
    }
}
