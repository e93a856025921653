package app.io;

import okio.r_2;

/**
 * Gives access to a source object and releases it with close.
 */
public interface SourceHolder {
    public r_2 getSource();
    public void close();
}
