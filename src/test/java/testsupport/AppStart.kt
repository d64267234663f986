package testsupport

import android.app.Activity
import android.app.Application
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import app.R
import com.google.android.material.tabs.TabLayout
import com.ralrobex.tooscustomproject.privacy.PrivacyPrefs
import com.ralrobex.tooscustomproject.privacy.SplashActivity
import com.ralterix.bc.accounts.ui.ScanMenuActivity
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app as a returning user does: SplashActivity with the consent given opens the main
 * menu after a second; the menu is shown on [tab].
 */
fun startApp(tab: Int = 0): ScanMenuActivity {
    PrivacyPrefs.from(ApplicationProvider.getApplicationContext<Application>()).putBoolean("isAgressment", true)
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    val menu = follow(splash, ScanMenuActivity::class.java)
    menu.findViewById<TabLayout>(R.id.menuTabs).getTabAt(tab)!!.select()
    shadowOf(Looper.getMainLooper()).idle()
    return menu
}

/** Opens the activity that [from] last started, as the system would, and checks it is a [T]. */
fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
    val intent = shadowOf(from).nextStartedActivity
    assertEquals(cls.name, intent?.component?.className)
    return Robolectric.buildActivity(cls, intent).setup().get()
}
