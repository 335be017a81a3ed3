// Stand-in for Google Mobile Ads (play-services-ads, not served here): see MobileAds for how loads answer.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue value);
}
