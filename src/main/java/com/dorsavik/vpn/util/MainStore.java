/*
 * Function0 that opens the multi-process "MAIN" MMKV store; ServerConfigStore lazily opens it to
 * read and write server GUIDs.
 */
package com.dorsavik.vpn.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.tencent.mmkv.MMKV;

final class MainStore extends Lambda implements Function0 {
  public static final MainStore instance = new MainStore();

  @Override
  public final MMKV invoke() {
    return MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE);
  }

  MainStore() {
    super(0);
  }
}
