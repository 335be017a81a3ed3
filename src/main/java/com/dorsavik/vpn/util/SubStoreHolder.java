/*
 * Function0 that opens the same multi-process "SUB" MMKV store as SubStore, for
 * ServerShareHelper's own Lazy field.
 */
package com.dorsavik.vpn.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.tencent.mmkv.MMKV;

final class SubStoreHolder extends Lambda implements Function0 {
  public static final SubStoreHolder instance = new SubStoreHolder();

  @Override
  public final MMKV invoke() {
    return MMKV.mmkvWithID("SUB", MMKV.MULTI_PROCESS_MODE);
  }

  SubStoreHolder() {
    super(0);
  }
}
