package com.valbelix.setting

/** SettSetActivity's name for SettingFragment. */
object SettingFragmentHolder2 {
    fun newInstance() = SettingFragment()
}
