/*
 * Robolectric tests for the privacy splash, the agreement links and the main menu's tabs.
 * SplashActivity shows the consent text; agreeing stores the isAgressment flag and starts
 * ScanMenuActivity after one second, while disagreeing only finishes. A later start with the flag
 * set shows no agreement and goes straight on. The menu tests check that the tab titles, the
 * ViewPager2 page and a TAB_INDEX extra on a new intent stay in step, and that each menu instance
 * gets its own fragments.
 */
package com.ralrobex.tooscustomproject.privacy

import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import android.widget.TextView
import androidx.compose.ui.geometry.center
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.click
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.text.TextLayoutResult
import androidx.test.platform.app.InstrumentationRegistry
import androidx.viewpager2.widget.ViewPager2
import app.R
import com.google.android.material.tabs.TabLayout
import com.ralterix.bc.accounts.ui.ScanMenuActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import testsupport.follow
import testsupport.startApp
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * setup() runs the whole lifecycle through resume and makes the activity visible, so its
     * Compose content is on screen.
     */
    private fun splash() = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    @Test
    fun agreeingStoresConsentAndOpensTheMenuAfterOneSecondAndLaterStartsSkipTheAgreement() {
        val first = splash()
        compose.onNodeWithText("亲爱的用户，感谢您使用翻译工具！", substring = true).assertExists()
        compose.onNodeWithText("同意并继续").performClick()
        // At 900 ms nothing has started yet; the extra 100 ms below brings the total to one
        // second, when the menu must start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        assertNull(shadowOf(first).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(ScanMenuActivity::class.java.name, shadowOf(first).nextStartedActivity.component?.className)
        assertTrue(first.isFinishing)

        val second = splash()
        // With consent already stored, the content view has no children, so no agreement is shown.
        assertEquals(0, second.findViewById<android.view.ViewGroup>(android.R.id.content).childCount)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        follow(second, ScanMenuActivity::class.java)
    }

    @Test
    fun disagreeingClosesTheApp() {
        val activity = splash()
        compose.onNodeWithText("不同意").performClick()
        assertTrue(activity.isFinishing)
        // Disagreeing must not store consent; the false default also covers the key never having
        // been written.
        assertFalse(PrivacyPrefs.from(activity).getBoolean("isAgressment", false))
    }

    @Test
    fun eachLinkOpensItsPageWithTitleAndUrl() {
        val activity = splash()
        for ((link, title, url) in listOf(
            Triple("《用户协议》", "用户协议", "https://api.agreements.example/agreement/app/user"),
            Triple("《隐私政策》", "隐私政策", "https://api.agreements.example/agreement/app/privacy")
        )) {
            val node = compose.onNodeWithText(link, substring = true)
            val layouts = mutableListOf<TextLayoutResult>()
            // Asks the Compose text for its layout, so that positions of single characters can be
            // measured.
            node.fetchSemanticsNode().config[SemanticsActions.GetTextLayoutResult].action!!(layouts)
            // Index plus 2 skips the opening 《 and lands on the link's second character, e.g. 户 in
            // 《用户协议》, so the click hits the link's span.
            val box = layouts[0].getBoundingBox(layouts[0].layoutInput.text.text.indexOf(link) + 2)
            node.performTouchInput { click(box.center) }
            val intent = shadowOf(activity).nextStartedActivity
            assertEquals(XieYiActivity::class.java.name, intent.component?.className)
            // The link's intent is replayed into a set-up page; its title and the URL loaded in
            // its WebView are checked.
            val page = Robolectric.buildActivity(XieYiActivity::class.java, intent).setup().get()
            assertEquals(title, page.findViewById<TextView>(R.id.titleText).text)
            assertEquals(url, shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
            page.findViewById<android.view.View>(R.id.backButton).performClick()
            // The back button closes the page, and the loop goes on to the next link on the same
            // splash.
            assertTrue(page.isFinishing)
        }
    }

    @Test
    fun theMenuSwitchesTabsAndTabIndexOnePicksTheSecondTab() {
        val menu = startApp()
        val pager = menu.findViewById<ViewPager2>(R.id.menuPager)
        val tabs = menu.findViewById<TabLayout>(R.id.menuTabs)
        assertEquals(listOf("翻译", "拍照翻译", "文档翻译", "工具"), (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text })
        tabs.getTabAt(2)!!.select()
        // Idling lets the tab selection reach the pager before its current item is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, pager.currentItem)
        // As FileSaveEndActivity's menu button starts it: the single-task menu gets the intent.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(menu, Intent(menu, ScanMenuActivity::class.java).putExtra(ScanMenuActivity.TAB_INDEX, 1))
        // No idle is needed here: handling the new intent moves the pager at once.
        assertEquals(1, pager.currentItem)
    }

    @Test
    fun aSecondMenuGetsTabsOfItsOwn() {
        // Each menu is opened on tab 2; FragmentStateAdapter tags the fragment for item id 2 as
        // f2, and two separate menus must not share it.
        val (first, second) = List(2) { startApp(2).supportFragmentManager.findFragmentByTag("f2")!! }
        assertNotSame(first, second)
    }
}
