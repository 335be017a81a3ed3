/*
 * Turns a stored server config into a share link and hands it out as clipboard text or a QR
 * bitmap. buildShareLink loads the config from ServerConfigStore, picks the link builder for its
 * config type and prefixes that type's protocol scheme. Any failure or missing config yields an
 * empty string, which copyServerLink and createQrCode treat as failure. exportFullToClipboard
 * instead copies the config text of a ShareLinkImporter result. The public methods report failure
 * as -1 or null rather than throwing.
 */
package com.dorsavik.vpn.util;

import format.ShadowsocksLinkBuilder;
import format.SocksLinkBuilder;
import format.TrojanLinkBuilder;
import format.VlessLinkBuilder;
import format.VmessLinkBuilder;
import format.WireguardLinkBuilder;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dorsavik.vpn.dto.ServerConfig;
import com.tencent.mmkv.MMKV;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.NoWhenBranchMatchedException;
import kotlin.jvm.internal.Intrinsics;

/** Copy link, import, QR of server config. */
public final class ServerShareHelper {
  public static final ServerShareHelper instance = new ServerShareHelper();

  private static final Lazy mainStore = LazyKt.lazy(MainStoreHolder.instance);
  private static final Lazy rawServerStore = LazyKt.lazy(RawServerStoreHolder.instance);
  private static final Lazy settingStore = LazyKt.lazy(SettingStoreHolder.instance);
  private static final Lazy subStore = LazyKt.lazy(SubStoreHolder.instance);

  private ServerShareHelper() {}

  private String buildShareLink(String guid) {
    try {
      ServerConfigStore repo = ServerConfigStore.instance;
      ServerConfig cfg = repo.getServerConfig(guid);
      // An unknown or blank GUID gives an empty link, which callers turn into -1 or null.
      if (cfg == null) return "";
      String tag = cfg.getConfigType().getProtocolScheme();
      String payload;
      switch (cfg.getConfigType()) {
        case VMESS:
          payload = VmessLinkBuilder.instance.buildLink(cfg);
          break;
        case CUSTOM:
          // A custom config gets an empty payload, so the result is the scheme prefix alone and is
          // not treated as an empty link.
          payload = "";
          break;
        case SHADOWSOCKS:
          payload = ShadowsocksLinkBuilder.instance.buildLink(cfg);
          break;
        case SOCKS:
          payload = SocksLinkBuilder.instance.buildLink(cfg);
          break;
        case VLESS:
          payload = VlessLinkBuilder.instance.buildLink(cfg);
          break;
        case TROJAN:
          payload = TrojanLinkBuilder.instance.buildLink(cfg);
          break;
        case WIREGUARD:
          payload = WireguardLinkBuilder.instance.buildLink(cfg);
          break;
        default:
          // Reached only for a config type not listed above; it is caught below and becomes an
          // empty link.
          throw new NoWhenBranchMatchedException();
      }
      // For example, a VMESS config yields VMESS's protocol scheme followed by VmessLinkBuilder's
      // output.
      return tag + payload;
    } catch (Exception e) {
      e.printStackTrace();
      return "";
    }
  }

  /** Copy. */
  public final int copyServerLink(Context context, String guid) {
    Intrinsics.checkNotNullParameter(context, "context");
    Intrinsics.checkNotNullParameter(guid, "guid");
    try {
      String link = buildShareLink(guid);
      // -1 means there was nothing to copy or a failure; 0 means the link was handed to AppUtil's
      // copyText.
      if (TextUtils.isEmpty(link)) return -1;
      AppUtil.AppUtilsInstance.copyText(context, link);
      return 0;
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }
  }

  /**
   * The first call opens the "SETTING" store; later calls return the same instance.
   */
  public final MMKV getSettingStore() {
    return (MMKV) settingStore.getValue();
  }

  /** QR code. */
  public final Bitmap createQrCode(String guid) {
    Intrinsics.checkNotNullParameter(guid, "guid");
    try {
      String link = buildShareLink(guid);
      if (TextUtils.isEmpty(link)) return null;
      // The trailing 2 asks QrCodeGenerator to use its own default for the argument after the
      // link, so the 0 passed in that slot is not used.
      return QrCodeGenerator.generateQrBitmap$default(QrCodeGenerator.instance, link, 0, 2, null);
    } catch (Exception e) {
      e.printStackTrace();
      return null;
    }
  }

  /** Copies the stored server's full config to the clipboard. */
  public final int exportFullToClipboard(Context context, String guid) {
    Intrinsics.checkNotNullParameter(context, "context");
    // A null guid is rejected. A valid result has its config text copied to the clipboard and
    // returns 0.
    if (guid == null) return -1;
    try {
      // Here the argument goes to ShareLinkImporter as its source, and that result, not
      // buildShareLink, decides what is copied.
      ShareLinkImporter.ImportResult result = ShareLinkImporter.instance.importFrom(context, guid);
      if (result.isValid()) {
        AppUtil.AppUtilsInstance.copyText(context, result.getConfig());
        return 0;
      }
      return -1;
    } catch (Exception e) {
      e.printStackTrace();
      return -1;
    }
  }
}
