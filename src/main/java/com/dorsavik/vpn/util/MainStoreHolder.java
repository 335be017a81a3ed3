package com.dorsavik.vpn.util;

import O3.a_2;
import P3.o_2;

import com.tencent.mmkv.MMKV;

final class MainStoreHolder extends o_2 implements a_2 {
  public static final MainStoreHolder instance = new MainStoreHolder();

  @Override
  public final MMKV a() {
    // Same "MAIN" id as MainStore, so both open one store.
    return MMKV.mmkvWithID("MAIN", 2);
  }

  MainStoreHolder() {
    super(0);
  }
}
