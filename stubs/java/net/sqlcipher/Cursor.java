// Stand-in for SQLCipher's net.sqlcipher.Cursor: its native library is built for Android devices only,
// so the database runs on the platform's SQLite here.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
