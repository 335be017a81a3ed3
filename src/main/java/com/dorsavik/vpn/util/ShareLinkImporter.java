package com.dorsavik.vpn.util;

import android.content.Context;

import com.dorsavik.vpn.dto.ServerConfig;
import com.google.gson.GsonBuilder;
import com.tencent.mmkv.MMKV;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Resolves a stored server's full config text: the raw text kept under its guid in the
 * "SERVER_RAW" store, else its parsed full config written back as JSON.
 */
public final class ShareLinkImporter {
  public static final ShareLinkImporter instance = new ShareLinkImporter();

  private static final Lazy rawServerStore = LazyKt.lazy(RawServerStoreHolder.instance);

  private ShareLinkImporter() {}

  /** The outcome: valid when a non-blank config text was found. */
  public static final class ImportResult {
    private final String config;

    ImportResult(String config) {
      this.config = config;
    }

    public boolean isValid() {
      return config != null && !StringsKt.isBlank(config);
    }

    public String getConfig() {
      return config;
    }
  }

  public final ImportResult importFrom(Context context, String guid) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(guid, "guid");
    MMKV raw = (MMKV) rawServerStore.getValue();
    String text = raw != null ? raw.decodeString(guid) : null;
    if (text == null || StringsKt.isBlank(text)) {
      ServerConfig config = ServerConfigStore.instance.getServerConfig(guid);
      if (config != null && config.getFullConfig() != null) {
        text = new GsonBuilder().setPrettyPrinting().create().toJson(config.getFullConfig());
      }
    }
    return new ImportResult(text);
  }
}
