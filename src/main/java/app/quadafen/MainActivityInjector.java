package app.quadafen;

import com.dorsavik.vpn.ui.MainActivity;

/**
 * Injects the main activity. Its base class calls MainCallback.configureMain on the
 * component, which hands the instance to inject.
 */
public interface MainActivityInjector extends MainCallback {
    void inject(MainActivity activity);

    @Override
    default void configureMain(MainActivity activity) {
        inject(activity);
    }
}
