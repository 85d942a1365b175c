/*
 * Loads a URL as a Bitmap with Glide and hands it to a callback.
 */
package unnamed

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/** Loads a picture as a bitmap and hands it to onLoaded once it is ready. */
object ImageHelper {
    fun load(context: Context, url: String?, onLoaded: (Bitmap) -> Unit) {
        // A CustomTarget built without a size asks Glide for the original size. onLoadFailed is
        // not overridden, so a failed load never calls onLoaded.
        Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) = onLoaded(resource)
            // The bitmap is only handed on and nothing keeps a reference to it, so there is
            // nothing to release when the target is cleared.
            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }
}
