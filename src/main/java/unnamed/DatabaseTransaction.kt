/*
 * Runs body in a SQLite transaction that commits only if body returns normally, because
 * endTransaction runs either way.
 */
package unnamed

import android.database.sqlite.SQLiteDatabase

inline fun <T> SQLiteDatabase.transaction(exclusive: Boolean = true, body: (SQLiteDatabase).() -> T): T {
    if (exclusive) beginTransaction()
    else beginTransactionNonExclusive()
    try {
        val result = body()
        setTransactionSuccessful()
        return result
    } finally {

        endTransaction()
    }
}
