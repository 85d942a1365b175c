/*
 * Shrinks a picture file to a JPEG in the app's cache directory. It first reads only the picture's
 * bounds, then decodes at a power-of-two sample size.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import java.io.File
import java.io.FileOutputStream

/** Makes pictures small enough to upload. */
object Compressor {
    private const val MAX_SIDE = 1280

    /** A JPEG copy of file (longest side at most 1280 px) in the cache; the file itself when it can't be read. */
    fun compress(context: Context, file: File): File {
        // With inJustDecodeBounds set, decodeFile fills in outWidth and outHeight without decoding
        // any pixels.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(file.path, bounds)
        var sample = 1
        // Doubles sample until the longest side divided by it is at most 1280. For example,
        // 4000×3000 checks 4000, then 2000, then 1000, so sample is 4 and the decode is about
        // 1000×750. An unreadable file reports bounds of -1, so sample stays 1.
        while (maxOf(bounds.outWidth, bounds.outHeight) / sample > MAX_SIDE) sample *= 2
        val bitmap = BitmapFactory.decodeFile(file.path, BitmapFactory.Options().apply { inSampleSize = sample })
            ?: return file
        // Each output gets a new name from the current time, at JPEG quality 80.
        val out = File(context.cacheDir, "compressed_${System.currentTimeMillis()}.jpg")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }
        return out
    }
}
