/*
 * Function0 that opens the multi-process "SUB" MMKV store; ServerConfigStore wraps this singleton
 * in a Lazy field.
 */
package com.dorsavik.vpn.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.tencent.mmkv.MMKV;

final class SubStore extends Lambda implements Function0 {
  public static final SubStore instance = new SubStore();

  @Override
  public final MMKV invoke() {
    return MMKV.mmkvWithID("SUB", MMKV.MULTI_PROCESS_MODE);
  }

  SubStore() {
    super(0);
  }
}
