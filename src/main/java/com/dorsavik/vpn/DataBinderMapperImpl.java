/*
 * Resolves data binding layouts in two steps. getLayoutId turns the tag on an inflated root into a
 * layout id, and getDataBinder turns that id into the matching binding class, built over the view.
 * For example, the tag "layout/splash_0" gives R.layout.splash, which builds SplashBindingImpl.
 */
package com.dorsavik.vpn;

import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's layout-to-binding map, loaded by DataBindingUtil as <package>.DataBinderMapperImpl.
 * Each data binding layout's root is tagged "layout/<name>_0".
 */
public class DataBinderMapperImpl extends DataBinderMapper {

    /**
     * Keys are root tags and values are layout ids. The map is filled once in the static block and
     * only read afterwards.
     */
    private static final Map<String, Integer> LAYOUT_IDS = new HashMap<>();

    static {
        LAYOUT_IDS.put("layout/activity_main_0", R.layout.activity_main);
        LAYOUT_IDS.put("layout/after_vpn_connect_0", R.layout.after_vpn_connect);
        LAYOUT_IDS.put("layout/after_vpn_disconnect_0", R.layout.after_vpn_disconnect);
        LAYOUT_IDS.put("layout/server_list_0", R.layout.server_list);
        LAYOUT_IDS.put("layout/server_list_item_0", R.layout.server_list_item);
        LAYOUT_IDS.put("layout/quada_fen_0", R.layout.quada_fen);
        LAYOUT_IDS.put("layout/splash_0", R.layout.splash);
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_main) {
            return new databinding.ActivityMainBindingImpl(bindingComponent, view);
        } else if (layoutId == R.layout.after_vpn_connect) {
            return new bindings.AfterVpnConnectBindingImpl(bindingComponent, view);
        } else if (layoutId == R.layout.after_vpn_disconnect) {
            return new bindings.AfterVpnDisconnectBindingImpl(bindingComponent, view);
        } else if (layoutId == R.layout.server_list) {
            return new app.databinding.ServerListBindingImpl(bindingComponent, view);
        } else if (layoutId == R.layout.server_list_item) {
            // Rows inflated from server_list_item get ServerAdsBindingImpl.
            return new app.databinding.ServerAdsBindingImpl(bindingComponent, view);
        } else if (layoutId == R.layout.quada_fen) {
            return new app.databinding.QuadaFenBindingImpl(bindingComponent, view);
        } else if (layoutId == R.layout.splash) {
            return new app.databinding.SplashBindingImpl(bindingComponent, view);
        }
        // Any other layout id gives null, meaning this mapper has no binding for it.
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        Integer layoutId = tag == null ? null : LAYOUT_IDS.get(tag);
        // A null or unknown tag returns 0, which matches no layout, so getDataBinder builds
        // nothing for it.
        return layoutId == null ? 0 : layoutId;
    }
}
