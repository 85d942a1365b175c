// Stand-in for com.zhy:flowlayout-lib's TagAdapter (not served), written from the app's calls:
// the tags' data, the view of each tag, and the word that the data changed.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The library's TagAdapter also has a pre-checked list and onSelected/unSelected callbacks; this
 * one has neither, so no tag shown through it is ever marked chosen.
 */
public abstract class TagAdapter<T> {

    private final List<T> mTagDatas;
    private OnDataChangedListener mOnDataChangedListener;

    /** Told when the tags' data changed (notifyDataChanged): the layout that shows them redraws them. */
    interface OnDataChangedListener {
        void onChanged();
    }

    public TagAdapter(List<T> datas) {
        mTagDatas = datas != null ? datas : new ArrayList<T>();
    }

    public int getCount() {
        return mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        mOnDataChangedListener = listener;
    }

    /** The list given to the adapter changed: its layout shows it afresh. */
    public void notifyDataChanged() {
        if (mOnDataChangedListener != null) {
            mOnDataChangedListener.onChanged();
        }
    }

    /** The view that shows tag t at position, to be placed in parent. */
    public abstract View getView(FlowLayout parent, int position, T t);
}
