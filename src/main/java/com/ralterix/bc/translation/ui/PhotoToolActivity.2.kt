package com.ralterix.bc.translation.ui

import android.net.Uri
import android.widget.Toast

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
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
import androidx.core.content.ContextCompat

import coil.compose.AsyncImage

import com.ralterix.bc.translation.viewmodel.OcrTranslationViewModel

import res.Drawables
import res.Mipmaps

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
    // Holds an index into PhotoMode.entries, so the order of entries fixes tab order and the
    // ordinal default. It uses remember, not rememberSaveable, so recreation resets it to
    // TRANSLATE.
    var selectedMode by remember { mutableIntStateOf(PhotoMode.TRANSLATE.ordinal) }
    val mode = PhotoMode.entries[selectedMode]

    val context = LocalContext.current
    val translationState by ocrViewModel.uiState.collectAsState()

    // A null uri means the picker was cancelled, and nothing is sent. The mode is read when the
    // picker returns, so it is the tab selected at that moment.
    val galleryLauncher = rememberLauncherForActivityResult(ActivityResultContracts.GetContent()) { uri: Uri? ->
        if (uri != null) {
            onPhotoSelected(mode, uri)
        }
    }

    // Keyed on the result, so each new result opens the contrast screen once. Clearing it sets the
    // key to null, which re-runs this block as a no-op and stops a later recomposition from
    // reopening the screen.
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

    // Clearing the error lets the same message show again later, because the key must go null and
    // back to the text to re-trigger.
    LaunchedEffect(translationState.errorMessage) {
        translationState.errorMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            ocrViewModel.clearError()
        }
    }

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

        if (mode == PhotoMode.TRANSLATE) {
            TranslationLanguageBar(
                sourceLanguage = translationState.fromLanguage,
                targetLanguage = translationState.toLanguage,
                onSourceClick = { LangSwitchTranslationActivity.start(context, 0) },
                onTargetClick = { LangSwitchTranslationActivity.start(context, 1) }
            )
        }

        // weight(1f) gives the preview all height left after the top bar, the optional language
        // bar and the 166dp bottom panel.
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
                // The tab index equals the enum ordinal, which is what lets selectedMode map back
                // to a mode.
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
                        Box(
                            modifier = Modifier
                                .width(25.dp)
                                .height(2.dp)
                                .background(if (selectedMode == index) Color(0xFFFFAD45) else Color.Transparent)
                        )
                    }
                }
            }

            // Takes the panel height left below the tab row, and centres the shutter within that
            // space.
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
                    AsyncImage(
                        model = Mipmaps.album,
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

@Composable
private fun CameraPreview(
    modifier: Modifier,
    onImageCaptureReady: (ImageCapture) -> Unit
) {
    val lifecycleOwner = LocalLifecycleOwner.current

    // The factory runs once per AndroidView instance, so the camera is bound once, not on every
    // recomposition. The lifecycleOwner used is the one current when the view is created.
    AndroidView(
        factory = { ctx ->
            PreviewView(ctx).apply {
                scaleType = PreviewView.ScaleType.FILL_CENTER
                val cameraProviderFuture = ProcessCameraProvider.getInstance(ctx)
                // The listener runs on the main executor because CameraX expects bindToLifecycle
                // on the main thread, and the provider future may complete elsewhere.
                cameraProviderFuture.addListener({
                    val cameraProvider = cameraProviderFuture.get()
                    val preview = Preview.Builder().build().also {
                        // surfaceProvider is the PreviewView's own, via the apply receiver, so
                        // frames render into this view.
                        it.setSurfaceProvider(surfaceProvider)
                    }
                    val imageCapture = ImageCapture.Builder()
                        .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                        .build()
                    try {
                        // Any use cases already bound to this process-wide provider are dropped
                        // first, so the bind below holds just this preview and capture pair.
                        cameraProvider.unbindAll()
                        cameraProvider.bindToLifecycle(
                            lifecycleOwner,
                            CameraSelector.DEFAULT_BACK_CAMERA,
                            preview,
                            imageCapture
                        )
                        // Only reached when binding succeeds; if any step throws, the callback
                        // never fires and the caller never receives an ImageCapture for this
                        // preview.
                        onImageCaptureReady(imageCapture)
                    } catch (_: Exception) {
                    }
                }, ContextCompat.getMainExecutor(ctx))
            }
        },
        modifier = modifier.background(Color.Black)
    )
}

@Composable
private fun TranslationLanguageBar(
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
        // Both labels share a fixed width so the swap icon stays centred whatever the language
        // names' lengths.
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
        Icon(
            painter = painterResource(Drawables.languageSwap),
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
