package com.ralterix.bc.translation.ui

/**
 * Bottom capture action.
 */
internal fun TakePhotoAction(activity: PhotoTranslationActivity): () -> Unit = { activity.takePhoto() }
