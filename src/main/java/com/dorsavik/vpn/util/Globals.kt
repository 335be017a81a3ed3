package com.dorsavik.vpn.util

import android.content.Context
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.ump.ConsentInformation
import java.util.concurrent.atomic.AtomicBoolean

/**
 * The ad state that the splash and main screens share, under the names they use. Every value lives
 * in AdGlobals' static fields, so both screens read and write the same ads and flags.
 */
object Globals {
    /** The splash interstitial ("s"), loaded and shown on the splash screen. */
    var preLoadedInterstitialAd: InterstitialAd?
        get() = AdGlobals.getPrimaryTask()
        set(value) = AdGlobals.setPrimaryTask(value)

    /** The "sp" interstitial: preloaded on the splash screen, shown on the server picker. */
    var spAd: InterstitialAd?
        get() = AdGlobals.getSecondaryTask()
        set(value) = AdGlobals.setSecondaryTask(value)

    /** The "hbc" interstitial, around connect. */
    var hbcAd: InterstitialAd?
        get() = AdGlobals.getTertiaryTask()
        set(value) = AdGlobals.setTertiaryTask(value)

    /** The "hbd" interstitial, around disconnect. */
    var hbdAd: InterstitialAd?
        get() = AdGlobals.getQuaternaryTask()
        set(value) = AdGlobals.setQuaternaryTask(value)

    /** The "hss" rewarded ad, for a chosen location. */
    var hssAd: RewardedAd?
        get() = AdGlobals.getStatusNotifier()
        set(value) = AdGlobals.setStatusNotifier(value)

    var isInterstitialAdLoading: Boolean
        get() = AdGlobals.isStarted()
        set(value) = AdGlobals.setStarted(value)

    var isSpAdLoading: Boolean
        get() = AdGlobals.isConnected()
        set(value) = AdGlobals.setConnected(value)

    var isHbcAdLoading: Boolean
        get() = AdGlobals.isReady()
        set(value) = AdGlobals.setReady(value)

    var isHbdAdLoading: Boolean
        get() = AdGlobals.isPaused()
        set(value) = AdGlobals.setPaused(value)

    var isHssAdLoading: Boolean
        get() = AdGlobals.isTunnelActive()
        set(value) = AdGlobals.setTunnelActive(value)

    /** Set once MobileAds.initialize has been called in this process. */
    val mobileAdsInitialized: AtomicBoolean
        get() = AdGlobals.getStartingFlag()

    /** Set once the consent information update has been requested. */
    val isUmpFormRequested: AtomicBoolean
        get() = AdGlobals.getBusyFlag()

    fun getConsentInformation(context: Context): ConsentInformation =
        AdGlobals.getConsentInformation(context)
}
