/*
 * Shows the photo whose path arrives in the "photo_path" extra and lets the user crop it, tile a
 * text watermark over it and save it. The edited picture lives only in imageView: Glide loads the
 * original file, a crop result replaces it in onActivityResult, and the watermark result is set
 * back onto it. Saving reads the bitmap imageView shows at that moment, writes it to the gallery
 * and passes the saved path and a timestamped name to FileSaveEndActivity. photoPath keeps the
 * original file path, which is what the crop button starts from.
 */
package com.ralterix.bc.camera

import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.valbelix.setting.utils.file.ImageSaver

import crop.ImageCropper

import dialog.AddEditTextDialog

import res.R

import statusbar.Navigation

import watermark.WatermarkBuilder

import watermarkstyle.WatermarkText

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DisplayPicActivity : BaseImageActivity() {
    private var tempPath = ""
    private var lastRequestCode = -1
    private var photoPath: String? = null
    private var imageView: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display_pic)
        Navigation.with(this)
            .statusBarDarkFont(true)
            .navigationBarDarkIcon(true)
            .init()

        // Sizes the spacer view to the status bar height so the content sits below the bar;
        // nothing happens if the layout has no such view or the view has no layout params yet.
        findViewById<View>(R.id.status_bar_view)?.let { view ->
            val lp = view.layoutParams
            if (lp != null) {
                lp.height = Navigation.statusBarHeight(this)
                view.layoutParams = lp
            }
        }

        // 返回按钮
        findViewById<ImageView>(R.id.back_button).setOnClickListener { onCancelClick(this, it) }

        // imageView must be assigned before loadImage runs, because loadImage dereferences it with
        // !!.
        imageView = findViewById(R.id.image_view)

        intent.getStringExtra("photo_path")?.let {
            photoPath = it
            loadImage(it)
        } ?: run {
            Toast.makeText(this, "未找到图片", Toast.LENGTH_SHORT).show()
            finish()
        }


        findViewById<View>(R.id.crop_button).setOnClickListener { onCropClick(this, it) }
        findViewById<View>(R.id.close_button).setOnClickListener { onBackClick(this, it) }
        findViewById<View>(R.id.watermark_button).setOnClickListener { onWatermarkClick(this, it) }
        findViewById<View>(R.id.save_button).setOnClickListener {  onSaveClick(this, it) }
    }

    private fun onCancelClick(activity: DisplayPicActivity, view: View) {
        activity.finish()
    }

    /**
     * The crop input is the file at photoPath, not what imageView shows, so a watermark already
     * drawn on the view is not part of what gets cropped.
     */
    private fun onCropClick(activity: DisplayPicActivity, view: View) {
        val photoUri = Uri.fromFile(File(activity.photoPath))
        activity.startCrop(photoUri)
    }

    private fun onBackClick(activity: DisplayPicActivity, view: View) {
        activity.finish()
    }

    /**
     * The first lambda receives the entered text and builds a white, semi-transparent, tiled
     * watermark from it; the trailing empty lambda does nothing. The dialog opens with "默认水印"
     * filled in and accepts up to 8192 characters.
     */
    private fun onWatermarkClick(activity: DisplayPicActivity, view: View){
        AddEditTextDialog(
            this,
            "设置水印文字",
            "输入要添加的水印",
            "取消",
            "添加",
            { input: String ->
                // 创建自定义水印
                val customWatermark = WatermarkText(input)
                    .setTextColor(0xFFFFFF) // 白色文字
                    .setTextAlpha(150)
                    .setTextSize(30.0)
                    .setRotation(20.0) // 20度倾斜角度

                // 添加水印
                WatermarkBuilder
                    .create(this, imageView)
                    .setTileMode(true)
                    .loadWatermarkText(customWatermark) // 应用自定义水印
                    .getWatermark()
                    .setToImageView(imageView) // 将处理后的图片设置回ImageView
            },
            {}
        )
            .setDefaultValue("默认水印")
            .setMaxLength(8192)
            .show()
    }

    private fun onSaveClick(activity: DisplayPicActivity, view: View){
        // Saves whatever bitmap imageView shows at this moment, so any crop or watermark already
        // applied is kept. Before the picture has loaded (or when it could not) there is nothing to save.
        val bitmap = (activity.imageView?.drawable as? BitmapDrawable)?.bitmap ?: return
        // save to gallery
        val savePath = ImageSaver.saveImageToGallery(
            activity,
            "文档扫描",
            bitmap
        )
        // The name is "文档扫描" followed by the current time formatted as yyyy-MM-dd HH:mm:ss, so two
        // saves in the same second get the same name.
        val intent = Intent(activity, FileSaveEndActivity::class.java)
        val fileNameTemp = "文档扫描" + SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(Date())
        intent.putExtra("fileNameTemp", fileNameTemp)
        intent.putExtra("savePath", savePath)
        activity.startActivity(intent)
    }


    /**
     * Glide loads in the background, so imageView has no bitmap right after this call; until the
     * load finishes, onSaveClick finds no BitmapDrawable and returns without saving.
     */
    private fun loadImage(path: String) {
        Glide.with(this)
            .load(File(path))
            .into(imageView!!)
    }

    /**
     * Colors come from app resources; free-style cropping, the crop frame and the bottom controls
     * are all shown.
     */
    private fun buildCropOptions(): ImageCropper.Options {
        return ImageCropper.Options().apply {
            setToolbarColor(ContextCompat.getColor(this@DisplayPicActivity, R.color.toolbar_color))
            setStatusBarColor(ContextCompat.getColor(this@DisplayPicActivity, R.color.status_bar_color))
            setActiveControlsWidgetColor(ContextCompat.getColor(this@DisplayPicActivity, R.color.active_controls_color))
            setToolbarTitle("图片裁剪")
            setHideBottomControls(false)
            setFreeStyleCropEnabled(true)
            setShowCropFrame(true)
        }
    }

    /**
     * Each crop writes to a new cache file named with the current milliseconds, so earlier results
     * are not overwritten. The request asks for a 1:1 aspect ratio and a result of at most
     * 800x800, and the result comes back through onActivityResult.
     */
    fun startCrop(photoUri: Uri) {
        ImageCropper.of(
            photoUri,
            Uri.fromFile(File(cacheDir, "cropped_${System.currentTimeMillis()}.jpg"))
        )
            .withAspectRatio(1f, 1f)
            .withMaxResultSize(800, 800)
            .withOptions(buildCropOptions())
            .start(this)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // On success only the displayed image is replaced; photoPath still names the original, so
        // cropping again starts from the uncropped file. A cancelled crop matches neither branch
        // and is ignored.
        if (resultCode == RESULT_OK && requestCode == ImageCropper.REQUEST_CROP) {
            val resultUri = ImageCropper.getOutput(data!!)
            imageView?.setImageURI(resultUri)
        } else if (resultCode == ImageCropper.RESULT_ERROR) {
            val cropError = ImageCropper.getError(data!!)
            Log.e("UCrop", "裁剪错误", cropError)
        }
    }

}
