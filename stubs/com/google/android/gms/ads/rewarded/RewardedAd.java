// Stand-in for Google Mobile Ads (play-services-ads, not served here): see MobileAds for how loads answer.
// The stand-in ad carries no configured reward, so the earned reward is RewardItem.DEFAULT_REWARD.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnPaidEventListener;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.StandInFullScreenAd;

/**
 * Delegates loading and showing to StandInFullScreenAd; in this stub load ignores the context and
 * AdRequest, and show ignores the Activity, whereas Google Mobile Ads uses them to request and
 * present the ad, and a null listener is simply never called.
 */
public class RewardedAd {
    private final StandInFullScreenAd ad;

    private RewardedAd(StandInFullScreenAd ad) {
        this.ad = ad;
    }

    public static void load(Context context, String adUnitId, AdRequest adRequest, RewardedAdLoadCallback callback) {
        StandInFullScreenAd.load(adUnitId, callback, RewardedAd::new);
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

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        ad.show(listener == null ? null : () -> listener.onUserEarnedReward(RewardItem.DEFAULT_REWARD));
    }
}
