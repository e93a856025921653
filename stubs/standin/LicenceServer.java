/*
 * Stands in for the licence/access server, .../API/access/interface_mobile.php under every host spelling
 * the code uses (license.vendor.example, license.agentvendor.example, license.example,
 * license.provider.example). It refuses every action (loginNew, login, changePassword, getCredential,
 * getEula, getCellForAccount, updateApkResponse, updateLastInstallationDate and any other): HTTP 200 with
 * the app's own refusal format, response WARNING, code 202 (licence disabled), message and cause. The
 * app shows that refusal and keeps the saved credentials. No key, setting or request makes it answer
 * SUCCESS, so no login passes.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LicenceServer implements StandIns.Server {

    static final String PATH = "/API/access/interface_mobile.php";

    private final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<>());

    @Override
    public boolean serves(String host, String path) {
        return path.equals(PATH);
    }

    @Override
    public void handle(HttpExchange exchange, String path) throws IOException {
        Map<String, String> form = StandIns.form(exchange);
        received.add(form);
        JsonObject refusal = StandIns.answer("WARNING");
        refusal.addProperty("code", "202");
        refusal.addProperty("message", "Licence disabled");
        refusal.addProperty("cause", "The licence server refuses " + form.get("action"));
        StandIns.sendJson(exchange, refusal);
    }

    /** The form fields of every request, oldest first. */
    public List<Map<String, String>> received() {
        return new ArrayList<>(received);
    }
}
