package com.dorsavik.vpn.util;

import android.content.Context;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Holds process-wide static state, read and written through static accessors or the Companion
 * wrappers. The plain fields are neither volatile nor locked, so values written on one thread
 * carry no visibility guarantee on another.
 */
public abstract class AdGlobals {
  private static y2.c_2 repository;
  private static s1.a_2 primaryTask;
  private static s1.a_2 secondaryTask;
  private static s1.a_2 tertiaryTask;
  private static s1.a_2 quaternaryTask;
  private static z1.c_2 statusNotifier;
  private static boolean started;
  private static boolean connected;
  private static boolean ready;
  private static boolean paused;
  private static boolean tunnelActive;
  public static final Companion Companion = new Companion(null);
  /**
   * These two flags are atomic, so compareAndSet can claim them without a lock, unlike the boolean
   * fields above.
   */
  private static final AtomicBoolean startingFlag = new AtomicBoolean(false);
  private static final AtomicBoolean busyFlag = new AtomicBoolean(false);
  public static final s1.a_2 getPrimaryTask() {
    return primaryTask;
  }

  public static final boolean isStarted() {
    return started;
  }

  public static final s1.a_2 getSecondaryTask() {
    return secondaryTask;
  }

  public static final boolean isConnected() {
    return connected;
  }

  public static final boolean isTunnelActive() {
    return tunnelActive;
  }

  public static final z1.c_2 getStatusNotifier() {
    return statusNotifier;
  }

  public static final y2.c_2 getRepository() {
    return repository;
  }

  public static final s1.a_2 getTertiaryTask() {
    return tertiaryTask;
  }

  public static final boolean isReady() {
    return ready;
  }

  public static final s1.a_2 getQuaternaryTask() {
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

  public static final void setPrimaryTask(s1.a_2 interstitialAd) {
    primaryTask = interstitialAd;
  }

  public static final void setStarted(boolean z) {
    started = z;
  }

  public static final void setSecondaryTask(s1.a_2 interstitialAd) {
    secondaryTask = interstitialAd;
  }

  public static final void setConnected(boolean z) {
    connected = z;
  }

  public static final void setTunnelActive(boolean z) {
    tunnelActive = z;
  }

  public static final void setStatusNotifier(z1.c_2 statusNotifier2) {
    statusNotifier = statusNotifier2;
  }

  public static final void setRepository(y2.c_2 consentInformation) {
    repository = consentInformation;
  }

  public static final void setTertiaryTask(s1.a_2 interstitialAd) {
    tertiaryTask = interstitialAd;
  }

  public static final void setReady(boolean z) {
    ready = z;
  }

  public static final void setQuaternaryTask(s1.a_2 interstitialAd) {
    quaternaryTask = interstitialAd;
  }

  public static final void setPaused(boolean z) {
    paused = z;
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
    public Companion(P3.g_2 defaultConstructorMarker) {
      this();
    }

    public final s1.a_2 getPrimaryTask() {
      return AdGlobals.getPrimaryTask();
    }

    public final boolean isStarted() {
      return AdGlobals.isStarted();
    }

    public final s1.a_2 getSecondaryTask() {
      return AdGlobals.getSecondaryTask();
    }

    public final boolean isConnected() {
      return AdGlobals.isConnected();
    }

    public final boolean isTunnelActive() {
      return AdGlobals.isTunnelActive();
    }

    public final z1.c_2 getStatusNotifier() {
      return AdGlobals.getStatusNotifier();
    }

    public final y2.c_2 getRepository(Context context) {
      P3.m_2.e(context, "context");
      // The repository is created from the first context passed in and then kept for the whole
      // process. Contexts given on later calls are ignored.
      if (AdGlobals.getRepository() == null) {
        AdGlobals.setRepository(y2.f_2.a(context));
      }
      y2.c_2 repository = AdGlobals.getRepository();
      P3.m_2.b(repository);
      return repository;
    }

    public final s1.a_2 getTertiaryTask() {
      return AdGlobals.getTertiaryTask();
    }

    public final boolean isReady() {
      return AdGlobals.isReady();
    }

    public final s1.a_2 getQuaternaryTask() {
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

    public final void setPrimaryTask(s1.a_2 interstitialAd) {
      AdGlobals.setPrimaryTask(interstitialAd);
    }

    public final void setStarted(boolean z) {
      AdGlobals.setStarted(z);
    }

    public final void setSecondaryTask(s1.a_2 interstitialAd) {
      AdGlobals.setSecondaryTask(interstitialAd);
    }

    public final void setConnected(boolean z) {
      AdGlobals.setConnected(z);
    }

    public final void setTunnelActive(boolean z) {
      AdGlobals.setTunnelActive(z);
    }

    public final void setStatusNotifier(z1.c_2 statusNotifier) {
      AdGlobals.setStatusNotifier(statusNotifier);
    }

    public final void setTertiaryTask(s1.a_2 interstitialAd) {
      AdGlobals.setTertiaryTask(interstitialAd);
    }

    public final void setReady(boolean z) {
      AdGlobals.setReady(z);
    }

    public final void setQuaternaryTask(s1.a_2 interstitialAd) {
      AdGlobals.setQuaternaryTask(interstitialAd);
    }

    public final void setPaused(boolean z) {
      AdGlobals.setPaused(z);
    }
  }
}
