package app.quadafen;

import com.dorsavik.vpn.ui.SplashActivity;

/**
 * Injects the splash activity. Its base class calls SplashCallback.configureSplash on the
 * component, which hands the instance to inject.
 */
public interface SplashActivityInjector extends SplashCallback {
    void inject(SplashActivity activity);

    @Override
    default void configureSplash(SplashActivity activity) {
        inject(activity);
    }
}
