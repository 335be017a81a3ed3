// Stand-in for the app's native string library (NativeWrapper over a JNI .so that is not available
// here). It hides nothing and decodes nothing: decNative and encNative hand their input back
// unchanged, and the three built-in settings point at the backend stand-in (stubs/backend) on this
// machine. Settings: system property backend.url (default http://127.0.0.1:8765/) and
// backend.backupUrl (default <backend.url>backup/interaction-points).
package com.dorsavik.vpn.util;

public final class NativeWrapper {

    public NativeWrapper() {
    }

    /** Hands the input back unchanged. */
    public String decNative(String value) {
        return value;
    }

    /** Hands the input back unchanged. */
    public String encNative(String value) {
        return value;
    }

    /** The built-in backend address; it ends with a slash, as RemoteDataSource appends paths. */
    public String baseUrl() {
        String url = System.getProperty("backend.url", "http://127.0.0.1:8765/");
        return url.endsWith("/") ? url : url + "/";
    }

    /** The built-in backend addresses, as a JSON array of strings. */
    public String interactionPoints() {
        return jsonArray(baseUrl());
    }

    /** The built-in backup sources (each answers with more backend addresses), as a JSON array. */
    public String backupInteractionPoints() {
        return jsonArray(System.getProperty("backend.backupUrl", baseUrl() + "backup/interaction-points"));
    }

    private static String jsonArray(String url) {
        return new com.google.gson.Gson().toJson(new String[] {url});
    }
}
