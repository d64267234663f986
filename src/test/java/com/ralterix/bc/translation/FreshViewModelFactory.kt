package com.ralterix.bc.translation

import androidx.lifecycle.ViewModelProvider

/**
 * Robolectric gives each test a new Application, while lifecycle's AndroidViewModelFactory keeps
 * the first one it was given; forgetting it lets this test's view models see this test's app.
 */
fun forgetViewModelFactoryApplication() =
    ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance").run { isAccessible = true; set(null, null) }
