/*
 * Reacts to scroll-state changes of a RecyclerView. When loadMore is set and scrolling settles
 * with the last item visible, it asks the adapter to report exposure for the holder and bean.
 * Every other state change sends a slideScrollHomePage analytics event. That event goes out once
 * per column type, because the adapter's tracked-key collection records each type already sent.
 */
package com.bravovel.freshstore.adapter

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bravovel.freshstore.bean.HomeXBean
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI

import org.json.JSONObject

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.isScrollable

class ScrollListener(
    private val loadMore: Boolean,
    private val adapter: HomeXAdapter,
    private val holder: BaseViewHolder,
    private val bean: HomeXBean?
) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE && loadMore) {
            val layoutManager = recyclerView.layoutManager as LinearLayoutManager?
            val lastVisibleItemPosition = layoutManager?.findLastVisibleItemPosition()
            val totalItemCount = layoutManager?.itemCount
            if (totalItemCount != null) {
                // Example: with 10 items, only position 9 counts as the end. A null layout manager
                // leaves totalItemCount null and skips this check.
                if (lastVisibleItemPosition == totalItemCount - 1) {
                    if (recyclerView.isScrollable) {
                        adapter.reportExposure(holder, bean, 1)
                    }
                }
            }
        } else {
            if (!adapter.getTrackedKeys().contains(bean?.value?.type)) {
                /*sd事件上报*/
                val properties = JSONObject()
                properties.put("column_name", bean?.value?.type)
                SensorsDataAPI.sharedInstance().track("slideScrollHomePage", properties)
                adapter.getTrackedKeys().add(bean?.value?.type ?: "")
            }
        }
    }
}
