/*
 * Hook that lets an implementation configure the splash activity.
 */
package app.quadafen;

import com.dorsavik.vpn.ui.SplashActivity;

public interface SplashCallback {
    void configureSplash(SplashActivity activity);
}
