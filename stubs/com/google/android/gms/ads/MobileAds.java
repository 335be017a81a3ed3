// Stand-in for Google Mobile Ads (play-services-ads, not served here): see MobileAds for how loads answer.
// No ad server is reachable here: initialize completes; every InterstitialAd/RewardedAd load answers
// "no fill" (onAdFailedToLoad, posted on the main thread) unless the system property ads.fill is
// "true" when the load starts; then it answers with an ad whose show() reports it shown, an
// impression, a paid event of zero value, and then its dismissal.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;
import java.util.Map;

public class MobileAds {
    private MobileAds() {
    }

    /** Completes at once; the listener runs on the main thread. */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        InitializationStatus status = new InitializationStatus() {
            @Override
            public Map<String, Object> getAdapterStatusMap() {
                return Collections.emptyMap();
            }
        };
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onInitializationComplete(status));
        }
    }
}
