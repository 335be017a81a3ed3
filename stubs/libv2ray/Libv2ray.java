// Stand-in for libv2ray (the VPN core, a gomobile-built native library that cannot be had here).
// A plain core: it moves no traffic. It checks a v2ray JSON config, holds the running state of a
// V2RayPoint, and measures a delay as the time a TCP connect to the config's first outbound
// (outbounds[0].settings.vnext[0] or .servers[0], address and port) takes.
package libv2ray;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.InetSocketAddress;
import java.net.Socket;

public abstract class Libv2ray {
    private static final int CONNECT_TIMEOUT_MS = 10_000;

    private Libv2ray() {
    }

    /** A core instance that reports to the given VPN service. */
    public static V2RayPoint newV2RayPoint(V2RayVPNServiceSupportsSet supportSet, boolean adns) {
        return new V2RayPoint(supportSet, adns);
    }

    /**
     * Milliseconds (rounded up) that a TCP connect to the config's first outbound takes. The URL
     * names what a real core would fetch through that outbound; this one only connects. Throws
     * when the config is not usable or the connect fails.
     */
    public static long measureOutboundDelay(String config, String url) throws Exception {
        InetSocketAddress target = firstOutbound(config);
        long start = System.nanoTime();
        try (Socket socket = new Socket()) {
            socket.connect(target, CONNECT_TIMEOUT_MS);
        }
        return (System.nanoTime() - start + 999_999L) / 1_000_000L;
    }

    /** Address and port of the first outbound; throws when the config has none. */
    static InetSocketAddress firstOutbound(String config) throws Exception {
        JsonObject root;
        try {
            root = JsonParser.parseString(config == null ? "" : config).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new Exception("invalid config: " + e.getMessage(), e);
        }
        JsonArray outbounds = array(root, "outbounds");
        if (outbounds == null || outbounds.size() == 0 || !outbounds.get(0).isJsonObject()) {
            throw new Exception("invalid config: no outbound");
        }
        JsonElement settings = outbounds.get(0).getAsJsonObject().get("settings");
        JsonObject server = null;
        if (settings != null && settings.isJsonObject()) {
            JsonArray list = array(settings.getAsJsonObject(), "vnext");
            if (list == null) list = array(settings.getAsJsonObject(), "servers");
            if (list != null && list.size() > 0 && list.get(0).isJsonObject()) server = list.get(0).getAsJsonObject();
        }
        if (server == null || !server.has("address") || !server.has("port")) {
            throw new Exception("invalid config: first outbound has no server address");
        }
        try {
            return new InetSocketAddress(server.get("address").getAsString(), server.get("port").getAsInt());
        } catch (RuntimeException e) {
            throw new Exception("invalid config: " + e.getMessage(), e);
        }
    }

    private static JsonArray array(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element != null && element.isJsonArray() ? element.getAsJsonArray() : null;
    }
}
