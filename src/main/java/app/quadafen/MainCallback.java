/*
 * Hook that lets an implementation configure the main activity.
 */
package app.quadafen;

import com.dorsavik.vpn.ui.MainActivity;

public interface MainCallback {
    void configureMain(MainActivity activity);
}
