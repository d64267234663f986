/*
 * Hosts a camera screen that turns a captured or imported photo into either an OCR translation or
 * an image recognition request, depending on the selected mode. The activity owns two view models
 * and an ImageCapture reference. The Compose CameraPreview fills that reference once the camera is
 * bound, and the shutter callback reads it. Every image, whether saved from the camera or picked
 * from the gallery, ends up as a Uri in recognizeUri. That method routes it to
 * OcrTranslationViewModel, or copies it to the cache and sends it to DiscernViewModel with a
 * per-mode type number. Translation results reach the screen through uiState and open
 * ContrastTranslationActivity, while recognition results and errors come back through LiveData
 * observers as toasts.
 */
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
import discern.DiscernConfig
import discern.DiscernViewModel
import statusbar.Navigation
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import com.ralterix.bc.translation.R

/**
 * Activity that wires the Compose screen's callbacks to capture, routing and recognition, and
 * keeps the single ImageCapture the shutter uses.
 */
class PhotoToolActivity : ComponentActivity() {

    /**
     * Created lazily through ViewModelProvider scoped to this activity, so the first access in
     * onCreate builds it and it survives configuration changes.
     */
    private val ocrViewModel: OcrTranslationViewModel by lazy {
        ViewModelProvider(this)[OcrTranslationViewModel::class.java]
    }

    private val discernViewModel: DiscernViewModel by lazy {
        ViewModelProvider(this)[DiscernViewModel::class.java]
    }

    /**
     * Stays null until CameraPreview binds the camera successfully and reports through
     * onCameraReady, so captureAndRecognize must handle null.
     */
    private var imageCapture: ImageCapture? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Runs before setContent so the system bar settings are in place when the first frame is
        // drawn.
        Navigation.with(this)
            .statusBarDarkFont(true)
            .fitsSystemWindows(false)
            .init()

        // Observe discern results
        observeRecognitionResults()

        // Pass the discern API credentials
        discernViewModel.requestToken(
            DiscernConfig.clientId(),
            DiscernConfig.clientSecret()
        )

