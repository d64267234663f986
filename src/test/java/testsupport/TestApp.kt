package testsupport

import androidx.lifecycle.ViewModelProvider
import com.ralrobex.tooscustomproject.App
import com.ralterix.bc.translation.ui.DocTranslationFragment
import com.ralterix.bc.translation.ui.PhotoTranslationFragment
import com.ralterix.bc.translation.ui.SettingTranslationFragment

/**
 * The app under test (robolectric.properties). Robolectric makes a new Application for each test,
 * while lifecycle's AndroidViewModelFactory keeps the first one it was given; forgetting it lets
 * each test's view models see that test's app. So do the main menu's cached tab fragments, which
 * an earlier test's menu (never destroyed here) still holds.
 */
class TestApp : App() {
    override fun onCreate() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").run { isAccessible = true; set(null, null) }
        listOf(PhotoTranslationFragment::class.java, DocTranslationFragment::class.java, SettingTranslationFragment::class.java)
            .forEach { it.getDeclaredField("instance").run { isAccessible = true; set(null, null) } }
        super.onCreate()
    }
}
