// Stand-in for Google Mobile Ads (play-services-ads, not served here): see MobileAds for how loads answer.
// No mediation adapters exist here, so the map is empty.
package com.google.android.gms.ads.initialization;

import java.util.Map;

public interface InitializationStatus {
    Map<String, Object> getAdapterStatusMap();
}
