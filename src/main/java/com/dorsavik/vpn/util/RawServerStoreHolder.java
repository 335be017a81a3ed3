/*
 * Function0 that opens the multi-process MMKV store with ID "SERVER_RAW"; ServerShareHelper holds
 * it in a Lazy, so it opens only when read.
 */
package com.dorsavik.vpn.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.tencent.mmkv.MMKV;

final class RawServerStoreHolder extends Lambda implements Function0 {
  public static final RawServerStoreHolder instance = new RawServerStoreHolder();

  @Override
  public final MMKV invoke() {
    return MMKV.mmkvWithID("SERVER_RAW", MMKV.MULTI_PROCESS_MODE);
  }

  RawServerStoreHolder() {
    super(0);
  }
}
