/*
 * Supplies the CreationExtras used to build the view model, preferring a caller-given producer and
 * otherwise using the activity's defaults.
 */
package com.ralterix.bc.translation.ui

import androidx.activity.ComponentActivity

/**
 * Provides the CreationExtras.
 */
class PhotoTranslationViewModelExtrasProducer(
    private val extrasProducer: (() -> androidx.lifecycle.viewmodel.CreationExtras)?,
    private val activity: ComponentActivity
) : () -> androidx.lifecycle.viewmodel.CreationExtras {
    /**
     * A null producer selects the activity defaults; a given producer is invoked on every call.
     */
    override fun invoke(): androidx.lifecycle.viewmodel.CreationExtras =
        extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
}
