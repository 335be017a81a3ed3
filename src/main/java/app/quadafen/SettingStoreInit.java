/*
 * Opens the MMKV store with ID SETTING in multi-process mode, so more than one process of the app
 * can share it.
 */
package app.quadafen;

import kotlin.jvm.internal.Lambda;

import kotlin.jvm.functions.Function0;

import com.tencent.mmkv.MMKV;

final class SettingStoreInit extends Lambda implements Function0 {
    public static final SettingStoreInit INSTANCE = new SettingStoreInit();

    SettingStoreInit() {
        super(0);
    }

    @Override
    public final MMKV invoke() {
        return MMKV.mmkvWithID("SETTING", MMKV.MULTI_PROCESS_MODE);
    }
}
