package components

import android.content.Intent
import android.net.VpnService
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import app.quadafen.PermissionRequester

/**
 * Asks for the VPN permission: the permission dialog explains it, OK hands over to the system's
 * VPN consent screen, and [show]'s callback runs once the system has answered (granted or not),
 * so the caller can check again. Cancel only closes the dialog.
 */
class VpnPermissionDialog(private val activity: ComponentActivity) {

    fun show(onResult: () -> Unit) {
        PermissionRequester(activity).show({ requestPermission(onResult) }, { })
    }

    private fun requestPermission(onResult: () -> Unit) {
        // prepare returns null when the permission is already held.
        val intent = VpnService.prepare(activity) ?: return onResult()
        var launcher: ActivityResultLauncher<Intent>? = null
        // Registered outside the lifecycle, so it works after onStart; it is dropped after one
        // answer.
        launcher = activity.activityResultRegistry.register(
            "components.VpnPermissionDialog", ActivityResultContracts.StartActivityForResult()
        ) {
            launcher?.unregister()
            onResult()
        }
        launcher.launch(intent)
    }
}
