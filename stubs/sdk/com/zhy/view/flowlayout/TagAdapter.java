// Stand-in for com.zhy:flowlayout-lib's TagAdapter (not served), written from the app's calls:
// the tags' data, and the view of each tag.
package com.zhy.view.flowlayout;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class TagAdapter<T> {

    private final List<T> mTagDatas;

    public TagAdapter(List<T> datas) {
        mTagDatas = datas != null ? datas : new ArrayList<T>();
    }

    public int getCount() {
        return mTagDatas.size();
    }

    public T getItem(int position) {
        return mTagDatas.get(position);
    }

    /** The view that shows tag t at position, to be placed in parent. */
    public abstract View getView(FlowLayout parent, int position, T t);
}
