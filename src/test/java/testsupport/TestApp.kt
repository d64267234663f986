package testsupport

import androidx.lifecycle.ViewModelProvider
import com.ralrobex.tooscustomproject.App
import com.ralterix.bc.translation.ui.DocTranslationFragment
import com.ralterix.bc.translation.ui.PhotoTranslationFragment
import com.ralterix.bc.translation.ui.SettingTranslationFragment

/**
 * The app under test (robolectric.properties). Robolectric makes a new Application for each test,
 * while lifecycle's AndroidViewModelFactory and the menu's single-instance tab fragments keep the
 * first ones they were given; forgetting them starts each test as a new process would.
 */
class TestApp : App() {
    override fun onCreate() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").run { isAccessible = true; set(null, null) }
        listOf(DocTranslationFragment::class.java, PhotoTranslationFragment::class.java, SettingTranslationFragment::class.java)
            .forEach { it.getDeclaredField("instance").run { isAccessible = true; set(null, null) } }
        super.onCreate()
    }
}
