/*
 * Stand-in for SQLCipher for Android (net.sqlcipher). The served AAR (net.zetetic
 * android-database-sqlcipher 4.5.4) carries only native libraries built for Android devices, and
 * under Robolectric loading them fails with UnsatisfiedLinkError. This replacement has only the
 * members the app calls and hands all work on to the framework's android.database.sqlite, which
 * Robolectric runs for real. NOTHING IS ENCRYPTED: password arguments are accepted and not used,
 * and the files are plain SQLite databases. (So DataHelper.encrypt's sqlcipher_export step fails
 * with "no such function" and leaves the file as it is.)
 *
 * A compiled statement: runs a framework SQLiteStatement.
 */
package net.sqlcipher.database;

public class SQLiteStatement extends SQLiteProgram {

    private final android.database.sqlite.SQLiteStatement statement;

    SQLiteStatement(android.database.sqlite.SQLiteStatement statement) {
        super(statement);
        this.statement = statement;
    }

    public void execute() {
        statement.execute();
    }

    public long executeInsert() {
        return statement.executeInsert();
    }
}
