/*
 * Builds a two-tab Compose screen inside a fragment: one tab translates typed text, and the other
 * submits an English essay for grading. The fragment owns both view models and passes them down.
 * The selected page lives in remembered state seeded from the fragment arguments, and tab clicks
 * change it. Each page collects its view model's uiState and uses LaunchedEffect to act once on a
 * result or error, either opening an activity or showing a toast, then asks the view model to
 * clear that field. Typed text stays in local composable state, while the loading flag in uiState
 * disables input and draws a dimming overlay.
 */
package com.ralterix.bc.translation.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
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
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.DropdownMenu
import androidx.compose.material.DropdownMenuItem
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.fragment.app.findFragment
import androidx.lifecycle.ViewModelProvider
import coil.compose.AsyncImage
import com.ralrobex.pic_toolslibrary.pdf.PdfToImgConversionActivity
import com.ralrobex.scanlibrary.camera.SpyglassToolsActivity
import com.ralterix.bc.camera.CameraWenDangActivity
import com.ralterix.bc.translation.R
import com.ralterix.bc.translation.model.TranslateData
import com.ralterix.bc.translation.viewmodel.ArticleCorrectionViewModel
import com.ralterix.bc.translation.viewmodel.CorrectionGrades
import com.ralterix.bc.translation.viewmodel.TranslationViewModel

/**
 * Fragment whose only view is a ComposeView; it creates the two view models lazily and reloads the
 * language pair on each resume.
 */
class TranslationWorkbenchFragment : Fragment() {

    /** Told of each translation the detail screen is opened for. */
    var onTranslateSuccess: ((TranslateData) -> Unit)? = null

    /**
     * ViewModelProvider(this) scopes the instance to this fragment, so it outlives configuration
     * changes but not the fragment. lazy delays the lookup until first use in composition or
     * onResume, when the fragment is attached.
     */
    private val translationViewModel: TranslationViewModel by lazy {
        ViewModelProvider(this)[TranslationViewModel::class.java]
    }
    /**
     * A separate view model in the same fragment scope, used only by the correction page.
     */
    private val correctionViewModel: ArticleCorrectionViewModel by lazy {
        ViewModelProvider(this)[ArticleCorrectionViewModel::class.java]
    }

    /**
     * Returns a ComposeView instead of inflating a layout, and its content recomposes from the
     * view models' state.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = ComposeView(requireContext()).apply {
        setContent {
            // remember keeps the page only across recompositions, so a recreated view restarts
            // from the argument; a missing bundle or key falls back to PAGE_TRANSLATE.
            var page by remember {
                mutableStateOf(arguments?.getInt(ARG_INITIAL_PAGE, PAGE_TRANSLATE) ?: PAGE_TRANSLATE)
            }

            WorkbenchScreen(
                page = page,
                onPageChange = { page = it },
                translationViewModel = translationViewModel,
                correctionViewModel = correctionViewModel
            )
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the language pair is reloaded after returning here.
        translationViewModel.reloadLanguages()
    }

    companion object {
        private const val ARG_INITIAL_PAGE = "initial_page"

        const val PAGE_TRANSLATE = 0
        const val PAGE_CORRECT = 1

        /**
         * The initial page travels in the arguments bundle, so it is available again when the
         * system recreates the fragment. Any int is accepted: a value such as 2 shows the
         * correction page, because WorkbenchScreen tests only for PAGE_TRANSLATE, but it
         * highlights neither tab.
         */
        fun newInstance(initialPage: Int = PAGE_TRANSLATE): TranslationWorkbenchFragment {
            return TranslationWorkbenchFragment().apply {
                arguments = Bundle().apply {
                    putInt(ARG_INITIAL_PAGE, initialPage)
                }
            }
        }
    }
}

/**
 * Box draws its children in order, so the cropped background image sits beneath the tab row and
 * the active page.
 */
@Composable
internal fun WorkbenchScreen(
    page: Int,
    onPageChange: (Int) -> Unit,
    translationViewModel: TranslationViewModel,
    correctionViewModel: ArticleCorrectionViewModel
) = Box(Modifier.fillMaxSize()) {
    AsyncImage(
        model = R.drawable.ic_background,
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop
    )
    // Only this column is padded for the status bar; the background image behind it still fills
    // the whole screen.
    Column(
        Modifier
            .fillMaxSize()
            .statusBarsPadding()
    ) {
        WorkbenchTabs(page, onPageChange)
        // Only PAGE_TRANSLATE selects translation; any other value shows the correction page.
        if (page == TranslationWorkbenchFragment.PAGE_TRANSLATE) {
            TranslationPage(translationViewModel)
        } else {
            CorrectionPage(correctionViewModel)
        }
    }
}

