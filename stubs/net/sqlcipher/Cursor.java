// Stand-in for SQLCipher's net.sqlcipher.Cursor: the served SQLCipher is native code that doesn't load on
// the JVM; this is the cursor its SQLiteDatabase stand-in returns, an Android cursor.
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
