/*
 * Launcher of the server stand-ins (not a stand-in itself). It starts, on this machine, the servers the
 * app calls that this machine does not have: LicenceServer, ClientServer, SpeedTestServer, IpInfoServer,
 * HeaderEchoServer, SpotifyWebApi and OoklaServer. They share the ports the hard-coded URLs imply (HTTP 80, HTTPS 443; the system
 * properties standin.http.port and standin.https.port change them) and each request goes to the one
 * whose paths it names. The HTTPS certificate is made with keytool into standin.dir (target/standin) on
 * first start; the tests' JVM trusts it and maps the hard-coded hosts to 127.0.0.1 through stubs/hosts
 * (pom.xml, surefire argLine).
 * Tests: StandIns.start() before, StandIns.stop() after. By hand: see README, "Stand-ins".
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandIns {

    /** One stand-in server: it says which requests are its own and answers them. */
    interface Server {
        boolean serves(String host, String path);

        void handle(HttpExchange exchange, String path) throws IOException;
    }

    /** Names the HTTPS certificate holds: the https hosts written in the code, and this machine. */
    static final String[] HTTPS_HOSTS = {
            "license.vendor.example", "license.agentvendor.example", "license.example", "license.provider.example",
            "ipinfo.io", "downloads.vendor.example", "api.spotify.com", "misurainternet.it", "play.google.com",
            "localhost"};

    static final String PASSWORD = "changeit";

    private static HttpServer http;
    private static HttpsServer https;
    private static ExecutorService executor;
    private static LicenceServer licence;
    private static ClientServer client;
    private static SpeedTestServer speedTest;
    private static SpotifyWebApi spotifyWebApi;
    private static OoklaServer ookla;
    private static Server[] servers;

    private StandIns() {
    }

    /** Starts every stand-in with empty stores; does nothing if they already run. */
    public static synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        SSLContext ssl = sslContext(certificateDir());
        licence = new LicenceServer();
        client = new ClientServer();
        speedTest = new SpeedTestServer();
        spotifyWebApi = new SpotifyWebApi();
        ookla = new OoklaServer();
        servers = new Server[]{licence, client, speedTest, new IpInfoServer(), new HeaderEchoServer(), spotifyWebApi, ookla};
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        });
        http = HttpServer.create(new InetSocketAddress(httpPort()), 50);
        http.createContext("/", StandIns::route);
        http.setExecutor(executor);
        https = HttpsServer.create(new InetSocketAddress(httpsPort()), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", StandIns::route);
        https.setExecutor(executor);
        http.start();
        https.start();
    }

    public static synchronized void stop() {
        if (http == null) {
            return;
        }
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
        http = null;
        https = null;
    }

    public static LicenceServer licence() {
        return licence;
    }

    public static ClientServer client() {
        return client;
    }

    public static SpeedTestServer speedTest() {
        return speedTest;
    }

    public static SpotifyWebApi spotifyWebApi() {
        return spotifyWebApi;
    }

    public static OoklaServer ookla() {
        return ookla;
    }

    /** Value for the preference url_server_client (the code appends "mobile/interface.php"). */
    public static String clientUrl() {
        return "http://127.0.0.1" + (httpPort() == 80 ? "" : ":" + httpPort()) + "/";
    }

    /** Value for the preference speed_test_server_http_default (the code appends "/speedTest/..."). */
    public static String speedTestUrl() {
        return "http://127.0.0.1" + (httpPort() == 80 ? "" : ":" + httpPort());
    }

    static int httpPort() {
        return Integer.getInteger("standin.http.port", 80);
    }

    static int httpsPort() {
        return Integer.getInteger("standin.https.port", 443);
    }

    static Path certificateDir() {
        return Paths.get(System.getProperty("standin.dir", "target/standin"));
    }

    private static void route(HttpExchange exchange) throws IOException {
        try {
            // The code joins "{url_server_client}" (ending in '/') and "/speedTest/upload.php": a path
            // starting "//" would read as a host name, so the path is taken from the raw text.
            String path = exchange.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/{2,}", "/");
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceAll(":\\d+$", "").toLowerCase();
            for (Server server : servers) {
                if (server.serves(host, path)) {
                    server.handle(exchange, path);
                    return;
                }
            }
            drain(exchange.getRequestBody());
            send(exchange, 404, "text/plain", "No stand-in serves " + host + path);
        } catch (IOException e) {
            // the caller went away (a download stopped half way)
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    /** Makes the certificate (keystore.p12) and the trust store holding it (truststore.p12) if missing. */
    static synchronized SSLContext sslContext(Path dir) throws IOException {
        Path keystore = dir.resolve("keystore.p12");
        Path truststore = dir.resolve("truststore.p12");
        try {
            if (!Files.exists(keystore) || !Files.exists(truststore)) {
                Files.createDirectories(dir);
                Files.deleteIfExists(keystore);
                Files.deleteIfExists(truststore);
                Path cer = dir.resolve("standin.cer");
                Files.deleteIfExists(cer);
                StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
                for (String host : HTTPS_HOSTS) {
                    san.append(",dns:").append(host);
                }
                keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                        "-dname", "CN=stand-in servers", "-ext", san.toString(), "-keystore", keystore.toString(),
                        "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
                keytool("-exportcert", "-alias", "standin", "-keystore", keystore.toString(), "-storepass", PASSWORD,
                        "-rfc", "-file", cer.toString());
                keytool("-importcert", "-noprompt", "-alias", "standin", "-file", cer.toString(),
                        "-keystore", truststore.toString(), "-storetype", "PKCS12", "-storepass", PASSWORD);
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore.toFile())) {
                ks.load(in, PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD.toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            return ssl;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("stand-in certificate: " + e, e);
        }
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        String[] command = new String[args.length + 1];
        command[0] = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
        System.arraycopy(args, 0, command, 1, args.length);
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed: " + output);
        }
    }

    // ---- helpers shared by the stand-ins

    static String body(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    /** Reads a request body to its end and counts its bytes. */
    static long drain(InputStream in) throws IOException {
        byte[] buffer = new byte[64 * 1024];
        long total = 0;
        int n;
        while ((n = in.read(buffer)) != -1) {
            total += n;
        }
        return total;
    }

    /**
     * The request's form fields, read as PHP reads a form body: split at '&', then at the first '=',
     * each part url-decoded. The app sends most of its JSON fields unencoded, so '+' reaches the server as a
     * space, as it would reach the real one. A POST without body falls back to the query string.
     */
    static Map<String, String> form(HttpExchange exchange) throws IOException {
        String body = body(exchange);
        if (body.isEmpty() && exchange.getRequestURI().getRawQuery() != null) {
            body = exchange.getRequestURI().getRawQuery();
        }
        Map<String, String> fields = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = urlDecode(eq < 0 ? pair : pair.substring(0, eq));
            fields.put(key, eq < 0 ? "" : urlDecode(pair.substring(eq + 1)));
        }
        return fields;
    }

    /** Like PHP's urldecode: '+' is a space, %XX a byte, and a '%' not followed by two hex digits stays. */
    static String urlDecode(String s) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            byte b = bytes[i];
            if (b == '+') {
                out.write(' ');
            } else if (b == '%' && i + 2 < bytes.length && hex(bytes[i + 1]) >= 0 && hex(bytes[i + 2]) >= 0) {
                out.write(hex(bytes[i + 1]) * 16 + hex(bytes[i + 2]));
                i += 2;
            } else {
                out.write(b);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static int hex(byte b) {
        return Character.digit((char) b, 16);
    }

    static String callerAddress(HttpExchange exchange) {
        return exchange.getRemoteAddress().getAddress().getHostAddress();
    }

    static void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "application/json", json.toString());
    }

    static void send(HttpExchange exchange, int code, String type, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(bytes.length));
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    static JsonObject answer(String response) {
        JsonObject answer = new JsonObject();
        answer.addProperty("response", response);
        return answer;
    }

    /** Runs the stand-ins until the process is stopped. */
    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stand-ins running: HTTP port " + httpPort() + ", HTTPS port " + httpsPort());
        System.out.println("  url_server_client              = " + clientUrl());
        System.out.println("  speed_test_server_http_default = " + speedTestUrl());
        System.out.println("  clients: -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore="
                + certificateDir().resolve("truststore.p12") + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD);
    }
}
