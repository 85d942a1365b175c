/*
 * Plugs Glide into the picture picker's ImageEngine, so that the single, long, folder and grid
 * loads all go through Glide.with(context).load(url).into(imageView). No sizing, placeholder or
 * transform is applied, and each call starts a fresh request bound to the given context's
 * lifecycle.
 */
package unnamed

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.ImageEngine
import com.luck.picture.lib.listener.OnImageCompleteCallback
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView

/**
 * How the picture picker (PictureSelector, which opens only with an image engine) shows the
 * pictures of its grid, folders and preview: through Glide.
 */
object GlideEngine : ImageEngine {
    override fun loadImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    /**
     * The SubsamplingScaleImageView is left unused and the plain ImageView gets the picture.
     * onHideLoading runs as soon as the request is started, not when Glide delivers the image.
     */
    override fun loadImage(context: Context, url: String, imageView: ImageView, longImageView: SubsamplingScaleImageView?, callback: OnImageCompleteCallback?) {
        Glide.with(context).load(url).into(imageView)
        callback?.onHideLoading()
    }

    override fun loadFolderImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadGridImage(context: Context, url: String, imageView: ImageView) {
        Glide.with(context).load(url).into(imageView)
    }
}
