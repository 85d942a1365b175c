/*
 * Two passes of a box blur on a shrunk copy. Shrinking first cuts the work per pixel and widens
 * the blur's reach in the source image.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide transform that blurs an image: it is first shrunk by sampling (1 keeps its size), then
 * each pixel becomes the average of the pixels within radius of it, across and then down.
 */
class BlurTransformation(
    private val radius: Int,
    private val sampling: Int
) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // Values of sampling below 1 count as 1, which keeps the division safe.
        val step = sampling.coerceAtLeast(1)
        // The size comes from the source and sampling, not from outWidth and outHeight. A source
        // 1000 wide with sampling 4 gives 250, and a source 3 wide gives 0, which is raised to 1.
        val width = (toTransform.width / step).coerceAtLeast(1)
        val height = (toTransform.height / step).coerceAtLeast(1)
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        // Scaling the canvas down by step makes drawing the full source fill the smaller bitmap
        // exactly. The filter flag smooths the shrink.
        canvas.scale(1f / step, 1f / step)
        canvas.drawBitmap(toTransform, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG))
        val pixels = IntArray(width * height)
        result.getPixels(pixels, 0, width, 0, 0, width, height)
        // The first pass runs along rows, where neighbours are 1 apart and rows start width apart.
        // The second runs down columns, where neighbours are width apart and columns start 1
        // apart.
        blur(pixels, width, height, 1, width)
        blur(pixels, height, width, width, 1)
        result.setPixels(pixels, 0, width, 0, 0, width, height)
        return result
    }

    /** Averages along lines of the given length; step is the index distance between neighbours. */
    private fun blur(pixels: IntArray, length: Int, lines: Int, step: Int, lineStep: Int) {
        val line = IntArray(length)
        for (l in 0 until lines) {
            val start = l * lineStep
            // Each line is copied first so that every average reads the unblurred neighbours and
            // not values already written in this pass.
            for (i in 0 until length) line[i] = pixels[start + i * step]
            for (i in 0 until length) {
                var a = 0; var r = 0; var g = 0; var b = 0; var n = 0
                // Windows are clipped at the line's ends, so edge pixels average fewer values.
                // With radius 1 and one channel reading 10, 20, 30, the results are 15, 20 and 25.
                for (j in (i - radius).coerceAtLeast(0)..(i + radius).coerceAtMost(length - 1)) {
                    val c = line[j]
                    a += c ushr 24; r += (c shr 16) and 0xff; g += (c shr 8) and 0xff; b += c and 0xff
                    n++
                }
                // The channels are averaged separately with integer division and packed back as
                // ARGB.
                pixels[start + i * step] = ((a / n) shl 24) or ((r / n) shl 16) or ((g / n) shl 8) or (b / n)
            }
        }
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // radius and sampling are part of the cache key, so images blurred with different settings
        // are cached apart.
        messageDigest.update("unnamed.BlurTransformation$radius,$sampling".toByteArray(CHARSET))
    }

    /**
     * equals and hashCode both rest on radius and sampling, so Glide treats two transforms with
     * the same settings as the same one.
     */
    override fun equals(other: Any?): Boolean =
        other is BlurTransformation && other.radius == radius && other.sampling == sampling

    override fun hashCode(): Int = "unnamed.BlurTransformation$radius,$sampling".hashCode()
}
