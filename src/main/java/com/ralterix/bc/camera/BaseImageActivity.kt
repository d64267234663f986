package com.ralterix.bc.camera

import android.graphics.BitmapFactory
import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

/**
 * 通用图片加载 Activity 基类
 */
abstract class BaseImageActivity : AppCompatActivity() {

    /**
     * 计算图片采样率
     * @param options BitmapFactory.Options
     * @param reqWidth 目标宽度
     * @param reqHeight 目标高度
     */
    fun calculateInSampleSize(
        options: BitmapFactory.Options,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        // 原始图片尺寸
        val (height: Int, width: Int) = options.outHeight to options.outWidth
        // Starting at 1 means an image that already fits the target is decoded at full size.
        var inSampleSize = 1

        // A target of zero (a view not measured yet) asks for no downsampling.
        if ((height > reqHeight || width > reqWidth) && reqWidth > 0 && reqHeight > 0) {
            val halfHeight: Int = height / 2
            val halfWidth: Int = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                // Each step halves both sides. For 4000x3000 into 1000x750: halves 2000x1500 pass
                // at 1 and 2, fail at 4, so this returns 4 and decodes 1000x750.
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    /**
     * 加载缩放后的图片
     * @param imageView 目标 ImageView
     * @param imagePath 图片路径
     */
    fun loadScaledBitmap(imageView: ImageView, imagePath: String):ImageView? {
        // Get the dimensions of the View
        val (targetW: Int, targetH: Int) = imageView.measuredWidth to imageView.measuredHeight

        // Get the dimensions of the bitmap
        val bmOptions = BitmapFactory.Options().apply {
            // With this flag set, decodeFile fills only outWidth/outHeight and allocates no
            // pixels, so the size is known before paying for a full decode.
            inJustDecodeBounds = true
            BitmapFactory.decodeFile(imagePath, this)
        }

        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
        // height and width larger than the requested height and width.
        bmOptions.inSampleSize = calculateInSampleSize(bmOptions, targetW, targetH)

        // Decode bitmap with inSampleSize set
        bmOptions.inJustDecodeBounds = false
        // Second pass decodes real pixels at the chosen sample size; this returns null if the file
        // cannot be decoded.
        val bitmap = BitmapFactory.decodeFile(imagePath, bmOptions)

        if (bitmap != null)
        {
            imageView.setImageBitmap(bitmap)
            return imageView
        }
        else
        {
            // A null return tells the caller decoding failed, and the ImageView is left unchanged.
            return null
        }
    }

    /**
     * 图片加载完后对 ImageView 的操作，当前为空实现
     * @param imageView 已设置图片的 ImageView
     */
    fun onImageReady(imageView: ImageView) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
}
