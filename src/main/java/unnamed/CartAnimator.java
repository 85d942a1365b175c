/*
 * Flies a copy of the product's picture to the cart icon. It adds a small ImageView to the
 * window's decor view, animates its position and scale together, and removes it when the flight
 * ends before calling the callback. Positions come from getLocationInWindow, so both points are in
 * the decor view's coordinates, whatever layouts hold the source and the cart.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * The add-to-cart animation: a copy of the product's picture flies from the product to the cart
 * icon and shrinks on the way.
 */
public class CartAnimator {

    public interface AnimationEndCallback {
        /** animation is null when there was nothing to animate. */
        void onAnimationEnd(Animator animation);
    }

    /** The same as animateToCart. */
    public static void playAnimation(Activity activity, ImageView source, View cart, AnimationEndCallback callback) {
        animateToCart(activity, source, cart, callback);
    }

    /**
     * The callback runs when the picture reaches the cart, or at once when the picture or the
     * cart icon is missing.
     */
    public static void animateToCart(Activity activity, ImageView source, View cart, AnimationEndCallback callback) {
        // A missing activity, view or picture skips the flight, but the callback still runs with
        // null, so callers can always continue with the add.
        if (activity == null || source == null || cart == null || source.getDrawable() == null) {
            callback.onAnimationEnd(null);
            return;
        }
        // The decor view holds the whole window, so the copy can cross any other views. Its params
        // are FrameLayout ones, matching the decor view's layout.
        ViewGroup root = (ViewGroup) activity.getWindow().getDecorView();
        int[] from = new int[2];
        source.getLocationInWindow(from);
        int[] to = new int[2];
        cart.getLocationInWindow(to);

        // The size of the flying copy, in pixels, from DensityUtils.dp2px(40f).
        int size = DensityUtils.dp2px(40f);
        ImageView flying = new ImageView(activity);
        flying.setImageDrawable(source.getDrawable());
        // The copy is added at the top-left and then placed through the X and Y properties that
        // the animators drive.
        root.addView(flying, new FrameLayout.LayoutParams(size, size));
        // This centres the copy on the source. With the source at x 100 and 200 wide and a size of
        // 120, startX is 100 + 40 = 140. The end point is worked out the same way on the cart.
        float startX = from[0] + (source.getWidth() - size) / 2f;
        float startY = from[1] + (source.getHeight() - size) / 2f;
        float endX = to[0] + (cart.getWidth() - size) / 2f;
        float endY = to[1] + (cart.getHeight() - size) / 2f;

        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(flying, View.X, startX, endX),
                ObjectAnimator.ofFloat(flying, View.Y, startY, endY),
                ObjectAnimator.ofFloat(flying, View.SCALE_X, 1f, 0.3f),
                ObjectAnimator.ofFloat(flying, View.SCALE_Y, 1f, 0.3f));
        set.setDuration(600);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The copy is removed before the callback, so it never lingers over the cart once
                // the caller reacts.
                root.removeView(flying);
                callback.onAnimationEnd(animation);
            }
        });
        set.start();
    }

    /** animateToCart under the names the product list pages call it by. */
    public static void startAnimation(Activity activity, ImageView source, View cart, AnimationEndCallback callback) {
        animateToCart(activity, source, cart, callback);
    }

    public static void playAddCartAnimation(Activity activity, ImageView source, View cart, AnimationEndCallback callback) {
        animateToCart(activity, source, cart, callback);
    }
}
