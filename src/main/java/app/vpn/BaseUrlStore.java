/*
 * Keeps the base URL in two places: as a parsed HttpUrl in memory, and in encoded form in
 * preferences under "pref_base_url". setBaseUrl takes either plain or already-encoded input,
 * chosen by needDec, and the one-argument form treats the input as plain.
 */
package app.vpn;

import android.content.SharedPreferences;

import com.dorsavik.vpn.util.NativeWrapper;

import kotlin.jvm.internal.Intrinsics;

import okhttp3.HttpUrl;

public final class BaseUrlStore {
	private final SharedPreferences preferences;
	private final NativeWrapper nativeWrapper;
	/**
	 * Null until setBaseUrl is first called.
	 */
	private HttpUrl baseUrl;

	public BaseUrlStore(SharedPreferences defaultSharedPreferences, NativeWrapper nativeWrapper) {
		Intrinsics.checkNotNullParameter(defaultSharedPreferences, "defaultSharedPreferences");
		Intrinsics.checkNotNullParameter(nativeWrapper, "nativeWrapper");
		this.preferences = defaultSharedPreferences;
		this.nativeWrapper = nativeWrapper;
	}

	/**
	 * Bit 2 of the mask marks needDec as omitted, in which case it defaults to false.
	 */
	public static void setBaseUrl$default(BaseUrlStore baseUrlStore, String newBaseURL, Boolean needDec, int i, Object obj) {
		if ((i & 2) != 0) {
			needDec = false;
		}
		baseUrlStore.setBaseUrl(newBaseURL, needDec);
	}

	/**
	 * The one-argument form: needDec omitted, so newBaseURL is taken as plain.
	 */
	public final void setBaseUrl(String newBaseURL) {
		setBaseUrl$default(this, newBaseURL, null, 2, null);
	}

	public final void setBaseUrl(String newBaseURL, Boolean needDec) {
		Intrinsics.checkNotNullParameter(newBaseURL, "newBaseURL");
		// Null counts as false here, so only an explicit true takes the encoded path.
		if (Intrinsics.areEqual(needDec, (Object) true)) {
			// The input is already encoded, so it is stored as given and decoded only for parsing.
			this.preferences.edit().putString("pref_base_url", newBaseURL).apply();
			this.baseUrl = HttpUrl.get(this.nativeWrapper.decNative(newBaseURL));
		} else {
			// The preference is written before HttpUrl.get parses the URL, so text that fails to
			// parse is still stored.
			this.preferences.edit().putString("pref_base_url", this.nativeWrapper.encNative(newBaseURL)).apply();
			this.baseUrl = HttpUrl.get(newBaseURL);
		}
	}
}
