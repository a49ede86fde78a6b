// Starts the host-side stand-ins for the app's outside HTTP services on 127.0.0.1: FCM and the store REST API
// on one server (ServiceGenerator's API root), the SMS gateway on another (its OTP root).
package com.valrivik.stubs;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StandIns {

    /** System property naming the root of FCM's /fcm/send and of the store REST API. */
    public static final String API_BASE_URL = "valrivik.api_base_url";
    /** System property naming the root of the SMS gateway. */
    public static final String OTP_BASE_URL = "valrivik.otp_base_url";

    static final Gson GSON = new Gson();
    private static HttpServer api;
    private static HttpServer gateway;

    private StandIns() {
    }

    /** Starts both servers once and sets the two properties to "http://127.0.0.1:port/". */
    public static synchronized void start() {
        if (api != null) return;
        try {
            api = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            api.createContext("/fcm/send", new FcmStandIn());
            api.createContext("/", new StoreApiStandIn());
            api.start();
            gateway = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            gateway.createContext("/api/sendhttp.php", new SmsGatewayStandIn());
            gateway.start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        System.setProperty(API_BASE_URL, "http://127.0.0.1:" + api.getAddress().getPort() + "/");
        System.setProperty(OTP_BASE_URL, "http://127.0.0.1:" + gateway.getAddress().getPort() + "/");
    }

    /** Every FCM message delivered so far, one per token, in order. */
    public static List<FcmStandIn.Push> pushes() {
        return new ArrayList<>(FcmStandIn.PUSHES);
    }

    /** The decoded texts the SMS gateway delivered to this number so far, in order. */
    public static List<String> smsTo(String mobile) {
        synchronized (SmsGatewayStandIn.SENT) {
            return new ArrayList<>(SmsGatewayStandIn.SENT.getOrDefault(mobile, List.of()));
        }
    }

    static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return params;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            params.put(decode(name), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return params;
    }

    static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /** The request body as a JSON object, or null when it is not one. */
    static JsonObject body(HttpExchange exchange) {
        try {
            JsonElement body = GSON.fromJson(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8), JsonElement.class);
            return body != null && body.isJsonObject() ? body.getAsJsonObject() : null;
        } catch (JsonParseException e) {
            return null;
        }
    }

    static boolean empty(String text) {
        return text == null || text.isEmpty();
    }

    static void answer(HttpExchange exchange, int code, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static void answer(HttpExchange exchange, int code, JsonObject body) throws IOException {
        answer(exchange, code, "application/json; charset=UTF-8", GSON.toJson(body));
    }
}
