package app.di;

import com.dorsavik.vpn.AngApplication;

// Injects the application instance
public interface AppInjector {
    /**
     * Called once from BaseApplication.injectIfNecessary, before the application's own onCreate
     * runs.
     */
    void inject(AngApplication application);
}
