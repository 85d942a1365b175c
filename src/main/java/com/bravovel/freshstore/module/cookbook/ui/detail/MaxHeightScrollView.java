/*
 * NestedScrollView whose height is capped by a maxHeight read from the MaxHeightRecyclerView
 * styleable. onMeasure rewrites the height spec, so content taller than the cap scrolls inside it.
 */
package com.bravovel.freshstore.module.cookbook.ui.detail;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.core.widget.NestedScrollView;

import com.bravovel.freshstore.R;
public class MaxHeightScrollView extends NestedScrollView {

    /**
     * In pixels; 0 means no cap. It stays 0 with the one-argument constructor, which reads no
     * attributes.
     */
    public int maxHeight;

    public MaxHeightScrollView(Context context) {
        super(context);
    }
    public MaxHeightScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.loadAttributes(context, attrs);
    }

    public MaxHeightScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.loadAttributes(context, attrs);
    }

    public final void loadAttributes(Context context, AttributeSet attrs) {
        // getLayoutDimension also accepts match_parent or wrap_content, which yield negative
        // values and so turn the cap off in onMeasure.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
        this.maxHeight = a.getLayoutDimension(R.styleable.MaxHeightRecyclerView_maxHeight, this.maxHeight);
        a.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Caps the parent's height spec at maxHeight. With maxHeight 600px and a parent offering
        // exactly 800, the view measures at most 600. A parent limit of 400 is kept at 400.
        int maxHeightSpec =
                maxHeight > 0
                        ? MeasureSpec.makeMeasureSpec(
                                MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                                        ? maxHeight
                                        : Math.min(maxHeight, MeasureSpec.getSize(heightMeasureSpec)),
                                MeasureSpec.AT_MOST)
                        : heightMeasureSpec;
        // A parent with UNSPECIFIED height still gets maxHeight as an AT_MOST limit, so the cap
        // also holds inside another scrolling container.
        super.onMeasure(widthMeasureSpec, maxHeightSpec);
    }

}
