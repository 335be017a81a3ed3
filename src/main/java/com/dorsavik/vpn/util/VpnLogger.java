/*
 * Singleton with two jobs. closeAllSockets closes and clears a static socket list under the
 * instance's lock. measureRealPing asks Libv2ray for a config's outbound delay against the app's
 * delay-test URL.
 */
package com.dorsavik.vpn.util;

import android.util.Log;

import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.internal.Intrinsics;

import libv2ray.Libv2ray;

public final class VpnLogger {
    public static final VpnLogger instance;
    private static final ArrayList openSockets;

    static {
        instance = new VpnLogger();
        openSockets = new ArrayList();
    }

    private VpnLogger() {
    }

    public final void closeAllSockets() {
        synchronized (this) {
            try {
                Iterator it = openSockets.iterator();
                while (it.hasNext()) {
                    Socket socket = (Socket) it.next();
                    if (socket != null) {
                        socket.close();
                    }
                }
                // Reached only if every close succeeds; an IOException from close propagates
                // through rethrow and leaves the list uncleared.
                openSockets.clear();
            } catch (Throwable th) {
                throw rethrow(th);
            }
        }
    }

    public final long measureRealPing(String config) {
        Intrinsics.checkNotNullParameter(config, "config");
        // -1 is returned when the Libv2ray call throws an Exception, which is only logged at debug
        // level.
        long delay = -1;
        try {
            delay = Libv2ray.measureOutboundDelay(config, AppUtil.AppUtilsInstance.getDelayTestUrl());
        } catch (Exception e) {
            Log.d("com.dorsavik.vpn", "realPing: " + e);
        }
        return delay;
    }

    // Rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
