package com.ralterix.bc.translation.ui

import androidx.camera.core.ImageCapture

/**
 * Hands the ready ImageCapture to the activity.
 */
internal fun SetImageCaptureHandler(activity: PhotoTranslationActivity): (ImageCapture) -> Unit = { capture ->
    activity.setImageCapture(capture)
}
