/*
 * Binds one ProductCart row: check state, name, quantity, prices, delivery text, cover image and a
 * grid of tag images.
 */
package unnamed

import android.graphics.Paint
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.ProductCart
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class ProductCartAdapter(
    var viewType: Int,
    var activityFlag: Boolean?,
    data: List<ProductCart>?
) : BaseAdapter2<ProductCart, BaseViewHolder>(
    R.layout.multipleitemcanbuy2, data
) {

    /**
     * The setters are chained on the same holder, and a null item falls back to defaults:
     * unchecked, and the marked price visible.
     */
    public override fun convert(helper: BaseViewHolder, item: ProductCart?) {
        with(helper) {

            // The checkbox, plus, minus and count views register as child clicks, so the adapter's
            // item-child listener handles them, not this method.
            setChecked(
                R.id.checkbox_child, item?.checked ?: false
            )
                ?.setText(R.id.tv_canBuyName, item?.productName)
                ?.addOnClickListener(R.id.checkbox_child, R.id.iv_add, R.id.iv_reduce, R.id.tv_countValueX)
                ?.setText(R.id.tv_countValueX, item?.num.toString())
                ?.setTextColor(
                    R.id.tv_countValueX, ContextCompat.getColor(
                        context,
                        if (item?.stockState == "1") R.color.all3 else R.color.lib_pub_color_red
                    )
                )
                ?.setText(R.id.tv_price1, NumberUtils.formatPrice(item?.actualPrice?.toDouble().toString()))
                ?.setText(R.id.tv_price2, NumberUtils.formatPrice(item?.markedPrice?.toDouble().toString()))
                ?.setVisible(
                    R.id.tv_price2,
                    "0" != item?.markedPrice
                )
                ?.setText(R.id.tvDeliveryTime, item?.deliveryWriting)
                ?.setVisible(
                    R.id.ll_delivery_time,
                    !TextUtils.isEmpty(item?.deliveryWriting)
                )
            // Setting the flags replaces the paint's previous flags, so the marked price is drawn
            // struck through and anti-aliased.
            val price2TextView = helper.getView<TextView>(R.id.tv_price2)
            price2TextView?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
            val ivImage = helper.getView<ImageView>(R.id.iv_image)
            ivImage.loadRoundedImage(item?.coverImage)
            // When listTagsUrl is null, rvTag is hidden.
            if (item?.listTagsUrl == null) helper.getView<RecyclerView>(R.id.rvTag)?.toggleGone(true)
            item?.listTagsUrl?.let { list ->
                var rvTag = helper.getView<RecyclerView>(R.id.rvTag)

                // An empty tag list hides rvTag and a non-empty one shows it, so a view recycled
                // from another row gets the right visibility.
                if (rvTag != null) rvTag.toggleGone(list.isEmpty())
                if (list.isNotEmpty()) {
                    // A fresh three-column grid and tag adapter are attached on every bind,
                    // replacing whatever the recycled view held.
                    rvTag?.layoutManager = LayoutManagers.createGridLayoutManager(context, 3)
                    val tagAdapter = CommodityTagAdapter()
                    rvTag?.adapter = tagAdapter
                    tagAdapter.setNewData(list)
                }
            }
        }
    }
}
