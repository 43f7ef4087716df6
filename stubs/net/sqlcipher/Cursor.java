/*
 * Stand-in for SQLCipher for Android (net.sqlcipher). The served AAR (net.zetetic
 * android-database-sqlcipher 4.5.4) carries only native libraries built for Android devices, and
 * under Robolectric loading them fails with UnsatisfiedLinkError. This replacement has only the
 * members the app calls and hands all work on to the framework's android.database.sqlite, which
 * Robolectric runs for real. NOTHING IS ENCRYPTED: password arguments are accepted and not used,
 * and the files are plain SQLite databases. (So DataHelper.encrypt's sqlcipher_export step fails
 * with "no such function" and leaves the file as it is.)
 *
 * The cursor type of query results: a framework cursor.
 */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
