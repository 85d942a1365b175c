/*
 * Passes Glide's bitmap load outcome to an optional LoadCallback: a failure as the exception's
 * text, a success as the bitmap received.
 */
package unnamed

import android.graphics.Bitmap
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Glide listener for bitmap loads: tells the callback the loaded bitmap or the failure; Glide
 * still shows the result or the error drawable itself.
 */
class SuccessListener(private val callback: LoadCallback?) : RequestListener<Bitmap> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>?, isFirstResource: Boolean): Boolean {
        // A null exception reaches onError as the text "null".
        callback?.onError(e.toString())
        // Returning false leaves the event unconsumed, so Glide still updates the target; success
        // does the same.
        return false
    }

    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
        callback?.onSuccess(resource)
        return false
    }
}
