package com.dorsavik.vpn.util;

import O3.a_2;
import P3.o_2;

import com.tencent.mmkv.MMKV;

final class ServerAffStore extends o_2 implements a_2 {
  public static final ServerAffStore instance = new ServerAffStore();

  @Override
  public final MMKV a() {
    // Mode 2 is MMKV's multi-process mode; id "SERVER_AFF".
    return MMKV.mmkvWithID("SERVER_AFF", 2);
  }

  ServerAffStore() {
    super(0);
  }
}
