/*
 * Sends the app's HTTP calls through JsonApiClient. Each call builds a URL from a base URL decoded
 * from preferences, a fixed header map, an optional request body and a response class, and the
 * client reports the outcome to a callback taking a Resource. The constructor initialises the
 * client, resolves the base URL and builds the User-Agent once. Only requestConfiguration
 * re-resolves the base URL; every other call uses the cached field. Every call except
 * requestConfiguration also adds a bearer Authorization header.
 */
package app.vpn;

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
import com.dorsavik.vpn.dto.AdsUuidRequest;
import com.dorsavik.vpn.dto.VpnConfig;
import com.dorsavik.vpn.util.JsonApiClient;
import com.dorsavik.vpn.util.NativeWrapper;

import com.google.gson.JsonObject;

import java.util.List;
import java.util.Locale;

import kotlin.TuplesKt;
import kotlin.Unit;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class RemoteDataSource {
	private final Context context;
	private final NativeWrapper nativeWrapper;
	/**
	 * Empty until the constructor's resolveBaseUrl runs, and refreshed afterwards only by
	 * requestConfiguration.
	 */
	private String baseUrl = "";
	private final SharedPreferences preferences;
	/**
	 * Fixed at construction, so later changes to the locale or to "pref_as" are not reflected in
	 * it.
	 */
	private String userAgent = "";

	public RemoteDataSource(Context context, SharedPreferences defaultSharedPreferences, NativeWrapper nativeWrapper) {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(defaultSharedPreferences, "defaultSharedPreferences");
		Intrinsics.checkNotNullParameter(nativeWrapper, "nativeWrapper");
		this.context = context;
		this.preferences = defaultSharedPreferences;
		this.nativeWrapper = nativeWrapper;
		// The client is initialised before any request can be issued through it.
		JsonApiClient.instance.init(context);
		resolveBaseUrl();
		// This produces comma-separated fields: the SDK level in parentheses, manufacturer, model,
		// language, version name, and the stored "pref_as" value, which is empty when absent.
		userAgent = "Rosa,125,Android(" + Build.VERSION.SDK_INT + "),"
						+ Build.MANUFACTURER + ","
						+ Build.MODEL + ","
						+ Locale.getDefault().getLanguage() + ","
						+ AngApplication.Companion.getVersionName() + ","
						+ defaultSharedPreferences.getString("pref_as", "");
	}

	private String resolveBaseUrl() {
		// When nothing is stored, the native default is used. Both the stored value and the
		// default go through decNative, so both are expected in encoded form.
		String string = this.preferences.getString("pref_base_url", this.nativeWrapper.baseUrl());
		// Throws if both the stored value and the default are null.
		Intrinsics.checkNotNull(string);
		String decrypted = this.nativeWrapper.decNative(string);
		// Has the side effect of updating the cached base URL that the other request methods read.
		this.baseUrl = decrypted;
		return decrypted;
	}

	private String authorizationHeader() {
		// The token is read on every call, so a newly stored token applies to the next request.
		return "Bearer " + this.preferences.getString("pref_token", "");
	}

	public final void requestConfiguration(ConfigurationRequestModel configurationRequestModel, Function1<? super Resource<ConfigurationResponse>, Unit> callback) {
		Intrinsics.checkNotNullParameter(configurationRequestModel, "configurationRequestModel");
		Intrinsics.checkNotNullParameter(callback, "callback");
		// This call re-reads and re-decodes the base URL, refreshing the cached copy used by later
		// calls, and it sends no Authorization header. The path is appended by plain
		// concatenation, with no separator added.
		JsonApiClient.instance.requestObject(1, resolveBaseUrl() + "api/v3/Raccoon/get-configuration", configurationRequestModel, MapsKt.mapOf(TuplesKt.to("Content-Type", "application/json"), TuplesKt.to("Accept", "*/*"), TuplesKt.to("User-Agent", this.userAgent)), ConfigurationResponse.class, callback);
	}

	public final void requestServer(StatusRequest statusRequest, Function1<? super Resource<VpnConfig>, Unit> callback) {
		Intrinsics.checkNotNullParameter(statusRequest, "statusRequest");
		Intrinsics.checkNotNullParameter(callback, "callback");
		// Uses the cached base URL, so it points wherever the last resolveBaseUrl left it.
		JsonApiClient.instance.requestObject(1, this.baseUrl + "api/v3/Raccoon/get-server-v3", statusRequest, MapsKt.mapOf(TuplesKt.to("Content-Type", "application/json"), TuplesKt.to("Accept", "*/*"), TuplesKt.to("User-Agent", this.userAgent), TuplesKt.to("Authorization", authorizationHeader())), VpnConfig.class, callback);
	}

	public final void reportAds(ReportAdsRequest reportAdsRequest, Function1<? super Resource<Object>, Unit> callback) {
		Intrinsics.checkNotNullParameter(reportAdsRequest, "reportAdsRequest");
		Intrinsics.checkNotNullParameter(callback, "callback");
		JsonApiClient.instance.requestObject(1, this.baseUrl + "api/v1/Raccoon/report-ads", reportAdsRequest, MapsKt.mapOf(TuplesKt.to("Content-Type", "application/json"), TuplesKt.to("Accept", "*/*"), TuplesKt.to("User-Agent", this.userAgent), TuplesKt.to("Authorization", authorizationHeader())), JsonObject.class, callback);
	}

	public final void reportRevenue(RevenueRequestModel revenueRequestModel, Function1<? super Resource<Object>, Unit> callback) {
		Intrinsics.checkNotNullParameter(revenueRequestModel, "revenueRequestModel");
		Intrinsics.checkNotNullParameter(callback, "callback");
		JsonApiClient.instance.requestObject(1, this.baseUrl + "api/v1/Raccoon/revenue", revenueRequestModel, MapsKt.mapOf(TuplesKt.to("Content-Type", "application/json"), TuplesKt.to("Accept", "*/*"), TuplesKt.to("User-Agent", this.userAgent), TuplesKt.to("Authorization", authorizationHeader())), JsonObject.class, callback);
	}

	public final void requestSelectiveList(Function1<? super Resource<List<QuadaFenResponse.QuadaFenResponseItem>>, Unit> callback) {
		Intrinsics.checkNotNullParameter(callback, "callback");
		// There is no request body, and the reply is parsed as a JSON array whose elements are
		// QuadaFenResponseItem objects.
		JsonApiClient.instance.requestArray(0, this.baseUrl + "api/v1/Raccoon/selective-list", null, MapsKt.mapOf(TuplesKt.to("Content-Type", "application/json"), TuplesKt.to("Accept", "*/*"), TuplesKt.to("User-Agent", this.userAgent), TuplesKt.to("Authorization", authorizationHeader())), QuadaFenResponse.QuadaFenResponseItem.class, callback);
	}

	public final void requestSelectiveConfig(long id, Function1<? super Resource<VpnConfig>, Unit> callback) {
		Intrinsics.checkNotNullParameter(callback, "callback");
		// The id is appended directly to the path, so id 42 requests ".../selective-config/42".
		JsonApiClient.instance.requestObject(0, this.baseUrl + "api/v1/Raccoon/selective-config/" + id, null, MapsKt.mapOf(TuplesKt.to("Content-Type", "application/json"), TuplesKt.to("Accept", "*/*"), TuplesKt.to("User-Agent", this.userAgent), TuplesKt.to("Authorization", authorizationHeader())), VpnConfig.class, callback);
	}

	public final void showAds(AdsUuidRequest showAdsRequest, Function1<? super Resource<Object>, Unit> callback) {
		Intrinsics.checkNotNullParameter(showAdsRequest, "showAdsRequest");
		Intrinsics.checkNotNullParameter(callback, "callback");
		JsonApiClient.instance.requestObject(1, this.baseUrl + "api/v1/Raccoon/show-ads", showAdsRequest, MapsKt.mapOf(TuplesKt.to("Content-Type", "application/json"), TuplesKt.to("Accept", "*/*"), TuplesKt.to("User-Agent", this.userAgent), TuplesKt.to("Authorization", authorizationHeader())), JsonObject.class, callback);
	}

	public final void requestStatus(StatusRequest statusRequest, Function1<? super Resource<Object>, Unit> callback) {
		Intrinsics.checkNotNullParameter(statusRequest, "statusRequest");
		Intrinsics.checkNotNullParameter(callback, "callback");
		// Same endpoint and body as requestServer, with the reply read as a plain JSON object instead of
		// VpnConfig.
		JsonApiClient.instance.requestObject(1, this.baseUrl + "api/v3/Raccoon/get-server-v3", statusRequest, MapsKt.mapOf(TuplesKt.to("Content-Type", "application/json"), TuplesKt.to("Accept", "*/*"), TuplesKt.to("User-Agent", this.userAgent), TuplesKt.to("Authorization", authorizationHeader())), JsonObject.class, callback);
	}
}
