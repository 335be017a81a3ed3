/*
 * Picks the PendingIntent mutability flag once, at class load, from the platform version and
 * codename, and wraps PendingIntent.getActivity so that callers can combine that flag with their
 * own.
 */
package app.ipc;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public abstract class PendingIntentFlags {
	// FLAG_MUTABLE on Android S and on its previews, otherwise 0.
	public static final int mutableFlag =
		Build.VERSION.SDK_INT >= Build.VERSION_CODES.S || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && Build.VERSION.CODENAME.length() == 1 && Build.VERSION.CODENAME.charAt(0) >= 'S' && Build.VERSION.CODENAME.charAt(0) <= 'Z'
			? PendingIntent.FLAG_MUTABLE
			: 0;

	/**
	 * The flags are passed through unchanged, so a caller wanting a mutable intent must OR
	 * mutableFlag into them itself. For example, on SDK_INT 30 with codename "S" mutableFlag is
	 * FLAG_MUTABLE, while with codename "REL" (length 3) it is 0.
	 */
	public static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
		return PendingIntent.getActivity(context, requestCode, intent, flags);
	}
}
