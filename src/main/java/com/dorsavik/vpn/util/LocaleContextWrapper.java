/*
 * Produces a context whose resources use a chosen locale. Companion.wrapContextWithLocale sets the
 * locale on the caller's resource configuration, creates a configuration context from it and
 * returns that inside a new ContextWrapper. On Android N and later it also makes a one-element
 * locale list the process default and the configuration's locale list.
 */
package com.dorsavik.vpn.util;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import java.util.Locale;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public abstract class LocaleContextWrapper extends ContextWrapper {
    public static final Companion Companion = new Companion(null);

    protected LocaleContextWrapper() {
        // The base context is null, so ContextWrapper calls that delegate to it fail until a base
        // is attached.
        super((Context) null);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public final ContextWrapper wrapContextWithLocale(Context context, Locale locale) {
            Intrinsics.checkNotNullParameter(context, "context");
            Resources resources = context.getResources();
            Intrinsics.checkNotNullExpressionValue(resources, "getResources(...)");

            // Prepare the configuration to update the locale
            Configuration configuration = resources.getConfiguration();
            Intrinsics.checkNotNullExpressionValue(configuration, "getConfiguration(...)");

            ContextWrapper contextWrapper;

            // LocaleList and Configuration.setLocales exist from API 24, so only this branch
            // touches the locale list.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Set the new locale
                configuration.setLocale(locale);

                // Create a locale list and set it as the default locale
                LocaleListSupport.prepare();
                LocaleList localeList = LocaleListUtils.toLocaleList(new Locale[]{locale});
                // This changes the default for the whole process, not just the returned context.
                LocaleList.setDefault(localeList);

                // Update the configuration with the default locale list
                configuration.setLocales(localeList);

                // Create a new context with the updated configuration
                Context localizedContext = context.createConfigurationContext(configuration);
                Intrinsics.checkNotNull(localizedContext);
                contextWrapper = new ContextWrapper(localizedContext);
            } else {
                // Set the locale for older API levels
                configuration.setLocale(locale);
                // The returned wrapper holds the new configuration context; the caller's context
                // is not replaced.
                Context localizedContext = context.createConfigurationContext(configuration);
                Intrinsics.checkNotNull(localizedContext);
                contextWrapper = new ContextWrapper(localizedContext);
            }
            return contextWrapper;
        }
    }
}
