package app.pkg;

import com.google.android.gms.common.util.PlatformVersion;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Keeps one answer per application context in static fields. The answer is shared by every caller
 * for the life of the process, and synchronized guards the fields.
 */
public abstract class InstantAppChecker {
    private static Boolean cachedInstantApp;
    private static Context cachedContext;

    /**
     * Checks whether the app is running as an Instant App.
     *
     * @param context App context.
     * @return <b>true</b> if current app is an instant app. Or <b>false</b> otherwise.
     */
    public static synchronized boolean isInstantApp(Context context) {
        Context appContext = context.getApplicationContext();

        // Reuse the cached result while the application context is unchanged
        if (cachedContext != null && cachedInstantApp != null && cachedContext == appContext) {
            return cachedInstantApp.booleanValue();
        }
        // Cleared before the lookup, so if the lookup throws, a later call misses the cache
        // instead of reusing an answer for another context.
        cachedInstantApp = null;

        if (PlatformVersion.isAtLeastO()) {
            PackageManager packageManager = appContext.getPackageManager();
            cachedInstantApp = packageManager.isInstantApp();
        } else {
            // Older platforms: detect the Instant Apps runtime class
            ClassLoader loader = context.getClassLoader();
            try {
                loader.loadClass("com.google.android.instantapps.supervisor.InstantAppsRuntime");
                cachedInstantApp = true;
            } catch (ClassNotFoundException e) {
                cachedInstantApp = false;
            }
        }
        // Stored only after a result is set, so the context and the answer are always cached
        // together.
        cachedContext = appContext;
        return cachedInstantApp;
    }

}
