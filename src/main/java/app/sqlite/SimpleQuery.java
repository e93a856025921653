/*
 * A query that holds SQL text and an optional argument array; bindTo hands each argument to the
 * program at its position, and the value's runtime type picks the bind call.
 */
package app.sqlite;

/**
 * Binds args positionally.
 */
public final class SimpleQuery implements SqliteQuery {
  private final String sql;
  /**
   * May be null, which means the query has no arguments to bind.
   */
  private final Object[] bindArgs;

  public SimpleQuery(String sql) {
    this(sql, null);
  }

  public SimpleQuery(String sql, Object[] bindArgs) {
    this.sql = sql;
    this.bindArgs = bindArgs;
  }

  @Override
  public String getSql() {
    return sql;
  }

  @Override
  public void bindTo(SqliteProgram statement) {
    bindAll(statement, bindArgs);
  }

  public static void bindAll(SqliteProgram stmt, Object[] args) {
    if (args == null) return;
    for (int i = 0, len = args.length; i < len; i++) {
      // Bind indices start at 1, so array slot 0 goes to index 1 and slot 2 goes to index 3.
      bindValue(stmt, i + 1, args[i]);
    }
  }

  private static void bindValue(SqliteProgram stmt, int index, Object value) {
    if (value == null) {
      stmt.bindNull(index);
    } else if (value instanceof byte[]) {
      stmt.bindBlob(index, (byte[]) value);
    } else if (value instanceof Float) {
      // Floats are widened to double; Integer, Short and Byte below all go through bindLong.
      stmt.bindDouble(index, ((Float) value).doubleValue());
    } else if (value instanceof Double) {
      stmt.bindDouble(index, (Double) value);
    } else if (value instanceof Long) {
      stmt.bindLong(index, (Long) value);
    } else if (value instanceof Integer) {
      stmt.bindLong(index, (Integer) value);
    } else if (value instanceof Short) {
      stmt.bindLong(index, (Short) value);
    } else if (value instanceof Byte) {
      stmt.bindLong(index, (Byte) value);
    } else if (value instanceof String) {
      stmt.bindString(index, (String) value);
    } else if (value instanceof Boolean) {
      // Booleans are stored as 1 for true and 0 for false.
      stmt.bindLong(index, ((Boolean) value) ? 1 : 0);
    } else {
      // Any other type, such as a Character or a List, makes this throw instead of being
      // converted.
      throw new IllegalArgumentException(
          "Cannot bind "
              + value
              + " at index "
              + index
              + " Supported types: null, byte[], float, double,"
              + " long, int, short, byte, string");
    }
  }
}
