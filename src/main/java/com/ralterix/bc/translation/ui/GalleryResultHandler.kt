/*
 * Returns a callback that forwards a picked image Uri, together with the context, to the view
 * model for translation; a null Uri does nothing.
 */
package com.ralterix.bc.translation.ui

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.MutableState
import com.ralterix.bc.translation.viewmodel.OcrTranslationViewModel

/**
 * Gallery result handler.
 */
internal fun GalleryResultHandler(
    viewModel: OcrTranslationViewModel,
    context: Context,
    selectedTab: MutableState<Int>
): (android.net.Uri?) -> Unit = { uri ->
    if (uri != null) {
        selectedTab.value
        viewModel.translateImageFromUri(context, uri)
    }
}
