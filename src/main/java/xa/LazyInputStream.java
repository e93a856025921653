/*
 * Opens its InputStream on the first getStream call through the subclass's openStream, and returns
 * that same stream on later calls. close hands the held stream to ya.b_2.a.
 */
package xa;

import android.content.Context;

import java.io.InputStream;

@Deprecated
public abstract class LazyInputStream {

    private final Context context;
    private InputStream stream;

    public LazyInputStream(final Context context) {
        this.context = context;
    }

    public abstract InputStream openStream(final Context context);

    public final void close() {
        ya.b_2.a(stream);
    }

    public InputStream getStream() {
        // If openStream returns null, nothing is cached, and the next getStream call tries to open
        // the stream again.
        if(stream == null) {
            stream = openStream(context);
        }

        return stream;
    }

}
