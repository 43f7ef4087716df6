/*
 * Stand-in for SQLCipher for Android (net.sqlcipher). The served AAR (net.zetetic
 * android-database-sqlcipher 4.5.4) carries only native libraries built for Android devices, and
 * under Robolectric loading them fails with UnsatisfiedLinkError. This replacement has only the
 * members the app calls and hands all work on to the framework's android.database.sqlite, which
 * Robolectric runs for real. NOTHING IS ENCRYPTED: password arguments are accepted and not used,
 * and the files are plain SQLite databases. (So DataHelper.encrypt's sqlcipher_export step fails
 * with "no such function" and leaves the file as it is.)
 *
 * A compiled SQL program: binds values to a framework SQLiteProgram.
 */
package net.sqlcipher.database;

public abstract class SQLiteProgram {

    private final android.database.sqlite.SQLiteProgram program;

    SQLiteProgram(android.database.sqlite.SQLiteProgram program) {
        this.program = program;
    }

    public void bindNull(int index) {
        program.bindNull(index);
    }

    public void bindLong(int index, long value) {
        program.bindLong(index, value);
    }

    public void bindDouble(int index, double value) {
        program.bindDouble(index, value);
    }

    public void bindString(int index, String value) {
        program.bindString(index, value);
    }

    public void clearBindings() {
        program.clearBindings();
    }

    public void close() {
        program.close();
    }
}
