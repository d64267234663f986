/*
 * Builds a ViewPager2 whose pages come from TABS, links it to the TabLayout so each tab gets its
 * label, and moves to the page given by TAB_INDEX on creation and on every new intent. Swiping is
 * turned off, so pages change only through the tabs or that extra.
 */
package com.ralterix.bc.accounts.ui

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import app.R
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.ralterix.bc.translation.ui.DocTranslationFragment
import com.ralterix.bc.translation.ui.PhotoTranslationFragment
import com.ralterix.bc.translation.ui.SettingTranslationFragment
import com.ralterix.bc.translation.ui.TranslationWorkbenchFragment

/**
 * The main menu: one tab per part of the app; the int extra TAB_INDEX picks the tab shown. A single
 * task (manifest): a later start comes to onNewIntent.
 */
class ScanMenuActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_scan_menu)
        val pager = findViewById<ViewPager2>(R.id.menuPager)
        pager.isUserInputEnabled = false
        pager.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount() = TABS.size
            // Each call runs the factory, so a page the adapter has dropped comes back as a fresh
            // fragment.
            override fun createFragment(position: Int) = TABS[position].second()
        }
        TabLayoutMediator(findViewById<TabLayout>(R.id.menuTabs), pager) { tab, i -> tab.text = TABS[i].first }.attach()
        // Without the extra, the first tab, 翻译, is shown; false skips the scroll animation.
        pager.setCurrentItem(intent.getIntExtra(TAB_INDEX, 0), false)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        findViewById<ViewPager2>(R.id.menuPager).setCurrentItem(intent.getIntExtra(TAB_INDEX, 0), false)
    }

    companion object {
        const val TAB_INDEX = "TAB_INDEX"
        /**
         * This order sets both the tab labels and the page positions: a TAB_INDEX of 3 opens 工具.
         */
        private val TABS = listOf<Pair<String, () -> Fragment>>(
            "翻译" to { TranslationWorkbenchFragment.newInstance() },
            "拍照翻译" to { PhotoTranslationFragment.newInstance() },
            "文档翻译" to { DocTranslationFragment.newInstance() },
            "工具" to { SettingTranslationFragment.newInstance() }
        )
    }
}
