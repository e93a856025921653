/*
 * Adds execution to a bindable program: update/delete with an int result, insert with a long
 * result.
 */
package app.sqlite;

public interface SqliteStatement extends SqliteProgram {
  int executeUpdateDelete();

  long executeInsert();
}
