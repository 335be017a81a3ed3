/*
 * Hook that lets an implementation configure the after-connect activity.
 */
package app.quadafen;

import com.dorsavik.vpn.ui.AfterVpnConnectActivity;

public interface AfterConnectCallback {
    void configureAfterConnect(AfterVpnConnectActivity activity);
}
