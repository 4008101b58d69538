/* Stand-in for SQLCipher's Cursor (the served SQLCipher needs Android-native libraries that can't load
 * here): the platform Cursor under SQLCipher's name. */
package net.sqlcipher;

public interface Cursor extends android.database.Cursor {
}
