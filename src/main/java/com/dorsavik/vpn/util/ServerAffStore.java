/*
 * Function0 that opens the multi-process "SERVER_AFF" MMKV store, where ServerConfigStore keeps
 * per-GUID ServerAffiliationInfo JSON such as test delay.
 */
package com.dorsavik.vpn.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.tencent.mmkv.MMKV;

final class ServerAffStore extends Lambda implements Function0 {
  public static final ServerAffStore instance = new ServerAffStore();

  @Override
  public final MMKV invoke() {
    return MMKV.mmkvWithID("SERVER_AFF", MMKV.MULTI_PROCESS_MODE);
  }

  ServerAffStore() {
    super(0);
  }
}
