/*
 * Shows a Compose screen where the user picks a document, sees its name and the daily free quota,
 * and starts a translation, with a blocking overlay while it runs. All screen data comes from
 * DocTranslationViewModel.uiState, whose pageState picks the Upload page, the Preview page, or the
 * Preview page under the overlay. Upload and reselect go through requestStoragePermission to the
 * system picker, and the picked uri returns through filePickerLauncher to
 * viewModel.onFileSelected. The start button calls viewModel.startTranslation. onResume reloads
 * languages and quota each time the screen returns, and each errorMessage becomes a toast and is
 * then cleared.
 */
package com.ralterix.bc.translation.ui

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.ArrowForward
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.ViewModelProvider
import coil.compose.AsyncImage
import com.permissionx.guolindev.PermissionX
import com.ralterix.bc.translation.R
import com.ralterix.bc.translation.network.DocPageState
import com.ralterix.bc.translation.viewmodel.DocTranslationViewModel
import statusbar.Navigation

/**
 * The activity holds no screen state of its own. Every composable is a member so it can reach
 * viewModel, finish() and requestStoragePermission directly, without passing them down as
 * parameters.
 */
class DocTranslationActivity : AppCompatActivity() {

    /**
     * Resolved on first access, which happens in onResume or the first composition, both after
     * onCreate. ViewModelProvider scoped to this activity returns the same instance across
     * configuration changes, so the page state survives rotation.
     */
    private val viewModel: DocTranslationViewModel by lazy {
        ViewModelProvider(this)[DocTranslationViewModel::class.java]
    }

    /**
     * Registered in a field initializer so registration happens before the activity is started, as
     * the Activity Result API requires. uri is null when the user backs out of the picker, and
     * then nothing reaches the view model.
     */
    private val filePickerLauncher = registerForActivityResult(
        ActivityResultContracts.GetContent()
    ) { uri ->
        uri?.let { viewModel.onFileSelected(this, it) }
    }

    companion object {
        /**
         * Adds FLAG_ACTIVITY_NEW_TASK only for the Application context, because starting an
         * activity from a non-activity context needs a new task. Called from an Activity, the
         * screen joins the caller's task.
         */
        fun start(context: Context) {
            Intent(context, DocTranslationActivity::class.java).apply {
                if (context is Application) {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }.also {
                context.startActivity(it)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The status bar is configured before setContent. TopAppBar paints its colour behind the
        // status bar and moves its contents below it with statusBarsPadding.
        Navigation.with(this)
            .transparentStatusBar(true)
            .statusBarDarkFont(true)
            .init()

        setContent {
            DocTranslationScreen()
        }
    }

    private fun openFilePicker() {
        filePickerLauncher.launch("*/*")
    }

    /**
     * Shared by the upload and reselect buttons. Below Android 10, READ and WRITE external storage
     * are requested through PermissionX. An explanation dialog comes before the system prompt, and
     * a dialog pointing to settings covers permissions the user has refused permanently.
     */
    fun requestStoragePermission() {
        // Android 10 及以上直接打开文件选择器
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            openFilePicker()
            return
        }

        PermissionX.init(this).permissions(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
        ).explainReasonBeforeRequest().onExplainRequestReason { scope, deniedList ->
            scope.showRequestReasonDialog(
                deniedList,
                "为了选择文档进行翻译并保存翻译结果，我们需要获取您的存储权限",
                "好的",
                "取消"
            )
        }.onForwardToSettings { scope, deniedList ->
            scope.showForwardToSettingsDialog(
                deniedList,
                "您需要在\"设置\"中手动授予必要的权限",
                "好的",
                "取消"
            )
        }.request { allGranted, _, deniedList ->
            if (allGranted) {
                // 存储权限获取成功，打开文件选择器
                openFilePicker()
            } else {
                // Reached when either permission is refused. The picker stays closed, and the
                // toast lists the names of the denied permissions.
                Toast.makeText(this@DocTranslationActivity, "这些权限被拒绝: ${deniedList}", Toast.LENGTH_LONG).show()
            }
        }
    }

    /**
     * Runs on every return to the foreground, including when the file picker closes. The activity
     * result callback is delivered before onResume, so the quota check follows a new selection.
     */
    override fun onResume() {
        super.onResume()
        // 重新加载语言对
        viewModel.reloadLanguages()
        // 检查配额
        viewModel.checkQuota()
    }

    /**
     * Calls the same DocTranslationScreen that onCreate sets as content.
     */
    @Preview(showBackground = true)
    @Composable
    fun DefaultPreview() {
        DocTranslationScreen()
    }


    /**
     * Root composable: a light-background Box holds the Scaffold with the page for the current
     * pageState. The loading overlay is stacked above it in the same Box.
     */
    @Composable
    fun DocTranslationScreen() {
        val context = LocalContext.current
        // collectAsState subscribes to the view model's StateFlow. Any field change recomposes
        // this function and picks the page below again.
        val uiState by viewModel.uiState.collectAsState()

        // 错误信息变化时提示
        LaunchedEffect(uiState.errorMessage) {
            // The effect restarts whenever errorMessage changes, and a null value does nothing.
            // Clearing right after the toast consumes the message, so each error is shown once
            // rather than on later recompositions.
            uiState.errorMessage?.let {
                Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
                viewModel.clearError()
            }
        }

        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFFF3F6FE))
        ) {
            // Only the Scaffold's top padding is applied. The page sits below the app bar and
            // reaches the bottom edge.
            Scaffold(
                topBar = { TopAppBar() },
                // 透明，露出外层背景色
                backgroundColor = Color.Transparent
            ) { paddingValues ->
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .padding(top = paddingValues.calculateTopPadding())
                ) {
                    // Translating reuses PreviewPage with no-op callbacks, so the layout stays put
                    // under the overlay while reselect and start do nothing.
                    when (uiState.pageState) {
                        // The page's only action is the upload button, which runs the permission
                        // path before the picker opens.
                        DocPageState.Upload -> UploadPage(
                            fromLanguage = uiState.fromLanguage,
                            toLanguage = uiState.toLanguage,
                            onSourceLanguageClick = { },
                            onTargetLanguageClick = { },
                            onUploadClick = { requestStoragePermission() }
                        )

                        // Reselect repeats the permission-and-picker path. Start passes the
                        // composition's context to viewModel.startTranslation. Whether start
                        // reacts at all depends on canUseToday from the state.
                        DocPageState.Preview -> PreviewPage(
                            fromLanguage = uiState.fromLanguage,
                            toLanguage = uiState.toLanguage,
                            fileName = uiState.fileName,
                            canUseToday = uiState.canUseToday,
                            dailyLimit = uiState.dailyLimit,
                            remainingCount = uiState.remainingCount,
                            onSourceLanguageClick = { },
                            onTargetLanguageClick = { },
                            onReselectClick = { requestStoragePermission() },
                            onStartTranslateClick = { viewModel.startTranslation(context) }
                        )

                        DocPageState.Translating -> PreviewPage(
                            fromLanguage = uiState.fromLanguage,
                            toLanguage = uiState.toLanguage,
                            fileName = uiState.fileName,
                            canUseToday = uiState.canUseToday,
                            dailyLimit = uiState.dailyLimit,
                            remainingCount = uiState.remainingCount,
                            onSourceLanguageClick = { },
                            onTargetLanguageClick = { },
                            onReselectClick = { },
                            onStartTranslateClick = { }
                        )
                    }
                }
            }

