package com.dorsavik.vpn.viewmodel

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.dorsavik.vpn.dto.ConfigurationResponse
import com.dorsavik.vpn.dto.ServersCache
import com.google.gson.Gson

/**
 * Shared by the main screen and the server picker fragments (activity scope): the location chosen
 * in the picker, the stored servers, and the reward window of the hss ad.
 */
class SharedViewModel(private val preferences: SharedPreferences) : ViewModel() {

    /** A location chosen in the picker. */
    data class SelectedServer(
        val id: Long,
        val countryName: String,
        val persianLocation: String,
        val flagLink: String
    )

    private val selectedServer = MutableLiveData<SelectedServer>()

    /** The main screen's stored servers. */
    var serverList: List<ServersCache> = emptyList()
        private set

    fun selectedServer(): LiveData<SelectedServer> = selectedServer

    fun setServerList(servers: List<ServersCache>) {
        serverList = servers
    }

    /** Records when the hss (rewarded) ad was shown. */
    fun setHssShownAt(time: Long) {
        preferences.edit().putLong(KEY_HSS_SHOWN_AT, time).apply()
    }

    /**
     * True while the reward of the last hss ad lasts: for the configuration's ssExpiration seconds
     * (300 when the configuration has none) after it was shown.
     */
    fun isPremium(): Boolean {
        val shownAt = preferences.getLong(KEY_HSS_SHOWN_AT, 0L)
        if (shownAt <= 0L) return false
        val configuration = preferences.getString("pref_configuration", "")
            ?.takeIf { it.isNotBlank() }
            ?.let { runCatching { Gson().fromJson(it, ConfigurationResponse::class.java) }.getOrNull() }
        val expirationSeconds = configuration?.ssExpiration ?: 300L
        return System.currentTimeMillis() - shownAt < expirationSeconds * 1000
    }

    /** True once a location was chosen before: the picker then skips the location's own screen. */
    fun isReturning(): Boolean = preferences.contains(KEY_SERVER_ID)

    /** Stores the chosen location and hands it to the main screen. */
    fun saveSelection(id: Long, location: String, persianLocation: String, flag: String) {
        preferences.edit()
            .putLong(KEY_SERVER_ID, id)
            .putString(KEY_SERVER_LOCATION, location)
            .putString(KEY_SERVER_PERSIAN_LOCATION, persianLocation)
            .putString(KEY_SERVER_FLAG, flag)
            .apply()
        selectedServer.value = SelectedServer(id, location, persianLocation, flag)
    }

    /** The choice made on a location's own screen. */
    fun selectServer(id: Long, serverLocation: String, serverPersianLocation: String, serverFlag: String) {
        saveSelection(id, serverLocation, serverPersianLocation, serverFlag)
    }

    private companion object {
        const val KEY_HSS_SHOWN_AT = "pref_hss_shown_at"
        const val KEY_SERVER_ID = "pref_selected_location_id"
        const val KEY_SERVER_LOCATION = "pref_selected_location"
        const val KEY_SERVER_PERSIAN_LOCATION = "pref_selected_persian_location"
        const val KEY_SERVER_FLAG = "pref_selected_location_flag"
    }
}
