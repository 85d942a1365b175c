package unnamed

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.PorterDuffXfermode

/**
 * Creates a [PorterDuffColorFilter] that uses this [PorterDuff.Mode] and the given [color].
 *
 * @param color the color of the filter
 */
public fun PorterDuff.Mode.toColorFilter(color: Int): PorterDuffColorFilter {
    // The color comes first, then this mode; each call builds a new filter.
    return PorterDuffColorFilter(color, this)
}

/**
 * Creates a [PorterDuffXfermode] that uses this [PorterDuff.Mode].
 */
public fun PorterDuff.Mode.toXfermode(): PorterDuffXfermode {
    // Each call builds a new xfermode.
    return PorterDuffXfermode(this)
}
