/*
 * Binds product list items into rows: name, prices, discount, sales tag, level, label and images.
 * It also registers the add-to-cart view as a child click target. For each item it builds exposure
 * data once, from props, the row's position and the current keyword. It caches that data by item
 * and attaches it to the row's ExposeView. Cached entries are never rebuilt, so a keyword must be
 * set through setKeywordText before an item is first bound to appear in its exposure data.
 */
package unnamed

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import android.graphics.Paint
import android.os.Build
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.ProductListDTOs
import com.bravovel.freshstore.lib.base.sensor.ExposeView
import java.util.Objects

/**
 * 商品列表适配器
 */
class NewProductAdapter(data: List<ProductListDTOs>?, val props: Array<String>) :
        BaseAdapter2<ProductListDTOs, BaseViewHolder>(R.layout.xpadapter, data) {
    /**
     * Keys use ProductListDTOs equality and may be null. Entries are never removed here, so each
     * item keeps the data from its first bind.
     */
    private val productCache = HashMap<ProductListDTOs?, ProductExposeData>()

    init {
        // Clicks on iv_addCart go to the adapter's child click listener rather than the row click.
        addChildClickViewIds(R.id.iv_addCart)
    }

    override fun convert(helper: BaseViewHolder, item: ProductListDTOs?) {
        // A hit reuses earlier data, so the position and keyword recorded are those of the item's
        // first bind.
        var data = productCache[item]
        if (data == null) {
            // props needs at least three entries or indexing throws. A fourth entry adds an id
            // such as "list 5" for props[3] = "list" at position 5. A fifth is optional through
            // getOrNull.
            data = when {
                props.size >= 4 -> ProductExposeData.create(
                        props[3] + " " + (helper.adapterPosition),
                        props[0],
                        item?.id,
                        item?.name,
                        item?.firstAppCategoryName,
                        item?.secondAppCategoryName,
                        item?.appCategoryName,
                        props[1],
                        props[2],
                        keyword,
                        props.getOrNull(4))
                else -> ProductExposeData.create(
                        null,
                        props[0],
                        item?.id,
                        item?.name,
                        item?.firstAppCategoryName,
                        item?.secondAppCategoryName,
                        item?.appCategoryName,
                        props[1],
                        props[2],
                        keyword,
                        props.getOrNull(4))
            }
            // Stored before binding the views so a rebind after scrolling finds it.
            productCache[item] = data
        }
        (helper.itemView as ExposeView).data = data
        val iconTagIv = helper.getView<ImageView>(R.id.iconTagIv)
        iconTagIv.loadRoundedImage(item?.upperLeftTag, 0f, 0)
        // A null marketPrice differs from 0L, so the struck price stays visible. Only an exact 0L
        // hides it. Discount is enabled only when non-empty and not "0". A null level counts as 0
        // and stays disabled. Status "0" disables add-to-cart.
        helper
                .setText(R.id.tv_productName, item?.name)
                ?.setText(R.id.tv_price1, PriceFormatter.format(item?.sellPrice?.toString()))
                ?.setText(R.id.tv_priceLine, PriceFormatter.format(item?.marketPrice?.toString()))
                ?.setVisible(R.id.tv_priceLine, item?.marketPrice != 0L)
                ?.setVisible(R.id.tv_label, item?.productLabels != null && !item.productLabels.isNullOrEmpty())
                ?.setText(R.id.discountTv, "${item?.discount}% OFF")
                ?.setEnabled(R.id.discountTv, !item?.discount.isNullOrEmpty() && item?.discount != "0")
                ?.setText(R.id.sellNumberTagTv, item?.sellNumberTag)
                ?.setEnabled(R.id.sellNumberTagTv, !item?.sellNumberTag.isNullOrEmpty())
                ?.setText(R.id.leaveTv, item?.level.toString())
                ?.setEnabled(R.id.leaveTv, (item?.level ?: 0f) > 0f)
                ?.setText(R.id.tv_label, if (item?.productLabels != null && !item.productLabels.isNullOrEmpty()) item.productLabels?.getOrNull(0) else "")
                ?.setEnabled(R.id.iv_addCart, item?.status != "0")
                ?.setEnabled(R.id.tv_productName, false)
        // View.foreground exists only from API 23, so older devices get no overlay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Every other status sets a transparent drawable so a recycled row drops an overlay
            // left from a status "0" item.
            if (item?.status == "0") {
                helper.getView<ImageView>(R.id.iv_productImage)?.foreground = ContextCompat.getDrawable(context, R.drawable.icon_sale_empty)
            } else {
                helper.getView<ImageView>(R.id.iv_productImage)?.foreground = ContextCompat.getDrawable(context, R.drawable.backgound_transparent)
            }
        }
        // Assigning flags replaces all paint flags, so anti-aliasing is set again alongside the
        // strike-through.
        helper.getView<TextView>(R.id.tv_priceLine)?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        // A null item or coverImage throws NullPointerException here. The ".gif" check is
        // case-sensitive, so ".GIF" takes the bitmap path.
        if (Objects.requireNonNull<String>(item?.coverImage).endsWith(".gif")) {
            Glide.with(context).asGif().centerCrop()
                    .load(item?.coverImage)
                    .placeholder(R.drawable.icon_placeholder)
                    .into(helper.getView<ImageView>(R.id.iv_productImage))
        } else {
            Glide.with(context).asBitmap().centerCrop()
                    .load(item?.coverImage)
                    .placeholder(R.drawable.icon_placeholder)
                    .into(helper.getView<ImageView>(R.id.iv_productImage))
        }
        TagImageLoader.load(helper.getView<ImageView>(R.id.tag_image), item?.tagImg, 24)
    }

    fun setKeywordText(keywordText: String?) {
        // Affects only exposure data created after this call.
        this.keyword = keywordText
    }

    var keyword: String? = ""

    /**
     * Returns the live map, so changes by callers alter the adapter's cache.
     */
    fun getProductCache(): HashMap<ProductListDTOs?, ProductExposeData> = productCache
}
