package com.dorsavik.vpn.util

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import app.vpn.VpnController
import com.dorsavik.vpn.service.V2RayVpnService
import com.tencent.mmkv.MMKV
import java.util.UUID

/**
 * App-wide helpers. Kotlin calls them as AppUtil.x(); Java through AppUtil.AppUtilsInstance.x().
 */
object AppUtil {
    @JvmField
    val AppUtilsInstance: AppUtil = this

    private const val DEFAULT_DELAY_TEST_URL = "https://www.gstatic.com/generate_204"

    private val settingStore: MMKV? by lazy { MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE) }

    /** True when the text holds any Arabic-script (Persian) letter. */
    fun isPersianText(text: String): Boolean =
        text.any { it in '\u0600'..'\u06FF' || it in '\uFB50'..'\uFDFF' || it in '\uFE70'..'\uFEFF' }

    /** True while the VPN service has its core running. */
    fun isVpnServiceRunning(context: Context): Boolean = V2RayVpnService.isRunning

    /**
     * Stores the per-app setting the VPN service reads when it builds the tunnel: when enabled,
     * the listed packages bypass the VPN.
     */
    fun setBlockedApps(enabled: Boolean, prefs: SharedPreferences, apps: List<String> = emptyList()) {
        prefs.edit()
            .putBoolean(V2RayVpnService.PREF_PER_APP_PROXY, enabled)
            .putStringSet(V2RayVpnService.PREF_PER_APP_PROXY_SET, if (enabled) apps.toSet() else emptySet())
            .apply()
    }

    fun startVpn(context: Context): Boolean = VpnController.startVpn(context)

    fun stopVpn(context: Context) = VpnController.stopVpn(context)

    /** Asks the running service to stop the core and start it again with the selected server. */
    fun restartService(context: Context) {
        ActionBroadcaster.instance.sendToService(context, V2RayVpnService.MSG_STATE_RESTART, "")
    }

    /** The milliseconds in a delay-test text such as "Success: connection took 120 ms", or null. */
    fun extractPing(text: String): Int? =
        Regex("(\\d+)\\s*ms").find(text)?.groupValues?.get(1)?.toIntOrNull()

    fun filesDirPath(context: Context): String = context.filesDir.absolutePath

    /** Persian text gets its Latin digits shown as Persian digits; other text is returned as is. */
    fun convertText(text: String): String {
        if (!isPersianText(text)) return text
        return text.map { if (it in '0'..'9') '\u06F0' + (it - '0') else it }.joinToString("")
    }

    /** Sends the user to the launcher's home screen. */
    fun goToHome(context: Context) {
        val intent = Intent(Intent.ACTION_MAIN)
            .addCategory(Intent.CATEGORY_HOME)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun generateGuid(): String = UUID.randomUUID().toString().replace("-", "")

    fun getDelayTestUrl(): String {
        val url = settingStore?.decodeString("pref_delay_test_url")
        return if (url.isNullOrBlank()) DEFAULT_DELAY_TEST_URL else url
    }

    fun copyText(context: Context, text: String) {
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text))
    }
}
