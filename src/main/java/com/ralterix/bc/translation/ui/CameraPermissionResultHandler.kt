package com.ralterix.bc.translation.ui

import androidx.compose.runtime.MutableState

/**
 * Camera permission launcher callback.
 */
internal fun CameraPermissionResultHandler(hasCameraPermission: MutableState<Boolean>): (Boolean) -> Unit =
    { isGranted: Boolean ->
        hasCameraPermission.value = isGranted
    }
