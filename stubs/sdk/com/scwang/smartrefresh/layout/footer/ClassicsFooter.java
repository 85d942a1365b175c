// Stand-in for SmartRefreshLayout's old package (com.scwang.smartrefresh.layout.footer, not
// served): the classic load-more footer under its old name is the served 2.0.5
// com.scwang.smart.refresh.footer.ClassicsFooter.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;

public class ClassicsFooter extends com.scwang.smart.refresh.footer.ClassicsFooter {

    public ClassicsFooter(Context context) {
        super(context);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
