package com.bravovel.freshstore.adapter

import android.content.Context

import androidx.recyclerview.widget.GridLayoutManager

/**
 * Always lays items out in two spans; o() is overridden to return false.
 */
class NonScrollingGridLayoutManager(context: Context) : GridLayoutManager(context, 2) {
    override fun o(): Boolean {
        return false
    }
}