@Composable
private fun WorkbenchTabs(
    selectedPage: Int,
    onPageChange: (Int) -> Unit
) = Row(
    modifier = Modifier
        .fillMaxWidth()
        .padding(start = 20.dp, top = 16.dp, bottom = 15.dp),
    verticalAlignment = Alignment.CenterVertically
) {
    // Each tab counts as selected by comparing selectedPage with its own constant, and a click
    // reports that constant upward; the page state itself lives in the fragment's setContent
    // block.
    TabLabel("翻译", selectedPage == TranslationWorkbenchFragment.PAGE_TRANSLATE) {
        onPageChange(TranslationWorkbenchFragment.PAGE_TRANSLATE)
    }
    Spacer(Modifier.width(24.dp))
    TabLabel("文章批改", selectedPage == TranslationWorkbenchFragment.PAGE_CORRECT) {
        onPageChange(TranslationWorkbenchFragment.PAGE_CORRECT)
    }
}

/**
 * Tab label with no ripple: indication is null, and the interaction source is remembered so it is
 * not recreated on every recomposition. The indicator image is emitted before the text, so the
 * text draws over it, and a selected label grows from 15 to 22 sp and turns bold.
 */
@Composable
private fun TabLabel(text: String, selected: Boolean, onClick: () -> Unit) =
    Box(
        Modifier.clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
            onClick = onClick
        ),
        contentAlignment = Alignment.Center
    ) {
        if (selected) {
            Image(
                painterResource(R.drawable.ic_indicator),
                null,
                modifier = Modifier.size(width = 58.dp, height = 39.dp),
                contentScale = ContentScale.FillWidth
            )
        }
        Text(
            text = text,
            color = Color(0xFF242424),
            fontSize = if (selected) 22.sp else 15.sp,
            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
        )
    }

@Composable
private fun TranslationPage(viewModel: TranslationViewModel) {
    val context = LocalContext.current
    // findFragment walks up from the ComposeView, which is this fragment's root view; it throws if
    // the page is composed outside a TranslationWorkbenchFragment.
    val fragment = LocalView.current.findFragment<TranslationWorkbenchFragment>()
    // The raw State object is kept to pass to openLatestTranslation, while uiState delegates to it
    // for ordinary reads.
    val state = viewModel.uiState.collectAsState()
    val uiState by state
    // Source and target text are plain remembered strings, so both are lost when the view is
    // recreated; targetText is written only by the history effect below.
    var sourceText by remember { mutableStateOf("") }
    var targetText by remember { mutableStateOf("") }
    val scrollState = rememberScrollState()
    // Consumes one result. The first history entry opens the detail screen and becomes the output
    // text, then the history is cleared. Clearing changes the key, so the effect runs again with an empty list and does
    // nothing.
    LaunchedEffect(uiState.translateHistory) {
        uiState.translateHistory.firstOrNull()?.let { data ->
            openLatestTranslation(context, fragment, state)
            // Surrounding whitespace is trimmed before the result is shown in the read-only card.
            targetText = data.translates().trim()
            viewModel.clearHistory()
        }
    }
    // Shows the error as a toast and then calls clearError; the effect reruns whenever the message
    // value changes and does nothing while it is null.
    LaunchedEffect(uiState.errorMessage) {
        uiState.errorMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.clearError()
        }
    }
    Box(Modifier.fillMaxSize()) {
        Column(
            Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(horizontal = 20.dp, vertical = 15.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The whole card is clickable and opens the document translation screen.
            DocumentTranslationCard {
                DocTranslationActivity.start(context)
            }
            Spacer(Modifier.height(25.dp))
            // Each tile starts a separate activity from the composition's context with
            // startActivity, so no result comes back to this page.
            QuickActions(
                onPhotoArchive = {
                    context.startActivity(Intent(context, CameraWenDangActivity::class.java))
                },
                onTextRecognition = {
                    SpyglassToolsActivity.start(context, 5, false)
                },
                onFormatConversion = {
                    context.startActivity(
                        Intent(context, PdfToImgConversionActivity::class.java)
                    )
                }
            )
            Spacer(Modifier.height(27.dp))
            Text(
                "－ 实时翻译 －",
                color = Color(0xFF333333),
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(18.dp))
            // Input is disabled while a translation is loading. An edit whose result would exceed
            // 3000 characters is dropped whole, not truncated: with 2998 characters, pasting 5
            // more gives 3003, and the field keeps the old 2998. The full-screen link opens only
            // for non-blank text.
            TranslationTextCard(
                language = uiState.fromLanguage,
                text = sourceText,
                placeholder = "输入需要翻译的文字……",
                background = Color(0xFFC9E6F7),
                editable = !uiState.isLoading,
                onTextChange = { if (it.length <= 3000) sourceText = it },
                onLanguageClick = { LangSwitchTranslationActivity.start(context, LangSwitchTranslationActivity.TYPE_SOURCE) },
                onFullScreenClick = { if (sourceText.isNotBlank()) OriginalTranslationActivity.start(context, sourceText) }
            )
            // A click sends the current sourceText to viewModel.translate. The click is ignored
            // while the text is blank or a request is loading, so repeated taps during loading
            // send nothing.
            Image(
                painterResource(R.drawable.ic_swap_language),
                "交换语言",
                Modifier
                    .padding(vertical = 12.dp)
                    .size(26.dp)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) {
                        if (sourceText.isNotBlank() && !uiState.isLoading) {
                            viewModel.translate(sourceText)
                        }
                    }
            )
            // The result card is read-only and passes no full-screen callback, so its header shows
            // no full-screen link; its language row opens the target-language picker.
            TranslationTextCard(
                language = uiState.toLanguage,
                text = targetText,
                placeholder = "翻译结果将在这里显示……",
                background = Color(0xFF70A9D0),
                editable = false,
                onTextChange = {},
                onLanguageClick = { LangSwitchTranslationActivity.start(context, LangSwitchTranslationActivity.TYPE_TARGET) }
            )
            Spacer(Modifier.height(22.dp))
        }
        // Emitted after the column so it draws over it; the mask sets no click handler, and the
        // input guards above check isLoading separately.
        if (uiState.isLoading) LoadingMask("翻译中...")
    }
}

