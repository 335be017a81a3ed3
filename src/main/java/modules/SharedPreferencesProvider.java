/*
 * Hands out the package's default preferences file, so every key written through it, such as the
 * selected location, goes into that one shared file.
 */
package modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Provides the app's default SharedPreferences.
 */
public final class SharedPreferencesProvider {
    private SharedPreferencesProvider() {
    }

    public static SharedPreferences provideSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
