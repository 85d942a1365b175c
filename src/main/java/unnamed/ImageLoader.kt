/*
 * Glide-based ImageView extensions and helpers load URLs, resources or any other Glide model. Each
 * one first checks isActivityAlive and skips the load when the host Activity is finishing.
 * loadRoundedImage and loadTintImage build RequestOptions, then take the GIF branch when isGifUrl
 * matches (animated decode, ErrorListener) and otherwise the bitmap branch (SuccessListener),
 * using the placeholder for loading and for errors. loadBitmapAsync fetches a full-size Bitmap on
 * a worker thread for a callback, while loadBlurImage and loadImage apply a blur or options built
 * by the caller.
 */
package unnamed

import com.bravovel.freshstore.R
import android.annotation.SuppressLint
import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.widget.ImageView
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.fragment.app.Fragment
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target

/**
 * 检查上下文是否存活
 */
fun isActivityAlive(context: Context?): Boolean {
    if (context == null) {
        return false
    }
    if (context is Activity) {
        return !context.isFinishing
    }
    if (context is Fragment) {
        return !context.requireActivity().isFinishing
    }
    // Any other non-null context, including an Application context, counts as alive.
    return true
}

/**
 * 获取资源uri
 */
fun getResourceUri(context: Context, resId: Int): String {
    val res = context.resources
    val uri = Uri.parse(ContentResolver.SCHEME_ANDROID_RESOURCE + "://"
            + res.getResourcePackageName(resId) + "/"
            + res.getResourceTypeName(resId) + "/"
            + res.getResourceEntryName(resId))
    return uri.toString()
}

/**
 * 是否是gif的图片
 */
fun isGifUrl(any: Any?): Boolean {
    // The match is case-insensitive and can be anywhere in the string, so "a/GIF/b.png" is true
    // and "x.gif.jpg" is false. The .jpg check is case-sensitive, and non-strings are always
    // false.
    return any is String && any.contains("gif", true) && !any.endsWith(".jpg")
}

/**
 * 加载简单圆角图片
 */
@SuppressLint("CheckResult")
fun ImageView.loadRoundedImage(
    any: Any?,
    round: Float = 0f,
    @DrawableRes placeholder: Int = R.drawable.icon_placeholder,
    cornerType: ImageAlignment.VerticalAlignment = ImageAlignment.VerticalAlignment.ALL,
    callback: LoadCallback? = null
) {
    if (!isActivityAlive(this.context)) {
        LogUtils.d("==>页面已销毁不加载")
        return
    }

    var dataObj: Any? = any
    if (dataObj is String) {
        // Strings rejected here return before any request starts, so the view gets no placeholder
        // either.
        if (dataObj.isInvalidVideoImgOrUrl()) {
            return
        }
        // The prefixed string is what isGifUrl checks and what Glide loads.
        dataObj = dataObj.addHttpPrefix()
    }
    val options = RequestOptions()
    // A radius of 0 applies no transform at all, so cornerType has no effect.
    if (round != 0f) {
        // For these four scale types the image is center-cropped before rounding. Others, such as
        // FIT_XY, get only the rounding transform; the radius is given in dp and converted to px.
        val crop = when {
            scaleType == ImageView.ScaleType.FIT_CENTER -> CenterCrop()
            scaleType == ImageView.ScaleType.CENTER_INSIDE -> CenterCrop()
            scaleType == ImageView.ScaleType.CENTER -> CenterCrop()
            scaleType == ImageView.ScaleType.CENTER_CROP -> CenterCrop()
            else -> null
        }
        if (null == crop) {
            options.transform(ImageAlignment(DensityUtils.dp2px(round), 0, cornerType))
        } else {
            options.transforms(crop, ImageAlignment(DensityUtils.dp2px(round), 0, cornerType))
        }
    }
    try {
        // Some and NoValue only choose which branch runs: the GIF request is already started
        // inside Some, and its target is not used.
        val r = if (isGifUrl(dataObj)) Some(
            Glide.with(this.context).asGif()
                .load(dataObj)
                .apply(options)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(placeholder)
                .error(placeholder)
                .listener(ErrorListener(callback))
                .into(this)
        ) else NoValue
        when(r){
            is Some ->{r.data}
            NoValue ->{ Glide.with(this.context).asBitmap()
                .load(dataObj).apply(options).dontAnimate().placeholder(placeholder).error(placeholder)
                .listener(SuccessListener(callback)).into(this)}
        }

    } catch (e: Exception) {
        // Failures while building or starting either request are only printed, and the callback is
        // not told.
        e.printStackTrace()
    }
}

