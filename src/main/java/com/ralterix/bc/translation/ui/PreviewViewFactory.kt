/*
 * Creates the camera PreviewView, scaled to fill its bounds around the centre and cropped where
 * the aspect ratios differ.
 */
package com.ralterix.bc.translation.ui

import android.content.Context
import androidx.camera.view.PreviewView

/**
 * PreviewView factory.
 */
internal val PreviewViewFactory: (Context) -> PreviewView = { ctx ->
    PreviewView(ctx).apply {
        scaleType = PreviewView.ScaleType.FILL_CENTER
    }
}
