/*
 * Shows a loaded Drawable in an ImageView that is held only through a weak reference, so a pending
 * target does not keep the view alive. The override of a puts the drawable into the view and
 * cross-fades from the view's current image unless the result came immediately or is the requested
 * drawable. equals compares targets by the views they still reference, and hashCode is constant.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

import com.google.android.gms.internal.base.zaj;

import java.lang.ref.WeakReference;

public final class ImageViewTarget extends com.google.android.gms.common.images.d {
    /**
     * Cleared once the view is collected; a then does nothing, and equals reports false against
     * any other target.
     */
    public final WeakReference<ImageView> imageViewRef;

    public ImageViewTarget(ImageView imageView, int defaultDrawableId) {
        // This form pairs Uri.EMPTY with a drawable resource id, while the other constructor
        // passes the given Uri with id 0.
        super(Uri.EMPTY, defaultDrawableId);
        Preconditions.checkNotNull(imageView);
        this.imageViewRef = new WeakReference<ImageView>(imageView);
    }

    public ImageViewTarget(ImageView imageView, Uri uri) {
        super(uri, 0);
        Preconditions.checkNotNull(imageView);
        this.imageViewRef = new WeakReference<ImageView>(imageView);
    }

    @Override
    public final void a(@NullableAnnotation Drawable drawable, boolean isImageManagerResultImmediate, boolean isRequestedDrawable, boolean hasDefaultImageAttr) {
        ImageView imageView = (ImageView) this.imageViewRef.get();
        if (imageView != null) {
            if (!isRequestedDrawable && !hasDefaultImageAttr && imageView instanceof zaj) {
                zaj zajView = (zaj) imageView;
                throw null;
            }
            // A cross-fade happens only when the result is neither immediate nor the requested
            // drawable; for example, immediate=false with requested=false gives true, and either
            // flag true gives false.
            boolean doCrossFade = (isRequestedDrawable || isImageManagerResultImmediate) ? false : true;
            if (doCrossFade) {
                Drawable oldDrawable = imageView.getDrawable();
                if (oldDrawable != null) {
                    // Fading from an existing CrossFadeDrawable starts from its end drawable
                    // instead of wrapping the whole fade, so repeated loads stay one level deep.
                    if (oldDrawable instanceof CrossFadeDrawable) {
                        oldDrawable = ((CrossFadeDrawable) oldDrawable).getEndDrawable();
                    }
                } else {
                    oldDrawable = null;
                }
                drawable = new CrossFadeDrawable(oldDrawable, drawable);
            }
            imageView.setImageDrawable(drawable);
            if (imageView instanceof zaj) {
                zaj zajView = (zaj) imageView;
                throw null;
            }
            // When doCrossFade is set, drawable was replaced by a new CrossFadeDrawable above, so
            // the cast holds; the fade starts only after that drawable is in the view.
            if (drawable != null && doCrossFade) {
                ((CrossFadeDrawable) drawable).startTransition(250);
            }
        }
    }

    @Override
    public final boolean equals(@NullableAnnotation Object obj) {
        boolean equal = true;
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ImageViewTarget)) {
            return false;
        }
        ImageViewTarget imageViewTarget = (ImageViewTarget) obj;
        ImageView imageView = (ImageView) this.imageViewRef.get();
        ImageView imageView2 = (ImageView) imageViewTarget.imageViewRef.get();
        // A cleared reference on either side makes the result false; otherwise the two live views
        // are compared with ObjectsUtil.equal.
        if (imageView2 == null || imageView == null || !ObjectsUtil.equal(imageView2, imageView)) {
            equal = false;
        }
        return equal;
    }

    @Override
    public final int hashCode() {
        // A constant hash keeps the contract with equals however the referenced views change or
        // are collected, though every target then shares one hash bucket.
        return 0;
    }
}
