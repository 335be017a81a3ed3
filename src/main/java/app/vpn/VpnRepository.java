/*
 * Forwards each request unchanged, along with its callback, to RemoteDataSource, which does the
 * actual work, so the behaviour of these methods is that of the matching data source calls.
 */
package app.vpn;

import com.dorsavik.vpn.dto.ConfigurationRequestModel;
import com.dorsavik.vpn.dto.ConfigurationResponse;
import com.dorsavik.vpn.dto.QuadaFenResponse;
import com.dorsavik.vpn.dto.ReportAdsRequest;
import com.dorsavik.vpn.dto.RevenueRequestModel;
import com.dorsavik.vpn.dto.StatusRequest;
import com.dorsavik.vpn.dto.AdsUuidRequest;
import com.dorsavik.vpn.dto.VpnConfig;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class VpnRepository {
	private final RemoteDataSource dataSource;

	public VpnRepository(RemoteDataSource remoteDataSource) {
		Intrinsics.checkNotNullParameter(remoteDataSource, "remoteDataSource");
		this.dataSource = remoteDataSource;
	}

	/**
	 * This is the only call here whose data source method refreshes the cached base URL. Calling
	 * it first therefore makes later calls use the latest stored value.
	 */
	public final void fetchConfiguration(ConfigurationRequestModel configurationRequestModel, final Function1<? super Resource<ConfigurationResponse>, Unit> callback) {
		Intrinsics.checkNotNullParameter(configurationRequestModel, "configurationRequestModel");
		Intrinsics.checkNotNullParameter(callback, "callback");
		this.dataSource.requestConfiguration(configurationRequestModel, callback);
	}

	/**
	 * Sends the same request as checkServer but parses the reply as a VpnConfig.
	 */
	public final void fetchServer(StatusRequest statusRequest, final Function1<? super Resource<VpnConfig>, Unit> callback) {
		Intrinsics.checkNotNullParameter(statusRequest, "statusRequest");
		Intrinsics.checkNotNullParameter(callback, "callback");
		// The reply reaches the callback as a Resource holding a VpnConfig.
		this.dataSource.requestServer(statusRequest, callback);
	}

	public final void reportAds(ReportAdsRequest reportAdsRequest, final Function1<? super Resource<Object>, Unit> callback) {
		Intrinsics.checkNotNullParameter(reportAdsRequest, "reportAdsRequest");
		Intrinsics.checkNotNullParameter(callback, "callback");
		// The reply reaches the callback as a Resource holding a plain JSON object.
		this.dataSource.reportAds(reportAdsRequest, callback);
	}

	public final void reportRevenue(RevenueRequestModel revenueRequestModel, final Function1<? super Resource<Object>, Unit> callback) {
		Intrinsics.checkNotNullParameter(revenueRequestModel, "revenueRequestModel");
		Intrinsics.checkNotNullParameter(callback, "callback");
		// Like reportAds, the reply is delivered as a plain JSON object.
		this.dataSource.reportRevenue(revenueRequestModel, callback);
	}

	public final void fetchSelectiveList(final Function1<? super Resource<List<QuadaFenResponse.QuadaFenResponseItem>>, Unit> callback) {
		Intrinsics.checkNotNullParameter(callback, "callback");
		// Sends no request body. The callback receives a list of QuadaFenResponseItem objects.
		this.dataSource.requestSelectiveList(callback);
	}

	/**
	 * The id is appended to the selective-config path, so for example 7 requests
	 * ".../selective-config/7", and the reply is parsed as a VpnConfig.
	 */
	public final void requestById(final long id, final Function1<? super Resource<VpnConfig>, Unit> callback) {
		Intrinsics.checkNotNullParameter(callback, "callback");
		this.dataSource.requestSelectiveConfig(id, callback);
	}

	public final void showAds(AdsUuidRequest showAdsRequest, final Function1<? super Resource<Object>, Unit> callback) {
		Intrinsics.checkNotNullParameter(showAdsRequest, "showAdsRequest");
		Intrinsics.checkNotNullParameter(callback, "callback");
		// The reply is delivered as a plain JSON object.
		this.dataSource.showAds(showAdsRequest, callback);
	}

	/**
	 * Uses the same endpoint and body as fetchServer, but the callback receives the reply as a
	 * plain JSON object.
	 */
	public final void checkServer(StatusRequest statusRequest, final Function1<? super Resource<Object>, Unit> callback) {
		Intrinsics.checkNotNullParameter(statusRequest, "statusRequest");
		Intrinsics.checkNotNullParameter(callback, "callback");
		this.dataSource.requestStatus(statusRequest, callback);
	}
}
