/*
 * Exposes an okio Source together with a close method for whoever holds it.
 */
package app.io;

import okio.Source;

public interface SourceHolder {
    public Source getSource();
    public void close();
}
