/*
 * A RecyclerView whose measured height can be capped by maxHeight in pixels; the default of -1
 * means no cap.
 */
package com.bravovel.freshstore.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import androidx.annotation.Nullable;

public class MaxHeightRecyclerView extends RecyclerView {

    public int maxHeight = -1;

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    /**
     * A height spec larger than maxHeight becomes AT_MOST maxHeight, even when it was EXACTLY, so
     * the list can be shorter than the cap but not taller. For example, a spec of 800 with a cap
     * of 500 measures at most 500. Specs at or under the cap pass through unchanged.
     */
    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        if (maxHeight != -1) {
            int measureHeight = MeasureSpec.getSize(heightSpec);
            if (measureHeight > maxHeight) {
                heightSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthSpec, heightSpec);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

}
