/*
 * Stands in for the header-enrichment echo pages .../headerInfo.php (http://headers.example/info/,
 * http://headers.example/api/, http://nas-info.example/service/): a JSON map of the request's headers,
 * plus Remote_Addr, the caller's address. An operator network would add NW-NAS-ID to the request; here it
 * is in the answer only when the request carries it.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class HeaderEchoServer implements StandIns.Server {

    /** Header names the app reads, in its spelling (the HTTP server hands names over re-cased). */
    private static final String[] APP_KEYS = {"NW-NAS-ID"};

    @Override
    public boolean serves(String host, String path) {
        return path.endsWith("/headerInfo.php");
    }

    @Override
    public void handle(HttpExchange exchange, String path) throws IOException {
        StandIns.drain(exchange.getRequestBody());
        JsonObject headers = new JsonObject();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            String name = header.getKey();
            for (String key : APP_KEYS) {
                if (key.equalsIgnoreCase(name)) {
                    name = key;
                }
            }
            headers.addProperty(name, String.join(", ", header.getValue()));
        }
        headers.addProperty("Remote_Addr", StandIns.callerAddress(exchange));
        StandIns.sendJson(exchange, headers);
    }
}
