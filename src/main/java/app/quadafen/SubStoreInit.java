/*
 * Opens the MMKV store with ID SUB in multi-process mode; ServerListAdapter reads subscription
 * entries from it by ID.
 */
package app.quadafen;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

import com.tencent.mmkv.MMKV;

final class SubStoreInit extends Lambda implements Function0 {
    public static final SubStoreInit INSTANCE = new SubStoreInit();

    SubStoreInit() {
        super(0);
    }

    @Override
    public final MMKV invoke() {
        return MMKV.mmkvWithID("SUB", MMKV.MULTI_PROCESS_MODE);
    }
}
