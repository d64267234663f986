/*
 * Shows the document-translation start page as a Compose screen inside a fragment: a title bar, a
 * language-pair selector, two sample cards and a button that opens the document activity.
 * onCreateView builds a ComposeView. The screen reads the current language pair from the view
 * model's uiState and passes it down through TopGradientSection and LanguageSelectorSection to
 * LanguageSelector. Taps travel back up as lambdas to private actions. Swapping rewrites the saved
 * pair in LanguagePrefs and asks the view model to reload, picking a side starts another activity,
 * and onResume reloads again so the labels are refreshed whenever the fragment comes back into
 * view.
 */
package com.ralterix.bc.translation.ui

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.ralterix.bc.translation.R
import com.ralterix.bc.translation.viewmodel.LanguagePrefs
import com.ralterix.bc.translation.viewmodel.TranslationViewModel

/**
 * Fragment whose whole view is a Compose tree; the composables are member functions, so they can
 * reach translationViewModel and the private actions directly.
 */
class DocTranslationFragment : Fragment() {
    
    /**
     * ViewModelProvider(this) scopes the model to this fragment, so it lives across configuration
     * changes and is cleared with the fragment. It is created on first access, which is either the
     * screen's first composition or onResume, whichever runs first.
     */
    private val translationViewModel: TranslationViewModel by lazy {
        ViewModelProvider(this)[TranslationViewModel::class.java]
    }
    
    companion object {
        @JvmStatic
        fun newInstance(): DocTranslationFragment {
            // A new fragment on each call; none is kept here beyond the menu that shows it.
            return DocTranslationFragment()
        }
    }
    
    @Preview(showBackground = true)
    @Composable
    fun DefaultPreview() {
        DocTranslationScreen()
    }
    
