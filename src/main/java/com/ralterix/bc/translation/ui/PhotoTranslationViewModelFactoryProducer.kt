/*
 * Supplies the activity's default ViewModelProvider factory, reading the property from the
 * activity again on each invoke.
 */
package com.ralterix.bc.translation.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

/**
 * Provides the activity's default ViewModel factory.
 */
class PhotoTranslationViewModelFactoryProducer(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = activity.defaultViewModelProviderFactory
}
