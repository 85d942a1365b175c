/*
 * Boolean helpers for branching inline, and a RecyclerView check for content that can scroll.
 */
package unnamed

import androidx.recyclerview.widget.RecyclerView

/** Runs block when this is true; returns this, so `.ifFalse { }` can follow. */
inline fun Boolean.ifTrue(block: () -> Unit): Boolean {
    if (this) block()
    // Returning the receiver lets a chain such as cond.ifTrue { a() }.ifFalse { b() } run exactly
    // one of the blocks.
    return this
}

/** Runs block when this is false; returns this. */
inline fun Boolean.ifFalse(block: () -> Unit): Boolean {
    if (!this) block()
    return this
}

/** Whether the list's content is larger than the list, so it can scroll one way or another. */
val RecyclerView.isScrollable: Boolean
    get() = canScrollHorizontally(1) || canScrollHorizontally(-1) || canScrollVertically(1) || canScrollVertically(-1)
