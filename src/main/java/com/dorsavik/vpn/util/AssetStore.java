package com.dorsavik.vpn.util;

import O3.a_2;
import P3.o_2;

import com.tencent.mmkv.MMKV;

final class AssetStore extends o_2 implements a_2 {
  public static final AssetStore instance = new AssetStore();

  @Override
  public final MMKV a() {
    // Mode 2 is MMKV's multi-process mode; id "ASSET".
    return MMKV.mmkvWithID("ASSET", 2);
  }

  AssetStore() {
    super(0);
  }
}
