/*
 * Function0 that opens the same multi-process "MAIN" MMKV store as MainStore, for
 * ServerShareHelper's own Lazy field.
 */
package com.dorsavik.vpn.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.tencent.mmkv.MMKV;

final class MainStoreHolder extends Lambda implements Function0 {
  public static final MainStoreHolder instance = new MainStoreHolder();

  @Override
  public final MMKV invoke() {
    return MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE);
  }

  MainStoreHolder() {
    super(0);
  }
}
