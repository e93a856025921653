/*
 * Abstraction over a SQLite database handle: transactions, cursor queries from raw SQL or
 * SqliteQuery objects, compiled statements, direct SQL execution, and details such as the file
 * path and attached databases.
 */
package app.sqlite;

import android.database.Cursor;
import android.os.CancellationSignal;
import android.util.Pair;

import java.io.Closeable;
import java.util.List;

public interface SqliteDatabase extends Closeable {

  void beginTransaction();

  void setTransactionSuccessful();

  void endTransaction();

  Cursor query(SqliteQuery query, CancellationSignal signal);

  SqliteStatement compileStatement(String sql);

  boolean isOpen();

  boolean isWriteAheadLoggingEnabled();

  Cursor rawQuery(String sql);

  Cursor queryRaw(SqliteQuery sqliteQuery);

  void executeWithArgs(String sql, Object[] args);
  void executeSql(String sql);

  String getPath();

  List<Pair<String, String>> getAttachedDatabases();
}
