// Stand-in for SmartRefreshLayout 1.x's MaterialHeader (old package), handing on to the served 2.0.5 one.
package com.scwang.smartrefresh.header;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for SmartRefreshLayout 1.x's MaterialHeader under its old package: the served 2.0.5
 * MaterialHeader (com.scwang.smart.refresh.header) does the work.
 */
public class MaterialHeader extends com.scwang.smart.refresh.header.MaterialHeader {

    public MaterialHeader(Context context) {
        super(context);
    }

    public MaterialHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the header's primary colour (its wave) and returns this header. */
    public MaterialHeader setPrimaryColor(int color) {
        setPrimaryColors(color);
        return this;
    }
}
