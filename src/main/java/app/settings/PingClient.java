package app.settings;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * One ICMP echo through the system's ping command.
 */
public class PingClient {

    /**
     * Sends one echo request to the host and returns the round-trip time in milliseconds as text,
     * for example "23.4". When no reply comes back the text says why ("timeout", the command's
     * error), so it does not parse as a number and the callers fall back to their HTTP ping.
     */
    public static String ping(String host) {
        try {
            Process process = new ProcessBuilder("ping", "-c", "1", "-W", "2", host)
                    .redirectErrorStream(true)
                    .start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String result = "timeout";
            String line;
            while ((line = reader.readLine()) != null) {
                // A reply line reads "64 bytes from 10.0.0.1: icmp_seq=1 ttl=64 time=23.4 ms".
                int index = line.indexOf("time=");
                if (index >= 0)
                    result = line.substring(index + 5).replace("ms", "").trim();
            }
            reader.close();
            process.waitFor();
            return result;
        } catch (Exception e) {
            return "error: " + e.getMessage();
        }
    }
}
