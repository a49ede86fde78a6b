// Stand-in for the SMS gateway's send API (GET api/sendhttp.php under the OTP root): needs authkey, mobiles
// and message, and records the decoded message for each of the comma-separated numbers.
package com.valrivik.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SmsGatewayStandIn implements HttpHandler {

    static final Map<String, List<String>> SENT = new HashMap<>();
    private long nextRequestId = 1;

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = StandIns.query(exchange);
        for (String name : new String[]{"authkey", "mobiles", "message"}) {
            if (StandIns.empty(params.get(name))) {
                StandIns.answer(exchange, 400, "text/plain", name + " missing");
                return;
            }
        }
        // The message travels URL-encoded inside the query value (the callers encode it first).
        String message = StandIns.decode(params.get("message"));
        synchronized (SENT) {
            for (String mobile : params.get("mobiles").split(",")) {
                if (!mobile.trim().isEmpty())
                    SENT.computeIfAbsent(mobile.trim(), m -> new ArrayList<>()).add(message);
            }
        }
        StandIns.answer(exchange, 200, "text/plain", Long.toHexString(nextRequestId++));
    }
}
