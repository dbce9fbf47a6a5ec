package free.fast.unlimited.unblock.hotspot.vpn.free.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands in for the VPN API server behind the hosts of VpnServerList, which cannot be had. It
 * serves POST /v2/locations and POST /v2/location/servers on a local port from the data file
 * stubs/vpn_api_data.json (read as a file, relative to the project root), answering Result JSON
 * {code, value, msg} with code "000000". Each request's sign is checked the way
 * LocationRequestBody and ServerRequestBody compute it (upper-case MD5 hex of the fields in
 * order); a mismatch gets code "100001", a message and no value.
 * Start: {@code int port = VpnApiServer.start(0);} then point the app at it with the system
 * property vpn.api.url = "http://127.0.0.1:" + port; {@code VpnApiServer.stop()} ends it.
 */
public class VpnApiServer {
    public static final String DATA_FILE = "stubs/vpn_api_data.json";
    private static final String[] LOCATION_SIGN = {"appName", "appPackageName", "devType", "dui", "ip", "language", "timeZone", "userStatus"};
    private static final String[] SERVER_SIGN = {"dui", "firstRunDate", "locale", "locationId", "serverWanted", "userStatus"};

    /** The host each request asked for (its Host header), in order. */
    public static final List<String> hosts = new CopyOnWriteArrayList<>();
    /** For tests: the next this many requests are answered as if their sign did not match. */
    public static volatile int rejectNext;
    /** For tests: the next this many requests with a matching sign get an empty value. */
    public static volatile int emptyNext;

    private static HttpServer server;
    private static JsonArray locations;

    /** Starts on the given port (0: any free one) of the loopback address and returns the port. */
    public static synchronized int start(int port) throws IOException {
        try (Reader reader = new FileReader(DATA_FILE)) {
            locations = JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("locations");
        }
        hosts.clear();
        rejectNext = 0;
        emptyNext = 0;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/v2/locations", exchange -> answer(exchange, LOCATION_SIGN, body -> {
            JsonArray value = new JsonArray();
            for (JsonElement location : locations) {
                JsonObject copy = location.getAsJsonObject().deepCopy();
                copy.remove("servers");
                value.add(copy);
            }
            return value;
        }));
        server.createContext("/v2/location/servers", exchange -> answer(exchange, SERVER_SIGN, body -> {
            for (JsonElement location : locations) {
                if (location.getAsJsonObject().get("locationId").getAsInt() == body.get("locationId").getAsInt()) {
                    return location.getAsJsonObject().get("servers");
                }
            }
            return new JsonArray();
        }));
        server.start();
        return server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    private interface Value {
        JsonElement of(JsonObject body);
    }

    private static void answer(HttpExchange exchange, String[] signFields, Value value) throws IOException {
        hosts.add(exchange.getRequestHeaders().getFirst("Host"));
        JsonObject body = JsonParser.parseReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)).getAsJsonObject();
        StringBuilder values = new StringBuilder();
        for (String field : signFields) {
            // Gson leaves out null fields; the builders add them as "null".
            values.append(body.has(field) ? body.get(field).getAsString() : "null");
        }
        JsonObject result = new JsonObject();
        boolean forced = rejectNext > 0 && rejectNext-- > 0;
        if (forced || !md5(values.toString()).equals(body.has("sign") ? body.get("sign").getAsString() : null)) {
            result.addProperty("code", "100001");
            result.addProperty("msg", "sign error");
        } else {
            result.addProperty("code", "000000");
            result.add("value", emptyNext > 0 && emptyNext-- > 0 ? new JsonArray() : value.of(body));
            result.addProperty("msg", "success");
        }
        byte[] bytes = result.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
