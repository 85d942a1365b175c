/*
 * Horizontal row of four sort titles built in code from string resources, each a
 * DrawableRightCodeTextView whose id is its index. A tap goes through onClick to onSortSelected,
 * which keeps the selected index and direction in CURRENTPOSITION and CURRENTSELECTTYPE, restyles
 * every item and passes both values to listener. The first item starts in colorPrimary with no
 * icon while CURRENTPOSITION is -1, so no item counts as selected until the first tap.
 */
package com.bravovel.freshstore.cview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.bravovel.freshstore.R
import unnamed.DensityUtils

/**
 *描述 列表头部排序view
 *
 */

class SortTitleView : LinearLayout, View.OnClickListener {

    /**
     * Items in the same order as listValue, so onSortSelected can pair listTextView[i] with
     * listValue!![i].
     */
    var listTextView = arrayListOf<DrawableRightCodeTextView>()
    /**
     * Filled by loadTitles before addItemViews and onSortSelected read it with !!.
     */
    private var listValue: ArrayList<String>? = null
    /**
     * Index of the selected item, -1 before any selection; passing the same index again flips the
     * direction instead of selecting.
     */
    var CURRENTPOSITION = -1
    /**
     * Compared only with "SORTUP" and "SORTDOWN"; selecting a new index sets "SORTDOWN", so this
     * start value is replaced on the first tap.
     */
    var CURRENTSELECTTYPE = "SORTUP"
    /**
     * Icon that onSortSelected gives every unselected item.
     */
    var sortnormal = R.drawable.sortnormal
    var sortup = R.drawable.sortup
    var sortdown = R.drawable.sortdown
    /**
     * Gets the selected index and "SORTUP" or "SORTDOWN" after each selection; the default does
     * nothing, so taps before setOnSortChangeListener only restyle the items.
     */
    var listener: (Int, String) -> Unit = { _, _ -> }
    /**
     * 清除视图缓存
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * 查找并缓存视图
     * @param id Int
     * @return View?
     */
    fun findCachedView(id: Int): View? {
        // The return exits findCachedView, so an id with no view gives null and is not cached.
        return viewCache.getOrPut(id) { findViewById<View>(id) ?: return null }
    }

    /**
     * Property initializers run before any secondary constructor body, so the map exists before
     * loadTitles adds items.
     */
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Only this constructor sets orientation; the others keep LinearLayout's default, which is
     * also horizontal.
     */
    constructor(context: Context) : super(context, null) {
        orientation = HORIZONTAL
        loadTitles(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs, 0) {
        loadTitles(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        loadTitles(context, attrs)
    }

    /**
     * 添加item条目
     * @param context Context
     */
    private fun addItemViews(context: Context) {
        // Items are built in listValue order, so each item's index, id and title match.
        val size = listValue!!.size
        for (i in 0 until size) {
            val itemView = DrawableRightCodeTextView(context)
            styleItemView(itemView, listValue!![i], i)
            listTextView.add(itemView)
            addView(itemView)
            // The cast holds because styleItemView already gave the item LinearLayout params,
            // which addView keeps.
            val params = itemView.layoutParams as LayoutParams
            // Each item after the first gets a 10dp right margin and the first none, so four items
            // carry 30dp of margin in total.
            params.setMargins(0, 0, if (i == 0) 0 else DensityUtils.dp2px(10f), 0)
            itemView.layoutParams = params
        }

    }

    private fun loadTitles(
        context: Context,
        attrs: AttributeSet?,
    ) {
        listValue = arrayListOf()
        listValue!!.add(context.getString(R.string.sailors_product_zhonghe))
        listValue?.add(context.getString(R.string.sailors_product_virtualSales))
        listValue?.add(context.getString(R.string.sailors_product_price))
        listValue?.add(context.getString(R.string.sailors_product_zhekou))
        addItemViews(context)
    }

    /**
     * 设置排序变化监听
     * @param listener Function2<Int, String, Unit>
     */
    fun setOnSortChangeListener(listener: (Int, String) -> Unit) {
        this.listener = listener
    }

    /**
     * 排序选中执行的操作
     * @param position Int
     * @param needNotify Boolean
     */
    fun onSortSelected(
        position: Int,
        needNotify: Boolean
    ) {
        // Tapping item 2 three times gives SORTDOWN, SORTUP, SORTDOWN; tapping item 1 next moves
        // CURRENTPOSITION to 1 and starts again at SORTDOWN.
        if (position == CURRENTPOSITION) {
            CURRENTSELECTTYPE = if (CURRENTSELECTTYPE == "SORTUP") {
                "SORTDOWN"
            } else {
                "SORTUP"
            }
        } else {
            CURRENTSELECTTYPE = "SORTDOWN"
            CURRENTPOSITION = position
        }
        // Every item is restyled, not just the old and new ones, so the previous selection falls
        // back to all3 and sortnormal.
        for (i in 0 until listTextView.size) {
            if (position == i) {
                if (CURRENTSELECTTYPE == "SORTDOWN") {
                    listTextView[i].setTextColorAndIcon(
                        listValue!![i],
                        ContextCompat.getColor(context, R.color.colorPrimary),
                        R.drawable.sortdown
                    )
                } else {
                    listTextView[i].setTextColorAndIcon(
                        listValue!![i],
                        ContextCompat.getColor(context, R.color.colorPrimary),
                        R.drawable.sortup
                    )
                }
            } else {
                listTextView[i].setTextColorAndIcon(
                    listValue!![i],
                    ContextCompat.getColor(context, R.color.all3), sortnormal
                )
            }
        }
        // Fires on every selection, including a repeat tap that only flips the direction.
        listener.invoke(CURRENTPOSITION, CURRENTSELECTTYPE)
    }

    /**
     * 样式化每个item ，添加点击监听
     * @param textView DrawableRightCodeTextView?
     * @param title String
     * @param position Int
     */
    private fun styleItemView(
        textView: DrawableRightCodeTextView?,
        title: String,
        position: Int
    ) {
        if (textView == null) {
            return
        }
        // The id is the item's index, which onClick hands back to onSortSelected; ids 0 to 3 are
        // set here, not generated.
        textView.id = position
        // Item 0 starts highlighted without an icon, yet CURRENTPOSITION stays -1, so its first
        // tap counts as a new selection and shows sortdown.
        if (position == 0) {

            textView.setTextAndColor(title, ContextCompat.getColor(context, R.color.colorPrimary))
        } else {
            textView.setTextColorAndIcon(title, ContextCompat.getColor(context, R.color.all3), R.drawable.sortnormal)
        }
        textView.gravity = Gravity.CENTER
        textView.setOnClickListener(this)
        // Wrapped width with weight 1 spreads the spare width evenly across the items; height is
        // fixed at 44dp.
        val linearLayoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            DensityUtils.dp2px(44f)
        )
        linearLayoutParams.weight = 1f
        textView.layoutParams = linearLayoutParams

    }


    /**
     * Item views register this listener in styleItemView, so v.id is the tapped item's index.
     */
    override fun onClick(v: View) {
        val id = v.id
        onSortSelected(v.id, true)
    }
}
