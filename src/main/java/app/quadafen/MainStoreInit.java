/*
 * Opens the MMKV store with ID MAIN in multi-process mode; ServerListAdapter creates it lazily
 * through the shared INSTANCE.
 */
package app.quadafen;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

import com.tencent.mmkv.MMKV;

final class MainStoreInit extends Lambda implements Function0 {
    public static final MainStoreInit INSTANCE = new MainStoreInit();

    MainStoreInit() {
        super(0);
    }

    @Override
    public final MMKV invoke() {
        return MMKV.mmkvWithID("MAIN", MMKV.MULTI_PROCESS_MODE);
    }
}
