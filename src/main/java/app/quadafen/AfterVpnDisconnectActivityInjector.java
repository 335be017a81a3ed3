package app.quadafen;

import com.dorsavik.vpn.ui.AfterVpnDisconnectActivity;

/**
 * Injects the post-disconnect activity. Its base class calls AfterDisconnectCallback.configureAfterDisconnect on the
 * component, which hands the instance to inject.
 */
public interface AfterVpnDisconnectActivityInjector extends AfterDisconnectCallback {
    void inject(AfterVpnDisconnectActivity activity);

    @Override
    default void configureAfterDisconnect(AfterVpnDisconnectActivity activity) {
        inject(activity);
    }
}
