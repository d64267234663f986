package com.ralrobex.pic_toolslibrary

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.valbelix.setting.utils.file.ImageSaver
import compress.ImageCompressUtils
import java.io.File

/** 图片压缩: the picture written again as a smaller JPEG, with the file's size before and after; saving keeps that JPEG. */
class PCCompressActivity : PictureToolActivity("图片压缩") {
    private var compressed: File? = null

    override fun process(picture: Bitmap) = listOf(picture)

    // The picked file is copied first, so that its own size can be shown and compressQuality can read it.
    override fun load(uri: Uri) {
        val original = File(cacheDir, "compress_source")
        (contentResolver.openInputStream(uri) ?: return toast("无法读取图片")).use { input -> original.outputStream().use { input.copyTo(it) } }
        val path = runCatching { ImageCompressUtils.compressQuality(this, original.path) }.getOrElse { return toast("无法读取图片") }
        compressed = File(path)
        source = BitmapFactory.decodeFile(path)
        update()
        info.text = "压缩前 ${ImageCompressUtils.getFileSize(original.path)}，压缩后 ${ImageCompressUtils.getFileSize(path)}"
    }

    override fun save() {
        ImageSaver.saveImageToGallery(this, toolTitle, compressed ?: return toast("请先选择图片"))
        toast("已保存到相册")
    }
}
