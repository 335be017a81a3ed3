package com.dorsavik.vpn.ui;

import core.AppBaseActivity;
import app.quadafen.SplashCallback;

import android.content.Context;

import androidx.lifecycle.U_2;

/**
 * Generated base class for {@link SplashActivity}.
 */
public abstract class BaseActivity extends AppBaseActivity
    implements h3.b_2 {

  /**
   * Volatile so the unlocked null check in getComponent sees a fully built component.
   */
  private volatile f3.a_2 component;
  private final Object lock = new Object();
  private boolean injected = false;

  BaseActivity() {
    registerInjectListener();
  }

  private void registerInjectListener() {
    Q(new e.b_2() {
      @Override
      public void a(Context context) {
        // This can fire more than once; the injected flag makes only the first call configure the
        // activity.
        inject();
      }
    });
  }

  public final f3.a_2 getComponent() {
    if (component == null) {
      synchronized (lock) {
        if (component == null) {
          component = createComponent();
        }
      }
    }
    return component;
  }

  protected f3.a_2 createComponent() {
    return new f3.a_2(this);
  }

  protected void inject() {
    // The flag is neither volatile nor locked, so only one thread should call inject.
    if (!injected) {
      injected = true;
      ((SplashCallback) d())
          .configureSplash((SplashActivity) h3.d_2.a(this));
    }
  }

  @Override
  public final Object d() {
    return getComponent().d();
  }

  @Override
  public U_2.c_2 g() {
    return e3.a_2.a(this, super.g());
  }
}
