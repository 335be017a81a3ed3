package com.dorsavik.vpn.viewmodel

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import com.dorsavik.vpn.util.LiveEvent

/**
 * The after-connect screen: its back and share buttons raise one-shot events, and the activity
 * reads the stored configuration ("pref_configuration") from [preferences] to share.
 */
class AfterVpnConnectViewModel(val preferences: SharedPreferences) : ViewModel() {
    val backEvent = LiveEvent<Unit>()
    val shareEvent = LiveEvent<Unit>()

    fun onBackClick() {
        backEvent.value = Unit
    }

    fun onShareClick() {
        shareEvent.value = Unit
    }
}
