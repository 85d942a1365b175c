/*
 * Sizes an ImageView by height with a wrapped width and loads a tag picture into it with Glide, or
 * hides it for a null or empty URL.
 */
package unnamed;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * Shows a product's tag picture at the given height (dp), width following the picture; no tag
 * hides the view.
 */
public class TagImageLoader {

    public static void load(ImageView imageView, String url, int heightDp) {
        if (TextUtils.isEmpty(url)) {
            imageView.setVisibility(View.GONE);
            return;
        }
        imageView.setVisibility(View.VISIBLE);
        // With the height fixed, adjustViewBounds lets the width follow the picture's aspect
        // ratio.
        imageView.setAdjustViewBounds(true);
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // Without layout params the size is left as it was and only the load happens.
        if (lp != null) {
            lp.height = DensityUtils.dp2px(heightDp);
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            imageView.setLayoutParams(lp);
        }
        Glide.with(imageView.getContext()).load(url).into(imageView);
    }
}
