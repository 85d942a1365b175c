/*
 * Keeps the last good text body for each string key in a 10 MiB DiskLruCache under the app's cache
 * directory, with one value per entry. One lazy instance serves both getInstance and get. Keys are
 * folded into legal entry names before every read and write. A miss reads as the string "-1", not
 * null.
 */
package unnamed

import com.blankj.utilcode.util.Utils
import com.bumptech.glide.disklrucache.DiskLruCache
import java.io.File

/**
 * The home page's and the category tree's last good answers, kept on disk by key ("-1" when there
 * is none); the cache file's age tells whether a copy is still fresh.
 */
class HomeCache private constructor(dir: File) {

    /**
     * Opens with app version 1 and one value per entry. DiskLruCache discards stored entries when
     * the version argument changes.
     */
    val diskCache: DiskLruCache = DiskLruCache.open(dir, 1, 1, MAX_SIZE)

    /**
     * The key "homeLayout" is stored as "homelayout". A key that is null or empty becomes "_".
     */
    fun get(key: String?): String {
        val value = diskCache.get(fileName(key)) ?: return "-1"
        return value.getString(0)
    }

    fun getString(key: String?): String = get(key)

    fun put(key: String?, body: String) {
        // edit returns null while another edit of the same entry is open, and then this body is
        // silently dropped.
        val editor = diskCache.edit(fileName(key)) ?: return
        editor.set(0, body)
        editor.commit()
    }

    companion object {
        /**
         * 10 × 1024 × 1024 = 10,485,760 bytes.
         */
        private const val MAX_SIZE = 10L * 1024 * 1024

        /**
         * Created on first use, so the disk cache is opened then.
         */
        private val shared: HomeCache by lazy { HomeCache(File(Utils.getApp().cacheDir, "home")) }

        @JvmStatic
        fun getInstance(): HomeCache = shared

        @JvmStatic
        fun get(): HomeCache = shared

        /** The cache's file name for a key: DiskLruCache takes only [a-z0-9_-]. */
        @JvmStatic
        fun fileName(key: String?): String = (key ?: "").lowercase().replace(Regex("[^a-z0-9_-]"), "_").ifEmpty { "_" }
    }
}
