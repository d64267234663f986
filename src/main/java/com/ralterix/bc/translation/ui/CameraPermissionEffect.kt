/*
 * Asks for the camera permission only while the given state says it is not held; the launcher's
 * result callback is what updates that state.
 */
package com.ralterix.bc.translation.ui

import android.Manifest
import androidx.activity.result.ActivityResultLauncher
import androidx.compose.runtime.MutableState

/**
 * Camera permission effect.
 */
internal fun cameraPermissionEffect(
    permissionLauncher: ActivityResultLauncher<String>,
    hasCameraPermission: MutableState<Boolean>
) {
    if (!hasCameraPermission.value) {
        permissionLauncher.launch(Manifest.permission.CAMERA)
    }
}
