package app.quadafen;

import com.dorsavik.vpn.ui.AfterVpnConnectActivity;

/**
 * Injects the post-connect activity. Its base class calls AfterConnectCallback.configureAfterConnect on the
 * component, which hands the instance to inject.
 */
public interface AfterVpnConnectActivityInjector extends AfterConnectCallback {
    void inject(AfterVpnConnectActivity activity);

    @Override
    default void configureAfterConnect(AfterVpnConnectActivity activity) {
        inject(activity);
    }
}
