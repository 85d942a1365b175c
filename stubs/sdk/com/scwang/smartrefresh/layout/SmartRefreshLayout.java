// Stand-in for SmartRefreshLayout's old package (com.scwang.smartrefresh.layout, not served): the
// class under its old name hands everything on to the served 2.0.5
// com.scwang.smart.refresh.layout.SmartRefreshLayout.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;

public class SmartRefreshLayout extends com.scwang.smart.refresh.layout.SmartRefreshLayout {

    public SmartRefreshLayout(Context context) {
        super(context);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
