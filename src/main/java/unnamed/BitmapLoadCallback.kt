/*
 * The loaded bitmap, or null, reaches the one method that subclasses implement.
 */
package unnamed

import android.graphics.Bitmap

/** Told when a picture loaded as a bitmap (ImageLoader2.loadBitmapAsync) is ready; null when it could not load. */
abstract class BitmapLoadCallback {
    abstract fun onBitmapLoaded(bitmap: Bitmap?)
}
