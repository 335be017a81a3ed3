package com.dorsavik.vpn.util;

import android.os.Build;

/**
 * Guard run before a LocaleList is built: LocaleList exists from API 24 on.
 */
public abstract class LocaleListSupport {
    public static void prepare() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            throw new UnsupportedOperationException("LocaleList needs API 24, running on " + Build.VERSION.SDK_INT);
        }
    }
}
