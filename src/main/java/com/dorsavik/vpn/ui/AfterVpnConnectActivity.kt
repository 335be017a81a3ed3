/*
 * Shows the screen opened after a VPN connects. It binds its view model, a status message that
 * AppUtil.convertText builds from the status view's layout text, and a country built from the
 * location, persianLocation and flagLink extras of the launching intent. The view model's back
 * event runs onBackPressed, which adds the exit animation. Its share event sends the update link
 * of the stored configuration as plain text. onPause finishes the activity.
 */
package com.dorsavik.vpn.ui

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelLazy
import bindings.AfterVpnConnectBinding
import com.google.gson.Gson
import com.dorsavik.vpn.dto.ConfigurationResponse
import com.dorsavik.vpn.dto.VpnConfig
import com.dorsavik.vpn.util.AppUtil
import com.dorsavik.vpn.viewmodel.AfterVpnConnectViewModel
import com.dorsavik.vpn.R

class AfterVpnConnectActivity : AfterConnectInjectActivity() {
    private lateinit var binding: AfterVpnConnectBinding

    private val viewModelLazy = ViewModelLazy(
        AfterVpnConnectViewModel::class,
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

        binding = AfterVpnConnectBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.setViewModel(requireViewModel())
        binding.setStatusMessage(AppUtil.convertText(binding.statusText.text.toString()))

        // The third Country value is always empty here, so the flag comes only from flagLink.
        binding.setCountry(
            VpnConfig.Country(
                intent.getStringExtra("location"),
                intent.getStringExtra("persianLocation"),
                "",
                intent.getStringExtra("flagLink")
            )
        )

        requireViewModel().backEvent.observe(this, { onBackPressed() })

        // Shares the update link from the stored configuration
        requireViewModel().shareEvent.observe(this, { _ ->
            val configurationResponse =
                Gson().fromJson(requireViewModel().preferences.getString("pref_configuration", ""), ConfigurationResponse::class.java)
            // The configuration JSON is read and parsed again on each share event. Starting the
            // share pauses this activity, so onPause finishes it while the share target opens.
            startActivity(Intent().apply {
                action = Intent.ACTION_SEND
                putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_subject))
                putExtra(Intent.EXTRA_TEXT, configurationResponse.updateLink)
                type = "text/plain"
            })
        })
    }

    override fun onPause() {
        super.onPause()
        finish()
    }
}
