/*
 * Hosts a two-page ViewPager2 screen whose pages come from ConversionPagerAdapter, with a
 * TabLayout kept in step through TabLayoutMediator. onCreate inflates the layout, enables
 * navigation, makes the back button finish the activity, and then attaches the mediator. The
 * mediator calls setTabTitle for each page position to label the matching tab.
 */
package com.ralrobex.pic_toolslibrary.pdf

import android.os.Bundle
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2

import adapter.ConversionPagerAdapter

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

import statusbar.Navigation

import toolslibrary.R

class PdfToImgConversionActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_to_img_conversion)
        Navigation.with(this).setEnabled(true).init()

        val tabTitle = findViewById<TabLayout>(R.id.tab_title)
        val viewpager: ViewPager2 = findViewById(R.id.viewpager)
        findViewById<ImageView>(R.id.back_button).setOnClickListener {
            finish()
        }
        tabTitle.selectTab(tabTitle.getTabAt(0))
        viewpager.adapter = ConversionPagerAdapter(this)
        val mediator = TabLayoutMediator(tabTitle, viewpager) { tab, position ->
            setTabTitle(tab, position)
        }
        // attach() runs only after the adapter has been set, because TabLayoutMediator needs the
        // ViewPager2 to have an adapter when it attaches.
        mediator.attach()
    }

    private fun setTabTitle(tab: TabLayout.Tab, position: Int) {
        // Only positions 0 and 1 get labels, and these are fixed strings rather than resources.
        // Any other position gets no text.
        when (position) {
            0 -> {//图片转pdf
                tab.setText("图片转pdf")
            }

            1 -> {//pdf转图片
                tab.setText("Pdf转图片")
            }

            else -> {
                tab.setText(null)
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
