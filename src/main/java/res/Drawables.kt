package res

/** Drawables the translation screens name. */
object Drawables {
    val originalCardBackground = R.drawable.bg_original_card
    val copyIcon = R.drawable.ic_copy
    val languageSwap = R.drawable.ic_language_swap
}

/** Mipmaps the photo screens name. */
object Mipmaps {
    val album = R.mipmap.ic_album
}
