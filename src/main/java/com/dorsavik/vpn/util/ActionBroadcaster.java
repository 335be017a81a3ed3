/*
 * Singleton that sends broadcasts limited to this app's package, each carrying an int under "key"
 * and a Serializable under "content". sendToService and sendToActivity differ only in the action
 * string, so receivers distinguish the two channels by action.
 */
package com.dorsavik.vpn.util;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

import kotlin.jvm.internal.Intrinsics;

public final class ActionBroadcaster {
  public static final ActionBroadcaster instance = new ActionBroadcaster();

  private ActionBroadcaster() {}

  private final void sendBroadcast(Context context, String action, int key, Serializable content) {
    try {
      Intent intent = new Intent();
      intent.setAction(action);
      // Restricting the intent to this package means only this app's receivers get it.
      intent.setPackage("com.dorsavik.vpn");
      intent.putExtra("key", key);
      intent.putExtra("content", content);
      context.sendBroadcast(intent);
    } catch (Exception e) {
      // Any exception is printed and swallowed, so callers get no signal that sending failed.
      e.printStackTrace();
    }
  }

  public final void sendToService(Context ctx, int key, Serializable content) {
    Intrinsics.checkNotNullParameter(ctx, "ctx");
    Intrinsics.checkNotNullParameter(content, "content");
    sendBroadcast(ctx, "com.dorsavik.vpn.action.service", key, content);
  }

  public final void sendToActivity(Context ctx, int key, Serializable content) {
    Intrinsics.checkNotNullParameter(ctx, "ctx");
    Intrinsics.checkNotNullParameter(content, "content");
    sendBroadcast(ctx, "com.dorsavik.vpn.action.activity", key, content);
  }
}
