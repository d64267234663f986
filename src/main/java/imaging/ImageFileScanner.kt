package imaging

import java.io.File

/** Lists the pictures in a folder. */
object ImageFileScanner {
    private val extensions = setOf("png", "jpg", "jpeg", "webp")

    /** Paths of the pictures in folder, oldest first (newest last). */
    @JvmStatic
    fun getFileList(folder: String): List<String> =
        File(folder).listFiles().orEmpty()
            .filter { it.isFile && it.length() > 0 && it.extension.lowercase() in extensions }
            .sortedWith(compareBy({ it.lastModified() }, { it.name }))
            .map { it.absolutePath }
}
