package com.dorsavik.vpn.util;

import O3.a_2;
import P3.o_2;

import com.tencent.mmkv.MMKV;

final class ServerConfigStoreHolder extends o_2 implements a_2 {
  public static final ServerConfigStoreHolder instance = new ServerConfigStoreHolder();

  @Override
  public final MMKV a() {
    // Mode 2 is MMKV's multi-process mode; id "SERVER_CONFIG".
    return MMKV.mmkvWithID("SERVER_CONFIG", 2);
  }

  ServerConfigStoreHolder() {
    super(0);
  }
}
