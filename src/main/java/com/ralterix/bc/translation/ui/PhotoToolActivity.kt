package com.ralterix.bc.translation.ui

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import com.ralterix.bc.translation.viewmodel.OcrTranslationViewModel
import q7.DiscernConfig
import q7.DiscernViewModel
import xa.Navigation
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PhotoToolActivity : ComponentActivity() {

    /**
     * Lazy, so the provider is only used once the activity exists. The model is scoped to this
     * activity.
     */
    private val ocrViewModel: OcrTranslationViewModel by lazy {
        ViewModelProvider(this)[OcrTranslationViewModel::class.java]
    }

    private val discernViewModel: DiscernViewModel by lazy {
        ViewModelProvider(this)[DiscernViewModel::class.java]
    }

    private var imageCapture: ImageCapture? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Navigation.with(this)
            .statusBarDarkFont(true)
            .fitsSystemWindows(false)
            .init()

        // Observe discern results
        observeRecognitionResults()

        // Pass the discern API credentials
        discernViewModel.setCredentials(
            DiscernConfig.apiKey(),
            DiscernConfig.secretKey()
        )

        setContent {
            PhotoToolScreen(
                onBack = { finish() },
                onCapture = { mode -> captureAndRecognize(mode) },
                onImageCaptureReady = { imageCapture = it },
                ocrViewModel = ocrViewModel,
                onRecognizeGallery = { mode, uri -> recognizeUri(mode, uri) }
            )
        }
    }

    override fun onResume() {
        super.onResume()
        ocrViewModel.reloadLanguages()
    }

    fun captureAndRecognize(mode: PhotoMode) {
        // This stays null until the Compose screen reports its capture use case through
        // onImageCaptureReady. An early tap gets a retry message.
        val ic = imageCapture ?: run {
            Toast.makeText(this, "相机正在启动，请稍后重试", Toast.LENGTH_SHORT).show()
            return
        }

        val photoFile = File(externalCacheDir, "photo_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())}.jpg")
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

        ic.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    Toast.makeText(this@PhotoToolActivity, "拍照失败", Toast.LENGTH_SHORT).show()
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    recognizePhoto(mode, photoFile)
                }
            }
        )
    }

    // ========== Recognition routing ==========

    private fun recognizePhoto(mode: PhotoMode, file: File) {
        val uri = Uri.fromFile(file)
        // Turning the saved photo into a file Uri sends camera shots down the same route as
        // gallery picks.
        recognizeUri(mode, uri)
    }

    fun recognizeUri(mode: PhotoMode, uri: Uri) {
        when (mode) {
            PhotoMode.TRANSLATE -> {
                Toast.makeText(this, "正在翻译…", Toast.LENGTH_SHORT).show()
                ocrViewModel.translateImageFromUri(this, uri)
            }
            PhotoMode.PLANT, PhotoMode.FOOD, PhotoMode.PRODUCE, PhotoMode.ANIMAL -> {
                // The outer branch only lets these four modes through, so the else branch cannot
                // run.
                val typeID = when (mode) {
                    PhotoMode.FOOD -> 3
                    PhotoMode.PRODUCE -> 2
                    PhotoMode.PLANT -> 1
                    PhotoMode.ANIMAL -> 4
                    else -> error("Handled above")
                }
                // The token comes from the last LiveData value, so it is null until the token
                // request has finished. Recognition stops here rather than sending an empty token.
                val token = discernViewModel.token().value?.access_token
                if (token.isNullOrBlank()) {
                    Toast.makeText(this, "识别服务正在准备，请稍后重试", Toast.LENGTH_SHORT).show()
                    return
                }
                Toast.makeText(this, "正在识别…", Toast.LENGTH_SHORT).show()
                // Camera and gallery images both arrive as a Uri. This copies either one to a
                // private cache file, because the recognizer takes a filesystem path.
                val file = copyUriToCache(uri)
                if (file != null) {
                    discernViewModel.recognize(token, file.absolutePath, typeID)
                } else {
                    Toast.makeText(this, "图片读取失败，请重新选择", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun copyUriToCache(uri: Uri): File? {
        return try {
            val dest = File(cacheDir, "import_${System.currentTimeMillis()}.jpg")
            // A null stream or any exception, including a failed copy, makes this return null. The
            // caller then asks the user to choose the image again.
            val input = contentResolver.openInputStream(uri) ?: return null
            input.use {
                dest.outputStream().use { output -> input.copyTo(output) }
            }
            dest
        } catch (e: Exception) {
            null
        }
    }

    // ========== Observe results ==========

    private fun observeRecognitionResults() {
        discernViewModel.recognitionResults().observe(this) { results ->
            if (results != null) {
                // Only the first result is shown. An empty list or a null name shows nothing.
                val best = results.firstOrNull()
                val name = best?.name
                if (name != null) {
                    Toast.makeText(this, "识别结果：$name", Toast.LENGTH_LONG).show()
                }
            }
        }
        discernViewModel.errorMessage().observe(this) { message ->
            if (!message.isNullOrBlank()) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, PhotoToolActivity::class.java)
            // An Application context has no task of its own, so starting an activity from it needs
            // NEW_TASK.
            if (context is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
