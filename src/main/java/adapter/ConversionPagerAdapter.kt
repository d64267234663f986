package adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.ralrobex.pic_toolslibrary.pdf.ImageToPdfFragment
import com.ralrobex.pic_toolslibrary.pdf.PdfToImageFragment

/** The two pages of the format conversion screen: images to PDF, then PDF to images. */
class ConversionPagerAdapter(activity: FragmentActivity) : FragmentStateAdapter(activity) {
    override fun getItemCount() = 2

    override fun createFragment(position: Int): Fragment =
        if (position == 0) ImageToPdfFragment() else PdfToImageFragment()
}
