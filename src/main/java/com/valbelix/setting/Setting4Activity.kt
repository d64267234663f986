/*
 * Colors the status bar, then hosts AccountSettingFragment in fragmentContainer of the shared
 * setting layout. Unlike the other setting hosts, it constructs the fragment directly rather than
 * through a newInstance factory.
 */
package com.valbelix.setting

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import databinding.SettingBinding
import res.R
import statusbar.Navigation

class Setting4Activity : AppCompatActivity() {

    private var binding: SettingBinding? = null
    fun getBinding(): SettingBinding {
        return binding!!
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Status bar setup runs before the layout is inflated and set.
        Navigation.with(this)
            .statusBarColor(R.color.app_primary)
            .fitsSystemWindows(false)
            .init()

        binding = SettingBinding.inflate(layoutInflater)

        setContentView(getBinding().root)
        // The replace runs on every onCreate, so recreation swaps any restored fragment for a new
        // AccountSettingFragment.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(
            R.id.fragmentContainer,
            AccountSettingFragment()
        )
        transaction.commit()
    }
}
