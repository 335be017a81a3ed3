package com.dorsavik.vpn.util;

import O3.a_2;
import P3.o_2;

import com.tencent.mmkv.MMKV;

final class SubStoreHolder extends o_2 implements a_2 {
  public static final SubStoreHolder instance = new SubStoreHolder();

  @Override
  public final MMKV a() {
    // Same "SUB" id as SubStore, so both open one store.
    return MMKV.mmkvWithID("SUB", 2);
  }

  SubStoreHolder() {
    super(0);
  }
}
