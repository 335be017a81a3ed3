package app.vpn

import android.content.Context
import android.content.Intent
import android.os.Build
import com.dorsavik.vpn.service.V2RayVpnService
import com.dorsavik.vpn.util.ActionBroadcaster
import com.tencent.mmkv.MMKV

/**
 * Starts and stops the VPN service. The service takes the server stored as SELECTED_SERVER in the
 * "MAIN" store and reports back on "com.dorsavik.vpn.action.activity" (31/32 start, 41 stopped).
 */
object VpnController {

    /** Returns false, and starts nothing, when no server is selected. */
    fun startVpn(context: Context): Boolean {
        val selected = MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE)?.decodeString("SELECTED_SERVER")
        if (selected.isNullOrEmpty()) return false
        val intent = Intent(context.applicationContext, V2RayVpnService::class.java)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent)
        } else {
            context.startService(intent)
        }
        return true
    }

    fun stopVpn(context: Context) {
        ActionBroadcaster.instance.sendToService(context, V2RayVpnService.MSG_STATE_STOP, "")
    }
}