/**
 * 加载按规则转换的图片
 */
fun ImageView.loadImage(imageUrl: String?, options: RequestOptions.() -> RequestOptions) {
    if (!isActivityAlive(this.context)) {
        LogUtils.d("==>页面已销毁不加载")
        return
    }
    Glide.with(this.context)
        .load(imageUrl)
        .apply(RequestOptions().options())
        .into(this)
}

/**
 * 直接获取Bitmap,传入Context需要注意内存泄露
 */
fun loadBitmapAsync(content: Context, any: Any?, imageCallback: LoadCallback? = null) {
    // submit().get() blocks until the image is decoded, so the load has to run off the main
    // thread.
    runOnWorkThread {
        try {
            if (!isActivityAlive(content)) {
                LogUtils.d("==>页面已销毁不加载")
                // When the context is no longer alive, neither callback method is called.
                return@runOnWorkThread
            }
            val bitmap = Glide.with(content).asBitmap().load(any)
                .apply(
                    RequestOptions().diskCacheStrategy(
                        DiskCacheStrategy.RESOURCE
                    )
                )
                .submit(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .get()
            // Success is delivered on the main thread, so the callback may touch views.
            runOnMainThread {
                imageCallback?.onSuccess(bitmap)
            }
        } catch (e: Exception) {
            // Unlike success, errors are reported on the worker thread, so onError must not touch
            // views directly.
            imageCallback?.onError(e.toString())
            e.printStackTrace()
        }
    }
}

/**
 * 高斯模糊加载
 */
fun ImageView.loadBlurImage(any: Any?, defRadius: Int = 25, defSampling: Int = 1) {
    if (!isActivityAlive(this.context)) {
        LogUtils.d("==>页面已销毁不加载")
        return
    }
    // The blur radius and sampling are passed straight to BlurTransformation, and no placeholder
    // or listener is set.
    Glide.with(this.context)
        .load(any)
        .apply(
            RequestOptions.bitmapTransform(
                BlurTransformation(
                    defRadius,
                    defSampling
                )
            )
        )
        .into(this)
}

/**
 * 加载按颜色变色图片
 */
@SuppressLint("CheckResult")
fun ImageView.loadTintImage(
    imgUrl: String?,
    @DrawableRes placeholder: Int = 0,
    defaultRoundingRadius: Int = 0,
    @ColorInt colorFilter: Int = 0,
    callback: LoadCallback? = null
) {
    if (!isActivityAlive(this.context)) {
        LogUtils.d("==>页面已销毁不加载")
        return
    }
    // The rounding radius and color are passed to TintTransformation unchanged, including the
    // defaults of 0.
    val options = RequestOptions.bitmapTransform(
        TintTransformation(
            defaultRoundingRadius,
            colorFilter
        ))
        .dontAnimate()
    try {
        // Same GIF/bitmap branching as loadRoundedImage, but the URL is loaded as given, with no
        // validity check or prefix.
        val r = if (isGifUrl(imgUrl)) Some(
            Glide.with(this.context)
                .asGif()
                .load(imgUrl)
                .apply(options)
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .placeholder(placeholder)
                .error(placeholder)
                .listener(ErrorListener(callback))
                .into(this)
        ) else NoValue
        when(r){
            is Some ->{r.data}
            NoValue ->{ Glide.with(this.context)
                .asBitmap()
                .load(imgUrl)
                .apply(options)
                .dontAnimate()
                .placeholder(placeholder)
                .error(placeholder)
                .listener(SuccessListener(callback))
                .into(this)}
        }

    } catch (e: Exception) {
        e.printStackTrace()
    }
}
