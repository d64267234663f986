/*
 * Renders a Compose screen that lets the user pick the source or target language and hands the
 * pick back to the launching activity as a result intent. The activity reads the requested tab
 * from its start intent and passes it to the screen once, after which the view model's state
 * drives the tab bar, the search field and the filtered list. Every user action goes to the view
 * model, and the screen reads its state back through a collected flow. Picking a language sets
 * RESULT_OK with the language and the current tab, then finishes; the back arrow finishes with no
 * result set.
 */
package com.ralterix.bc.translation.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalFocusManager
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.viewmodel.compose.viewModel
import coil.compose.AsyncImage
import com.ralterix.bc.translation.R
import com.ralterix.bc.translation.model.TtsSupportLanguages
import com.ralterix.bc.translation.viewmodel.LangSwitchViewModel
import statusbar.Navigation

/**
 * The screen content and every child composable are member functions, so their click handlers can
 * call finish and setResult on this activity directly.
 */
class LangSwitchTranslationActivity : ComponentActivity() {

    /**
     * Holds the tab requested by the launching intent; onCreate overwrites it before setContent
     * runs, so the screen only sees the intent's value.
     */
    private var selectionType: Int = TYPE_SOURCE

    companion object {
        const val EXTRA_SELECTED_LANGUAGE = "selected_language"
        const val EXTRA_SELECTION_TYPE = "selection_type"
        const val TYPE_SOURCE = 0
        const val TYPE_TARGET = 1

        /**
         * Puts only the tab type in the intent; the language extra goes the other way, filled in
         * by this activity when it returns a result.
         */
        fun start(context: Context, selectionType: Int = TYPE_SOURCE) {
            val intent = Intent(context, LangSwitchTranslationActivity::class.java).apply {
                putExtra(EXTRA_SELECTION_TYPE, selectionType)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing extra falls back to TYPE_SOURCE; any other integer passes through unchecked,
        // and both tabs then render in the unselected colour.
        selectionType = intent.getIntExtra(EXTRA_SELECTION_TYPE, TYPE_SOURCE)
        // The status bar is set up before setContent; the tab bar's statusBarsPadding then keeps
        // its content below the bar while its blue background fills the area behind it.
        Navigation.with(this).transparentStatusBar(true).statusBarDarkFont(true).init()
        setContent {
            LangSwitchScreenContent(initialSelectionType = selectionType)
        }
    }

    /**
     * Collects the view model's state and derives from it the filtered list and the highlighted
     * language. Each language click reports to the view model first and then returns the pick as
     * the activity result.
     */
    @Composable
    fun LangSwitchScreenContent(
        initialSelectionType: Int = TYPE_SOURCE,
        viewModel: LangSwitchViewModel = viewModel()
    ) {
        // Keyed on the start value, so later tab taps through setSelectionType are not overwritten
        // on recomposition. The saved flag keeps a recreated activity from resetting the view
        // model's tab to the intent's value.
        var started by rememberSaveable { mutableStateOf(false) }
        LaunchedEffect(initialSelectionType) {
            if (!started) viewModel.setSelectionType(initialSelectionType)
            started = true
        }
        // Each new value emitted by the view model's state flow recomposes this function, and that
        // re-runs both remember blocks below to check their keys.
        val uiState by viewModel.uiState.collectAsState()
        val focusManager = LocalFocusManager.current

        // The list is recomputed only when the query or the tab changes. Other state changes, such
        // as swapping languages, reuse the cached list from the last time these keys changed.
        val filteredLanguages = remember(uiState.searchQuery, uiState.selectionType) {
            android.util.Log.d(
                "LangSwitch",
                "UI: recalculating filteredLanguages, searchQuery='${uiState.searchQuery}'"
            )
            viewModel.getFilteredLanguages()
        }
        // Keyed on both languages and the tab, so a swap or a tab switch updates which row is
        // highlighted even when the list itself is cached.
        val selectedLanguage =
            remember(uiState.fromLanguage, uiState.toLanguage, uiState.selectionType) {
                viewModel.getSelectedLanguage()
            }


        // Runs on every recomposition, not only when the list changes, so it logs once per state
        // emission.
        android.util.Log.d(
            "LangSwitch",
            "UI: uiState.searchQuery='${uiState.searchQuery}', filteredCount=${filteredLanguages.size}"
        )


        val bgColor = Color(0xFFF3F6FE)
        val primaryColor = Color(0xFFFD6F33)


        Scaffold(backgroundColor = bgColor) { paddingValues ->
            Column(
                modifier = Modifier.fillMaxSize()
            ) {


                // The tab bar only reports taps and swaps; its labels and highlight come back
                // through uiState on the next recomposition.
                LanguageTabBar(
                    fromLanguage = uiState.fromLanguage,
                    toLanguage = uiState.toLanguage,
                    selectedTab = uiState.selectionType,
                    onTabSelected = { tab -> viewModel.setSelectionType(tab) },
                    onSwapLanguages = { viewModel.swapLanguages() },
                    primaryColor = primaryColor
                )


                Spacer(modifier = Modifier.height(20.dp))


                // Each keystroke goes to the view model, and the field shows the query echoed back
                // in uiState. The search button only clears focus: filtering already follows the
                // query through the remember key above.
                SearchBar(
                    query = uiState.searchQuery,
                    onQueryChange = { query -> viewModel.updateSearchQuery(query) },
                    onSearch = { focusManager.clearFocus() },
                    primaryColor = primaryColor
                )


                Spacer(modifier = Modifier.height(32.dp))


                // The weight gives the list all the height left below the tab bar, the spacers and
                // the search bar, so it scrolls inside that space.
                LazyColumn(
                    modifier = Modifier
                        .fillMaxWidth()
                        .weight(1f),
                    contentPadding = PaddingValues(horizontal = 20.dp)
                ) {
                    // Rows have no explicit key, so they are tracked by position. A row is
                    // highlighted when its string equals the selected language.
                    items(filteredLanguages) { language ->
                        LanguageItem(
                            language = language,
                            isSelected = language == selectedLanguage,
                            supportsTts = TtsSupportLanguages.isTtsSupported(language),
                            primaryColor = primaryColor,
                            onLanguageClick = {
                                viewModel.selectLanguage(language)
                                val resultIntent = Intent().apply {
                                    // The language is returned as the plain display string that
                                    // the list shows.
                                    putExtra(EXTRA_SELECTED_LANGUAGE, language)
                                    // uiState is read when the click runs, and the lambda is
                                    // rebuilt on each recomposition, so this is the tab that is
                                    // showing at click time.
                                    putExtra(EXTRA_SELECTION_TYPE, uiState.selectionType)
                                }
                                setResult(Activity.RESULT_OK, resultIntent)
                                finish()
                            }
                        )
                        // A spacer follows every row, the last one included, which leaves 20dp of
                        // blank space at the bottom of the list.
                        Spacer(modifier = Modifier.height(20.dp))
                    }
                }
            }
        }
    }

    /**
     * Calls the screen with its defaults, TYPE_SOURCE and a view model obtained through
     * viewModel().
     */
    @Composable
    fun LangSwitchPreview() {
        LangSwitchScreenContent()
    }

    /**
     * Shows one language row: the name, an optional speaker icon and, when selected, a check mark.
     * SpaceBetween pushes the check mark to the right edge.
     */
    @Composable
    fun LanguageItem(
        language: String,
        isSelected: Boolean,
        supportsTts: Boolean,
        primaryColor: Color,
        onLanguageClick: () -> Unit
    ) {
        // The whole row width is clickable, with the indication turned off, so a tap shows no
        // ripple.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clickable(
                    interactionSource = remember { MutableInteractionSource() },
                    indication = null,
                    onClick = onLanguageClick
                ),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {

            Row(
                verticalAlignment = Alignment.CenterVertically
            ) {

                Text(
                    text = language,
                    color = if (isSelected) primaryColor else Color(0xFF424242),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )


                // The speaker icon and its 4dp gap appear only for TTS-capable languages, so other
                // names sit flush with no trailing space.
                if (supportsTts) {
                    Spacer(modifier = Modifier.width(4.dp))
                    AsyncImage(
                        model = if (isSelected) R.drawable.ic_voice_selected else R.drawable.ic_voice,
                        contentDescription = "语音",
                        modifier = Modifier.size(14.dp),
                        contentScale = ContentScale.Fit
                    )
                }
            }


            // With no selection the right side is empty and the name group alone fills the row's
            // start.
            if (isSelected) {
                AsyncImage(
                    model = R.drawable.ic_selected,
                    contentDescription = "已选中",
                    modifier = Modifier.size(12.dp),
                    contentScale = ContentScale.Fit
                )
            }
        }
    }

    /**
     * Draws the top bar: a back arrow on the left and, centred over the full width, a pill that
     * holds the two language tabs and a swap icon between them.
     */
    @Composable
    fun LanguageTabBar(
        fromLanguage: String,
        toLanguage: String,
        selectedTab: Int,
        onTabSelected: (Int) -> Unit,
        onSwapLanguages: () -> Unit,
        primaryColor: Color
    ) {

        // The outer box carries the blue background, so it also fills the status-bar area above
        // the padded inner box.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color(0xFF28C7FF))
        ) {

            // The height is fixed before the inset is applied, so the inset is taken out of the
            // 80dp. With a 24dp status bar, for example, 56dp remain for the content.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(80.dp)
                    .statusBarsPadding(),
                contentAlignment = Alignment.CenterStart
            ) {

                // The 20dp start padding sits outside the click area and the 4dp padding inside
                // it, so the tap target is 30dp around the 22dp arrow. Finishing here without
                // setResult leaves the default RESULT_CANCELED.
                Box(
                    modifier = Modifier
                        .padding(start = 20.dp)
                        .clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            onClick = { finish() }
                        )
                        .padding(4.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        imageVector = Icons.AutoMirrored.Filled.ArrowBack,
                        contentDescription = "返回",
                        modifier = Modifier.size(22.dp),
                        tint = Color.White
                    )
                }

                // This box fills the whole bar on its own, so the pill centres on the screen width
                // and not on the space right of the back arrow.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center
                ) {
                    Row(
                        modifier = Modifier
                            .background(
                                color = Color(0xFFD3F3FE),
                                shape = RoundedCornerShape(16.dp)
                            )
                            .padding(horizontal = 12.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {

                        // Unlike the back and swap buttons, the tabs keep the default clickable
                        // indication. Each tab's text is limited to one line, but its width is not
                        // limited.
                        Box(
                            modifier = Modifier
                                .height(30.dp)
                                .clickable { onTabSelected(TYPE_SOURCE) },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = fromLanguage,
                                color = if (selectedTab == TYPE_SOURCE) primaryColor else Color(0xFF1E1E1E),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium,
                                maxLines = 1
                            )
                        }


                        // Swapping goes through the view model; the two labels trade places when
                        // the new state comes back.
                        Box(
                            modifier = Modifier
                                .padding(horizontal = 8.dp)
                                .clickable(
                                    interactionSource = remember { MutableInteractionSource() },
                                    indication = null,
                                    onClick = onSwapLanguages
                                )
                        ) {
                            AsyncImage(
                                model = R.drawable.ic_switch,
                                contentDescription = "切换",
                                modifier = Modifier.size(13.dp),
                                contentScale = ContentScale.Fit
                            )
                        }


                        Box(
                            modifier = Modifier
                                .height(30.dp)
                                .clickable { onTabSelected(TYPE_TARGET) },
                            contentAlignment = Alignment.Center
                        ) {
                            Text(
                                text = toLanguage,
                                color = if (selectedTab == TYPE_TARGET) primaryColor else Color(0xFF1E1E1E),
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium,
                                maxLines = 1
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Holds no state of its own. The text comes in as query, and every edit and the button press
     * are passed out through the callbacks.
     */
    @Composable
    fun SearchBar(
        query: String,
        onQueryChange: (String) -> Unit,
        onSearch: () -> Unit,
        primaryColor: Color
    ) {
        // The padding comes first, so the shadow and the white pill are both inset 20dp from the
        // edges. The shadow is applied before clip, so it is drawn outside the clipped rounded
        // area.
        Box(
            modifier = Modifier
                .padding(horizontal = 20.dp)
                .shadow(
                    elevation = 4.dp,
                    shape = RoundedCornerShape(26.dp),
                    ambientColor = Color.Black.copy(alpha = 0.15f),
                    spotColor = Color.Black.copy(alpha = 0.15f)
                )
                .fillMaxWidth()
                .height(42.dp)
                .clip(RoundedCornerShape(26.dp))
                .background(Color.White)
        ) {
            Row(
                modifier = Modifier.fillMaxSize(),
                verticalAlignment = Alignment.CenterVertically
            ) {

                Spacer(modifier = Modifier.width(10.dp))
                Icon(
                    imageVector = Icons.Default.Search,
                    contentDescription = "搜索",
                    modifier = Modifier.size(18.dp),
                    tint = Color(0xFF171715)
                )


                Spacer(modifier = Modifier.width(8.dp))


                // With weight 1, the field takes the width left between the search icon and the
                // button. Being single-line, it never wraps or grows the 42dp bar.
                BasicTextField(
                    value = query,
                    onValueChange = onQueryChange,
                    modifier = Modifier.weight(1f),
                    textStyle = TextStyle(
                        color = Color(0xFF171715),
                        fontSize = 15.sp
                    ),
                    singleLine = true,
                    decorationBox = { innerTextField ->
                        Box {
                            // The placeholder appears only while the query is empty.
                            // innerTextField is drawn after it in the same Box, so the cursor sits
                            // on top of the hint.
                            if (query.isEmpty()) {
                                Text(
                                    text = "输入语言名称",
                                    color = Color(0xFF565656),
                                    fontSize = 15.sp
                                )
                            }
                            innerTextField()
                        }
                    }
                )


                Spacer(modifier = Modifier.width(8.dp))


                // clickable is applied after clip and background, so its press indication stays
                // inside the rounded orange shape.
                Box(
                    modifier = Modifier
                        .padding(end = 16.dp)
                        .width(46.dp)
                        .height(22.dp)
                        .clip(RoundedCornerShape(14.dp))
                        .background(primaryColor)
                        .clickable { onSearch() },
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "搜索",
                        color = Color.White,
                        fontSize = 12.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
    }
}
