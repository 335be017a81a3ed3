package com.dorsavik.vpn.util;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

/**
 * A one-shot event: each value set through setValue is passed to at most one observer, once.
 */
public final class LiveEvent<T> extends MutableLiveData<T> {
    public static final Companion Companion = new Companion(null);
    private final AtomicBoolean pending = new AtomicBoolean(false);

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    // Delivers a value only once, to the first observer that sees it pending
    private static final void deliverIfPending(LiveEvent liveEvent, Observer observer, Object obj) {
        // compareAndSet clears the flag atomically. A later call for the same value, from this or
        // another observer, finds it false and skips.
        if (liveEvent.pending.compareAndSet(true, false)) {
            observer.onChanged(obj);
        }
    }

    @Override
    public void observe(LifecycleOwner lifecycleOwner, Observer<? super T> observer) {
        Intrinsics.checkNotNullParameter(lifecycleOwner, "owner");
        Intrinsics.checkNotNullParameter(observer, "observer");
        // Registration still goes ahead after the warning.
        if (hasActiveObservers()) {
            Log.w("SingleLiveEvent", "Multiple observers registered but only one will be notified of changes.");
        }
        super.observe(lifecycleOwner, value -> deliverIfPending(this, observer, value));
    }

    @Override
    public void setValue(T obj) {
        // The flag is set before super.setValue, so any delivery that call triggers already sees the
        // value as pending.
        this.pending.set(true);
        super.setValue(obj);
    }
}
