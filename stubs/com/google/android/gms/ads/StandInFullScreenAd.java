// Stand-in for Google Mobile Ads (play-services-ads, not served here): see MobileAds for how loads answer.
// The part InterstitialAd and RewardedAd share: answering a load (fill only when the system property
// ads.fill is "true" at load time, after ads.latency milliseconds, 0 if unset) and playing a show.
package com.google.android.gms.ads;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;
import java.util.function.Function;

public final class StandInFullScreenAd {
    static final String DOMAIN = "com.google.android.gms.ads";
    private static final int ERROR_CODE_AD_REUSED = 1;

    private final String adUnitId;
    private final ResponseInfo responseInfo;
    private FullScreenContentCallback fullScreenContentCallback;
    private OnPaidEventListener onPaidEventListener;
    private boolean shown;

    private StandInFullScreenAd(String adUnitId, ResponseInfo responseInfo) {
        this.adUnitId = adUnitId;
        this.responseInfo = responseInfo;
    }

    /** Answers the load on the main thread: no fill, or an ad made by wrap. */
    public static <T> void load(String adUnitId, AdLoadCallback<T> callback, Function<StandInFullScreenAd, T> wrap) {
        boolean fill = Boolean.parseBoolean(System.getProperty("ads.fill", "false"));
        long start = System.currentTimeMillis();
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            String responseId = UUID.randomUUID().toString();
            if (!fill) {
                callback.onAdFailedToLoad(new LoadAdError(AdRequest.ERROR_CODE_NO_FILL, "No fill.", DOMAIN,
                        new ResponseInfo(responseId, null, new Bundle())));
                return;
            }
            AdapterResponseInfo adapter = new AdapterResponseInfo("stand-in", adUnitId, "Stand-in " + adUnitId, "Stand-in",
                    System.currentTimeMillis() - start);
            callback.onAdLoaded(wrap.apply(new StandInFullScreenAd(adUnitId, new ResponseInfo(responseId, adapter, new Bundle()))));
        }, Long.getLong("ads.latency", 0));
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public OnPaidEventListener getOnPaidEventListener() {
        return onPaidEventListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    /**
     * Shown, impression, a paid event of zero value and the reward (if any) in one main-thread
     * message, the dismissal in the next. An ad shows once; a second show fails.
     */
    public void show(Runnable reward) {
        Handler main = new Handler(Looper.getMainLooper());
        if (shown) {
            main.post(() -> {
                if (fullScreenContentCallback != null) {
                    fullScreenContentCallback.onAdFailedToShowFullScreenContent(
                            new AdError(ERROR_CODE_AD_REUSED, "The ad has already been shown.", DOMAIN));
                }
            });
            return;
        }
        shown = true;
        main.post(() -> {
            if (fullScreenContentCallback != null) {
                fullScreenContentCallback.onAdShowedFullScreenContent();
                fullScreenContentCallback.onAdImpression();
            }
            // Precision 0 is "unknown": nothing was paid for this ad.
            if (onPaidEventListener != null) onPaidEventListener.onPaidEvent(new AdValue(0, "USD", 0L));
            if (reward != null) reward.run();
        });
        main.post(() -> {
            if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent();
        });
    }
}
