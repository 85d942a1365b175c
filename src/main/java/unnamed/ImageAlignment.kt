/*
 * Glide BitmapTransformation that redraws the source through a clamped BitmapShader into a rounded
 * rectangle inset by margin. The area outside the rectangle stays transparent. For TOP, the bottom
 * strip is painted again as a plain rectangle, so only the top corners stay round. equals,
 * hashCode and the disk-cache key all use radius, margin and cornerType, so Glide's caches treat
 * different settings as different results.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Glide transform that cuts an image's corners round: radius and margin in px, the margin left
 * transparent around the image; cornerType says which corners are rounded (TOP: the top two only).
 */
class ImageAlignment(
    private val radius: Int,
    private val margin: Int,
    private val cornerType: VerticalAlignment
) : BitmapTransformation() {

    enum class VerticalAlignment { ALL, TOP }

    /**
     * outWidth and outHeight are ignored, so the result always has the source's own size.
     */
    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val width = toTransform.width
        val height = toTransform.height
        // The result comes from Glide's pool, so the bitmap may be reused. It is marked as having
        // alpha so the cut corners stay transparent.
        val result = pool.get(width, height, Bitmap.Config.ARGB_8888)
        result.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.shader = BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        // A 200×100 image with margin 4 is drawn into the rectangle from (4,4) to (196,96).
        val rect = RectF(margin.toFloat(), margin.toFloat(), (width - margin).toFloat(), (height - margin).toFloat())
        val canvas = Canvas(result)
        canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)
        if (cornerType == VerticalAlignment.TOP) {
            // Square off the bottom corners again.
            canvas.drawRect(RectF(rect.left, rect.bottom - radius, rect.right, rect.bottom), paint)
        }
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // CHARSET is the encoding Glide's Key uses for cache keys. All three settings are written,
        // so each combination is cached on its own.
        messageDigest.update("unnamed.ImageAlignment$radius,$margin,$cornerType".toByteArray(CHARSET))
    }

    /**
     * Glide's memory cache compares transformations with equals and hashCode, so these must agree
     * with the disk-cache key.
     */
    override fun equals(other: Any?): Boolean =
        other is ImageAlignment && other.radius == radius && other.margin == margin && other.cornerType == cornerType

    override fun hashCode(): Int = "unnamed.ImageAlignment$radius,$margin,$cornerType".hashCode()
}
