/*
 * A grid layout manager that measures every item itself, so a RecyclerView using it takes the size
 * of its whole content in any dimension that is not exact. onMeasure walks all items through
 * measureItem, which binds, measures and recycles each child and writes its margin-inclusive size
 * into the shared measuredSizes array. Sizes are summed along the orientation's direction, one
 * line at a time, and the cross size comes from the first item.
 */
package com.bravovel.freshstore.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 类描述：FullyGridLayoutManager
 *
 */
public class FullyGridLayoutManager extends GridLayoutManager {
    public final RecyclerView.State tempState = new RecyclerView.State();
    /**
     * Scratch buffer reused for every item; a failed measurement leaves the previous item's size
     * in it.
     */
    public int[] measuredSizes = new int[2];

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    public FullyGridLayoutManager(Context context, int spanCount, int orientation,
                                  boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        final int widthMode = View.MeasureSpec.getMode(widthSpec);
        final int heightMode = View.MeasureSpec.getMode(heightSpec);
        final int widthSize = View.MeasureSpec.getSize(widthSpec);
        final int heightSize = View.MeasureSpec.getSize(heightSpec);


        final int count = getItemCount();


        final int span = getSpanCount();

        int totalSpaceWidth = 0;//总宽度
        int totalSpaceHeight = 0;//总高度
        for (int i = 0; i < count; i++) {
            // Each item is measured with an UNSPECIFIED spec, so it reports the size it wants.
            measureItem(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), measuredSizes);

            // Only the first item of each line counts. With span 3, vertical orientation and 7
            // items, the heights of items 0, 3 and 6 are summed and the width is item 0's width,
            // so taller items later in a row do not raise the total.
            if (getOrientation() == 0) {//根据方向和列数 求出总宽/总高（0 为水平方向）
                if (i % span == 0) {
                    totalSpaceWidth += measuredSizes[0];
                }
                if (i == 0) {
                    totalSpaceHeight = measuredSizes[1];
                }
            } else {
                if (i % span == 0) {
                    totalSpaceHeight += measuredSizes[1];
                }
                if (i == 0) {
                    totalSpaceWidth = measuredSizes[0];
                }
            }


        }

        int width;
        int height;

        // Only EXACTLY keeps the spec size; AT_MOST and UNSPECIFIED both use the content total,
        // without clamping it to the spec size. With no items that total is 0.
        if (widthMode == View.MeasureSpec.EXACTLY) {//如果宽度Mode是精确的
            width = widthSize;
        } else {

            width = totalSpaceWidth;
        }

        if (heightMode == View.MeasureSpec.EXACTLY) {
            height = heightSize;
        } else {

            height = totalSpaceHeight;
        }

        setMeasuredDimension(width, height);
    }


    /**
     * Writes an item's measured size, margins included, into result[0] (width) and result[1]
     * (height). It leaves result untouched when position is not below getItemCount(), when no view
     * is returned, or when an exception is thrown.
     */
    public final void measureItem(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] result) {

        if (position >= getItemCount()) {
            return;
        }

        try {
            View child = recycler.getViewForPosition(position);
            if (child != null) {
                final RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) child.getLayoutParams();

                // getChildMeasureSpec subtracts this manager's padding from the given spec and
                // combines the result with the child's layout width or height.
                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(),
                        p.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(),
                        p.height);

                child.measure(childWidthSpec, childHeightSpec);

                // 将测量的宽高保存到result中
                result[0] = child.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                result[1] = child.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                /** 回收掉布局 **/
                recycler.recycleView(child);
            } else {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
