package app.sqlite;

/**
 * A query's SQL and the arguments it binds; SqliteDatabase.query and queryRaw run it.
 */
public interface SqliteQuery {

  String getSql();

  /**
   * Binds this query's arguments to the compiled statement before it runs.
   */
  void bindTo(SqliteProgram statement);
}
