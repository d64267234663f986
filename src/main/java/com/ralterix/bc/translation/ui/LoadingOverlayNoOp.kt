package com.ralterix.bc.translation.ui

/**
 * No-op callback used by the loading overlay.
 */
internal val LoadingOverlayNoOp: () -> Unit = {}