            // Declared after the Scaffold inside the same Box, so it draws over both the page and
            // the top bar. It fades in when pageState becomes Translating and fades out when it
            // leaves.
            AnimatedVisibility(
                visible = uiState.pageState == DocPageState.Translating,
                enter = fadeIn(),
                exit = fadeOut()
            ) {
                LoadingOverlay()
            }
        }
    }


    // -------------------------------- 顶部工具栏 --------------------------------

    @Composable
    fun TopAppBar() {
        // The outer Box paints the bar colour across the full width, including behind the status
        // bar. The inner Box applies statusBarsPadding before its 50dp height, so the contents
        // always get 50dp below the status bar, whatever its height.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF28C7FF))
        ) {
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .height(50.dp)
            ) {
                // Modifier order sets the touch area. The 18dp start padding positions the button,
                // and clickable wraps the 12dp inner padding, giving an 18dp icon inside a 42dp
                // square tap target. indication is null, so no ripple shows.
                Box(
                    modifier = Modifier
                        .padding(start = 18.dp)
                        .align(Alignment.CenterStart)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) {
                            // Back closes the activity. While the translating overlay is visible
                            // it covers this bar, so the tap does not arrive then.
                            finish()
                        }
                        .padding(12.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = "返回",
                        modifier = Modifier.size(18.dp),
                        tint = Color.White
                    )
                }
                // The title fills the full width and is centred in it, so it stays centred in the
                // bar regardless of the back button. It has no pointer handler, so taps at the
                // left still reach the button.
                Text(
                    text = "文档翻译",
                    modifier = Modifier
                        .fillMaxWidth()
                        .align(Alignment.Center),
                    color = Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
    // -------------------------------- 主内容区域 --------------------------------

    // ----------------------------- 未上传页面 -----------------------------
    @Composable
    fun UploadPage(
        fromLanguage: String,
        toLanguage: String,
        onSourceLanguageClick: () -> Unit,
        onTargetLanguageClick: () -> Unit,
        onUploadClick: () -> Unit
    ) {
        // Scrollable column, so the fixed sizes still fit short screens: 115dp of top space, the
        // bordered card with illustration and format hint, the upload button, then 100dp of bottom
        // space.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Spacer(Modifier.height(27.dp))

            // Added to the 27dp above, this gives 115dp. PreviewPage starts its card after only
            // the 27dp.
            Spacer(Modifier.height(88.dp))

            // The horizontal padding comes before border and background, so the white rounded card
            // is inset 40dp on each side. The vertical 34dp padding comes after and lies inside
            // the card.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 40.dp)
                    .border(1.dp, Color(0xFF28C7FF), RoundedCornerShape(16.dp))
                    .background(Color.White, RoundedCornerShape(16.dp))
                    .padding(vertical = 34.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // 插图
                Image(
                    painter = painterResource(id = R.drawable.documents_headstyle_s),
                    contentDescription = "文档图标",
                    modifier = Modifier.size(138.dp)
                )

                Spacer(Modifier.height(38.dp))

                // 文件说明文本
                Text(
                    text = "支持pdf/doc/docx格式≤10MB",
                    modifier = Modifier.padding(horizontal = 20.dp),
                    color = Color(0xFF6D6D6D),
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center
                )
            }

            Spacer(Modifier.height(28.dp))

            //主按钮：上传
            UploadButton(onUploadClick)

            Spacer(Modifier.height(100.dp))
        }
    }

    // --------------------- 语言选择器 ----------------------
    @Composable
    fun LanguageSelector(
        sourceLanguage: String,
        targetLanguage: String,
        onSourceLanguageClick: () -> Unit,
        onTargetLanguageClick: () -> Unit,
        modifier: Modifier = Modifier// 外部布局修饰
    ) {
        // Centred row of source text, arrow and target text. Only the two texts are clickable,
        // each with its own interaction source and no ripple. The caller's modifier is applied
        // first, ahead of fillMaxWidth and the 20dp horizontal padding.
        Row(
            modifier = modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = sourceLanguage,
                modifier = Modifier.clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { onSourceLanguageClick() },
                color = Color(0xFF1E1E1E),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )

            Spacer(Modifier.width(22.dp))

            Icon(
                imageVector = Icons.Default.ArrowForward,
                contentDescription = "箭头",
                modifier = Modifier.size(22.dp),
                tint = Color(0xFF15B0FC)
            )

            Spacer(Modifier.width(24.dp))

            Text(
                text = targetLanguage,
                modifier = Modifier.clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { onTargetLanguageClick() },
                color = Color(0xFF1E1E1E),
                fontSize = 22.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }


    // --------------------------- “上传”按钮（未上传页） ----------------------
    @Composable
    fun UploadButton(
        onClick: () -> Unit
    ) {
        // The shadow is drawn before clip so it is not cut away, and both use the same 15dp shape.
        // clickable comes before width and height, so the whole 196x42dp button is the tap area.
        Box(
            modifier = Modifier
                .shadow(
                    elevation = 4.dp,
                    shape = RoundedCornerShape(15.dp),
                    ambientColor = Color.Black.copy(alpha = 0.15f),
                    spotColor = Color.Black.copy(alpha = 0.15f)
                )
                .clip(RoundedCornerShape(15.dp))
                .background(
                    Brush.horizontalGradient(
                        listOf(Color(0xFFF9BD03), Color(0xFFFF890A))
                    )
                )
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { onClick() }
                .width(196.dp)
                .height(42.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "上传文档",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }


    // ------------------------------- 主内容区域 --------------------------------

    // ------------------------------- 已上传页面 --------------------------------
    @Composable
    fun PreviewPage(
        fromLanguage: String,
        toLanguage: String,
        fileName: String,
        canUseToday: Boolean,
        dailyLimit: Int,
        remainingCount: Int,
        onSourceLanguageClick: () -> Unit,
        onTargetLanguageClick: () -> Unit,
        onReselectClick: () -> Unit,
        onStartTranslateClick: () -> Unit
    ) {
        // Laid out like UploadPage, with the file card instead of the upload card: 27dp top space,
        // card, the two quota lines, and the start button. It only renders the values passed in.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState()),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {

            Spacer(Modifier.height(27.dp))

            // 文件预览卡片
            FilePreviewCard(
                fileName = fileName,
                onReselectClick = onReselectClick
            )

            Spacer(Modifier.height(38.dp))

            // 计费说明
            Text(
                text = "可免费使用${dailyLimit}次/日",
                color = Color(0xFF1E1E1E),
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                lineHeight = 17.sp
            )
            Spacer(Modifier.height(4.dp))
            // Example: with dailyLimit 3 and remainingCount 0, the lines read 可免费使用3次/日 and
            // 今日剩余0次. These numbers and canUseToday are separate inputs, and nothing here derives
            // one from the other.
            Text(
                text = "今日剩余${remainingCount}次",
                color = Color(0xFF999999),
                fontSize = 12.sp,
                textAlign = TextAlign.Center,
                lineHeight = 17.sp
            )

            // With canUseToday false the button ignores taps, but it looks the same, because
            // StartTranslateButton does not restyle when disabled.
            Spacer(Modifier.height(16.dp))

            //开始翻译按钮
            StartTranslateButton(
                enabled = canUseToday,
                onClick = onStartTranslateClick
            )

            Spacer(Modifier.height(100.dp))
        }
    }

    // --------------------------- 文件预览卡片（已上传页） -----------------------
    @Composable
    fun FilePreviewCard(
        fileName: String,
        onReselectClick: () -> Unit
    ) {
        // Fixed 390dp card. The padding comes first, so the 20dp margins lie outside the shadow.
        // The shadow comes before clip, so it stays visible around the 20dp rounded corners.
        Box(
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .fillMaxWidth()
                .height(390.dp)
                .shadow(
                    elevation = 4.dp,
                    shape = RoundedCornerShape(20.dp),
                    ambientColor = Color.Black.copy(alpha = 0.15f),
                    spotColor = Color.Black.copy(alpha = 0.15f)
                )
                .clip(RoundedCornerShape(20.dp))
                .background(Color.White)
        ) {
            Column(
                modifier = Modifier.fillMaxSize(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The fixed parts take 59 + 226 + 25 = 310dp of the 390dp card. That leaves 80dp
                // for the one-line file name, the flexible spacer and the reselect row.
                Spacer(Modifier.height(59.dp))

                // Shows a bundled drawable loaded through Coil, not a rendering of the chosen
                // file. Only the file name below reflects the selection.
                AsyncImage(
                    model = R.drawable.doc_preview,
                    contentDescription = "交换语言",
                    modifier = Modifier.size(226.dp),
                    contentScale = ContentScale.FillWidth
                )

                // fileName is held to one line with an end ellipsis, so a long name cannot push
                // the reselect row out of the fixed-height card.
                Spacer(Modifier.height(25.dp))

                // 文件名
                Text(
                    text = fileName,
                    modifier = Modifier.padding(horizontal = 20.dp),
                    color = Color(0xFF167CFC),
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )

                // weight(1f) takes all the height left in the column, pinning the reselect row to
                // the card's bottom. That row's clickable comes before its bottom padding, so the
                // 20dp under the text is also tappable.
                Spacer(Modifier.weight(1f))

                // 底部：重新上传
                Row(
                    modifier = Modifier
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null
                        ) { onReselectClick() }
                        .padding(bottom = 20.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Icon(
                        imageVector = Icons.Default.Refresh,
                        contentDescription = "刷新",
                        modifier = Modifier.size(18.dp),
                        tint = Color(0xFF1E1E1E)
                    )

                    Spacer(Modifier.width(8.dp))

                    Text(
                        text = "重新上传",
                        color = Color(0xFF1E1E1E),
                        fontSize = 14.sp
                    )
                }
            }
        }
    }

    // ----------------------- 开始翻译按钮（已上传页） -----------------------
    @Composable
    fun StartTranslateButton(
        enabled: Boolean,
        onClick: () -> Unit
    ) {
        // Same shape, shadow, gradient and size as UploadButton. enabled reaches only clickable,
        // so taps are dropped when it is false, with no visual change.
        Box(
            modifier = Modifier
                .shadow(
                    elevation = 4.dp,
                    shape = RoundedCornerShape(15.dp),
                    ambientColor = Color.Black.copy(alpha = 0.15f),
                    spotColor = Color.Black.copy(alpha = 0.15f)
                )
                .clip(RoundedCornerShape(15.dp))
                .background(
                    Brush.horizontalGradient(
                        listOf(Color(0xFFF9BD03), Color(0xFFFF890A))
                    )
                )
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    enabled = enabled
                ) { onClick() }
                .width(196.dp)
                .height(42.dp),
            contentAlignment = Alignment.Center
        ) {
            Text(
                text = "开始翻译",
                color = Color.White,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }


    // ----------------------------- 加载翻译中状态 ---------------------------------

    @Composable
    fun LoadingOverlay() {
        // Half-transparent black scrim over the whole screen, placed in the outermost Box so it
        // covers the top bar as well. The back button beneath cannot be tapped while it shows.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color.Black.copy(alpha = 0.5f))
                // 拦截下层点击
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { },
            contentAlignment = Alignment.Center
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // No progress value is passed, so the indicator spins indefinitely and shows no
                // percentage.
                CircularProgressIndicator(
                    modifier = Modifier.size(48.dp),
                    color = Color.White
                )

                Spacer(Modifier.height(16.dp))

                Text(
                    text = "翻译中...",
                    color = Color.White,
                    fontSize = 16.sp
                )
            }
        }
    }


}
