/*
 * Linear layout manager that reports vertical scrolling as impossible, so its RecyclerView never
 * scrolls by itself.
 */
package com.bravovel.freshstore.main.shopcart

import androidx.recyclerview.widget.LinearLayoutManager
import me.yokeyword.fragmentation.SupportActivity

/**
 * 关闭内部滑动
 */
class NonScrollLinearLayoutManager(
    activity: SupportActivity
) : LinearLayoutManager(activity) {

    override fun canScrollVertically() = false
}
