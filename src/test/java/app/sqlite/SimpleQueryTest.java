package app.sqlite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * SimpleQuery's binding on the framework's SQLite (Robolectric's native SQLite), the way a
 * SqliteDatabase over it runs queries: the query binds itself to the compiled program.
 */
@RunWith(RobolectricTestRunner.class)
public class SimpleQueryTest {

    private SQLiteDatabase db;

    @Before
    public void open() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE t (a, b, c, d, e, f, g)");
    }

    @After
    public void close() {
        db.close();
    }

    /** The framework program seen as the app's SqliteProgram. */
    private static SqliteProgram program(final android.database.sqlite.SQLiteProgram p) {
        return new SqliteProgram() {
            public void bindNull(int i) { p.bindNull(i); }
            public void bindLong(int i, long v) { p.bindLong(i, v); }
            public void bindDouble(int i, double v) { p.bindDouble(i, v); }
            public void bindString(int i, String v) { p.bindString(i, v); }
            public void bindBlob(int i, byte[] v) { p.bindBlob(i, v); }
            public void close() { p.close(); }
        };
    }

    private Cursor query(final SqliteQuery query) {
        return db.rawQueryWithFactory((database, driver, table, program) -> {
            query.bindTo(program(program));
            return new SQLiteCursor(driver, table, program);
        }, query.getSql(), null, null);
    }

    private void insert(Object... values) {
        SimpleQuery insert = new SimpleQuery("INSERT INTO t VALUES (?,?,?,?,?,?,?)", values);
        SQLiteStatement statement = db.compileStatement(insert.getSql());
        insert.bindTo(program(statement));
        statement.executeInsert();
    }

    @Test
    public void runsABoundQuery() {
        insert(1.5f, true, (short) 7, (byte) 2, new byte[] {1, 2}, null, "x");
        insert(2.5d, false, 8L, 3, null, null, "y");
        try (Cursor c = query(new SimpleQuery("SELECT typeof(a), a, c, d, hex(e), f IS NULL FROM t WHERE g = ? AND b = ?",
                new Object[] {"x", true}))) {
            assertEquals(1, c.getCount());
            c.moveToFirst();
            // A float is stored as a real, a boolean as 1.
            assertEquals("real", c.getString(0));
            assertEquals(1.5, c.getDouble(1), 0);
            assertEquals(7, c.getInt(2));
            assertEquals(2, c.getInt(3));
            assertEquals("0102", c.getString(4));
            assertEquals(1, c.getInt(5));
        }
    }

    @Test
    public void unboundOrUnsupportedArguments() {
        // No arguments bind nothing, so the parameter reads as NULL.
        try (Cursor c = query(new SimpleQuery("SELECT ? IS NULL"))) {
            c.moveToFirst();
            assertEquals(1, c.getInt(0));
        }
        try {
            query(new SimpleQuery("SELECT ?, ?", new Object[] {"a", 'c'})).close();
            fail("a Character was bound");
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("at index 2"));
        }
    }
}
