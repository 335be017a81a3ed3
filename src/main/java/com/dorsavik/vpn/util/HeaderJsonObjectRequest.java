/*
 * JSON-object counterpart of the array request: JsonApiClient.requestObject creates it with an
 * optional header map. getHeaders hands Volley a fresh copy of that map, or falls back to the
 * superclass headers when none was given.
 */
package com.dorsavik.vpn.util;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.Map;

import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONObject;

public final class HeaderJsonObjectRequest extends JsonObjectRequest {
    final Map headers;

    /**
     * Package-private, so only classes in this package can create it; a null jSONObject sends the
     * request without a body.
     */
    HeaderJsonObjectRequest(int method, String url, Map headers, JSONObject jSONObject, Response.Listener listener, Response.ErrorListener errorListener) {
        super(method, url, jSONObject, listener, errorListener);
        this.headers = headers;
    }

    // Uses the supplied headers when given, otherwise the default ones
    @Override
    public Map getHeaders() throws AuthFailureError {
        Map map = this.headers;
        if (map != null) {
            // A null result from toMutableMap also falls back to the defaults.
            Map customHeaders = MapsKt.toMutableMap(map);
            if (customHeaders != null) {
                return customHeaders;
            }
        }
        // Reached only when headers is null, and the superclass result is checked to be non-null
        // before it is returned.
        Map defaultHeaders = super.getHeaders();
        Intrinsics.checkNotNullExpressionValue(defaultHeaders, "getHeaders(...)");
        return defaultHeaders;
    }
}
