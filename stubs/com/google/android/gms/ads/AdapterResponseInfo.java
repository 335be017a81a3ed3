// Stand-in for Google Mobile Ads (play-services-ads, not served here): see MobileAds for how loads answer.
package com.google.android.gms.ads;

/**
 * Unlike the Google Mobile Ads class, it has no getAdapterClassName, getAdError or getCredentials,
 * only the constructor's values.
 */
public final class AdapterResponseInfo {
    private final String adSourceId;
    private final String adSourceInstanceId;
    private final String adSourceInstanceName;
    private final String adSourceName;
    private final long latencyMillis;

    AdapterResponseInfo(String adSourceId, String adSourceInstanceId, String adSourceInstanceName, String adSourceName, long latencyMillis) {
        this.adSourceId = adSourceId;
        this.adSourceInstanceId = adSourceInstanceId;
        this.adSourceInstanceName = adSourceInstanceName;
        this.adSourceName = adSourceName;
        this.latencyMillis = latencyMillis;
    }

    public String getAdSourceId() {
        return adSourceId;
    }

    public String getAdSourceInstanceId() {
        return adSourceInstanceId;
    }

    public String getAdSourceInstanceName() {
        return adSourceInstanceName;
    }

    public String getAdSourceName() {
        return adSourceName;
    }

    public long getLatencyMillis() {
        return latencyMillis;
    }
}
