/*
 * Base for image-load listeners, so a subclass overrides only the outcome it needs. onSuccess may
 * still receive a null bitmap.
 */
package unnamed

import android.graphics.Bitmap

/**
 * Hears how an image load ended: the loaded bitmap, or the failure as text. Both do nothing
 * unless overridden.
 */
abstract class LoadCallback {
    open fun onSuccess(bitmap: Bitmap?) {}
    open fun onError(message: String?) {}
}
