// Stand-in for com.zhy:flowlayout-lib's TagFlowLayout (not served), written from the app's calls:
// a FlowLayout that shows one view per item of its TagAdapter and reports taps on them.
package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class TagFlowLayout extends FlowLayout {

    public interface OnTagClickListener {
        /** A tap on the tag at position; the return value tells whether it was handled. */
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    private OnTagClickListener mOnTagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TagFlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Replaces the shown tags with one view per item of adapter, and again each time its data changes. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public void setAdapter(final TagAdapter adapter) {
        removeAllViews();
        if (adapter == null) return;
        adapter.setOnDataChangedListener(new TagAdapter.OnDataChangedListener() {
            @Override
            public void onChanged() {
                setAdapter(adapter);
            }
        });
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            final View tagView = adapter.getView(this, i, adapter.getItem(i));
            tagView.setClickable(true);
            // A tap only calls the listener, and its return value is dropped; the library's
            // TagFlowLayout also toggles the tag's checked state (limited by max_select) and tells
            // its OnSelectListener.
            tagView.setOnClickListener(v -> {
                if (mOnTagClickListener != null) {
                    mOnTagClickListener.onTagClick(tagView, position, TagFlowLayout.this);
                }
            });
            addView(tagView);
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        mOnTagClickListener = listener;
    }
}
