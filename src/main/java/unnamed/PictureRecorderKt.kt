package unnamed

import android.graphics.Canvas
import android.graphics.Picture

/**
 * Records the drawing done in [block] into this [Picture] and returns it.
 *
 * The [block] receives the recording [Canvas]; the recording is ended
 * even if [block] throws.
 *
 * @param width the *viewport* width to record
 * @param height the *viewport* height to record
 * @param block draws on the recording [Canvas]
 */
public inline fun Picture.record(width: Int, height: Int, block: Canvas.() -> Unit): Picture {
    // The canvas belongs to this recording and must not be used after the block returns.
    val canvas = beginRecording(width, height)
    try {
        canvas.block()
    } finally {
        endRecording()
    }
    // Returns the same Picture so calls can be chained.
    return this
}
