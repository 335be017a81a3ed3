// Stand-in for Google Mobile Ads (play-services-ads, not served here): see MobileAds for how loads answer.
package com.google.android.gms.ads;

public abstract class AdLoadCallback<AdT> {
    public void onAdLoaded(AdT ad) {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
