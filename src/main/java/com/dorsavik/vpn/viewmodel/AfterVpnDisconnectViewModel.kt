package com.dorsavik.vpn.viewmodel

import android.content.SharedPreferences
import androidx.lifecycle.ViewModel
import app.vpn.VpnRepository
import com.dorsavik.vpn.util.LiveEvent

/**
 * The after-disconnect screen: its back button raises a one-shot event. The injected repository
 * and preferences are not needed by anything the screen does.
 */
@Suppress("UNUSED_PARAMETER")
class AfterVpnDisconnectViewModel(
    repository: VpnRepository,
    preferences: SharedPreferences
) : ViewModel() {
    val backEvent = LiveEvent<Unit>()

    fun onBackClick() {
        backEvent.value = Unit
    }
}
