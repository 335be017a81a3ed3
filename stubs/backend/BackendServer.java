// Stand-in for the app's backend (the service behind app/vpn/RemoteDataSource), on this machine.
// An HTTP server on 127.0.0.1 (JDK's com.sun.net.httpserver) that answers the app's endpoints from
// its data file, plus a plain TCP listener that the server configs' first outbounds point at, so a
// delay test can connect. Settings (system property, else environment variable):
//   backend.port / BACKEND_PORT          HTTP port for start() and main, default 8765 (0 = any free port)
//   backend.tcpPort / BACKEND_TCP_PORT   TCP listener port, default HTTP port + 1 (any free port when 0)
//   backend.data / BACKEND_DATA          data file, default stubs/backend/data.json
// In the data file, "{base}" in a string stands for this server's address (http://127.0.0.1:<port>/)
// and the string "{tcpPort}" for the listener's port. A data file may name another one under
// "extends"; its "configuration" keys then override that file's, its other keys replace them.
// Each request served is printed on one line and kept in requests().
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public final class BackendServer {
    private static final String API3 = "/api/v3/Raccoon/";
    private static final String API1 = "/api/v1/Raccoon/";

    /** One request served: method, path, body (null when none) and the status answered. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String body;
        public final int status;

        Request(String method, String path, String body, int status) {
            this.method = method;
            this.path = path;
            this.body = body;
            this.status = status;
        }

        @Override
        public String toString() {
            if (method.equals("TCP")) return "TCP connect from " + path;
            return method + " " + path + " -> " + status + (body == null || body.isEmpty() ? "" : " " + body);
        }
    }

    private static final class Reply {
        final int status;
        final String contentType;
        final byte[] body;

        Reply(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Path dataFile;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();
    /** Per token: the index of the server last handed out. */
    private final Map<String, Integer> lastServer = new ConcurrentHashMap<>();
    private HttpServer http;
    private ExecutorService executor;
    private ServerSocket tcp;
    private JsonObject data;
    private String base;

    /** Data file from the settings. */
    public BackendServer() {
        this(Paths.get(setting("backend.data", "BACKEND_DATA", "stubs/backend/data.json")));
    }

    public BackendServer(Path dataFile) {
        this.dataFile = dataFile;
    }

    private static String setting(String property, String env, String fallback) {
        String value = System.getProperty(property);
        if (value == null) value = System.getenv(env);
        return value != null ? value : fallback;
    }

    /** Starts on the port from the settings; returns the HTTP port. */
    public int start() throws IOException {
        return start(Integer.parseInt(setting("backend.port", "BACKEND_PORT", "8765")));
    }

    /**
     * Reads the data file, opens the TCP listener and the HTTP server on port (0 = any free port);
     * returns the HTTP port bound.
     */
    public synchronized int start(int port) throws IOException {
        if (http != null) return port();
        JsonObject loaded = load(dataFile);
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        String tcpPort = setting("backend.tcpPort", "BACKEND_TCP_PORT", null);
        tcp = new ServerSocket(tcpPort != null ? Integer.parseInt(tcpPort) : port == 0 ? 0 : port + 1, 50, loopback);
        try {
            http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        } catch (IOException e) {
            tcp.close();
            throw e;
        }
        base = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        data = (JsonObject) substitute(loaded);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "backend");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
        http.start();
        Thread acceptor = new Thread(this::acceptTcp, "backend-tcp");
        acceptor.setDaemon(true);
        acceptor.start();
        return port();
    }

    public synchronized void stop() {
        if (http == null) return;
        http.stop(0);
        executor.shutdownNow();
        try {
            tcp.close();
        } catch (IOException ignored) {
        }
        http = null;
    }

    public synchronized int port() {
        return http.getAddress().getPort();
    }

    public synchronized int tcpPort() {
        return tcp.getLocalPort();
    }

    /** This server's address, ending with a slash, as the app's base URL. */
    public synchronized String baseUrl() {
        return base;
    }

    /** The requests served so far, oldest first. */
    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = new BackendServer();
        int port = server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("[backend] serving " + server.dataFile + " on http://127.0.0.1:" + port + "/ (TCP listener on port " + server.tcpPort() + ")");
        Thread.currentThread().join();
    }

    // --- data ---

    private JsonObject load(Path file) throws IOException {
        JsonObject object = JsonParser.parseString(new String(Files.readAllBytes(file), StandardCharsets.UTF_8)).getAsJsonObject();
        if (!object.has("extends")) return object;
        Path parentFile = file.resolveSibling(object.remove("extends").getAsString());
        JsonObject merged = load(parentFile);
        for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
            if (entry.getKey().equals("configuration") && merged.has("configuration")) {
                for (Map.Entry<String, JsonElement> setting : entry.getValue().getAsJsonObject().entrySet()) {
                    merged.getAsJsonObject("configuration").add(setting.getKey(), setting.getValue());
                }
            } else {
                merged.add(entry.getKey(), entry.getValue());
            }
        }
        return merged;
    }

    private JsonElement substitute(JsonElement element) {
        if (element.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                copy.add(entry.getKey(), substitute(entry.getValue()));
            }
            return copy;
        }
        if (element.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) copy.add(substitute(item));
            return copy;
        }
        if (element.isJsonPrimitive() && element.getAsJsonPrimitive().isString()) {
            String text = element.getAsString();
            if (text.equals("{tcpPort}")) return new JsonPrimitive(tcp.getLocalPort());
            return new JsonPrimitive(text.replace("{base}", base));
        }
        return element;
    }

    private JsonArray servers() {
        return data.getAsJsonArray("servers");
    }

    private JsonObject location(long id) {
        for (JsonElement location : data.getAsJsonArray("locations")) {
            if (location.getAsJsonObject().get("id").getAsLong() == id) return location.getAsJsonObject();
        }
        return null;
    }

    /** A server as the app reads it (VpnConfig): id, country (from its location) and config text. */
    private JsonObject serverReply(JsonObject server) {
        JsonObject reply = new JsonObject();
        reply.addProperty("id", server.get("id").getAsLong());
        JsonObject location = location(server.get("locationId").getAsLong());
        if (location != null) {
            JsonObject country = new JsonObject();
            country.add("countryName", location.get("location"));
            country.add("persianLocation", location.get("persianLocation"));
            country.add("flag", location.get("flag"));
            country.add("flagLink", location.get("flag"));
            reply.add("country", country);
        }
        reply.addProperty("config", gson.toJson(server.get("config")));
        return reply;
    }

    private JsonObject serverById(long id) {
        for (JsonElement server : servers()) {
            if (server.getAsJsonObject().get("id").getAsLong() == id) return server.getAsJsonObject();
        }
        return null;
    }

    // --- HTTP ---

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Reply reply;
        try {
            reply = route(method, path, body, exchange.getRequestHeaders().getFirst("Authorization"));
        } catch (RuntimeException e) {
            reply = json(400, error("bad request: " + e.getMessage()));
        }
        Request request = new Request(method, path, body.isEmpty() ? null : body, reply.status);
        requests.add(request);
        System.out.println("[backend] " + request);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Reply route(String method, String path, String body, String authorization) {
        boolean post = method.equals("POST");
        boolean get = method.equals("GET");
        if (post && path.equals(API3 + "get-configuration")) return configuration();
        if (post && path.equals(API3 + "get-server-v3")) return server(body, authorization);
        if (get && path.equals(API1 + "selective-list")) return json(200, data.get("locations"));
        if (get && path.startsWith(API1 + "selective-config/")) return selectiveConfig(path.substring((API1 + "selective-config/").length()));
        if (post && (path.equals(API1 + "report-ads") || path.equals(API1 + "revenue") || path.equals(API1 + "show-ads"))) {
            JsonParser.parseString(body).getAsJsonObject();
            JsonObject reply = new JsonObject();
            reply.addProperty("success", true);
            reply.addProperty("id", requests.size() + 1);
            return json(200, reply);
        }
        if (get && path.equals("/backup/interaction-points")) return json(200, backupResponse());
        if (get && path.startsWith("/backup/blogsky.com/")) return backupPage();
        if (get && path.startsWith("/flags/") && path.endsWith(".png") && flagNamed(base + path.substring(1))) {
            return new Reply(200, "image/png", solidPng(48, 32, path.hashCode() & 0xFFFFFF));
        }
        return json(404, error("not found"));
    }

    private Reply configuration() {
        JsonObject reply = data.getAsJsonObject("configuration").deepCopy();
        JsonElement home = reply.remove("homeServerId");
        JsonElement splash = reply.remove("splashServerId");
        if (home != null && !home.isJsonNull()) reply.add("homeConfig", serverReply(serverById(home.getAsLong())));
        if (splash != null && !splash.isJsonNull()) reply.add("splashConfig", serverReply(serverById(splash.getAsLong())));
        String token = UUID.randomUUID().toString();
        tokens.add(token);
        reply.addProperty("token", token);
        return json(200, reply);
    }

    /**
     * Needs a token from get-configuration. The request's server (its id, else the one the token
     * was last given) is kept by a connected report (status true, not failed); any other request
     * gets the server after it. A token's first call that names no server gets the first server.
     */
    private Reply server(String body, String authorization) {
        String token = authorization != null && authorization.startsWith("Bearer ") ? authorization.substring(7).trim() : "";
        if (!tokens.contains(token)) return json(401, error("unauthorized"));
        JsonObject request = body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        boolean connected = flag(request, "status") && !flag(request, "failed");
        int count = servers().size();
        if (count == 0) return json(404, error("no servers"));
        JsonElement id = request.get("id");
        JsonObject named = id == null || id.isJsonNull() ? null : serverById(id.getAsLong());
        Integer current = lastServer.get(token);
        if (named != null) current = servers().asList().indexOf(named);
        int index = current == null ? 0 : connected ? current : (current + 1) % count;
        lastServer.put(token, index);
        return json(200, serverReply(servers().get(index).getAsJsonObject()));
    }

    private static boolean flag(JsonObject request, String name) {
        return request.has(name) && !request.get(name).isJsonNull() && request.get(name).getAsBoolean();
    }

    /** A server of the location with this id. */
    private Reply selectiveConfig(String id) {
        long locationId;
        try {
            locationId = Long.parseLong(id);
        } catch (NumberFormatException e) {
            return json(400, error("bad location id " + id));
        }
        for (JsonElement server : servers()) {
            if (server.getAsJsonObject().get("locationId").getAsLong() == locationId) return json(200, serverReply(server.getAsJsonObject()));
        }
        return json(404, error("unknown location " + id));
    }

    /** BackupUrlsResponse: interactionPoints, a JSON array of backend addresses as text. */
    private JsonObject backupResponse() {
        JsonObject response = new JsonObject();
        response.add("interactionPoints", data.get("backup"));
        return response;
    }

    /**
     * A blog page carrying the backup response as the description of its ld+json script, with its
     * quotes written as &amp;quot; (SplashViewModel reads its text and restores them).
     */
    private Reply backupPage() {
        String description = gson.toJson(backupResponse()).replace("\"", "&quot;").replace("&", "&amp;");
        JsonObject ld = new JsonObject();
        ld.addProperty("@context", "https://schema.org");
        ld.addProperty("@type", "BlogPosting");
        ld.addProperty("description", description);
        String html = "<!DOCTYPE html><html><head><title>backup</title><script type=\"application/ld+json\">"
                + gson.toJson(ld) + "</script></head><body></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private boolean flagNamed(String url) {
        for (JsonElement location : data.getAsJsonArray("locations")) {
            if (url.equals(location.getAsJsonObject().get("flag").getAsString())) return true;
        }
        return false;
    }

    private Reply json(int status, JsonElement body) {
        return new Reply(status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    // --- TCP listener ---

    private void acceptTcp() {
        ServerSocket socket = tcp;
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                Request request = new Request("TCP", client.getRemoteSocketAddress().toString(), null, 0);
                requests.add(request);
                System.out.println("[backend] " + request);
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    // --- placeholder flags ---

    /** A PNG of one colour (rgb), width x height. */
    static byte[] solidPng(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream deflater = new DeflaterOutputStream(pixels)) {
                byte[] row = new byte[1 + width * 3];
                for (int x = 0; x < width; x++) {
                    row[1 + x * 3] = (byte) (rgb >> 16);
                    row[2 + x * 3] = (byte) (rgb >> 8);
                    row[3 + x * 3] = (byte) rgb;
                }
                for (int y = 0; y < height; y++) deflater.write(row);
            }
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            png.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            byte[] header = {0, 0, 0, 0, 0, 0, 0, 0, 8, 2, 0, 0, 0};
            putInt(header, 0, width);
            putInt(header, 4, height);
            chunk(png, "IHDR", header);
            chunk(png, "IDAT", pixels.toByteArray());
            chunk(png, "IEND", new byte[0]);
            return png.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] content) throws IOException {
        byte[] length = new byte[4];
        putInt(length, 0, content.length);
        out.write(length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.write(typeBytes);
        out.write(content);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(content);
        byte[] sum = new byte[4];
        putInt(sum, 0, (int) crc.getValue());
        out.write(sum);
    }

    private static void putInt(byte[] target, int offset, int value) {
        target[offset] = (byte) (value >>> 24);
        target[offset + 1] = (byte) (value >>> 16);
        target[offset + 2] = (byte) (value >>> 8);
        target[offset + 3] = (byte) value;
    }
}
