/*
 * Draws the source bitmap through a shader into a pooled bitmap of the same size, clipped to a
 * rounded rectangle, with an optional colour filter. Glide tells transformations apart by equals,
 * hashCode and the disk cache key. All three are derived from roundingRadius and color, so a new
 * field must be added to all three, or loads with different settings would share cached results.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide transform that paints an image's visible pixels in one colour (0 keeps its own colours)
 * and rounds its corners by roundingRadius px (0 keeps them square).
 */
class TintTransformation(
    private val roundingRadius: Int,
    private val color: Int
) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // The output keeps the source's size; outWidth and outHeight play no part.
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        // A pooled bitmap may be marked opaque, and the rounded corners must stay transparent.
        result.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        if (color != 0) {
            // SRC_IN keeps each source pixel's alpha and replaces its colour, e.g. an opaque pixel
            // becomes color and a transparent one stays transparent.
            paint.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN)
        }
        val radius = roundingRadius.toFloat()
        Canvas(result).drawRoundRect(RectF(0f, 0f, width.toFloat(), height.toFloat()), radius, radius, paint)
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update("unnamed.TintTransformation$roundingRadius,$color".toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean =
        other is TintTransformation && other.roundingRadius == roundingRadius && other.color == color

    override fun hashCode(): Int = "unnamed.TintTransformation$roundingRadius,$color".hashCode()
}
