/*
 * Shows a list of category items in a RecyclerView and maps its horizontal scroll position onto a
 * SeekBarView. setClassifyList resets the scroll state, picks a layout manager by item count,
 * posts a JumpEvent on RxBus when an item is tapped, and swaps in a fresh scroll listener. It then
 * loads the data and computes scrollRange, which the listener uses as its denominator.
 * findCachedView memoizes view lookups in viewCache.
 */
package com.bravovel.freshstore.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.JumpEvent
import com.bravovel.freshstore.bean.LayoutDetailBean
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import unnamed.BaseAdapter2
import unnamed.DensityUtils
import unnamed.LayoutManagers
import unnamed.RxBus
import unnamed.loadRoundedImage
import unnamed.toggleVisible

class ClassifyView @JvmOverloads constructor(context: Context, attrs: AttributeSet?=null, defStyleAttr:Int=0) : FrameLayout(context, attrs, defStyleAttr) {

    private val adapter = ClassifyAdapter()

    /**
     * Sum of the horizontal dx values seen by the scroll listener; setClassifyList resets it to 0.
     */
    private var scrollOffset = 0

    /**
     * Pixels the content extends past the screen width, used as the denominator for the seek bar
     * fraction.
     */
    private var scrollRange = 0

    /**
     * Kept so the next setClassifyList can remove the old listener first; otherwise the listeners
     * would stack and each would add dx to scrollOffset again.
     */
    private var scrollListener: RecyclerView.OnScrollListener? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_classify_view, this)
    }

    private val viewCache = mutableMapOf<Int, View>()

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Returns the cached view if there is one, otherwise looks the view up by id. Only non-null
     * results are cached, so a missing id is searched again on every call.
     */
    fun findCachedView(id: Int): View? {
        return viewCache[id] ?: findViewById<View>(id)?.also {
            viewCache[id] = it
        }
    }

    fun setClassifyList(list: MutableList<LayoutDetailBean>?) {
        scrollOffset = 0

        findCachedView(R.id.mRecyclerView)?.let {
            val rv = it as RecyclerView
            // More than 10 items gives a two-row horizontal grid; otherwise a 5-column grid is
            // used. A null list counts as 0 items.
            rv.layoutManager = if ((list?.size ?: 0) > 10) {
                LayoutManagers.createHorizontalGridLayoutManager(rv.context, 2)
            } else {
                LayoutManagers.createGridLayoutManager(rv.context, 5)
            }
            rv.adapter = adapter
        }

        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)?.let {
                RxBus.instance.post(
                    JumpEvent(
                        it.jumpNo,
                        it.jumpId,
                        29
                    )
                )
            }
        }

        findCachedView(R.id.mRecyclerView)?.let {
            it as RecyclerView
            scrollListener?.let { old -> it.removeOnScrollListener(old) }
            it.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    scrollOffset += dx
                    // An offset below 10 snaps the bar to the start and one at or past the range
                    // snaps it to the end. Otherwise the bar shows a fraction, e.g. offset 300
                    // with range 600 gives 0.5.
                    if (scrollOffset < 10) {
                        (findCachedView(R.id.seekBarView) as SeekBarView?)?.setData(0.0)
                    } else if (scrollOffset >= scrollRange) {
                        (findCachedView(R.id.seekBarView) as SeekBarView?)?.setData(1.0)
                    } else {
                        (findCachedView(R.id.seekBarView) as SeekBarView?)?.setData(scrollOffset / (scrollRange* 1.0))
                    }
                }
            }.also { l -> scrollListener = l })
        }

        adapter.setNewData(list)

        val columns = adapter.data.size
        val leftSpacing = DensityUtils.dp2px(10f)
        val eachItemWidth = DensityUtils.dp2px(71f)
        // The number of columns is the item count over two rows, rounded. For example, 15 items
        // gives round(7.5) = 8 columns of 71dp each.
        val totalWidth_v = eachItemWidth * Math.round(columns / 2.0).toInt()

        // Width the list can scroll beyond the screen; drives the seek bar position
        scrollRange = totalWidth_v - ScreenUtils.getScreenWidth() + leftSpacing

        ((findCachedView(R.id.seekBarView) as SeekBarView?)).toggleVisible((adapter.data.size > 10) && scrollRange > 0)
    }

    inner class ClassifyAdapter : BaseAdapter2<LayoutDetailBean, BaseViewHolder>(R.layout.holder_item_classify) {
        /**
         * Binds the item's type text and loads its image with a 4f corner radius; a null item
         * passes null for both.
         */
        override fun convert(helper: BaseViewHolder, item: LayoutDetailBean?) {
            helper.setText(R.id.classifyTxt, item?.type)
            val imageView = helper.getView<ImageView>(R.id.classifyIcon)
            imageView.loadRoundedImage(item?.imgUrl, 4f)
        }
    }

}
