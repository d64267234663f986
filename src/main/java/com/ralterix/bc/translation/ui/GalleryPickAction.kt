package com.ralterix.bc.translation.ui

import androidx.activity.result.ActivityResultLauncher

/**
 * Opens the system gallery.
 */
internal fun GalleryPickAction(galleryLauncher: ActivityResultLauncher<String>): () -> Unit = {
    galleryLauncher.launch("image/*")
}
