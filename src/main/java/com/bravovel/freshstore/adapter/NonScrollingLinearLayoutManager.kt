/*
 * A horizontal, non-reversed linear layout manager that reports it cannot scroll horizontally, so
 * the RecyclerView does not scroll it.
 */
package com.bravovel.freshstore.adapter

import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class NonScrollingLinearLayoutManager(context: Context?) : LinearLayoutManager(context, RecyclerView.HORIZONTAL, false) {
    override fun canScrollHorizontally(): Boolean {
        return false
    }
}
