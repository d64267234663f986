/*
 * Exposes only the root of activity_setting; no child views are looked up, so none of the layout's
 * ids are checked.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.viewbinding.ViewBinding
import app.R

/** Views of layout activity_setting. */
class SettingBinding private constructor(private val rootView: View) : ViewBinding {
    override fun getRoot() = rootView

    companion object {
        fun inflate(inflater: LayoutInflater) = SettingBinding(inflater.inflate(R.layout.activity_setting, null, false))
    }
}
