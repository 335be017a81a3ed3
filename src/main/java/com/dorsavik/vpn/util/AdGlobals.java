/*
 * Process-wide ad and connection state held in static fields: four interstitial ads, one rewarded
 * ad, the consent information, five booleans and two AtomicBooleans. Static getters and setters
 * read and write the fields directly. Companion delegates to those same statics, so both access
 * paths see one shared state. The consent information differs: Companion exposes it only through
 * getRepository(Context), which creates it on first use. Only startingFlag and busyFlag support
 * atomic test-and-set. Every other field is a plain static with no locking.
 */
package com.dorsavik.vpn.util;

import android.content.Context;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class AdGlobals {
  /**
   * Null until setRepository is called or Companion.getRepository(Context) creates it. Once
   * non-null it is reused whatever context is passed later.
   */
  private static ConsentInformation repository;
  /**
   * The ad fields start null and stay null until a setter stores an ad, so getters can return
   * null.
   */
  private static InterstitialAd primaryTask;
  private static InterstitialAd secondaryTask;
  private static InterstitialAd tertiaryTask;
  private static InterstitialAd quaternaryTask;
  private static RewardedAd statusNotifier;
  /**
   * All five flags start false and only change through their setters.
   */
  private static boolean started;
  private static boolean connected;
  private static boolean ready;
  private static boolean paused;
  private static boolean tunnelActive;
  /**
   * Built through the marker constructor with a null argument, which is ignored.
   */
  public static final Companion Companion = new Companion(null);
  /**
   * Final instances with no setters, so the value can only change in place on the returned object,
   * for example through compareAndSet.
   */
  private static final AtomicBoolean startingFlag = new AtomicBoolean(false);
  private static final AtomicBoolean busyFlag = new AtomicBoolean(false);
  public static final InterstitialAd getPrimaryTask() {
    return primaryTask;
  }

  public static final boolean isStarted() {
    return started;
  }

  public static final InterstitialAd getSecondaryTask() {
    return secondaryTask;
  }

  public static final boolean isConnected() {
    return connected;
  }

  public static final boolean isTunnelActive() {
    return tunnelActive;
  }

  public static final RewardedAd getStatusNotifier() {
    return statusNotifier;
  }

  public static final ConsentInformation getRepository() {
    return repository;
  }

  public static final InterstitialAd getTertiaryTask() {
    return tertiaryTask;
  }

  public static final boolean isReady() {
    return ready;
  }

  public static final InterstitialAd getQuaternaryTask() {
    return quaternaryTask;
  }

  public static final boolean isPaused() {
    return paused;
  }

  public static final AtomicBoolean getBusyFlag() {
    return busyFlag;
  }

  public static final AtomicBoolean getStartingFlag() {
    return startingFlag;
  }

  /**
   * The consent information of the ads consent SDK, created from the first context given.
   */
  public static final ConsentInformation getConsentInformation(Context context) {
    return Companion.getRepository(context);
  }

  public static final void setPrimaryTask(InterstitialAd interstitialAd) {
    primaryTask = interstitialAd;
  }

  public static final void setStarted(boolean z) {
    started = z;
  }

  public static final void setSecondaryTask(InterstitialAd interstitialAd) {
    secondaryTask = interstitialAd;
  }

  public static final void setConnected(boolean z) {
    connected = z;
  }

  public static final void setTunnelActive(boolean z) {
    tunnelActive = z;
  }

  public static final void setStatusNotifier(RewardedAd statusNotifier2) {
    statusNotifier = statusNotifier2;
  }

  public static final void setRepository(ConsentInformation consentInformation) {
    repository = consentInformation;
  }

  public static final void setTertiaryTask(InterstitialAd interstitialAd) {
    tertiaryTask = interstitialAd;
  }

  public static final void setReady(boolean z) {
    ready = z;
  }

  public static final void setQuaternaryTask(InterstitialAd interstitialAd) {
    quaternaryTask = interstitialAd;
  }

  public static final void setPaused(boolean z) {
    paused = z;
  }

  public static final class Companion {
    private Companion() {
    }

    /**
     * The marker argument is not used; this constructor just delegates to the private one.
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

    /**
     * Lazily creates the consent information from the first context given. Later calls ignore
     * their context and return the stored instance.
     */
    public final ConsentInformation getRepository(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      if (AdGlobals.getRepository() == null) {
        // Stored through the static setter so AdGlobals.getRepository() returns the same instance
        // afterwards.
        AdGlobals.setRepository(UserMessagingPlatform.getConsentInformation(context));
      }
      ConsentInformation repository = AdGlobals.getRepository();
      // Throws NullPointerException if the field is null at this point, for example if
      // setRepository(null) ran on another thread in between.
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
