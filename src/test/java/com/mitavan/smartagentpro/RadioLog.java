package com.mitavan.smartagentpro;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/** The phone's radio log buffer, as the logcat stand-in (stubs/bin/logcat) serves it: the tests append the lines the phone's radio would log. */
public final class RadioLog {

    private static final Path BUFFER = Paths.get(System.getenv("ANDROID_LOG_DIR"), "radio");

    private RadioLog() {
    }

    public static void write(String line) throws IOException {
        Files.createDirectories(BUFFER.getParent());
        Files.write(BUFFER, (line + "\n").getBytes(StandardCharsets.UTF_8), StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    /** Waits until a reader's `logcat -c -b radio` has emptied the buffer, so that the lines written next are the ones it reads. */
    public static void awaitCleared() throws Exception {
        for (long end = System.currentTimeMillis() + 10000; Files.size(BUFFER) > 0 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
        }
    }
}
