/*
 * RecyclerView adapter over a mutable list of item models, where each item's viewType chooses the
 * layout through getLayoutRes and its getData() payload is handed to the subclass's bindItem.
 * Every list mutator changes the list and then fires the matching notify call, except
 * setItemsWithoutNotify. A click handler is attached only to holders created while a listener is
 * set, so setItemClickListener must run before the list is first laid out. viewTypeB is passed to
 * FullSpanUtil on both attach callbacks.
 */
package unnamed

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper

abstract class BaseItemAdapter<T, V : ItemModel<T>> : RecyclerView.Adapter<BaseViewHolder> {
    private var items: MutableList<V>? = null
    override fun getItemCount(): Int {
        // A null list reads as empty here, but the other members dereference it with !! and throw,
        // so a list must be set before they are used.
        return if (items == null) 0 else items!!.size
    }

    override fun getItemViewType(position: Int): Int {
        return items!![position].viewType
    }

    fun addAll(data: List<V>) {
        // The old size is captured first so the inserted range starts at the former end: 3 items
        // plus 2 new ones notify range (3, 2).
        val prev = items!!.size
        items!!.addAll(data)
        notifyItemRangeInserted(prev, data.size)
    }

    fun addItem(pos: Int, item: V) {
        items!!.add(pos, item)
        notifyItemInserted(pos)
    }

    fun removeItem(i: Int) {
        items!!.removeAt(i)
        notifyItemRemoved(i)
    }

    val dataList: List<V>?
        get() = items

    val currentItems: List<V>?
        get() = items

    /**
     * The caller's list object is kept, not copied, so later outside changes to it bypass the
     * notify calls.
     */
    fun setItems(items: MutableList<V>?) {
        this.items = items
        notifyDataSetChanged()
    }

    /**
     * The caller must notify the adapter before the RecyclerView next reads counts or types, or
     * they will disagree with the new list.
     */
    fun setItemsWithoutNotify(items: MutableList<V>?) {
        this.items = items
    }

    var mItemClickListener: ItemClickListener<T>? = null

    fun setItemClickListener(itemClickListener: ItemClickListener<T>) {
        mItemClickListener = itemClickListener
    }

    override fun onBindViewHolder(vh: BaseViewHolder, position: Int) {
        // The payload is cast to T unchecked, so a mismatched model only fails inside bindItem.
        bindItem(
            vh,
            getItemViewType(position),
            position,
            items!![position].getData() as T
        )
    }

    abstract fun getLayoutRes(viewType: Int): Int
    abstract fun bindItem(
        vh: BaseViewHolder,
        viewType: Int,
        position: Int,
        data: T
    )

    constructor(data: MutableList<V>?) {
        items = data
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        FullSpanUtil.onAttachedToRecyclerView(recyclerView, this, viewTypeB)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(getLayoutRes(viewType), parent, false)
        val holder = BaseViewHolder(view)
        // The listener is checked once per holder, so holders created before a listener was set
        // never get a click handler.
        if (mItemClickListener != null) {
            holder.itemView.setOnClickListener(View.OnClickListener { v ->
                val pos = holder.layoutPosition
                val listener = mItemClickListener!!
                val data = dataList!![pos].getData()
                listener.onClick(v, data, pos)
                SensorsDataAutoTrackHelper.trackViewOnClick(v)
            })
        }
        return holder
    }

    override fun onViewAttachedToWindow(holder: BaseViewHolder) {
        FullSpanUtil.onViewAttachedToWindow(holder, this@BaseItemAdapter, viewTypeB)
    }

    companion object {
        val viewTypeA = 1
        val viewTypeB = 2
        val viewTypeC = 3
    }
}
