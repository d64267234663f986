/*
 * Binds activity_pic_tools_main and exposes its six buttons, each a TextView found once when the
 * binding is built. Because the properties are non-null, a layout missing one of these ids throws
 * at construction.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.viewbinding.ViewBinding
import app.R

/** Views of layout activity_pic_tools_main. */
class PicToolsMainBinding private constructor(private val rootView: View) : ViewBinding {
    val settingsButton: TextView = rootView.findViewById(R.id.settingsButton)
    val scanButton: TextView = rootView.findViewById(R.id.scanButton)
    val displayButton: TextView = rootView.findViewById(R.id.displayButton)
    val waterMarkButton: TextView = rootView.findViewById(R.id.waterMarkButton)
    val colorButton: TextView = rootView.findViewById(R.id.colorButton)
    val compressButton: TextView = rootView.findViewById(R.id.compressButton)

    override fun getRoot() = rootView

    companion object {
        /**
         * No parent is passed, so layout params declared on the root are dropped until the caller
         * attaches it.
         */
        fun inflate(inflater: LayoutInflater) = PicToolsMainBinding(inflater.inflate(R.layout.activity_pic_tools_main, null, false))
    }
}
