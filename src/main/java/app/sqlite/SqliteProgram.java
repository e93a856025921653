/*
 * Bind operations for a compiled SQL program, one per value kind, each taking a parameter index
 * and a value.
 */
package app.sqlite;

import java.io.Closeable;

public interface SqliteProgram extends Closeable {

  void bindNull(int sqlBindIndex);

  void bindLong(int sqlBindIndex, long bindArg);

  void bindDouble(int sqlBindIndex, double bindArg);

  void bindString(int sqlBindIndex, String bindArg);

  void bindBlob(int sqlBindIndex, byte[] bindArg);
}
