/*
 * Hosts SettingFragment in fragmentContainer of the shared setting layout, on a plain
 * AppCompatActivity with no status bar setup.
 */
package com.valbelix.setting

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import databinding.SettingBinding
import res.R

class SettSetActivity : AppCompatActivity() {

    private var binding: SettingBinding? = null
    fun getBinding(): SettingBinding {
        return binding!!
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = SettingBinding.inflate(layoutInflater)

        setContentView(getBinding().root)
        // The replace runs on every onCreate, so after recreation a new SettingFragment replaces
        // the restored one.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(
            R.id.fragmentContainer,
            SettingFragment.newInstance()
        )
        transaction.commit()
    }
}
