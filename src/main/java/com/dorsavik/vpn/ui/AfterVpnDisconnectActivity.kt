/*
 * Shows the screen opened after the VPN disconnects. It binds its view model and routes the view
 * model's back event to onBackPressed, which adds the exit animation.
 */
package com.dorsavik.vpn.ui

import android.os.Bundle
import androidx.lifecycle.ViewModelLazy
import bindings.AfterVpnDisconnectBinding
import com.dorsavik.vpn.viewmodel.AfterVpnDisconnectViewModel
import com.dorsavik.vpn.R

class AfterVpnDisconnectActivity : AfterDisconnectInjectActivity() {
    private lateinit var binding: AfterVpnDisconnectBinding

    private val viewModelLazy = ViewModelLazy(
        AfterVpnDisconnectViewModel::class,
        { viewModelStore },
        { defaultViewModelProviderFactory },
        { defaultViewModelCreationExtras }
    )

    private fun requireViewModel() = viewModelLazy.value

    override fun onBackPressed() {
        super.onBackPressed()
        overridePendingTransition(0, R.anim.exit_animation)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = AfterVpnDisconnectBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.setViewModel(requireViewModel())

        requireViewModel().backEvent.observe(this, { onBackPressed() })
    }

    /**
     * Finishing on pause closes this screen as soon as anything covers it, so going back never
     * returns to it.
     */
    override fun onPause() {
        super.onPause()
        finish()
    }
}