        // The lambdas forward screen events to the activity, and onCameraReady is the only place
        // imageCapture gets assigned.
        setContent {
            PhotoToolScreen(
                onBack = { finish() },
                onCapture = { mode -> captureAndRecognize(mode) },
                onCameraReady = { imageCapture = it },
                ocrViewModel = ocrViewModel,
                onPhotoSelected = { mode, uri -> recognizeUri(mode, uri) }
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every return to the foreground, including after the
        // LangSwitchTranslationActivity opened from the language bar, so the bar shows the latest
        // language pair.
        ocrViewModel.reloadLanguages()
    }

    /**
     * Saves a JPEG from the bound camera, and only after the save succeeds hands the file to the
     * same routing the gallery import uses.
     */
    fun captureAndRecognize(mode: PhotoMode) {
        // A tap before the camera is bound, or after binding failed, only shows a retry toast.
        val capture = imageCapture ?: run {
            Toast.makeText(this, "相机正在启动，请稍后重试", Toast.LENGTH_SHORT).show()
            return
        }

        // The name has second resolution, so two captures within the same second write to the same
        // file and the second overwrites the first.
        val photoFile = File(externalCacheDir, "photo_${SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())}.jpg")
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

        // The main executor makes both callbacks run on the UI thread, which the Toast calls and
        // the view model calls inside them rely on.
        capture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(this),
            object : ImageCapture.OnImageSavedCallback {
                // Only informs the user; no recognition is attempted and the mode is ignored.
                override fun onError(exc: ImageCaptureException) {
                    Toast.makeText(this@PhotoToolActivity, "拍照失败", Toast.LENGTH_SHORT).show()
                }

                // photoFile is captured from the enclosing call, so the path passed on is the one
                // the camera just wrote.
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    recognizePhoto(mode, photoFile)
                }
            }
        )
    }

    // ========== Recognition routing ==========

    private fun recognizePhoto(mode: PhotoMode, file: File) {
        // Produces a file scheme Uri, which recognizeUri and copyUriToCache treat the same as a
        // content Uri from the gallery.
        val uri = Uri.fromFile(file)
        recognizeUri(mode, uri)
    }

    fun recognizeUri(mode: PhotoMode, uri: Uri) {
        // The two branches together cover all five PhotoMode values, so every mode is routed.
        when (mode) {
            PhotoMode.TRANSLATE -> {
                Toast.makeText(this, "正在翻译…", Toast.LENGTH_SHORT).show()
                // Translation takes the Uri directly; unlike recognition, no copy or token is
                // needed here.
                ocrViewModel.translateImageFromUri(this, uri)
            }
            PhotoMode.PLANT, PhotoMode.FOOD, PhotoMode.PRODUCE, PhotoMode.ANIMAL -> {
                // Each recognition mode maps to a fixed number passed to recognize; for example
                // ANIMAL sends 4 and PLANT sends 1, and the else branch cannot be reached because
                // the outer branch already limits the modes.
                val typeID = when (mode) {
                    PhotoMode.FOOD -> 3
                    PhotoMode.PRODUCE -> 2
                    PhotoMode.PLANT -> 1
                    PhotoMode.ANIMAL -> 4
                    else -> error("Handled above")
                }
                // The token comes from the request made in onCreate and is null until that request
                // has delivered a value, so early taps are rejected here.
                val token = discernViewModel.token().value?.access_token
                if (token.isNullOrBlank()) {
                    Toast.makeText(this, "识别服务正在准备，请稍后重试", Toast.LENGTH_SHORT).show()
                    return
                }
                Toast.makeText(this, "正在识别…", Toast.LENGTH_SHORT).show()
                // Recognition needs a filesystem path, so even a camera photo that already exists
                // on disk is copied into the internal cache first.
                val file = copyUriToCache(uri)
                if (file != null) {
                    discernViewModel.recognize(token, file.absolutePath, typeID)
                } else {
                    Toast.makeText(this, "图片读取失败，请重新选择", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Returns null, rather than throwing, when the resolver yields no stream or any step of the
     * copy fails; the timestamp name keeps each import separate.
     */
    private fun copyUriToCache(uri: Uri): File? {
        return try {
            val dest = File(cacheDir, "import_${System.currentTimeMillis()}.jpg")
            val input = contentResolver.openInputStream(uri) ?: return null
            // Both the input and output streams are closed by use, even when copyTo throws.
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
        // Observers are bound to this activity's lifecycle, so they deliver only while it is
        // started and are removed when it is destroyed.
        discernViewModel.recognitionResults().observe(this) { results ->
            if (results != null) {
                // Only the first result's name is shown; an empty list or a null name produces no
                // toast.
                val best = results.firstOrNull()
                val name = best?.name
                if (name != null) {
                    Toast.makeText(this, "识别结果：$name", Toast.LENGTH_LONG).show()
                }
            }
        }
        // Null or blank messages are ignored, so clearing the error to blank shows nothing.
        discernViewModel.errorMessage().observe(this) { message ->
            if (!message.isNullOrBlank()) {
                Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            }
        }
    }

    companion object {
        /**
         * An Application context has no task of its own, so the new-task flag is added only in
         * that case; activity contexts launch into their current task.
         */
        fun start(context: Context) {
            val intent = Intent(context, PhotoToolActivity::class.java)
            if (context is Application) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}

/**
 * 拍照工具页面
 */
@Composable
internal fun PhotoToolScreen(
    onBack: () -> Unit,
    onCapture: (PhotoMode) -> Unit,
    onCameraReady: (ImageCapture) -> Unit,
    ocrViewModel: OcrTranslationViewModel,
    onPhotoSelected: (PhotoMode, Uri) -> Unit
) {
    // The mode is stored as an ordinal and starts at TRANSLATE; because it uses remember, it
    // resets when the composition is recreated.
    var selectedMode by remember { mutableIntStateOf(PhotoMode.TRANSLATE.ordinal) }
    val mode = PhotoMode.entries[selectedMode]

    val context = LocalContext.current
    val translationState by ocrViewModel.uiState.collectAsState()

    // The launcher always invokes the latest callback, so the mode used is the one selected when
    // the picker returns, not when it was opened.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            onPhotoSelected(mode, uri)
        }
    }

    // Keyed on the result, so it runs once per new result; clearResult then sets it back to null,
    // which re-runs the effect as a no-op and prevents reopening on recomposition.
    LaunchedEffect(translationState.translationResult) {
        translationState.translationResult?.let { result ->
            ContrastTranslationActivity.start(
                context,
                result.originalText,
                result.translatedText,
                "拍照翻译"
            )
            ocrViewModel.clearResult()
        }
    }

    // Uses the same show-then-clear pattern as the result effect, so each error message is toasted
    // only once.
    LaunchedEffect(translationState.errorMessage) {
        translationState.errorMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            ocrViewModel.clearError()
        }
    }

    // The header and bottom panel have fixed heights, and the preview's weight gives it all
    // remaining height.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF242424))
            .statusBarsPadding()
            .navigationBarsPadding()
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(57.dp)
                .padding(horizontal = 18.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Icon(
                imageVector = Icons.Filled.ArrowBack,
                contentDescription = "返回",
                modifier = Modifier
                    .size(27.dp)
                    .clickable(onClick = onBack),
                tint = Color.White
            )
            Spacer(modifier = Modifier.width(11.dp))
            Text(
                text = mode.label,
                color = Color.White,
                fontSize = 22.sp,
                fontWeight = FontWeight.SemiBold
            )
        }

        // Hiding the bar in recognition modes lets the weighted preview grow by the bar's 34dp.
        if (mode == PhotoMode.TRANSLATE) {
            TranslationLanguageBar(
                sourceLanguage = translationState.fromLanguage,
                targetLanguage = translationState.toLanguage,
                onSourceClick = { LangSwitchTranslationActivity.start(context, LangSwitchTranslationActivity.TYPE_SOURCE) },
                onTargetClick = { LangSwitchTranslationActivity.start(context, LangSwitchTranslationActivity.TYPE_TARGET) }
            )
        }

        CameraPreview(
            modifier = Modifier.weight(1f),
            onImageCaptureReady = onCameraReady
        )

        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(166.dp)
                .background(Color(0xFF242424)),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Mode tabs
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = 14.dp),
                horizontalArrangement = Arrangement.SpaceEvenly
            ) {
                // The tab index equals the enum ordinal, which is why selectedMode = index maps
                // back through PhotoMode.entries.
                PhotoMode.entries.forEachIndexed { index, item ->
                    Column(
                        modifier = Modifier.clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) { selectedMode = index },
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Text(
                            text = item.label,
                            color = if (selectedMode == index) Color.White else Color(0xFFB8B8B8),
                            fontSize = 13.sp,
                            fontWeight = if (selectedMode == index) FontWeight.Bold else FontWeight.Normal
                        )
                        Spacer(modifier = Modifier.height(6.dp))
                        // Unselected tabs keep a transparent 2dp bar so every tab has the same
                        // height and the row does not shift on selection.
                        Box(
                            modifier = Modifier
                                .width(25.dp)
                                .height(2.dp)
                                .background(if (selectedMode == index) Color(0xFFFFAD45) else Color.Transparent)
                        )
                    }
                }
            }

            // Fills the panel height left below the tabs, with the shutter centred and the gallery
            // import pinned to the end.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f)
            ) {
                // Shutter button
                Box(
                    modifier = Modifier
                        .align(Alignment.Center)
                        .size(62.dp)
                        .clip(CircleShape)
                        .background(Color.White)
                        .padding(4.dp)
                        .clickable { onCapture(mode) },
                    contentAlignment = Alignment.Center
                ) {
                    // Because padding comes before clickable, the 62dp white circle shows a 4dp
                    // ring and only the inner 54dp area responds to taps.
                    Box(
                        modifier = Modifier
                            .fillMaxSize()
                            .clip(CircleShape)
                            .background(Color(0xFFF8F8F8))
                    )
                }

                // Gallery import
                Column(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 35.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) { galleryLauncher.launch("image/*") },
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // Loads a local mipmap resource through the image loader, sized to 29dp.
                    AsyncImage(
                        model = R.mipmap.ic_album,
                        contentDescription = "相册导入",
                        modifier = Modifier.size(29.dp),
                        contentScale = ContentScale.Fit
                    )
                    Spacer(modifier = Modifier.height(3.dp))
                    Text(
                        text = "相册导入",
                        color = Color.White,
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}

/**
 * The factory runs once per AndroidView. It fetches the camera provider asynchronously, binds
 * preview and capture to the current lifecycle owner, and reports the capture use case only after
 * binding succeeds. A failed bind is swallowed, so the shutter keeps showing the retry toast.
 */
@Composable
private fun CameraPreview(
    modifier: Modifier,
    onImageCaptureReady: (ImageCapture) -> Unit
) {
    val lifecycleOwner = LocalLifecycleOwner.current

    AndroidView(
        factory = { ctx ->
            PreviewView(ctx).apply {
                // Fills the view and crops the overflow, so the preview can show less than the
                // saved photo.
                scaleType = PreviewView.ScaleType.FILL_CENTER
                val cameraProviderFuture = ProcessCameraProvider.getInstance(ctx)
                cameraProviderFuture.addListener({
                    // Called from the listener, after the future has completed, so get() returns
                    // without blocking.
                    val cameraProvider = cameraProviderFuture.get()
                    val preview = Preview.Builder().build().also {
                        it.setSurfaceProvider(surfaceProvider)
                    }
                    // Trades image quality for shutter speed.
                    val imageCapture = ImageCapture.Builder()
                        .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                        .build()
                    try {
                        // Clears any earlier bindings so a rebind after view recreation does not
                        // conflict with use cases still attached to the lifecycle.
                        cameraProvider.unbindAll()
                        cameraProvider.bindToLifecycle(
                            lifecycleOwner,
                            CameraSelector.DEFAULT_BACK_CAMERA,
                            preview,
                            imageCapture
                        )
                        // Only reached when bindToLifecycle did not throw, so the activity never
                        // receives an unbound capture.
                        onImageCaptureReady(imageCapture)
                    } catch (_: Exception) {
                    }
                }, ContextCompat.getMainExecutor(ctx))
            }
        },
        modifier = modifier.background(Color.Black)
    )
}

/**
 * Shows the source and target language labels; tapping either label runs its callback.
 */
@Composable
internal fun TranslationLanguageBar(
    sourceLanguage: String,
    targetLanguage: String,
    onSourceClick: () -> Unit,
    onTargetClick: () -> Unit,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(34.dp)
            .padding(horizontal = 46.dp),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Both labels share a fixed 76dp width, so with SpaceBetween the swap icon stays centred
        // whatever the language names' lengths.
        val labelWidth = 76.dp
        Text(
            text = sourceLanguage,
            modifier = Modifier
                .width(labelWidth)
                .clickable(onClick = onSourceClick),
            color = Color.White,
            fontSize = 15.sp,
            textAlign = TextAlign.Center
        )
        // Decorative only: it has no click handler and a null content description.
        Icon(
            painter = painterResource(R.drawable.ic_language_swap),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.White
        )
        Text(
            text = targetLanguage,
            modifier = Modifier
                .width(labelWidth)
                .clickable(onClick = onTargetClick),
            color = Color.White,
            fontSize = 15.sp,
            textAlign = TextAlign.Center
        )
    }
}

/** The modes of the photo tool, in tab order. */
enum class PhotoMode(val label: String) {
    /**
     * Declaration order is the tab order and defines the ordinals stored as selectedMode;
     * recognizeUri maps modes by name, so reordering changes tabs but not the type numbers.
     */
    TRANSLATE("拍照翻译"),
    PLANT("植物识别"),
    FOOD("菜品识别"),
    PRODUCE("果蔬识别"),
    ANIMAL("动物识别")
}
