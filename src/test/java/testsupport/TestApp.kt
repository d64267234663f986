package testsupport

import androidx.lifecycle.ViewModelProvider
import com.ralrobex.tooscustomproject.App

/**
 * The app under test (robolectric.properties). Robolectric makes a new Application for each test,
 * while lifecycle's AndroidViewModelFactory keeps the first one it was given; forgetting it starts
 * each test as a new process would.
 */
class TestApp : App() {
    override fun onCreate() {
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").run { isAccessible = true; set(null, null) }
        super.onCreate()
    }
}
