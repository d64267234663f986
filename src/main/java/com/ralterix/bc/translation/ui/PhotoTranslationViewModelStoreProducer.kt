/*
 * Supplies the activity's own ViewModelStore, so view models obtained through it live in that
 * activity's store.
 */
package com.ralterix.bc.translation.ui

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

/**
 * Provides the ViewModelStore.
 */
class PhotoTranslationViewModelStoreProducer(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = activity.viewModelStore
}
