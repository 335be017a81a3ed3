/*
 * Function0 that opens the multi-process "SETTING" MMKV store; ServerShareHelper's
 * getSettingStore() triggers the lazy open and returns it.
 */
package com.dorsavik.vpn.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.tencent.mmkv.MMKV;

final class SettingStoreHolder extends Lambda implements Function0 {
  public static final SettingStoreHolder instance = new SettingStoreHolder();

  @Override
  public final MMKV invoke() {
    return MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE);
  }

  SettingStoreHolder() {
    super(0);
  }
}
