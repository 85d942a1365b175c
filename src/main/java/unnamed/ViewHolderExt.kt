/*
 * Extension functions on the adapter library's view holder and adapter. The holder ones return the
 * holder, so calls chain. Missing views are skipped instead of failing, and setChecked also skips
 * views that are not Checkable. The adapter ones forward to the library's present property and
 * method names.
 */
package unnamed

import android.view.View
import android.widget.Checkable
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * Row helpers the adapters chain in convert: check a checkable view, colour a background from a
 * colour resource, and make child views report taps to the adapter's OnItemChildClickListener.
 */
fun BaseViewHolder.setChecked(viewId: Int, checked: Boolean): BaseViewHolder {
    (getViewOrNull<View>(viewId) as? Checkable)?.isChecked = checked
    return this
}

fun BaseViewHolder.setBackgroundColorRes(viewId: Int, colorRes: Int): BaseViewHolder {
    // The colour is resolved through the view's own context, so that context's theme applies.
    getViewOrNull<View>(viewId)?.let { it.setBackgroundColor(ContextCompat.getColor(it.context, colorRes)) }
    return this
}

/**
 * A tap on any of these views reaches the adapter's OnItemChildClickListener with the view and the
 * row's data position.
 */
fun BaseViewHolder.addOnClickListener(vararg viewIds: Int): BaseViewHolder {
    // When the holder's adapter is not a BaseQuickAdapter, no listener is set and the views keep
    // any earlier one.
    val adapter = bindingAdapter as? BaseQuickAdapter<*, *> ?: return this
    viewIds.forEach { id ->
        getViewOrNull<View>(id)?.setOnClickListener { v ->
            val position = bindingAdapterPosition - adapter.headerLayoutCount
            // The position is read at tap time and shifted back by the header count, e.g. data row
            // 0 under one header sits at adapter position 1. A header, or a row already removed,
            // gives a negative value, and the tap is ignored.
            if (position >= 0) {
                // The listener is looked up on each tap, so it may be set after the rows are
                // bound.
                adapter.getOnItemChildClickListener()?.onItemChildClick(adapter, v, position)
            }
        }
    }
    return this
}

/** The same as addOnClickListener, for one view. */
fun BaseViewHolder.setClickListener(viewId: Int): BaseViewHolder = addOnClickListener(viewId)

/** The adapter's rows (its data), as the pages that say getData() read them. */
fun <T> BaseQuickAdapter<T, *>.getData(): MutableList<T> = data

/** Replaces the rows with a read-only list (BRVAH's setNewData takes a mutable one). */
fun <T> BaseQuickAdapter<T, *>.setNewData(list: List<T>?) = setList(list)

/** Turns the rows' appear animation on or off (BRVAH 2's setAnimationEnable). */
fun BaseQuickAdapter<*, *>.setAnimationEnable(enable: Boolean) {
    animationEnable = enable
}
