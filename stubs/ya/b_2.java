/*
 * Stand-in for an AGConnect core internal (com.huawei.agconnect:agconnect-core) under the
 * obfuscated name the code calls, ya.b_2: its a(..) closes a stream quietly, as xa.LazyInputStream.close()
 * needs (null is allowed, and a failing close is ignored).
 */
package ya;

import java.io.Closeable;
import java.io.IOException;

public final class b_2 {

    private b_2() {
    }

    public static void a(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            // Nothing to do: the stream is given up either way.
        }
    }
}
