/*
 * Injection base for SplashActivity. Construction registers a context-available listener. That
 * listener calls inject(), which casts the generated component to SplashCallback and calls
 * configureSplash with this activity. An ActivityComponentManager is created lazily with
 * double-checked locking, and componentManager(), generatedComponent() and inject() all use that
 * one instance. getDefaultViewModelProviderFactory returns Hilt's activity factory layered over
 * the superclass factory.
 */
package com.dorsavik.vpn.ui;

import androidx.appcompat.app.AppCompatActivity;
import app.quadafen.SplashCallback;

import android.content.Context;

import androidx.activity.contextaware.OnContextAvailableListener;
import androidx.lifecycle.ViewModelProvider;

import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.internal.GeneratedComponentManagerHolder;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Generated base class for {@link SplashActivity}.
 */
public abstract class BaseActivity extends AppCompatActivity
    implements GeneratedComponentManagerHolder {

  /**
   * Volatile so the first, unlocked null test in getComponent() never observes a half-constructed
   * manager.
   */
  private volatile ActivityComponentManager component;
  private final Object lock = new Object();
  /**
   * Prevents repeat configuration if inject() is reached more than once for the same activity.
   */
  private boolean injected = false;

  BaseActivity() {
    registerInjectListener();
  }

  private void registerInjectListener() {
    addOnContextAvailableListener(new OnContextAvailableListener() {
      @Override
      public void onContextAvailable(Context context) {
        inject();
      }
    });
  }

  public final ActivityComponentManager getComponent() {
    if (component == null) {
      synchronized (lock) {
        // Double check: only the first thread to take the lock creates the manager.
        if (component == null) {
          component = createComponent();
        }
      }
    }
    return component;
  }

  @Override
  public final ActivityComponentManager componentManager() {
    return getComponent();
  }

  /**
   * Hook for a different manager; getComponent() keeps the first value returned.
   */
  protected ActivityComponentManager createComponent() {
    return new ActivityComponentManager(this);
  }

  protected void inject() {
    if (!injected) {
      injected = true;
      ((SplashCallback) generatedComponent())
          .configureSplash((SplashActivity) UnsafeCasts.unsafeCast(this));
    }
  }

  @Override
  public final Object generatedComponent() {
    return getComponent().generatedComponent();
  }

  @Override
  public ViewModelProvider.Factory getDefaultViewModelProviderFactory() {
    return DefaultViewModelFactories.getActivityFactory(this, super.getDefaultViewModelProviderFactory());
  }
}