/**
 * Fixed-height card with a language row and a borderless text field. A null onFullScreenClick
 * hides the full-screen link, and editable set to false makes the field read-only.
 */
@Composable
private fun TranslationTextCard(
    language: String,
    text: String,
    placeholder: String,
    background: Color,
    onTextChange: (String) -> Unit,
    editable: Boolean,
    onLanguageClick: () -> Unit,
    onFullScreenClick: (() -> Unit)? = null
) = Column(
    modifier = Modifier
        .fillMaxWidth()
        .height(141.dp)
        .clip(RoundedCornerShape(14.dp))
        .background(background)
        .padding(14.dp)
) {
    Row(
        Modifier.clickable(
            interactionSource = remember { MutableInteractionSource() },
            indication = null,
            onClick = onLanguageClick
        ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(
            language,
            color = Color(0xFF202A33),
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold
        )
        Spacer(Modifier.width(3.dp))
        Image(
            painterResource(R.mipmap.ic_language_select),
            "选择语言",
            Modifier.size(width = 10.dp, height = 6.dp)
        )
        // The weighted spacer takes the leftover row width, pushing the full-screen link to the
        // right edge.
        if (onFullScreenClick != null) {
            Spacer(Modifier.weight(1f))
            Text("全屏", Modifier.clickable(onClick = onFullScreenClick), color = Color(0xFF31546B), fontSize = 13.sp)
        }
    }
    Spacer(Modifier.height(5.dp))
    // fillMaxSize gives the field whatever height remains of the 141 dp card after padding and the
    // header row.
    BasicTextField(
        value = text,
        onValueChange = onTextChange,
        modifier = Modifier.fillMaxSize(),
        enabled = editable,
        textStyle = TextStyle(Color(0xFF31546B), 14.sp),
        decorationBox = {
            Box {
                // The placeholder sits in the same Box as the inner field and is drawn first. it()
                // must still be called, or the typed text would never render.
                if (text.isEmpty()) {
                    Text(placeholder, color = Color(0xFF6F99B2), fontSize = 13.sp)
                }
                it()
            }
        }
    )
}

/**
 * shadow comes before clip, so the shadow is drawn outside the rounded clip instead of being cut
 * off by it.
 */
@Composable
private fun DocumentTranslationCard(onClick: () -> Unit) = Column(
    modifier = Modifier
        .fillMaxWidth()
        .shadow(3.dp, RoundedCornerShape(17.dp))
        .clip(RoundedCornerShape(17.dp))
        .background(Color.White)
        .clickable(onClick = onClick)
        .padding(18.dp)
) {
    Row(verticalAlignment = Alignment.Top) {
        Column(Modifier.weight(1f)) {
            Text(
                "文档翻译",
                color = Color(0xFF2C2C2C),
                fontSize = 19.sp,
                fontWeight = FontWeight.Bold
            )
            Spacer(Modifier.height(8.dp))
            Text(
                "In modern society, people face a large amount of information and " +
                    "tasks every day. Whether at work, in study,or in daily life," +
                    " it is necessary ...",
                color = Color(0xFF8D8D8D),
                fontSize = 14.sp,
                lineHeight = 19.sp
            )
        }
        Spacer(Modifier.width(2.dp))
        Image(
            painterResource(R.drawable.ic_document),
            null,
            modifier = Modifier.size(72.dp)
        )
    }
    Spacer(Modifier.height(12.dp))
    // This orange box has no click handler of its own; a tap on it reaches the card's clickable
    // and opens document translation.
    Box(
        modifier = Modifier
            .width(118.dp)
            .height(31.dp)
            .clip(RoundedCornerShape(8.dp))
            .background(Color(0xFFFFAA44)),
        contentAlignment = Alignment.Center
    ) {
        Text("点击翻译", color = Color.White, fontSize = 15.sp, fontWeight = FontWeight.Medium)
    }
}

/**
 * Three tiles share the width equally through weight(1f), with 13 dp gaps between them.
 */
@Composable
private fun QuickActions(
    onPhotoArchive: () -> Unit,
    onTextRecognition: () -> Unit,
    onFormatConversion: () -> Unit
) = Row(
    modifier = Modifier.fillMaxWidth(),
    horizontalArrangement = Arrangement.spacedBy(13.dp)
) {
    QuickAction(
        "拍照存档",
        R.drawable.ic_photo_archive,
        Color(0xFFE9EBFF),
        onPhotoArchive,
        Modifier.weight(1f)
    )
    QuickAction(
        "文字识别",
        R.drawable.ic_text_recognition,
        Color(0xFFFFF1EB),
        onTextRecognition,
        Modifier.weight(1f)
    )
    QuickAction(
        "格式转换",
        R.drawable.ic_format_conversion,
        Color(0xFFE1F7FC),
        onFormatConversion,
        Modifier.weight(1f)
    )
}

/**
 * The caller's modifier is applied first so its weight reaches the Row; height, shape, colour and
 * click handling are chained after it.
 */
@Composable
private fun QuickAction(
    title: String,
    icon: Int,
    color: Color,
    onClick: () -> Unit,
    modifier: Modifier
) = Column(
    modifier = modifier
        .height(70.dp)
        .clip(RoundedCornerShape(14.dp))
        .background(color)
        .clickable(onClick = onClick),
    horizontalAlignment = Alignment.CenterHorizontally,
    verticalArrangement = Arrangement.Center
) {
    Image(
        painterResource(icon),
        null,
        Modifier.size(37.dp),
        contentScale = ContentScale.FillWidth
    )
    Text(
        title,
        color = Color(0xFF3B3B3B),
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium
    )
}

@Composable
private fun CorrectionPage(viewModel: ArticleCorrectionViewModel) {
    val context = LocalContext.current
    val uiState by viewModel.uiState.collectAsState()
    var essayText by remember { mutableStateOf("") }
    val scrollState = rememberScrollState()
    // Opens the result screen for a correction result, then calls clearResult; the effect reruns
    // whenever the result value changes and does nothing while it is null.
    LaunchedEffect(uiState.correctionResult) {
        uiState.correctionResult?.let {
            ArticleResultTranslationActivity.start(context, it)
            viewModel.clearResult()
        }
    }
    // Same toast-then-clear pattern as the translation page, driven by this view model's
    // errorMessage.
    LaunchedEffect(uiState.errorMessage) {
        uiState.errorMessage?.let {
            Toast.makeText(context, it, Toast.LENGTH_SHORT).show()
            viewModel.clearError()
        }
    }
    Box(Modifier.fillMaxSize()) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(scrollState)
                .padding(horizontal = 20.dp, vertical = 20.dp)
        ) {
            // The card reports edits, the grade choice and the action tap here. The grade it shows
            // comes back from uiState.selectedGrade after setGrade, not from local state. Edits
            // whose result would exceed 5000 characters are dropped, and a blank essay triggers
            // only a toast, not a request.
            CorrectionCard(
                text = essayText,
                onTextChange = { if (it.length <= 5000) essayText = it },
                action = "批改",
                grade = uiState.selectedGrade,
                onAction = {
                    if (essayText.isBlank()) {
                        Toast.makeText(context, "请输入要批改的英语作文", Toast.LENGTH_SHORT).show()
                    } else {
                        viewModel.correctArticle(essayText)
                    }
                },
                onGradeChange = viewModel::setGrade
            )
        }
        // The overlay appears while the view model reports a correction in progress.
        if (uiState.isLoading) LoadingMask("正在批改中...")
    }
}

