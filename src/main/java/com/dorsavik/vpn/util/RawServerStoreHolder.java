package com.dorsavik.vpn.util;

import O3.a_2;
import P3.o_2;

import com.tencent.mmkv.MMKV;

final class RawServerStoreHolder extends o_2 implements a_2 {
  public static final RawServerStoreHolder instance = new RawServerStoreHolder();

  @Override
  public final MMKV a() {
    // Mode 2 is MMKV's multi-process mode; id "SERVER_RAW".
    return MMKV.mmkvWithID("SERVER_RAW", 2);
  }

  RawServerStoreHolder() {
    super(0);
  }
}
