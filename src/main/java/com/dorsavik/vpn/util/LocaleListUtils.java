/*
 * Wraps the given locales, in order, in an Android LocaleList.
 */
package com.dorsavik.vpn.util;

import android.os.LocaleList;

import java.util.Locale;

public abstract class LocaleListUtils {
    public static LocaleList toLocaleList(Locale[] locales) {
        return new LocaleList(locales);
    }
}
