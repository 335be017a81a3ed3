/*
 * Volley JSON-array request whose headers come from a map given at construction.
 * JsonApiClient.requestArray builds one per call, and getHeaders returns a copy of that map or,
 * when the map is null, Volley's defaults.
 */
package com.dorsavik.vpn.util;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;

import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;

public final class HeaderJsonArrayRequest extends JsonArrayRequest {
    /**
     * May be null, which selects the default headers.
     */
    final Map headers;

    HeaderJsonArrayRequest(int method, String url, Map headers, JSONArray jSONArray, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, jSONArray, listener, errorListener);
        this.headers = headers;
    }

    // Uses the supplied headers when given, otherwise the default ones
    @Override
    public Map getHeaders() throws AuthFailureError {
        // toMutableMap copies the stored map on every call, so edits to the returned map leave
        // this field unchanged.
        Map map = this.headers;
        if (map != null) {
            // When toMutableMap returns null, the defaults below are used instead.
            Map customHeaders = MapsKt.toMutableMap(map);
            if (customHeaders != null) {
                return customHeaders;
            }
        }
        // Volley's base Request returns an empty map by default, and a null result here fails the
        // check below with a NullPointerException.
        Map defaultHeaders = super.getHeaders();
        Intrinsics.checkNotNullExpressionValue(defaultHeaders, "getHeaders(...)");
        return defaultHeaders;
    }
}
