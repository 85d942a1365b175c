package com.bravovel.freshstore.adapter

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager

/**
 * Always lays items out in two spans; canScrollVertically() is overridden to return false.
 */
class NonScrollingGridLayoutManager(context: Context) : GridLayoutManager(context, 2) {
    override fun canScrollVertically(): Boolean {
        return false
    }
}
