package com.dorsavik.vpn.util;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import com.tencent.mmkv.MMKV;

final class ServerConfigStoreHolder extends Lambda implements Function0 {
  public static final ServerConfigStoreHolder instance = new ServerConfigStoreHolder();

  @Override
  public final MMKV invoke() {
    // Mode 2 is MMKV's multi-process mode; id "SERVER_CONFIG".
    return MMKV.mmkvWithID("SERVER_CONFIG", MMKV.MULTI_PROCESS_MODE);
  }

  ServerConfigStoreHolder() {
    super(0);
  }
}
