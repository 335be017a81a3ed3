/*
 * Function0 that opens the multi-process MMKV store with ID "ASSET"; ServerConfigStore wraps this
 * singleton in LazyKt.lazy.
 */
package com.dorsavik.vpn.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.tencent.mmkv.MMKV;

final class AssetStore extends Lambda implements Function0 {
  public static final AssetStore instance = new AssetStore();

  @Override
  public final MMKV invoke() {
    return MMKV.mmkvWithID("ASSET", MMKV.MULTI_PROCESS_MODE);
  }

  AssetStore() {
    super(0);
  }
}
