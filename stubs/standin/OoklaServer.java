/*
 * Stands in for the Ookla speedtest.net servers that the Python module speedtest (speedtest-cli) calls:
 * http://www.speedtest.net (and c.speedtest.net) /speedtest-config.php, the configuration, whose client
 * is the caller's address; /speedtest-servers[-static].php, the list of test servers: one, at this
 * stand-in's own address; /api/api.php, the result sharing, which keeps the shared figures under a new
 * result id; /result/{id}.png, a picture of those figures (a bar for the download, one for the upload).
 * On the test servers (any host): /speedtest/latency.txt, /speedtest/random{size}x{size}.jpg (real bytes,
 * about as many as the real JPEG: 2 per pixel) and POST /speedtest/upload.php (read to the end and counted).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class OoklaServer implements StandIns.Server {

    /** Where the configuration places the client (the real one looks the caller's address up): Rome. */
    private static final String CLIENT_LAT = "41.9028", CLIENT_LON = "12.4964";

    /** The one test server the list offers, answered here: id, sponsor, name, country, cc, lat, lon. */
    private static final String[] TEST_SERVER = {"9001", "Stand-in", "Roma", "Italy", "IT", "41.9028", "12.4964"};

    private static final Pattern RANDOM = Pattern.compile("/speedtest/random(\\d+)x\\1\\.jpg");
    private static final Pattern RESULT = Pattern.compile("/result/(\\d+)\\.png");

    private final byte[] block = new byte[64 * 1024];
    private final List<Map<String, String>> shared = new CopyOnWriteArrayList<>();

    public OoklaServer() {
        new Random(2).nextBytes(block);
    }

    @Override
    public boolean serves(String host, String path) {
        return path.startsWith("/speedtest/") || (host.endsWith("speedtest.net") && (path.startsWith("/speedtest-")
                || path.equals("/api/api.php") || RESULT.matcher(path).matches()));
    }

    @Override
    public void handle(HttpExchange exchange, String path) throws IOException {
        Matcher random = RANDOM.matcher(path);
        Matcher result = RESULT.matcher(path);
        if (random.matches()) {
            StandIns.drain(exchange.getRequestBody());
            long size = 2L * Integer.parseInt(random.group(1)) * Integer.parseInt(random.group(1));
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
            exchange.sendResponseHeaders(200, size);
            try (OutputStream out = exchange.getResponseBody()) {
                for (long left = size; left > 0; left -= block.length) {
                    out.write(block, 0, (int) Math.min(block.length, left));
                }
            }
        } else if (path.equals("/speedtest/upload.php")) {
            StandIns.send(exchange, 200, "text/plain", "size=" + StandIns.drain(exchange.getRequestBody()));
        } else if (path.equals("/speedtest/latency.txt")) {
            StandIns.send(exchange, 200, "text/plain", "test=test\n");
        } else if (path.equals("/speedtest-config.php")) {
            StandIns.drain(exchange.getRequestBody());
            StandIns.send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings>\n"
                    + "<client ip=\"" + StandIns.callerAddress(exchange) + "\" lat=\"" + CLIENT_LAT + "\" lon=\"" + CLIENT_LON
                    + "\" isp=\"" + exchange.getRemoteAddress().getAddress().getCanonicalHostName()
                    + "\" isprating=\"3.7\" rating=\"0\" ispdlavg=\"0\" ispulavg=\"0\" loggedin=\"0\" country=\"IT\"/>\n"
                    + "<server-config threadcount=\"4\" ignoreids=\"\" notonmap=\"\" forcepingid=\"\" preferredserverid=\"\"/>\n"
                    + "<download testlength=\"10\" initialtest=\"250K\" mintestsize=\"250K\" threadsperurl=\"4\"/>\n"
                    + "<upload testlength=\"10\" ratio=\"5\" initialtest=\"0\" mintestsize=\"32K\" threads=\"2\""
                    + " maxchunksize=\"512K\" maxchunkcount=\"50\" threadsperurl=\"4\"/>\n</settings>\n");
        } else if (path.startsWith("/speedtest-servers")) {
            StandIns.drain(exchange.getRequestBody());
            String here = exchange.getLocalAddress().getAddress().getHostAddress() + ":" + exchange.getLocalAddress().getPort();
            String[] s = TEST_SERVER;
            StandIns.send(exchange, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<settings>\n<servers>\n"
                    + "<server url=\"http://" + here + "/speedtest/upload.php\" lat=\"" + s[5] + "\" lon=\"" + s[6]
                    + "\" name=\"" + s[2] + "\" country=\"" + s[3] + "\" cc=\"" + s[4] + "\" sponsor=\"" + s[1]
                    + "\" id=\"" + s[0] + "\" host=\"" + here + "\"/>\n</servers>\n</settings>\n");
        } else if (path.equals("/api/api.php")) {
            shared.add(StandIns.form(exchange));
            StandIns.send(exchange, 200, "text/plain", "resultid=" + shared.size() + "&date=&time=&rating=0");
        } else if (result.matches() && Integer.parseInt(result.group(1)) <= shared.size()) {
            Map<String, String> figures = shared.get(Integer.parseInt(result.group(1)) - 1);
            double download = Double.parseDouble(figures.get("download"));
            double upload = Double.parseDouble(figures.get("upload"));
            double most = Math.max(1, Math.max(download, upload));
            BufferedImage image = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, 300, 100);
            g.setColor(new Color(0x1E88E5));
            g.fillRect(10, 15, (int) (280 * download / most), 30);
            g.setColor(new Color(0x8E24AA));
            g.fillRect(10, 55, (int) (280 * upload / most), 30);
            g.dispose();
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        } else {
            StandIns.drain(exchange.getRequestBody());
            StandIns.send(exchange, 404, "text/plain", "No such page " + path);
        }
    }

    /** The results shared so far, each as the fields the module posted (download and upload in kbit/s). */
    public List<Map<String, String>> shared() {
        return shared;
    }
}
