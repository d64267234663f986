package com.ralterix.bc.translation.ui

/**
 * Capture photo relay.
 */
internal fun TakePhotoRelay(onTakePhoto: () -> Unit): () -> Unit = {
    onTakePhoto()
}