    /**
     * Root composable. It stacks a page-colored box, a gradient box and a transparent Scaffold,
     * then lays the sections out in one scrolling column.
     */
    @Composable
    fun DocTranslationScreen(
        model: TranslationViewModel = viewModel()
    ) {
        // This is the context the ComposeView was built with; the action lambdas below capture it
        // to read prefs and start activities.
        val context = LocalContext.current
        // Collected as Compose state, so each new uiState value recomposes the selector with the
        // new language labels.
        val uiState by translationViewModel.uiState.collectAsState()
        var textFieldValue by remember { mutableStateOf(TextFieldValue("")) }
        
        Box(
            modifier = Modifier.background(Color(0xFFEDF6FF))
        ) {
            // Gradient layer drawn behind the transparent scaffold
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .background(Brush.verticalGradient(listOf(Color(0xFFF0FEFF), Color(0xFFF0FEFF))))
            )
            // The transparent background lets the layers behind show through. The bar's height
            // comes back in paddingValues and is applied as top padding, so the column starts
            // below the bar.
            Scaffold(
                topBar = {
                    TopAppBar()
                },
                backgroundColor = Color.Transparent
            ) { paddingValues ->
                Column (
                    modifier = Modifier.fillMaxSize()
                        .padding(top = paddingValues.calculateTopPadding())
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.Top
                ) {
                    Spacer(
                        modifier = Modifier.height(20.dp)
                    )
                    // The labels come straight from uiState, so the selector never holds its own
                    // copy of the language pair.
                    TopGradientSection(
                        sourceLanguage = uiState.fromLanguage,
                        targetLanguage = uiState.toLanguage,
                        onSwapLanguages = { swapLanguagesAction(context) },
                        onSourceLanguageClick = { sourceLanguageClickAction(context) },
                        onTargetLanguageClick = { targetLanguageClickAction(context) }
                    )
                    TranslationExampleCards(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp))
                    FeatureDescriptionSection(modifier = Modifier.fillMaxWidth())
                    // offset only shifts where the button is drawn, 15dp lower. Layout still
                    // places the following spacer where the unshifted button ends.
                    SelectDocumentButton(
                        onClick = { selectDocumentAction(context) },
                        modifier = Modifier.align(Alignment.CenterHorizontally).offset(y = 15.dp)
                    )

                    // Blank space at the end of the scrolling column, so the shifted button stays
                    // clear of the bottom edge when scrolled fully down.
                    Spacer(modifier = Modifier.height(100.dp))
                }
            }
        }
    }
    
    /**
     * Two centered lines, a large black headline and a smaller grey note, 4dp apart. It takes no
     * input and keeps no state.
     */
    @Composable
    fun FeatureDescriptionSection(
        modifier: Modifier = Modifier
    ) {
        Column(
            modifier = modifier,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = "100万字翻译",
                color = Color.Black,
                fontSize = 22.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
            
            Spacer(modifier = Modifier.height(4.dp))
            
            Text(
                text = "文档大小<10MB",
                color = Color(0xFF777777),
                fontSize = 14.sp,
                fontWeight = FontWeight.Normal,
                textAlign = TextAlign.Center
            )
        }
    }
    
    /**
     * Draws the source label, the swap icon and the target label in one row, each with its own tap
     * target. The Row wraps its children, so SpaceBetween has no spare width to spread and the
     * three items sit side by side; the caller's modifier does the centering.
     */
    @Composable
    fun LanguageSelector(
        sourceLanguage: String,
        targetLanguage: String,
        onSwapLanguages: () -> Unit,
        onSourceLanguageClick: () -> Unit,
        onTargetLanguageClick: () -> Unit,
        modifier: Modifier = Modifier
    ) {
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Source language button
            Box(
                modifier = Modifier
                    .shadow(
                        elevation = 4.dp,
                        shape = RoundedCornerShape(18.dp),
                        ambientColor = Color.Black.copy(alpha = 0.15f),
                        spotColor = Color.Black.copy(alpha = 0.15f)
                    )
                    .clip(RoundedCornerShape(18.dp))
                    .background(Color.Transparent)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { onSourceLanguageClick() }
                    .width(96.dp)
                    .height(28.dp),
                contentAlignment = Alignment.Center
            ) {
                // Each label box is 96 by 28 dp. Its 18dp corners are more than half the height,
                // so the ends are drawn fully round. The white text sits on a transparent fill and
                // relies on the gradient behind it for contrast. With indication set to null, a
                // tap shows no ripple.
                Row(
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = sourceLanguage,
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
            
            // Swap button
            Box(
                modifier = Modifier
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { onSwapLanguages() }
            ) {
                // A 20dp drawable loaded through Coil's AsyncImage. The wrapping Box sizes itself
                // to the icon, so the tap area is the same 20dp square.
                AsyncImage(
                    model = R.drawable.ic_swap_language,
                    contentDescription = "交换语言",
                    modifier = Modifier.size(20.dp),
                    contentScale = ContentScale.Fit
                )
            }
            
            // Target language button
            Box(
                modifier = Modifier
                    .shadow(
                        elevation = 4.dp,
                        shape = RoundedCornerShape(18.dp),
                        ambientColor = Color.Black.copy(alpha = 0.15f),
                        spotColor = Color.Black.copy(alpha = 0.15f)
                    )
                    .clip(RoundedCornerShape(18.dp))
                    .background(Color.Transparent)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null
                    ) { onTargetLanguageClick() }
                    .width(96.dp)
                    .height(28.dp),
                contentAlignment = Alignment.Center
            ) {
                // Same shape, size and styling as the source box; only the label and the callback
                // differ.
                Row(
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(
                        text = targetLanguage,
                        color = Color.White,
                        fontSize = 16.sp,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
    
    /**
     * Gives the selector a 123dp band. The selector is centered with its 24dp top padding counted
     * in its size, so it sits 12dp below the middle. The 28dp row plus 24dp of padding is 52dp,
     * placed at (123 - 52) / 2 = 35.5dp. That puts the row's center at 35.5 + 24 + 14 = 73.5dp,
     * against a band center of 61.5dp.
     */
    @Composable
    fun LanguageSelectorSection(
        sourceLanguage: String,
        targetLanguage: String,
        onSwapLanguages: () -> Unit,
        onSourceLanguageClick: () -> Unit,
        onTargetLanguageClick: () -> Unit
    ) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(123.dp)
        ) {
            LanguageSelector(
                sourceLanguage = sourceLanguage,
                targetLanguage = targetLanguage,
                onSwapLanguages = onSwapLanguages,
                onSourceLanguageClick = onSourceLanguageClick,
                onTargetLanguageClick = onTargetLanguageClick,
                modifier = Modifier.align(Alignment.Center).padding(top = 24.dp)
            )
        }
    }
    
    /**
     * A fixed 206 by 42 dp orange-gradient button with no ripple. The caller's modifier comes
     * first in the chain, so its alignment and offset move the shadowed, clipped box as a whole.
     */
    @Composable
    fun SelectDocumentButton(
        onClick: () -> Unit,
        modifier: Modifier = Modifier
    ) {
        Box(
            modifier = modifier
                .shadow(
                    elevation = 4.dp,
                    shape = RoundedCornerShape(15.dp),
                    ambientColor = Color.Black.copy(alpha = 0.15f),
                    spotColor = Color.Black.copy(alpha = 0.15f)
                )
                .clip(RoundedCornerShape(15.dp))
                .background(Brush.horizontalGradient(listOf(Color(0xFFF9BD03), Color(0xFFFF890A))))
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null
                ) { onClick() }
                .width(206.dp)
                .height(42.dp),
            contentAlignment = Alignment.Center
        ) {
            // The label is fixed text, and there is no enabled or loading state, so every tap
            // calls onClick.
            Text(
                text = "选择文档",
                color = Color.White,
                fontSize = 20.sp,
                fontWeight = FontWeight.Medium
            )
        }
    }
    
    /**
     * The outer Box paints the bar color across the full width, including the area behind the
     * status bar.
     */
    @Composable
    fun TopAppBar() {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF28C7FF))
        ) {
            // statusBarsPadding comes before height, so the inset is added outside the 50dp. The
            // painted bar is the inset plus 50dp, and the title is centered in the lower 50dp.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .statusBarsPadding()
                    .height(50.dp)
            ) {
                Text(
                    text = "文档翻译",
                    modifier = Modifier.fillMaxWidth().align(Alignment.Center),
                    color = Color.White,
                    fontSize = 22.sp,
                    fontWeight = FontWeight.SemiBold,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
    
    /**
     * The gradient starts at the top bar's color and ends at the page color used behind the
     * scaffold, so the selector band blends from the bar into the page.
     */
    @Composable
    fun TopGradientSection(sourceLanguage: String, targetLanguage: String, onSwapLanguages: () -> Unit, onSourceLanguageClick: () -> Unit, onTargetLanguageClick: () -> Unit) {
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Brush.verticalGradient(listOf(Color(0xFF28C7FF), Color(0xFFF0FEFF))))
        ) {
            LanguageSelectorSection(sourceLanguage, targetLanguage, onSwapLanguages, onSourceLanguageClick, onTargetLanguageClick)
        }
        
    }
    
    /**
     * Renders one sample: its title, then up to five lines of content, ellipsized past that. Cards
     * are 166dp tall with a light shadow and a transparent fill, so the shared background image
     * shows through them.
     */
    @Composable
    fun TranslationExampleCard(example: TranslationExample) {
        // The style is chosen by an exact title match. Only the card titled "英语" uses the blue
        // accent for both title and text; any other title gets a dark title and a grey body.
        val isEnglish = example.title == "英语"
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(166.dp)
                .shadow(
                    elevation = 4.dp,
                    shape = RoundedCornerShape(10.dp),
                    ambientColor = Color.Black.copy(alpha = 0.08f),
                    spotColor = Color.Black.copy(alpha = 0.08f)
                )
                .clip(RoundedCornerShape(10.dp))
                .background(Color.Transparent)
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .padding(start = 18.dp, top = 12.dp, end = 18.dp, bottom = 18.dp)
            ) {
                Text(
                    text = example.title,
                    modifier = Modifier.fillMaxWidth(),
                    color = if (isEnglish) Color(0xFF28C7FF) else Color(0xFF1E1E1E),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
                
                Spacer(modifier = Modifier.height(8.dp))
                
                Text(
                    text = example.content,
                    color = if (isEnglish) Color(0xFF28C7FF) else Color(0xFF6A6A6A),
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Normal,
                    lineHeight = 20.sp,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 5
                )
            }
        }
    }

    /**
     * Builds two fixed samples, the same passage in two languages, and stacks them over one
     * background image. Two 166dp cards take 332dp of the 350dp box, leaving 18dp of image below
     * the second card.
     */
    @Composable
    fun TranslationExampleCards(modifier: Modifier = Modifier) {
        val examples = listOf(
            TranslationExample(
                title = "汉语",
                content = "《文城》讲述了在清末民初的动荡年代，北方青年林祥福与南来女子纪小美相遇、相爱，但小美在生下一女儿后突然离开，再无音讯，林祥福背着女儿一路南下，寻找妻子小美所在的「文城」的故事。该书承续了余华民间叙事……"
            ),
            TranslationExample(
                title = "英语",
                content = "Wencheng tells the story of Lin Xiangfu, a young man from the north, who meets and falls in love with Ji Xiaomei, a woman from the south, during the turbulent period of the late Qing Dynasty and early Republic ……"
            )
        )
        
        Box(
            modifier = Modifier.fillMaxSize().padding(horizontal = 20.dp).height(350.dp)
        ) {
            // Background image
            AsyncImage(
                model = R.drawable.bg_translation_example,
                contentDescription = "背景",
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.FillBounds
            )
            
            // The cards stack in list order with no spacing between them.
            Column {
                examples.forEach { example -> TranslationExampleCard(example) }
            }
        }

        // This Spacer is emitted after the Box, so in the caller's Column it becomes a separate
        // 50dp gap before the feature text.
        Spacer(modifier = Modifier.height(50.dp))
    }

    /**
     * Returns a ComposeView that fills its container. setContent runs once here; later updates
     * come from recomposition driven by uiState.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val context = requireContext()
        
        return ComposeView(context).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setContent {
                DocTranslationScreen()
            }
        }
    }

    /**
     * Swaps using the pair saved in LanguagePrefs, not the labels shown on screen. A stored source
     * A and target B is written back as source B and target A. Nothing here changes uiState
     * directly, so the swapped labels depend on reloadLanguages running after the save.
     */
    private fun swapLanguagesAction(context: Context) {
        val (from, to) = LanguagePrefs.load(context)
        LanguagePrefs.save(context, to, from)
        translationViewModel.reloadLanguages()
    }

    /**
     * Both selector taps open the same activity and differ only in the type constant passed, which
     * is the one thing that separates a source tap from a target tap.
     */
    private fun sourceLanguageClickAction(context: Context) = LangSwitchTranslationActivity.start(context, LangSwitchTranslationActivity.TYPE_SOURCE)

    private fun targetLanguageClickAction(context: Context) = LangSwitchTranslationActivity.start(context, LangSwitchTranslationActivity.TYPE_TARGET)

    /**
     * Passes only the context; the screen's current language pair is not handed over in this call.
     */
    private fun selectDocumentAction(context: Context) = DocTranslationActivity.start(context)

    /**
     * Reloads on every resume, including the first, so the labels are refreshed whenever the
     * fragment returns to the foreground, such as after the language-switch activity started by
     * the selector closes.
     */
    override fun onResume() {
        super.onResume()
        translationViewModel.reloadLanguages()
    }
}
