// Stand-in for the store REST API at "/" (action in the route query parameter): keeps per X-Oc-Session one
// address book, shared by payment and shipping addresses, and the chosen addresses, shipping and payment methods.
package com.valrivik.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StoreApiStandIn implements HttpHandler {

    private static final class Session {
        final Map<Integer, JsonObject> addresses = new LinkedHashMap<>();
        JsonObject paymentAddress;
        JsonObject shippingAddress;
        String shippingMethod;
        String paymentMethod;
    }

    private final Map<String, Session> sessions = new HashMap<>();
    private int nextAddressId = 1;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        if (!"/".equals(exchange.getRequestURI().getPath())) {
            StandIns.answer(exchange, 404, failure("Not found"));
            return;
        }
        // Any non-empty merchant id is accepted here, while the store API checks it against the
        // shop's configured id.
        if (StandIns.empty(exchange.getRequestHeaders().getFirst("X-Oc-Merchant-Id"))) {
            StandIns.answer(exchange, 401, failure("X-Oc-Merchant-Id missing"));
            return;
        }
        String sessionId = exchange.getRequestHeaders().getFirst("X-Oc-Session");
        Session session = sessions.computeIfAbsent(sessionId == null ? "" : sessionId, id -> new Session());
        String method = exchange.getRequestMethod();
        JsonObject body = null;
        if ("POST".equals(method) && (body = StandIns.body(exchange)) == null) {
            StandIns.answer(exchange, 400, failure("JSON object body expected"));
            return;
        }
        String route = StandIns.query(exchange).get("route");
        JsonObject answer;
        if ("rest/payment_address/paymentaddress".equals(route)) {
            answer = address(session, method, body, "payment_address");
        } else if ("rest/shipping_address/shippingaddress".equals(route)) {
            answer = address(session, method, body, "shipping_address");
        } else if ("rest/shipping_method/shippingmethods".equals(route)) {
            answer = shippingMethod(session, method, body);
        } else if ("rest/payment_method/payments".equals(route)) {
            answer = paymentMethod(session, method, body);
        } else {
            StandIns.answer(exchange, 404, failure("Unknown route " + route));
            return;
        }
        if (answer == null) StandIns.answer(exchange, 405, failure(method + " not allowed for " + route));
        else StandIns.answer(exchange, 200, answer);
    }

    /** GET lists the book; POST adds a new address or, with kind "existing", selects one. */
    private JsonObject address(Session session, String method, JsonObject body, String kind) {
        if ("GET".equals(method)) {
            if (session.addresses.isEmpty()) return failure("No address found");
            JsonArray list = new JsonArray();
            for (JsonObject address : session.addresses.values()) list.add(address);
            JsonObject data = new JsonObject();
            data.add("addresses", list);
            JsonObject answer = success();
            answer.add("data", data);
            return answer;
        }
        if (!"POST".equals(method)) return null;
        if ("existing".equals(text(body, kind))) {
            JsonObject chosen = session.addresses.get(number(body, "address_id"));
            if (chosen == null) return failure("Unknown address_id");
            if (kind.equals("payment_address")) session.paymentAddress = chosen;
            else session.shippingAddress = chosen;
            return success();
        }
        for (String field : new String[]{"firstname", "lastname", "address_1", "city"}) {
            if (StandIns.empty(text(body, field))) return failure(field + " required");
        }
        JsonObject address = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : body.entrySet()) {
            if (!entry.getKey().equals(kind)) address.add(entry.getKey(), entry.getValue());
        }
        int id = nextAddressId++;
        address.addProperty("address_id", id);
        session.addresses.put(id, address);
        JsonObject answer = success();
        answer.addProperty("address_id", id);
        return answer;
    }

    /** Answers in BasicResponse's shape, whose error is an object with a warning. */
    private JsonObject shippingMethod(Session session, String method, JsonObject body) {
        if (!"GET".equals(method) && !"POST".equals(method)) return null;
        String problem = session.shippingAddress == null ? "Shipping address required"
                : "POST".equals(method) && StandIns.empty(text(body, "shipping_method")) ? "shipping_method required" : null;
        if (problem != null) {
            JsonObject warning = new JsonObject();
            warning.addProperty("warning", problem);
            JsonObject answer = new JsonObject();
            answer.addProperty("success", false);
            answer.add("error", warning);
            return answer;
        }
        if ("POST".equals(method)) session.shippingMethod = text(body, "shipping_method");
        // GET answers only success here, with no list of methods, while the store API returns the
        // available shipping methods.
        return success();
    }

    private JsonObject paymentMethod(Session session, String method, JsonObject body) {
        if (!"GET".equals(method) && !"POST".equals(method)) return null;
        if (session.paymentAddress == null) return failure("Payment address required");
        // GET answers only success here, with no list of methods, while the store API returns the
        // available payment methods.
        if ("GET".equals(method)) return success();
        if (StandIns.empty(text(body, "payment_method"))) return failure("payment_method required");
        if (number(body, "agree") != 1) return failure("You must agree to the terms");
        session.paymentMethod = text(body, "payment_method");
        return success();
    }

    private static String text(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value != null && value.isJsonPrimitive() ? value.getAsString() : null;
    }

    private static int number(JsonObject body, String name) {
        JsonElement value = body.get(name);
        return value != null && value.isJsonPrimitive() && value.getAsJsonPrimitive().isNumber() ? value.getAsInt() : 0;
    }

    private static JsonObject success() {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", true);
        return answer;
    }

    private static JsonObject failure(String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("success", false);
        answer.addProperty("error", error);
        return answer;
    }
}
