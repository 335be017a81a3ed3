/*
 * Stores server configurations in MMKV as Gson JSON. Each ServerConfig is kept under its GUID in
 * the "SERVER_CONFIG" store. The ordered GUID list is a JSON array under "ANG_CONFIGS" in "MAIN",
 * and per-server ServerAffiliationInfo, such as test delay, sits under the GUID in "SERVER_AFF".
 * saveServerConfig writes the config first. It then puts a new GUID at the front of the list and
 * selects it if no server is selected yet. Reads return null, or an empty list, for blank GUIDs
 * and for missing or blank JSON.
 */
package com.dorsavik.vpn.util;

import com.google.gson.Gson;
import com.dorsavik.vpn.dto.ServerAffiliationInfo;
import com.dorsavik.vpn.dto.ServerConfig;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public final class ServerConfigStore {
  public static final ServerConfigStore instance = new ServerConfigStore();

  /**
   * Each Lazy opens its MMKV store on its first getValue() and returns that same instance
   * afterwards.
   */
  private static final Lazy mainStore = LazyKt.lazy(MainStore.instance);
  private static final Lazy serverConfigStore = LazyKt.lazy(ServerConfigStoreHolder.instance);
  private static final Lazy serverAffStore = LazyKt.lazy(ServerAffStore.instance);
  private static final Lazy subStore = LazyKt.lazy(SubStore.instance);
  private static final Lazy assetStore = LazyKt.lazy(AssetStore.instance);

  private ServerConfigStore() {}

  private MMKV getMainStore() {
    return (MMKV) mainStore.getValue();
  }
  private MMKV getServerAffStore() {
    return (MMKV) serverAffStore.getValue();
  }
  private MMKV getServerConfigStore() {
    return (MMKV) serverConfigStore.getValue();
  }

  public final ServerConfig getServerConfig(String guid) {
    Intrinsics.checkNotNullParameter(guid, "guid");
    if (StringsKt.isBlank(guid)) return null;
    MMKV store = this.getServerConfigStore();
    String json = store != null ? store.decodeString(guid) : null;
    if (json != null && !StringsKt.isBlank(json)) {
      // Malformed JSON makes Gson throw JsonSyntaxException, which propagates to the caller.
      return new Gson().fromJson(json, ServerConfig.class);
    }
    return null;
  }
  /** All known server GUIDs. */
  public final List<String> getServerGuids() {
    MMKV store = this.getMainStore();
    String json = store != null ? store.decodeString("ANG_CONFIGS") : null;
    // The fallback is a new mutable list, so saveServerConfig can add to it when nothing is stored
    // yet.
    if (json == null || StringsKt.isBlank(json)) return new ArrayList<String>();
    // Gson turns a JSON array such as ["a","b"] into a String array, and toMutableList copies it
    // into an ArrayList that supports insertion.
    String[] result = new Gson().fromJson(json, String[].class);
    Intrinsics.checkNotNullExpressionValue(result, "fromJson(...)");
    return ArraysKt.toMutableList(result);
  }
  public final String saveServerConfig(String guid, ServerConfig config) {
    Intrinsics.checkNotNullParameter(guid, "guid");
    Intrinsics.checkNotNullParameter(config, "config");
    String key = guid;
    // A blank GUID means a new entry: a fresh GUID is generated and returned, so the caller learns
    // which key was used.
    if (StringsKt.isBlank(key)) key = AppUtil.AppUtilsInstance.generateGuid();
    MMKV cfgStore = this.getServerConfigStore();
    // Written before the list check, so saving under an existing GUID overwrites its config and
    // keeps its position in the list.
    if (cfgStore != null) cfgStore.encode(key, new Gson().toJson(config));
    List guids = this.getServerGuids();
    if (!guids.contains(key)) {
      // New GUIDs go to the front: saving "c" when the list is ["a","b"] stores ["c","a","b"].
      guids.add(0, key);
      MMKV mainStore = this.getMainStore();
      if (mainStore != null) mainStore.encode("ANG_CONFIGS", new Gson().toJson(guids));
      MMKV main2 = this.getMainStore();
      String selected = main2 != null ? main2.decodeString("SELECTED_SERVER") : null;
      // This method never replaces an existing selection; only a new GUID saved while nothing is
      // selected becomes selected.
      if (selected == null || StringsKt.isBlank(selected)) {
        MMKV main3 = this.getMainStore();
        if (main3 != null) main3.encode("SELECTED_SERVER", key);
      }
    }
    return key;
  }
  public final void setTestDelay(String guid, long delay) {
    Intrinsics.checkNotNullParameter(guid, "guid");
    if (StringsKt.isBlank(guid)) return;
    ServerAffiliationInfo info = this.getAffiliationInfo(guid);
    // With no stored info, a fresh object is used, so a delay is recorded even for a server that
    // has no affiliation entry yet.
    if (info == null) info = new ServerAffiliationInfo();
    info.setTestDelayMillis(delay);
    MMKV store = this.getServerAffStore();
    if (store != null) store.encode(guid, new Gson().toJson(info));
  }

  /**
   * Wipes the main, server config and affiliation stores.
   */
  public final void clearAll() {
    // Clearing MAIN also removes the GUID list and the selected server. The SUB and ASSET stores
    // are left untouched.
    MMKV mainStore = getMainStore();
    if (mainStore != null) mainStore.clearAll();
    MMKV cfgStore = getServerConfigStore();
    if (cfgStore != null) cfgStore.clearAll();
    MMKV affStore = getServerAffStore();
    if (affStore != null) affStore.clearAll();
  }

  public final ServerAffiliationInfo getAffiliationInfo(String guid) {
    Intrinsics.checkNotNullParameter(guid, "guid");
    // Same lookup rules as getServerConfig, applied to the affiliation store.
    if (StringsKt.isBlank(guid)) return null;
    MMKV store = this.getServerAffStore();
    String json = store != null ? store.decodeString(guid) : null;
    if (json != null && !StringsKt.isBlank(json)) {
      return new Gson().fromJson(json, ServerAffiliationInfo.class);
    }
    return null;
  }
}
