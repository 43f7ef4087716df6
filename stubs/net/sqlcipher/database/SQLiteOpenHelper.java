/*
 * Stand-in for SQLCipher for Android (net.sqlcipher). The served AAR (net.zetetic
 * android-database-sqlcipher 4.5.4) carries only native libraries built for Android devices, and
 * under Robolectric loading them fails with UnsatisfiedLinkError. This replacement has only the
 * members the app calls and hands all work on to the framework's android.database.sqlite, which
 * Robolectric runs for real. NOTHING IS ENCRYPTED: password arguments are accepted and not used,
 * and the files are plain SQLite databases. (So DataHelper.encrypt's sqlcipher_export step fails
 * with "no such function" and leaves the file as it is.)
 *
 * An open helper: a framework SQLiteOpenHelper does the opening, creating and upgrading, and
 * calls onCreate/onUpgrade/onOpen here with the same handle that getWritableDatabase returns.
 */
package net.sqlcipher.database;

import android.content.Context;

public abstract class SQLiteOpenHelper {

    private final android.database.sqlite.SQLiteOpenHelper helper;
    private SQLiteDatabase database;

    public SQLiteOpenHelper(Context context, String name,
            android.database.sqlite.SQLiteDatabase.CursorFactory factory, int version) {
        helper = new android.database.sqlite.SQLiteOpenHelper(context, name, factory, version) {
            @Override
            public void onCreate(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onCreate(wrap(db));
            }

            @Override
            public void onUpgrade(android.database.sqlite.SQLiteDatabase db, int oldVersion, int newVersion) {
                SQLiteOpenHelper.this.onUpgrade(wrap(db), oldVersion, newVersion);
            }

            @Override
            public void onOpen(android.database.sqlite.SQLiteDatabase db) {
                SQLiteOpenHelper.this.onOpen(wrap(db));
            }
        };
    }

    private SQLiteDatabase wrap(android.database.sqlite.SQLiteDatabase db) {
        if (database == null || database.db != db) {
            database = new SQLiteDatabase(db);
        }
        return database;
    }

    /** The password is not used; the database is plain SQLite. */
    public synchronized SQLiteDatabase getWritableDatabase(String password) {
        return wrap(helper.getWritableDatabase());
    }

    public abstract void onCreate(SQLiteDatabase db);

    public abstract void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    public void onOpen(SQLiteDatabase db) {
    }
}