/**
 * Essay input card with a fixed 255 dp height. expanded is local, so the grade menu's open state
 * belongs to this card and resets with it.
 */
@Composable
private fun CorrectionCard(
    text: String,
    onTextChange: (String) -> Unit,
    action: String,
    grade: String,
    onAction: () -> Unit,
    onGradeChange: (String) -> Unit
) {
    var expanded by remember { mutableStateOf(false) }
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .height(255.dp)
            .shadow(3.dp, RoundedCornerShape(10.dp))
            .clip(RoundedCornerShape(10.dp))
            .background(Color.White)
            .border(1.dp, Color(0xFFFFA13B), RoundedCornerShape(10.dp))
            .padding(11.dp)
    ) {
        // weight(1f) lets the text field fill the card height left above the bottom row.
        BasicTextField(
            value = text,
            onValueChange = onTextChange,
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            textStyle = TextStyle(Color(0xFF333333), 16.sp),
            decorationBox = {
                Box {
                    if (text.isEmpty()) {
                        Text(
                            "请输入要批改的英语作文……",
                            color = Color(0xFF8B8B8B),
                            fontSize = 16.sp
                        )
                    }
                    it()
                }
            }
        )
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            OrangeButton(action, onAction)
            Spacer(Modifier.width(10.dp))
            Box {
                // The grade chip opens the menu. The chip and the DropdownMenu share this Box, so
                // the menu is anchored under the chip, and dismissing it sets expanded back to
                // false.
                Row(
                    Modifier
                        .height(30.dp)
                        .shadow(1.dp, RoundedCornerShape(7.dp))
                        .clip(RoundedCornerShape(7.dp))
                        .background(Color.White)
                        .clickable { expanded = true }
                        .padding(horizontal = 15.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(grade, color = Color(0xFF555555), fontSize = 14.sp)
                    Image(Icons.Filled.ArrowDropDown, null, Modifier.size(17.dp))
                }
                DropdownMenu(expanded, { expanded = false }) {
                    // One item for each entry in CorrectionGrades.grades; picking one reports the
                    // label first, then closes the menu.
                    CorrectionGrades.grades.forEach { label ->
                        DropdownMenuItem(
                            onClick = {
                                onGradeChange(label)
                                expanded = false
                            }
                        ) {
                            Text(label)
                        }
                    }
                }
            }
            // Character counter: 120 typed characters show as 120/5000. The weight pushes the
            // counter to the row's right end.
            Text(
                "${text.length}/5000",
                Modifier.weight(1f),
                color = Color(0xFF555555),
                fontSize = 14.sp,
                textAlign = TextAlign.End
            )
        }
        Spacer(Modifier.height(4.dp))
    }
}

@Composable
private fun OrangeButton(text: String, onClick: () -> Unit) = Box(
    modifier = Modifier
        .height(30.dp)
        .width(80.dp)
        .clip(RoundedCornerShape(7.dp))
        .background(Color(0xFFFFAC46))
        .clickable(onClick = onClick),
    contentAlignment = Alignment.Center
) {
    Text(text, color = Color.White, fontSize = 14.sp, fontWeight = FontWeight.Medium)
}

/**
 * Full-size overlay that dims the content with black at 28 percent alpha and centres a spinner
 * above the label.
 */
@Composable
private fun LoadingMask(label: String) = Box(
    modifier = Modifier
        .fillMaxSize()
        .background(Color.Black.copy(alpha = .28f)),
    contentAlignment = Alignment.Center
) {
    Column(horizontalAlignment = Alignment.CenterHorizontally) {
        CircularProgressIndicator(color = Color.White)
        Spacer(Modifier.height(12.dp))
        Text(label, color = Color.White)
    }
}
