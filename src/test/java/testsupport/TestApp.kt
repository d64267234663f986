package testsupport

import androidx.lifecycle.ViewModelProvider
import com.ralrobex.tooscustomproject.App

/**
 * The app under test (robolectric.properties). Robolectric makes a new Application for each test,
 * while lifecycle's AndroidViewModelFactory keeps the first one it was given; forgetting it lets
 * each test's view models see that test's app.
 */
class TestApp : App() {
    override fun onCreate() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").run { isAccessible = true; set(null, null) }
        super.onCreate()
    }
}
