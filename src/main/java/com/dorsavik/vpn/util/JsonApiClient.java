/*
 * Sends JSON requests through one shared Volley queue and converts the replies with Gson. init
 * must run first to create the queue. requestArray and requestObject then serialize an optional
 * body, wrap it in a header-aware request and enqueue it. When a reply or a network failure
 * arrives, the matching helper maps it into a success or error Resource and passes that to the
 * caller's callback, rather than throwing.
 */
package com.dorsavik.vpn.util;

import app.vpn.Resource;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonApiClient {
    public static final JsonApiClient instance;
    /**
     * Stays null until init runs, and requests made before then are silently dropped.
     */
    private static RequestQueue requestQueue;

    static {
        instance = new JsonApiClient();
    }

    private JsonApiClient() {
    }

    private static final void onArrayResponse(Class clazz, Function1 callback, JSONArray array) {
        try {
            Gson gson = new Gson();
            // Builds the runtime type List<clazz> so Gson creates elements of clazz; a plain
            // List.class would yield generic maps instead.
            Type type = TypeToken.getParameterized(List.class, clazz).getType();
            Object parsed = gson.fromJson(array.toString(), type);
            Intrinsics.checkNotNullExpressionValue(parsed, "fromJson(...)");
            List list = (List) parsed;
            callback.invoke(Resource.Companion.success(list));
        } catch (Exception e) {
            // Any parsing failure, such as a JsonSyntaxException when the JSON does not fit clazz,
            // becomes an error Resource with null data instead of propagating to Volley.
            callback.invoke(Resource.Companion.error("Parsing error: " + e.getMessage(), null));
        }
    }

    private static final void onArrayError(Function1 callback, VolleyError volleyError) {
        // A null error message still produces text, as "Error: null".
        callback.invoke(Resource.Companion.error("Error: " + volleyError.getMessage(), null));
    }

    private static final void onObjectResponse(Class clazz, Function1 callback, JSONObject object) {
        try {
            Object parsed = new Gson().fromJson(object.toString(), clazz);
            callback.invoke(Resource.Companion.success(parsed));
        } catch (Exception e) {
            callback.invoke(Resource.Companion.error("Parsing error: " + e.getMessage(), null));
        }
    }

    private static final void onObjectError(Function1 callback, VolleyError volleyError) {
        callback.invoke(Resource.Companion.error("Error: " + volleyError.getMessage(), null));
    }

    public final void init(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        // The application context keeps the queue from holding on to an activity; calling init
        // again replaces the queue.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public final void requestArray(int method, String url, Object body, Map headers, Class clazz, Function1 callback) {
        try {
            Intrinsics.checkNotNullParameter(url, "url");
            Intrinsics.checkNotNullParameter(clazz, "clazz");
            Intrinsics.checkNotNullParameter(callback, "callback");
            // The body goes through Gson and back into org.json. A body whose JSON form is not an
            // array makes the JSONArray constructor throw a JSONException, which rethrow passes on
            // unchanged. A null body sends no payload.
            JSONArray jSONArray = body != null ? new JSONArray(new Gson().toJson(body)) : null;
            Response.Listener listener = response -> onArrayResponse(clazz, callback, (JSONArray) response);
            Response.ErrorListener errorListener = error -> onArrayError(callback, error);
            HeaderJsonArrayRequest headerJsonArrayRequest = new HeaderJsonArrayRequest(method, url, headers, jSONArray, listener, errorListener);
            RequestQueue queue = requestQueue;
            // Without a prior init the request is dropped and the callback is never invoked.
            if (queue != null) {
                queue.add(headerJsonArrayRequest);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public final void requestObject(int method, String url, Object body, Map headers, Class clazz, Function1 callback) {
        try {
            Intrinsics.checkNotNullParameter(url, "url");
            Intrinsics.checkNotNullParameter(clazz, "clazz");
            Intrinsics.checkNotNullParameter(callback, "callback");
            // Same conversion as for arrays, except the body's JSON form must be an object, for
            // example a data class or a map.
            JSONObject jSONObject = body != null ? new JSONObject(new Gson().toJson(body)) : null;
            Response.Listener listener = response -> onObjectResponse(clazz, callback, (JSONObject) response);
            Response.ErrorListener errorListener = error -> onObjectError(callback, error);
            HeaderJsonObjectRequest headerJsonObjectRequest = new HeaderJsonObjectRequest(method, url, headers, jSONObject, listener, errorListener);
            RequestQueue queue = requestQueue;
            if (queue != null) {
                queue.add(headerJsonObjectRequest);
            }
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    // Rethrows any throwable, checked ones included, without declaring it
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
