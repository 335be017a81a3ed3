package app.vpn;

import C3.H_2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.dorsavik.vpn.AngApplication;
import com.dorsavik.vpn.dto.ConfigurationRequestModel;
import com.dorsavik.vpn.dto.ConfigurationResponse;
import com.dorsavik.vpn.dto.ReportAdsRequest;
import com.dorsavik.vpn.dto.RevenueRequestModel;
import com.dorsavik.vpn.dto.QuadaFenResponse;
import com.dorsavik.vpn.dto.StatusRequest;
import com.dorsavik.vpn.dto.VpnConfig;
import com.dorsavik.vpn.util.HttpClient;
import com.dorsavik.vpn.util.NativeWrapper;

import java.util.Locale;

import O3.l_2;

import v5.C_2;

import kotlin.jvm.internal.Intrinsics;

import unnamed.AdsUuidRequest;

/**
 * Builds and sends every backend request; each path is appended to the decoded base URL, so the
 * stored URL must end with a slash.
 */
public final class RemoteDataSource {
	private final Context context;
	private final NativeWrapper nativeWrapper;
	private String baseUrl = "";
	private final SharedPreferences preferences;
	private String userAgent = "";

	public RemoteDataSource(Context context, SharedPreferences defaultSharedPreferences, NativeWrapper nativeWrapper) {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(defaultSharedPreferences, "defaultSharedPreferences");
		Intrinsics.checkNotNullParameter(nativeWrapper, "nativeWrapper");
		this.context = context;
		this.preferences = defaultSharedPreferences;
		this.nativeWrapper = nativeWrapper;
		// The HTTP client must be initialised before any request is sent.
		HttpClient.INSTANCE.init(context);
		// Sets baseUrl at construction; most requests use this cached value and do not see later
		// changes.
		resolveBaseUrl();
		// Comma-separated fields, so a manufacturer, model or stored value containing a comma
		// shifts the fields that follow.
		userAgent = "Rosa,125,Android(" + Build.VERSION.SDK_INT + "),"
						+ Build.MANUFACTURER + ","
						+ Build.MODEL + ","
						+ Locale.getDefault().getLanguage() + ","
						+ AngApplication.Companion.getVersionName() + ","
						+ defaultSharedPreferences.getString("pref_as", "");
	}

	/**
	 * Falls back to the built-in URL when none is stored; both are kept encoded and decoded here.
	 */
	private String resolveBaseUrl() {
		String string = this.preferences.getString("pref_base_url", this.nativeWrapper.baseUrl());
		Intrinsics.checkNotNull(string);
		String decrypted = this.nativeWrapper.decNative(string);
		this.baseUrl = decrypted;
		return decrypted;
	}

	/**
	 * With no stored token this yields "Bearer " followed by nothing.
	 */
	private String authorizationHeader() {
		return "Bearer " + this.preferences.getString("pref_token", "");
	}

	/**
	 * The only request that rereads the base URL and sends no Authorization header.
	 */
	public final void requestConfiguration(ConfigurationRequestModel configurationRequestModel, l_2 callback) {
		Intrinsics.checkNotNullParameter(configurationRequestModel, "configurationRequestModel");
		Intrinsics.checkNotNullParameter(callback, "callback");
		// The first argument is 1 for requests with a body and 0 for those without.
		HttpClient.INSTANCE.send(1, resolveBaseUrl() + "api/v3/Raccoon/get-configuration", configurationRequestModel, H_2.k(B3.u_2.a("Content-Type", "application/json"), B3.u_2.a("Accept", "*/*"), B3.u_2.a("User-Agent", this.userAgent)), ConfigurationResponse.class, callback);
	}

	public final void requestServer(StatusRequest statusRequest, l_2 callback) {
		Intrinsics.checkNotNullParameter(statusRequest, "statusRequest");
		Intrinsics.checkNotNullParameter(callback, "callback");
		HttpClient.INSTANCE.send(1, this.baseUrl + "api/v3/Raccoon/get-server-v3", statusRequest, H_2.k(B3.u_2.a("Content-Type", "application/json"), B3.u_2.a("Accept", "*/*"), B3.u_2.a("User-Agent", this.userAgent), B3.u_2.a("Authorization", authorizationHeader())), VpnConfig.class, callback);
	}

