/*
 * A holder that cannot be instantiated, with two static methods that forward their arguments
 * unchanged to the Kotlin file functions, so Java callers never name ToastKt.
 */
package helpers;

import android.content.Context;

import extensions.ToastKt;

/**
 * Java access to the toast helpers of extensions/Toast.kt.
 */
public final class ToastHelper {
    private ToastHelper() {
    }

    public static void showToast(Context context, int resId) {
        ToastKt.showToast(context, resId);
    }

    public static void showToastText(Context context, String text) {
        ToastKt.showToastText(context, text);
    }
}
