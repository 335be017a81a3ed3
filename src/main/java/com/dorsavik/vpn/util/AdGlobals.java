package com.dorsavik.vpn.util;

import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * Holds process-wide static state, read and written through static accessors or the Companion
 * wrappers. The plain fields are neither volatile nor locked, so values written on one thread
 * carry no visibility guarantee on another.
 */
public abstract class AdGlobals {
  private static ConsentInformation repository;
  public static InterstitialAd preLoadedInterstitialAd;
  public static InterstitialAd spAd;
  public static InterstitialAd hbcAd;
  public static InterstitialAd hbdAd;
  public static RewardedAd hssAd;
  public static boolean isInterstitialAdLoading;
  public static boolean isSpAdLoading;
  public static boolean isHbcAdLoading;
  public static boolean isHbdAdLoading;
  public static boolean isHssAdLoading;
  public static final Companion Companion = new Companion(null);
  /**
   * These two flags are atomic, so compareAndSet can claim them without a lock, unlike the boolean
   * fields above.
   */
  public static final AtomicBoolean mobileAdsInitialized = new AtomicBoolean(false);
  public static final AtomicBoolean isUmpFormRequested = new AtomicBoolean(false);
  public static final InterstitialAd getPrimaryTask() {
    return preLoadedInterstitialAd;
  }

  public static final boolean isStarted() {
    return isInterstitialAdLoading;
  }

  public static final InterstitialAd getSecondaryTask() {
    return spAd;
  }

  public static final boolean isConnected() {
    return isSpAdLoading;
  }

  public static final boolean isTunnelActive() {
    return isHssAdLoading;
  }

  public static final RewardedAd getStatusNotifier() {
    return hssAd;
  }

  public static final ConsentInformation getRepository() {
    return repository;
  }

  public static final InterstitialAd getTertiaryTask() {
    return hbcAd;
  }

  public static final boolean isReady() {
    return isHbcAdLoading;
  }

  public static final InterstitialAd getQuaternaryTask() {
    return hbdAd;
  }

  public static final boolean isPaused() {
    return isHbdAdLoading;
  }

  public static final AtomicBoolean getBusyFlag() {
    return isUmpFormRequested;
  }

  public static final AtomicBoolean getStartingFlag() {
    return mobileAdsInitialized;
  }

  /**
   * The consent information of the ads consent SDK, shared by the splash and main screens.
   */
  public static final ConsentInformation getConsentInformation(Context context) {
    return Companion.getRepository(context);
  }

  public static final void setPrimaryTask(InterstitialAd interstitialAd) {
    preLoadedInterstitialAd = interstitialAd;
  }

  public static final void setStarted(boolean z) {
    isInterstitialAdLoading = z;
  }

  public static final void setSecondaryTask(InterstitialAd interstitialAd) {
    spAd = interstitialAd;
  }

  public static final void setConnected(boolean z) {
    isSpAdLoading = z;
  }

  public static final void setTunnelActive(boolean z) {
    isHssAdLoading = z;
  }

  public static final void setStatusNotifier(RewardedAd statusNotifier2) {
    hssAd = statusNotifier2;
  }

  public static final void setRepository(ConsentInformation consentInformation) {
    repository = consentInformation;
  }

  public static final void setTertiaryTask(InterstitialAd interstitialAd) {
    hbcAd = interstitialAd;
  }

  public static final void setReady(boolean z) {
    isHbcAdLoading = z;
  }

  public static final void setQuaternaryTask(InterstitialAd interstitialAd) {
    hbdAd = interstitialAd;
  }

  public static final void setPaused(boolean z) {
    isHbdAdLoading = z;
  }

  /**
   * Forwards every call to the outer static members and keeps no state of its own, so both access
   * paths share one set of values.
   */
  public static final class Companion {
    private Companion() {
    }

    /**
     * The argument is ignored; this only delegates to the private constructor.
     */
    public Companion(DefaultConstructorMarker defaultConstructorMarker) {
      this();
    }

    public final InterstitialAd getPrimaryTask() {
      return AdGlobals.getPrimaryTask();
    }

    public final boolean isStarted() {
      return AdGlobals.isStarted();
    }

    public final InterstitialAd getSecondaryTask() {
      return AdGlobals.getSecondaryTask();
    }

    public final boolean isConnected() {
      return AdGlobals.isConnected();
    }

    public final boolean isTunnelActive() {
      return AdGlobals.isTunnelActive();
    }

    public final RewardedAd getStatusNotifier() {
      return AdGlobals.getStatusNotifier();
    }

    public final ConsentInformation getRepository(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      // The repository is created from the first context passed in and then kept for the whole
      // process. Contexts given on later calls are ignored.
      if (AdGlobals.getRepository() == null) {
        AdGlobals.setRepository(UserMessagingPlatform.getConsentInformation(context));
      }
      ConsentInformation repository = AdGlobals.getRepository();
      Intrinsics.checkNotNull(repository);
      return repository;
    }

    public final InterstitialAd getTertiaryTask() {
      return AdGlobals.getTertiaryTask();
    }

    public final boolean isReady() {
      return AdGlobals.isReady();
    }

    public final InterstitialAd getQuaternaryTask() {
      return AdGlobals.getQuaternaryTask();
    }

    public final boolean isPaused() {
      return AdGlobals.isPaused();
    }

    public final AtomicBoolean getBusyFlag() {
      return AdGlobals.getBusyFlag();
    }

    public final AtomicBoolean getStartingFlag() {
      return AdGlobals.getStartingFlag();
    }

    public final void setPrimaryTask(InterstitialAd interstitialAd) {
      AdGlobals.setPrimaryTask(interstitialAd);
    }

    public final void setStarted(boolean z) {
      AdGlobals.setStarted(z);
    }

    public final void setSecondaryTask(InterstitialAd interstitialAd) {
      AdGlobals.setSecondaryTask(interstitialAd);
    }

    public final void setConnected(boolean z) {
      AdGlobals.setConnected(z);
    }

    public final void setTunnelActive(boolean z) {
      AdGlobals.setTunnelActive(z);
    }

    public final void setStatusNotifier(RewardedAd statusNotifier) {
      AdGlobals.setStatusNotifier(statusNotifier);
    }

    public final void setTertiaryTask(InterstitialAd interstitialAd) {
      AdGlobals.setTertiaryTask(interstitialAd);
    }

    public final void setReady(boolean z) {
      AdGlobals.setReady(z);
    }

    public final void setQuaternaryTask(InterstitialAd interstitialAd) {
      AdGlobals.setQuaternaryTask(interstitialAd);
    }

    public final void setPaused(boolean z) {
      AdGlobals.setPaused(z);
    }
  }
}
