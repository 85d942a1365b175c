/*
 * A Glide listener that passes a failed GIF load's exception text to an optional callback.
 */
package unnamed

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

/**
 * Glide listener for GIF loads: only a failure reaches the callback (there is no bitmap to hand
 * on); Glide still shows the result or the error drawable itself.
 */
class ErrorListener(private val callback: LoadCallback?) : RequestListener<GifDrawable> {

    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<GifDrawable>?, isFirstResource: Boolean): Boolean {
        // e may be null, and toString on null gives "null", so the callback always receives a
        // string.
        callback?.onError(e.toString())
        // Returning false lets Glide go on with its own error handling and error drawable.
        return false
    }

    /**
     * Returning false on success too means Glide sets the GIF on the target as usual.
     */
    override fun onResourceReady(resource: GifDrawable?, model: Any?, target: Target<GifDrawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean = false
}
