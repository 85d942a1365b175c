/*
 * Binds shopping-cart ProductCart rows into one item layout that holds two alternative sections.
 * The viewType given at construction picks the section: 5 shows the special section, and any other
 * value shows the normal one with checkbox, quantity controls, purchase limit and picture tags.
 * Every bind resets the row's SlideLayout and attaches a CartSlideListener that records the open
 * state on the item and defers to the adapter-wide slideHelper. Text tags are rebuilt as new
 * TextViews on every bind, all sharing the single tagLayoutParams instance built in init. Clicks
 * are only registered here through addOnClickListener, and handling them is left to the adapter's
 * item-child listener.
 */
package unnamed

import android.graphics.Paint
import android.text.TextUtils
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.ProductCart
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bravovel.freshstore.cview.FlowLayoutLine
import com.bravovel.freshstore.cview.SlideLayout

class CartProductAdapter(viewType: Int, expensive: Boolean?, data: MutableList<ProductCart>?) :
    BaseAdapter2<ProductCart, BaseViewHolder>(
        R.layout.multipleitemcanbuy, data
    ) {
    /**
     * Starts at -1 but is overwritten in init; it is fixed for the adapter's lifetime, so every
     * row uses the same section.
     */
    var viewType = -1
    /**
     * Working references reassigned on every bind, so after a refresh they point at the last row's
     * tag container and last tag view, not at any particular row.
     */
    var tagLayout: FlowLayoutLine? = null
    var currentTagView: TextView? = null
    var tagLayoutParams: LinearLayout.LayoutParams? = null
    /**
     * Only true gives the special section a white background; false and null both give the eb
     * colour.
     */
    var expensive: Boolean? = null
    /**
     * One instance that every row's CartSlideListener forwards to, so slide state is shared across
     * rows rather than kept per row.
     */
    val slideHelper = SlideStateHolder()

    init {
        this.viewType = viewType
        this.expensive = expensive
        tagLayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Margins are in pixels, and this one params object is attached to every tag view of every
        // row.
        tagLayoutParams!!.setMargins(10, 5, 20, 5)
    }

    /**
     * Captures the bound item so a slide change can be written back onto that item.
     */
    private class CartSlideListener(
        private val item: ProductCart?,
        private val adapter: CartProductAdapter
    ) : SlideLayout.OnStateChangeListener {
        override fun onSlideStateChanged(slideLayout: SlideLayout?, state: Boolean) {
            // Writes the new open flag onto the item before the shared holder sees the change.
            item?.isOpen = state
            adapter.slideHelper.onSlideStateChanged(slideLayout, state)
        }

        override fun canSlide(slideLayout: SlideLayout?): Boolean {
            return adapter.slideHelper.canSlide(slideLayout)
        }
    }

    /**
     * Fills both sections from one ProductCart; the item may be null, so every field read falls
     * back through safe calls.
     */
    override fun convert(helper: BaseViewHolder, item: ProductCart?) {
        val slideLayout = helper.getView<SlideLayout>(R.id.sl_slide)
        // A recycled holder may still be open from its previous item, so the slide is closed
        // before the new listener for this item replaces the old one.
        slideLayout?.setOpen(false, false)
        slideHelper.canSlide(slideLayout)
        slideLayout?.setOnStateChangeListener(CartSlideListener(item, this))
        // Value 5 selects the special section; everything else falls to the normal section below.
        if (viewType == 5) {
            // The struck-through marked price is hidden only when markedPrice is exactly the
            // string "0"; for example "0.00" stays visible because the comparison is textual.
            helper.setVisible(R.id.rl_normal, false)
                ?.setVisible(R.id.rl_special, true)
                ?.setText(R.id.special_tv_canBuyName, item?.productName)
                ?.addOnClickListener(R.id.tv_delete, R.id.sl_slide, R.id.rl_special, R.id.special_tv_delete)
                ?.setText(R.id.special_tv_price1, NumberUtils.formatPrice((item?.actualPrice?.toDouble()).toString()))
                ?.setText(
                    R.id.special_tv_price2,
                    NumberUtils.formatPrice((if (item == null) null else item.markedPrice)?.toDouble().toString())
                )
                ?.setVisible(R.id.special_tv_price2, "0" != item?.markedPrice)?.setText(
                    R.id.special_tv_count,
                    "x" + item?.num
                )
                ?.setBackgroundColorRes(
                    R.id.rl_special,
                    if (expensive == true) R.color.white else R.color.eb
                )
            tagLayout = helper.getView(R.id.special_chipgroup)
            // Cleared first because a recycled row still holds the previous item's tag views;
            // without this, tags would pile up on each scroll.
            tagLayout?.removeAllViews()
            item?.tags?.forEach {
                currentTagView = TextView(context)
                currentTagView?.setPadding(18, 0, 18, 0)
                currentTagView?.maxEms = 10
                currentTagView?.text = it
                currentTagView?.isSingleLine = true
                currentTagView?.textSize = 10f
                currentTagView?.setTextColor(android.graphics.Color.parseColor("#ef2301"))
                currentTagView?.setBackgroundResource(R.drawable.backgound_store_ef2301_radiud6)
                // Assigns the shared params, and addView below passes the same object again.
                tagLayoutParams?.let { params -> currentTagView?.layoutParams = params }
                tagLayout?.addView(currentTagView, tagLayoutParams)
            }
            val price2 = helper.getView<TextView>(R.id.special_tv_price2) //中划线
            // Assigning flags replaces any other paint flags, leaving only strike-through and
            // anti-aliasing.
            price2?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            val ivImage = helper.getView<ImageView>(R.id.special_iv_image)
            ivImage.loadRoundedImage(item?.coverImage)
        } else {
            // The quantity text turns red whenever stockState is anything other than "1",
            // including null. The limit label shows only for a non-empty quota other than "0".
            // tv_label is enabled only for type "1", "2" or "6".
            helper.setVisible(R.id.rl_normal, true)
                ?.setVisible(R.id.rl_special, false)
                ?.setChecked(R.id.checkbox_child, item?.checked ?: false)
                ?.setText(R.id.tv_canBuyName, item?.productName)
                ?.addOnClickListener(
                    R.id.checkbox_child,
                    R.id.tv_add,
                    R.id.tv_reduce,
                    R.id.tv_delete,
                    R.id.sl_slide,
                    R.id.tv_countValueX,
                    R.id.rl_special
                )
                ?.setText(R.id.tv_countValueX, item?.num.toString() + "")
                ?.setTextColor(
                    R.id.tv_countValueX, ContextCompat.getColor(
                        context,
                        if (item?.stockState != "1") R.color.lib_pub_color_red else R.color.all3
                    )
                )
                ?.setText(R.id.tv_price1, NumberUtils.formatPrice((item?.actualPrice?.toDouble()).toString()))
                ?.setText(
                    R.id.tv_price2,
                    NumberUtils.formatPrice((if (item == null) null else item.markedPrice)?.toDouble().toString())
                )
                ?.setVisible(R.id.tv_price2, "0" != item?.markedPrice)?.setText(
                    R.id.tv_restriction, String.format(
                        context.getString(R.string.sailors_shop_promotion_limit_quota),
                        item?.quota
                    )
                ) //限购
                ?.setVisible(
                    R.id.tv_restriction,
                    !TextUtils.isEmpty(item?.quota) && item?.quota != "0"
                ) //购买限制标签
                ?.setEnabled(
                    R.id.tv_label,
                    item?.type == "1" || item?.type == "2" || item?.type == "6"
                )
            tagLayout = helper.getView(R.id.chipgroup)
            tagLayout?.removeAllViews()
            item?.tags?.forEach {
                currentTagView = TextView(context)
                currentTagView?.setPadding(18, 0, 18, 0)
                currentTagView?.maxEms = 10
                currentTagView?.text = it
                currentTagView?.isSingleLine = true
                currentTagView?.textSize = 10f
                currentTagView?.setTextColor(android.graphics.Color.parseColor("#ef2301"))
                currentTagView?.setBackgroundResource(R.drawable.backgound_store_ef2301_radiud6)
                tagLayoutParams?.let { params -> currentTagView?.layoutParams = params }
                tagLayout?.addView(currentTagView, tagLayoutParams)
            }
            val price2 = helper.getView<TextView>(R.id.tv_price2) //中划线
            price2?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            val ivImage = helper.getView<ImageView>(R.id.iv_image)
            ivImage.loadRoundedImage(item?.coverImage)
            //加载标签图片
            val recyclerView = helper.getView<RecyclerView>(R.id.rvTag)
            // A non-null list is hidden when empty; otherwise a new three-column grid manager and
            // a new CommodityTagAdapter are installed on each bind.
            item?.listTagsUrl?.let {
                //图片标签没有不显示
                if (recyclerView != null) recyclerView.toggleGone(it.isEmpty())
                if (it.isNotEmpty()) {
                    recyclerView?.layoutManager = LayoutManagers.createGridLayoutManager(context, 3)
                    val adapter = CommodityTagAdapter()
                    recyclerView?.adapter = adapter
                    adapter.setNewData(it)
                }
            }
            // A null list gets the same hidden treatment as an empty one, so a recycled row does
            // not keep the previous item's picture tags.
            if (item?.listTagsUrl == null && recyclerView != null) recyclerView.toggleGone(true)
        }
    }
}
