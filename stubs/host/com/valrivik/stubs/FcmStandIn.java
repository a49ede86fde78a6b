// Stand-in for FCM's legacy HTTP send endpoint (POST /fcm/send): checks the server key and the tokens,
// answers with the counts ResponseReturn reads and records each message it delivers.
package com.valrivik.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class FcmStandIn implements HttpHandler {

    /** One delivered message: the device token and the data object sent to it. */
    public record Push(String token, JsonObject data) {
    }

    static final List<Push> PUSHES = new CopyOnWriteArrayList<>();
    private long nextMessageId = 1;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"POST".equals(exchange.getRequestMethod())) {
            StandIns.answer(exchange, 405, "text/plain", "POST only");
            return;
        }
        String key = exchange.getRequestHeaders().getFirst("Authorization");
        // Any non-empty key passes here, while FCM rejects a wrong server key with 401.
        if (key == null || !key.startsWith("key=") || key.length() == "key=".length()) {
            StandIns.answer(exchange, 401, "text/plain", "Unauthorized");
            return;
        }
        JsonObject request = StandIns.body(exchange);
        JsonElement ids = request == null ? null : request.get("registration_ids");
        // FCM's legacy endpoint also takes a single target in "to"; here only registration_ids
        // counts, and anything else gets 400.
        if (ids == null || !ids.isJsonArray() || ids.getAsJsonArray().size() == 0) {
            StandIns.answer(exchange, 400, "text/plain", "registration_ids missing or empty");
            return;
        }
        JsonObject data = request.get("data") != null && request.get("data").isJsonObject()
                ? request.getAsJsonObject("data") : new JsonObject();
        int success = 0;
        int failure = 0;
        JsonArray results = new JsonArray();
        for (JsonElement id : ids.getAsJsonArray()) {
            JsonObject result = new JsonObject();
            // Any non-blank string counts as delivered here, while FCM reports unknown tokens as
            // errors.
            if (id.isJsonPrimitive() && !id.getAsString().trim().isEmpty()) {
                PUSHES.add(new Push(id.getAsString(), data));
                result.addProperty("message_id", "0:" + nextMessageId++);
                success++;
            } else {
                result.addProperty("error", "InvalidRegistration");
                failure++;
            }
            results.add(result);
        }
        JsonObject response = new JsonObject();
        response.addProperty("multicast_id", nextMessageId);
        response.addProperty("success", success);
        response.addProperty("failure", failure);
        response.addProperty("canonical_ids", 0);
        response.add("results", results);
        StandIns.answer(exchange, 200, response);
    }
}
