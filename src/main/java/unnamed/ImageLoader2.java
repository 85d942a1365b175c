/*
 * Starts Glide requests tied to the given Context's lifecycle. Most methods put a URL or drawable
 * resource straight into an ImageView, optionally at a fixed pixel size or with a placeholder. The
 * load and loadImage overloads that take a URL only forward to the plain URL or placeholder
 * variants, so either name gives the same request. loadBitmapAsync instead decodes the URL into a
 * Bitmap through a CustomTarget and reports the outcome to a BitmapLoadCallback, with null
 * standing for a failed load.
 */
package unnamed;

import android.content.Context;
import android.widget.ImageView;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Loads a picture from a URL into an ImageView with Glide.
 */
public class ImageLoader2 {

    public static void loadImage(Context context, String url, ImageView imageView) {
        // Glide.with(context) ties the request to that context's lifecycle, and into(imageView)
        // replaces any earlier request on the same view, so a reused view shows only the latest
        // URL.
        Glide.with(context).load(url).into(imageView);
    }

    /** Loads a URL at the given size in px (Integer.MIN_VALUE for both: the picture's own size). */
    public static void loadImage(Context context, String url, ImageView imageView, int width, int height) {
        // override decodes at width x height px instead of the view's measured size. For example,
        // 200, 200 gives a 200px-square decode before the view's scale type applies.
        Glide.with(context).load(url).override(width, height).into(imageView);
    }

    /** Loads a drawable resource (a GIF plays). */
    public static void loadImage(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }

    /** Shows placeholder until the picture arrives (and when there is none). */
    public static void loadImageWithPlaceholder(Context context, String url, ImageView imageView, int placeholder) {
        Glide.with(context).load(url).placeholder(placeholder).into(imageView);
    }

    /** Loads a drawable resource. */
    public static void load(Context context, int resId, ImageView imageView) {
        Glide.with(context).load(resId).into(imageView);
    }

    public static void load(Context context, String url, ImageView imageView) {
        loadImage(context, url, imageView);
    }

    /** The picture at url, with placeholder shown until it loads (or when it fails). */
    public static void loadImage(Context context, String url, ImageView imageView, int placeholder) {
        loadImageWithPlaceholder(context, url, imageView, placeholder);
    }

    public static void load(Context context, String url, ImageView imageView, int placeholder) {
        loadImageWithPlaceholder(context, url, imageView, placeholder);
    }

    /** Loads a URL as a bitmap and hands it to callback (null when it fails to load). */
    public static void loadBitmapAsync(Context context, String url, BitmapLoadCallback callback) {
        // asBitmap must come before load so the result is decoded as a Bitmap rather than a
        // Drawable.
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                // Glide delivers the result on the main thread, so the callback may touch views
                // directly.
                callback.onBitmapLoaded(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // A failure reaches the callback as null, so callers must check for null before
                // using the bitmap.
                callback.onBitmapLoaded(null);
            }

            // There is nothing to release here, because this target keeps no reference to the
            // bitmap.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
