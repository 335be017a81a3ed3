package com.dorsavik.vpn.util;

import O3.a_2;
import P3.o_2;

import com.tencent.mmkv.MMKV;

final class SettingStoreHolder extends o_2 implements a_2 {
  public static final SettingStoreHolder instance = new SettingStoreHolder();

  @Override
  public final MMKV a() {
    // Mode 2 is MMKV's multi-process mode; id "SETTING".
    return MMKV.mmkvWithID("SETTING", 2);
  }

  SettingStoreHolder() {
    super(0);
  }
}
