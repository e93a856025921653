/*
 * Stands in for the public IP/ISP look-ups https://ipinfo.io/json and http://ip-api.com/json. The answer
 * is built from the request: the caller's address as ip (ipinfo) or query (ip-api), and the name that
 * address resolves to on this machine behind "AS0" (the reserved no-AS number) as org/as.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;

public class IpInfoServer implements StandIns.Server {

    @Override
    public boolean serves(String host, String path) {
        return path.equals("/json") && (host.equals("ipinfo.io") || host.equals("ip-api.com"));
    }

    @Override
    public void handle(HttpExchange exchange, String path) throws IOException {
        StandIns.drain(exchange.getRequestBody());
        String ip = StandIns.callerAddress(exchange);
        String name = exchange.getRemoteAddress().getAddress().getCanonicalHostName();
        JsonObject answer = new JsonObject();
        if (exchange.getRequestHeaders().getFirst("Host").startsWith("ipinfo.io")) {
            answer.addProperty("ip", ip);
            answer.addProperty("hostname", name);
            answer.addProperty("org", "AS0 " + name);
        } else {
            answer.addProperty("status", "success");
            answer.addProperty("query", ip);
            answer.addProperty("as", "AS0 " + name);
            answer.addProperty("isp", name);
            answer.addProperty("org", name);
        }
        StandIns.sendJson(exchange, answer);
    }
}
