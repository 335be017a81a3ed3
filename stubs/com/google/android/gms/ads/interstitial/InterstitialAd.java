// Stand-in for Google Mobile Ads (play-services-ads, not served here): see MobileAds for how loads answer.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInFullScreenAd;

/**
 * Delegates loading and showing to StandInFullScreenAd; in this stub load ignores the context and
 * AdRequest, and show ignores the Activity, whereas Google Mobile Ads uses them to request and
 * present the ad.
 */
public class InterstitialAd {
    private final StandInFullScreenAd ad;

    private InterstitialAd(StandInFullScreenAd ad) {
        this.ad = ad;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, InterstitialAdLoadCallback callback) {
        StandInFullScreenAd.load(adUnitId, callback, InterstitialAd::new);
    }

    public String getAdUnitId() {
        return ad.getAdUnitId();
    }

    public ResponseInfo getResponseInfo() {
        return ad.getResponseInfo();
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return ad.getFullScreenContentCallback();
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        ad.setFullScreenContentCallback(callback);
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return ad.getOnPaidEventListener();
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        ad.setOnPaidEventListener(listener);
    }

    public void show(Activity activity) {
        ad.show(null);
    }
}
