/*
 * Hosts MainSettingFragment in fragmentContainer of the shared setting layout, with no status bar
 * setup.
 */
package com.valbelix.setting

import android.os.Bundle
import common.BaseActivity
import databinding.SettingBinding
import res.R

class SettSet2Activity : BaseActivity() {

    private var binding: SettingBinding? = null
    fun getBinding(): SettingBinding {
        return binding!!
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = SettingBinding.inflate(layoutInflater)
        setContentView(getBinding().root)

        // The replace runs on every onCreate, including recreation, so a fragment restored by the
        // manager is swapped for a new instance.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(
            R.id.fragmentContainer,
            MainSettingFragment.newInstance()
        )
        transaction.commit()
    }
}
