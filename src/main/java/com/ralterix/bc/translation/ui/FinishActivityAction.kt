package com.ralterix.bc.translation.ui

/**
 * Finish activity action.
 */
internal fun FinishActivityAction(activity: PhotoTranslationActivity): () -> Unit = { activity.finish() }
