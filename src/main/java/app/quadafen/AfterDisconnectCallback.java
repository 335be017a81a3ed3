/*
 * Hook that lets an implementation configure the after-disconnect activity.
 */
package app.quadafen;

import com.dorsavik.vpn.ui.AfterVpnDisconnectActivity;

public interface AfterDisconnectCallback {
    void configureAfterDisconnect(AfterVpnDisconnectActivity activity);
}
