package app.pkg;

import androidx.core.util.Pair;

import com.google.android.gms.common.util.PlatformVersion;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Binder;
import android.os.Process;

/**
 * Helper class for managing packages like getting app info, check if caller is an instant app
 */
public class PackageHelper {
    /**
     * Every lookup in this helper goes through this context and its PackageManager.
     */
    protected final Context context;

    /**
     * Construct helper class.
     *
     * @param context The execution context to use.
     */
    public PackageHelper(Context context) {
        this.context = context;
    }

    /**
     * Check whether the caller has been granted a permission.
     *
     * @param permission The name of the permission being checked.
     * @return {@link PackageManager#PERMISSION_GRANTED} if the calling package
     * has been granted the permission, {@link PackageManager#PERMISSION_DENIED} otherwise.
     * @see Context#checkCallingOrSelfPermission(String)
     */
    public int checkCallingPermission(String permission) {
        // Also grants when this process itself holds the permission. When no IPC call is in
        // progress, the result therefore reflects this app's own permissions.
        return context.checkCallingOrSelfPermission(permission);
    }

    /**
     * Check whether the specified package has been granted a permission.
     *
     * @param permission The name of the permission being checked.
     * @return {@link PackageManager#PERMISSION_GRANTED} if the specified package
     * has been granted the permission, {@link PackageManager#PERMISSION_DENIED} otherwise.
     */
    public int checkPackagePermission(String permission, String packageName) {
        // Checks the named package regardless of who is calling. The result is PERMISSION_DENIED
        // also when the package does not exist.
        return context.getPackageManager().checkPermission(permission, packageName);
    }

    /**
     * Return some information about an application.
     *
     * @param packageName The full name (i.e. com.google.apps.contacts) of an application to see
     *                    in the list.
     * @param flags       Additional option flags. Use any combination of
     *                    PackageManager#GET_META_DATA to modify the data returned. For example,
     *                    use {@code PackageManager#GET_META_DATA} to return the meta-data information.
     * @return An ApplicationInfo object with information about package {@code packageName}.
     * @throws NameNotFoundException if a package with the given name cannot be found.
     * @see PackageManager#getApplicationInfo(String, int)
     */
    public ApplicationInfo getApplicationInfo(String packageName, int flags) throws NameNotFoundException {
        // Throws NameNotFoundException and returns nothing when the package is missing. Callers
        // must handle that checked exception.
        return context.getPackageManager().getApplicationInfo(packageName, flags);
    }

    /**
     * Get the name of the application.
     *
     * @param packageName The full name (i.e. com.google.apps.contacts) of an application to see
     *                    in the list.
     * @return The label associated with the application.
     * @throws NameNotFoundException if a package with the given name cannot be found.
     * @see PackageManager#getApplicationLabel(ApplicationInfo)
     */
    public CharSequence getApplicationLabel(String packageName) throws NameNotFoundException {
        // Flags 0 asks for no extra data. If the package is missing, the info lookup throws before
        // any label is read.
        return context.getPackageManager().getApplicationLabel(
                context.getPackageManager().getApplicationInfo(packageName, 0));
    }

    /**
     * Retrieve the label and icon associated with the application.
     *
     * @param packageName The full name (i.e. com.google.apps.contacts) of an application to see
     *                    in the list.
     * @return A Pair object containing the label retrieved using
     * {@code PackageManager#getApplicationLabel()} and the icon retrieved
     * using {@code PackageManager#getApplicationIcon()}.
     * @throws NameNotFoundException if a package with the given name cannot be found.
     */
    public Pair getAppLabelAndIcon(String packageName) throws NameNotFoundException {
        // A single ApplicationInfo feeds both calls, so the label and the icon always describe the
        // same package state.
        ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
        // First is the label and second is the icon. Callers depend on this order.
        return Pair.create(
                context.getPackageManager().getApplicationLabel(appInfo),
                context.getPackageManager().getApplicationIcon(appInfo));
    }

    /**
     * Return overall information about the contents of a package.
     *
     * @param packageName The full name (i.e. com.google.apps.contacts) of the application
     *                    package to query.
     * @param flags       Additional option flags. Use any combination of
     *                    PackageManager#GET_ACTIVITIES to request activities
     *                    be included, GET_CONFIGURATIONS to request configurations be included,
     *                    PackageManager#GET_GIDS to request group ids that are granted for this package,
     *                    PackageManager#GET_INSTRUMENTATION to request instrumentation info be included,
     *                    PackageManager#GET_PERMISSIONS to request permissions be included,
     *                    PackageManager#GET_PROVIDERS to request providers be included,
     *                    PackageManager#GET_RECEIVERS to request receivers be included,
     *                    PackageManager#GET_SERVICES to request services be included,
     *                    PackageManager#GET_SIGNATURES to request signatures be included.
     * @return A PackageInfo object containing information about package
     * {@code packageName}.
     * @throws NameNotFoundException if a package with the given name cannot be found.
     * @see PackageManager#getPackageInfo(String, int)
     */
    public PackageInfo getPackageInfo(String packageName, int flags) throws NameNotFoundException {
        // The flags are passed through unchanged; a PackageInfo field is filled only when its
        // matching flag is set.
        return context.getPackageManager().getPackageInfo(packageName, flags);
    }

    /**
     * Checks whether the app what is calling the API is an Instant App.
     *
     * @return <b>true</b> if the calling app is an instant app. Otherwise <b>false</b> is returned.
     * @see InstantAppChecker#isInstantApp(Context)
     */
    public boolean isCallerInstantApp() {
        // A calling UID equal to our own means the call comes from this process, or that no IPC
        // call is in progress. That case uses the cached self-check.
        if (Binder.getCallingUid() == Process.myUid()) {
            return InstantAppChecker.isInstantApp(context);
        }
        // Before API level O there is no per-package instant query, so another caller is reported
        // as not instant.
        if (PlatformVersion.isAtLeastO()) {
            String callingAppPkgName = context.getPackageManager().getNameForUid(Binder.getCallingUid());
            // getNameForUid returns null for a UID with no package. That case falls through to
            // false.
            if (callingAppPkgName != null) {
                return context.getPackageManager().isInstantApp(callingAppPkgName);
            }
        }
        // Unknown or older-platform callers are treated as not instant.
        return false;
    }
}
