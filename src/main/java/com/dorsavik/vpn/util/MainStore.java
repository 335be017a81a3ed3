package com.dorsavik.vpn.util;

import O3.a_2;
import P3.o_2;

import com.tencent.mmkv.MMKV;

final class MainStore extends o_2 implements a_2 {
  public static final MainStore instance = new MainStore();

  @Override
  public final MMKV a() {
    // Same "MAIN" id as MainStoreHolder, so both open one store.
    return MMKV.mmkvWithID("MAIN", 2);
  }

  MainStore() {
    super(0);
  }
}
