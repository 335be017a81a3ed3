/*
 * Returns the context it is given unchanged, so whether it is the application context depends
 * entirely on the caller.
 */
package modules;

import android.content.Context;

/**
 * Provides the application context.
 */
public final class AppContextProvider {
    private AppContextProvider() {
    }

    public static Context provideAppContext(Context context) {
        return context;
    }
}
