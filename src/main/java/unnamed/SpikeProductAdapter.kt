/*
 * Binds the product rows of a list from the layout homeadapter, one ProductListDTOs per row. For
 * each item, convert fills the name, prices, discount, text tags, stock-progress bar, image
 * overlay, label chips and tag grid. It also attaches exposure data to the row's ExposeView. The
 * exposure data comes from itemCache and is built the first time an item is bound. cartEnabled is
 * shared state that convert reads; changing it rebinds every row, so the add-to-cart icon appears
 * or disappears. Taps on that icon reach the adapter's child-click listener because init registers
 * its id.
 */
package unnamed

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import android.graphics.Color
import android.graphics.Paint
import android.os.Build
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.StringUtils
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.ProductListDTOs
import com.bravovel.freshstore.cview.FlowLayoutLine
import com.bravovel.freshstore.lib.base.sensor.ExposeView

class SpikeProductAdapter(val columnName: String?) :
    BaseAdapter2<ProductListDTOs, BaseViewHolder>(R.layout.homeadapter) {

    /**
     * Keyed by the product object, so each item's ProductExposeData is built once and reused on every
     * rebind. All null items share the single null key. Entries are never removed here.
     */
    val itemCache: HashMap<ProductListDTOs?, ProductExposeData> = hashMapOf()
    /**
     * The add-to-cart icon shows only when this is true and the item's status is "1".
     */
    var cartEnabled: Boolean = false
        set(value) {
            field = value
            // Rebinds every row so convert reapplies the add-to-cart visibility with the new
            // value.
            notifyDataSetChanged()
        }

    init {
        // Registers the add-to-cart icon so its taps go to the adapter's child-click listener
        // instead of being handled as a row click.
        addChildClickViewIds(R.id.iv_addCart)
    }

    override fun convert(helper: BaseViewHolder, os: ProductListDTOs?) {

        // On a cache miss, ProductExposeData.create builds the data from the item's id, name and
        // category names plus columnName, and the result is stored under the item.
        val itemExposureData = itemCache[os] ?: ProductExposeData.create(
            null,
            "spike",
            os?.id,
            os?.name,
            os?.firstAppCategoryName,
            os?.secondAppCategoryName,
            os?.appCategoryName,
            "\u9650\u65f6\u79d2\u6740",
            "",
            columnName
        ).also { itemCache[os] = it }
        (helper.itemView as ExposeView).data = itemExposureData
        (helper.getView<View>(R.id.iconTagIv) as ImageView).loadRoundedImage(
            os?.upperLeftTag, placeholder = 0
        )
        helper.setText(R.id.tv_productName, os?.name)
        // A null level renders as "null", but the next line hides the view, because a null level
        // counts as 0 and anything at or below 0 is hidden.
        helper.setText(R.id.leaveTv, os?.level.toString())
        helper.setGone(R.id.leaveTv, (os?.level ?: 0f) <= 0f)
        helper.setText(R.id.tv_price1, PriceFormatter.format(os?.sellPrice?.toString()))
        helper.setText(
            R.id.tv_priceLine, PriceFormatter.format(os?.marketPrice?.toString())
        )

        helper.setText(R.id.sellNumberTagTv, os?.sellNumberTag)
        helper.setGone(R.id.sellNumberTagTv, os?.sellNumberTag.isNullOrEmpty())

        helper.setText(R.id.discountTv, "${os?.discount}% OFF")
        // Shown only when discount is non-empty and not "0"; for example, "15" displays as "15%
        // OFF".
        helper.setGone(
            R.id.discountTv,
            !(!os?.discount.isNullOrEmpty() && os?.discount != "0")
        )

        // The struck-through market price is hidden only for a non-null item whose marketPrice is
        // 0; it stays visible when the item is null.
        helper.setVisible(R.id.tv_priceLine, !(os != null && os.marketPrice == 0L))
        helper.setVisible(R.id.iv_addCart, os?.status == "1" && cartEnabled)
        helper.setVisible(R.id.emptyIv, os?.status == "0")

        helper.setImageResource(R.id.iv_addCart, R.drawable.ic_cart_increase)

        helper.setText(R.id.tagTv, os?.tag)
        helper.setVisible(R.id.tagTv, !os?.tag.isNullOrEmpty())
        helper.setVisible(R.id.seckillProgress, os?.stockProgress != null)
        helper.setVisible(R.id.seckillTv, os?.stockProgress != null)
        val stockProgress = os?.stockProgress ?: 0
        val seckillProgress = helper.getView<ProgressBar>(R.id.seckillProgress)
        seckillProgress.progress = stockProgress
        // Values 0–10 are drawn as 10 so the bar is never empty and use the start text; 100 uses
        // the end text; any other value, for example 45, uses the progress format with 45 followed
        // by "%".
        if (stockProgress in 0..10) {
            seckillProgress.progress = 10
            helper.setText(
                R.id.seckillTv, StringUtils.getString(
                    R.string.spike_start
                )
            )
        } else if (stockProgress == 100) {
            helper.setText(
                R.id.seckillTv, StringUtils.getString(
                    R.string.spike_end
                )
            )
        } else {
            helper.setText(
                R.id.seckillTv, String.format(
                    StringUtils.getString(
                        R.string.spike_progress
                    ), stockProgress
                ) + "%"
            )
        }
        // A progress of 0 or less hides the whole progress section, even when the text above was
        // set.
        helper.setGone(R.id.seckillLayout, stockProgress <= 0)
        // ImageView.setForeground needs API 23 (M); on older devices, no overlay is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // An amount of exactly "0" puts the icon_sale_empty drawable over the image; any other
            // value resets it to the transparent drawable, which clears the overlay left on a
            // recycled row.
            if (os?.amount == "0") {
                helper.getView<ImageView>(R.id.iv_productImage)?.foreground =
                    ContextCompat.getDrawable(
                        context, R.drawable.icon_sale_empty
                    )
            } else {
                helper.getView<ImageView>(R.id.iv_productImage)?.foreground =
                    ContextCompat.getDrawable(
                        context, R.drawable.backgound_transparent
                    )
            }
        }

        val chipgroup = helper.getView<View>(R.id.chipgroup)
        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT
        )
        // The margins are raw pixel values, not converted from dp.
        lp.setMargins(10, 5, 20, 5)
        chipgroup.apply {
            (chipgroup as FlowLayoutLine?)?.run {
                // Rows are recycled, so chips from the previous binding must be cleared before
                // this item's labels are added.
                removeAllViews()
                os?.productLabels?.forEach { text ->
                    val textView = TextView(this@SpikeProductAdapter.context).apply {
                        setPadding(18, 0, 18, 0)
                        this.text = text
                        maxEms = 8
                        setSingleLine()
                        textSize = 10.0f
                        // Every chip uses the same 10sp single-line style, capped at 8 ems, with
                        // the same background drawable.
                        setTextColor(Color.parseColor("#ef2301"))
                        setBackgroundResource(R.drawable.backgound_store_ef2301_radiud6)
                        layoutParams = lp
                    }
                    addView(textView, lp)
                }
            }
        }

        // The chip container is shown only when the item has at least one label.
        chipgroup.toggleVisible(!os?.productLabels.isNullOrEmpty())

        // Assigning flags replaces any flags the paint already had, leaving only strike-through
        // and anti-aliasing.
        helper.getView<TextView>(R.id.tv_priceLine)?.paint?.flags =
            Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        helper.getView<ImageView>(R.id.iv_productImage).loadRoundedImage(
            os?.coverImage,
            12f,
            cornerType = ImageAlignment.VerticalAlignment.TOP
        )

        val rvTag = helper.getView<RecyclerView>(R.id.rvTag)
        // A null or empty listTagsUrl hides rvTag; a non-empty list gets a fresh 3-column grid and
        // a new CommodityTagAdapter on every bind.
        os?.listTagsUrl?.run {
            rvTag?.let { it.toggleGone(isEmpty()) }
            if (isNotEmpty()) {
                rvTag?.layoutManager = LayoutManagers.createGridLayoutManager(context, 3)
                CommodityTagAdapter().apply {
                    rvTag?.adapter = this
                }.setList(this)
            }
        } ?: rvTag?.toggleGone(true)
    }
}
