package com.dorsavik.vpn.viewmodel

import androidx.lifecycle.ViewModel
import com.dorsavik.vpn.util.LiveEvent

/**
 * A location's own screen (QuadaFenFragment): its select button and its close icon raise one-shot
 * events that the fragment acts on.
 */
class QuadaFenAdsViewModel : ViewModel() {
    val selectEvent = LiveEvent<Unit>()
    val dismissEvent = LiveEvent<Unit>()

    fun onSelectClick() {
        selectEvent.value = Unit
    }

    fun onIconClick() {
        dismissEvent.value = Unit
    }
}
