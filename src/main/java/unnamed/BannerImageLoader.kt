/*
 * Serves as the adapter through which a banner shows its picture URLs, loading each with Glide;
 * showIn wires it into a banner, sets the list and starts it. A second, bitmap-only load runs for
 * the share picture while no bitmap is kept. The extension property finds the on-screen page's
 * view through the banner's inner RecyclerView.
 */
package unnamed

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.youth.banner.Banner
import com.youth.banner.adapter.BannerImageAdapter
import com.youth.banner.holder.BannerImageHolder

/**
 * The pictures of a product's banner. When keepShareBitmap is set, the bitmap of shareImageUrl (the
 * first picture) is kept as currentBitmap once loaded, for sharing the product with its picture.
 */
class BannerImageLoader(
    private val keepShareBitmap: Boolean,
    private val shareImageUrl: String?,
    val productId: String?
) : BannerImageAdapter<String?>(ArrayList()) {

    /** The first picture's bitmap, null until it has loaded (or when it fails to load). */
    var currentBitmap: Bitmap? = null
        private set

    override fun onBindView(holder: BannerImageHolder, data: String?, position: Int, size: Int) {
        // Every page bound gets its own display load; a null URL is passed to Glide as is.
        Glide.with(holder.imageView).load(data).into(holder.imageView)
        // The match is exact string equality with shareImageUrl, and no further bitmap request
        // starts once a bitmap is kept.
        if (keepShareBitmap && currentBitmap == null && data != null && data == shareImageUrl) {
            Glide.with(holder.imageView).asBitmap().load(data).into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    currentBitmap = resource
                }

                override fun onLoadCleared(placeholder: Drawable?) {}
            })
        }
    }

    /** Shows images in banner with this loader and starts it. */
    @Suppress("UNCHECKED_CAST")
    fun showIn(banner: Banner<*, *>?, images: List<String?>) {
        (banner as Banner<String?, BannerImageLoader>?)?.setAdapter(this)
        setDatas(images)
        banner?.start()
    }
}

/** The view of the banner's page on screen (an ImageView for picture banners), or null. */
val Banner<*, *>.currentImageView: View?
    get() = (viewPager2.getChildAt(0) as? RecyclerView)?.findViewHolderForAdapterPosition(currentItem)?.itemView
