/*
 * Stands in for the speed-test and file server (preference speed_test_server_http[_default], and
 * http://files.example): GET or HEAD of /speedTest/download/file300Mbitx10 and file300Mbitx10_1.._8
 * (300 Mbit x 10 = 375,000,000 bytes each) and /speedTest/capacity/capacity_1000MB_1..5.bin
 * (1,000,000,000 bytes each) send real bytes, the capacity files at most 64 KB per millisecond per
 * connection, as over a fast mobile link (on loopback a whole file would otherwise arrive within the
 * capacity test's duration, which the app counts as a failed file); POST /speedTest/upload.php (also reached under
 * url_server_client) and a POST to the server root (the round-trip probe) are read to the end and counted.
 */
package standin;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

public class SpeedTestServer implements StandIns.Server {

    static final long DOWNLOAD_BYTES = 300L * 1000 * 1000 * 10 / 8;
    static final long CAPACITY_BYTES = 1000L * 1000 * 1000;

    private static final Pattern DOWNLOAD = Pattern.compile("/speedTest/download/file300Mbitx10(_[1-8])?");
    private static final Pattern CAPACITY = Pattern.compile("/speedTest/capacity/capacity_1000MB_[1-5]\\.bin");
    private static final String UPLOAD = "/speedTest/upload.php";

    private final byte[] block = new byte[64 * 1024];
    private final AtomicLong uploadedBytes = new AtomicLong();
    private final AtomicLong uploads = new AtomicLong();

    public SpeedTestServer() {
        new Random(1).nextBytes(block);
    }

    @Override
    public boolean serves(String host, String path) {
        return path.equals("/") || path.endsWith(UPLOAD) || DOWNLOAD.matcher(path).matches()
                || CAPACITY.matcher(path).matches();
    }

    @Override
    public void handle(HttpExchange exchange, String path) throws IOException {
        if (DOWNLOAD.matcher(path).matches()) {
            download(exchange, DOWNLOAD_BYTES, false);
        } else if (CAPACITY.matcher(path).matches()) {
            download(exchange, CAPACITY_BYTES, true);
        } else {
            long bytes = StandIns.drain(exchange.getRequestBody());
            if (path.endsWith(UPLOAD)) {
                uploadedBytes.addAndGet(bytes);
                uploads.incrementAndGet();
            }
            JsonObject answer = StandIns.answer("SUCCESS");
            answer.addProperty("bytes", bytes);
            StandIns.sendJson(exchange, answer);
        }
    }

    private void download(HttpExchange exchange, long size, boolean paced) throws IOException {
        StandIns.drain(exchange.getRequestBody());
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.getResponseHeaders().set("Content-Length", String.valueOf(size));
            exchange.sendResponseHeaders(200, -1);
            return;
        }
        exchange.sendResponseHeaders(200, size);
        try (OutputStream out = exchange.getResponseBody()) {
            for (long left = size; left > 0; left -= block.length) {
                out.write(block, 0, (int) Math.min(block.length, left));
                if (paced) {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        throw new IOException(e);
                    }
                }
            }
        }
    }

    /** Bytes read from all uploads so far. */
    public long uploadedBytes() {
        return uploadedBytes.get();
    }

    /** Number of uploads read so far. */
    public long uploads() {
        return uploads.get();
    }
}