	public final void reportAds(ReportAdsRequest reportAdsRequest, l_2 callback) {
		Intrinsics.checkNotNullParameter(reportAdsRequest, "reportAdsRequest");
		Intrinsics.checkNotNullParameter(callback, "callback");
		HttpClient.INSTANCE.send(1, this.baseUrl + "api/v1/Raccoon/report-ads", reportAdsRequest, H_2.k(B3.u_2.a("Content-Type", "application/json"), B3.u_2.a("Accept", "*/*"), B3.u_2.a("User-Agent", this.userAgent), B3.u_2.a("Authorization", authorizationHeader())), C_2.class, callback);
	}

	public final void reportRevenue(RevenueRequestModel revenueRequestModel, l_2 callback) {
		Intrinsics.checkNotNullParameter(revenueRequestModel, "revenueRequestModel");
		Intrinsics.checkNotNullParameter(callback, "callback");
		HttpClient.INSTANCE.send(1, this.baseUrl + "api/v1/Raccoon/revenue", revenueRequestModel, H_2.k(B3.u_2.a("Content-Type", "application/json"), B3.u_2.a("Accept", "*/*"), B3.u_2.a("User-Agent", this.userAgent), B3.u_2.a("Authorization", authorizationHeader())), C_2.class, callback);
	}

	public final void requestSelectiveList(l_2 callback) {
		Intrinsics.checkNotNullParameter(callback, "callback");
		// Expects a JSON list of items rather than a single object.
		HttpClient.INSTANCE.sendList(0, this.baseUrl + "api/v1/Raccoon/selective-list", null, H_2.k(B3.u_2.a("Content-Type", "application/json"), B3.u_2.a("Accept", "*/*"), B3.u_2.a("User-Agent", this.userAgent), B3.u_2.a("Authorization", authorizationHeader())), QuadaFenResponse.QuadaFenResponseItem.class, callback);
	}

	public final void requestSelectiveConfig(long id, l_2 callback) {
		Intrinsics.checkNotNullParameter(callback, "callback");
		// No request body; the id is part of the path.
		HttpClient.INSTANCE.send(0, this.baseUrl + "api/v1/Raccoon/selective-config/" + id, null, H_2.k(B3.u_2.a("Content-Type", "application/json"), B3.u_2.a("Accept", "*/*"), B3.u_2.a("User-Agent", this.userAgent), B3.u_2.a("Authorization", authorizationHeader())), VpnConfig.class, callback);
	}

	public final void showAds(AdsUuidRequest showAdsRequest, l_2 callback) {
		Intrinsics.checkNotNullParameter(showAdsRequest, "showAdsRequest");
		Intrinsics.checkNotNullParameter(callback, "callback");
		HttpClient.INSTANCE.send(1, this.baseUrl + "api/v1/Raccoon/show-ads", showAdsRequest, H_2.k(B3.u_2.a("Content-Type", "application/json"), B3.u_2.a("Accept", "*/*"), B3.u_2.a("User-Agent", this.userAgent), B3.u_2.a("Authorization", authorizationHeader())), C_2.class, callback);
	}

	public final void requestStatus(StatusRequest statusRequest, l_2 callback) {
		Intrinsics.checkNotNullParameter(statusRequest, "statusRequest");
		Intrinsics.checkNotNullParameter(callback, "callback");
		// Same endpoint and body as requestServer, with the reply read as C_2 instead of
		// VpnConfig.
		HttpClient.INSTANCE.send(1, this.baseUrl + "api/v3/Raccoon/get-server-v3", statusRequest, H_2.k(B3.u_2.a("Content-Type", "application/json"), B3.u_2.a("Accept", "*/*"), B3.u_2.a("User-Agent", this.userAgent), B3.u_2.a("Authorization", authorizationHeader())), C_2.class, callback);
	}
}
