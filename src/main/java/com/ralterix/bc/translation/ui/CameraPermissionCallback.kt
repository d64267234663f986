package com.ralterix.bc.translation.ui

/** Implemented by an activity that shows CameraPermissionBottomSheet, to hear that the camera was granted. */
fun interface CameraPermissionCallback {
    fun onCameraPermissionGranted()
}
