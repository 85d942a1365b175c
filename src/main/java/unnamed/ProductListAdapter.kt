/*
 * Binds each product row of a list to its views: exposure-tracking data, cover image, name,
 * prices, discount, stock progress, labels, sold-out overlay and a tag grid. convert builds a
 * ProductExposeData from the props array once per item, caches it by item and hands it to the row
 * view. Taps on the cart icon go to one of two replaceable listener lambdas, chosen by isPresell.
 * The setters and their aliases only swap those lambdas. isMin switches rows to compact sizes, and
 * a tagSpanCount of 0 skips the tag grid.
 */
package unnamed

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import android.graphics.Paint
import android.os.Build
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

/**
 * props must be empty or hold at least three entries, because indexes 0 to 2 are always read when
 * it is non-empty. A fourth entry adds a title, and an optional fifth replaces item.type in the
 * exposure data. isMin 0 keeps the inflated layout, and 1 and 2 shrink the row.
 */
class ProductListAdapter(data: List<ProductListDTOs>?, val props:Array<String>,
    val layoutRes:Int=R.layout.homeadapter, val isMin: Int = 0, val tagSpanCount: Int = 2) :
    BaseAdapter2<ProductListDTOs, BaseViewHolder>(layoutRes, data){
    /**
     * Read only when an item's exposure data is first built, so changing it later leaves cached
     * entries unchanged.
     */
    var extraText:String?=""
    /**
     * Keyed by the item itself, so a rebound item reuses its data. Nothing here removes entries.
     */
    val cache= HashMap<ProductListDTOs?, ProductExposeData>()
    /**
     * No-op defaults mean a tap before a listener is set does nothing.
     */
    var itemClickListener: (Int?, String?,String?,ImageView?)->Unit= {_,_,_,_->}
    var advClickListener: (String? ,ImageView?)->Unit= { _,_ ->}
    override fun convert(helper: BaseViewHolder, item: ProductListDTOs?) {
        if(props.isNotEmpty()){
            var exposeData = cache[item]
            if (exposeData == null) {
                // With fewer than four props there is no title, and the item's own type is passed
                // last. Otherwise props[4] or null is passed.
                exposeData = if (props.size < 4)
                         ProductExposeData.create(
                             null, props[0], item?.id, item?.name,
                             item?.firstAppCategoryName, item?.secondAppCategoryName,
                             item?.appCategoryName, props[1], props[2],extraText,item?.type)
                     else{
                         // For example, props[3] = "Hot" at position 5 gives "Hot 5". Because of
                         // the cache, the title keeps the position from the first bind.
                         val title = props[3] + " " + helper.adapterPosition
                         ProductExposeData.create(
                             title,
                             props[0], item?.id, item?.name,
                             item?.firstAppCategoryName, item?.secondAppCategoryName,
                             item?.appCategoryName, props[1], props[2],extraText,props.getOrNull(4))
                     }
                // The row's itemView is cast to ExposeView below, so the layout's root must be one
                // or the cast throws.
                cache[item] = exposeData
            }
            (helper.itemView as ExposeView).data = exposeData!!
        }
        val imageView = helper.getView<ImageView>(R.id.iv_productImage)
        val ipcIv = helper.getView<ImageView>(R.id.iv_addCart)
        val iconTagIv = helper.getView<ImageView>(R.id.iconTagIv)
        // A placeholder of 0 is passed while the tag image loads.
        iconTagIv.loadRoundedImage(item?.upperLeftTag, placeholder = 0)
        // The listener is replaced on every bind. The position is read at tap time, so it reflects
        // later moves.
        ipcIv.setOnClickListener {
            when {
                // A pre-sale product ("2") goes to the adv listener (its pre-sale page); "3" passes
                // "3"; every other value, including null, passes "0".
                item?.isPresell=="2" -> advClickListener(item?.id, imageView)
                item?.isPresell=="3" -> itemClickListener(helper.adapterPosition, item?.id, "3",imageView)
                else -> itemClickListener(helper.adapterPosition, item?.id, "0",imageView)
            }
        }
        // setVisible leaves an invisible view that keeps its space, while setGone removes it. The
        // price line is hidden when marketPrice is 0. A discount of "15" shows "15% OFF", and a
        // null, empty or "0" discount is hidden. The level shows only above 0. The cart icon is
        // hidden when status is "0".
        helper.setText(R.id.tv_productName, item?.name)
                ?.setText(R.id.tv_price1, PriceFormatter.format(item?.sellPrice.toString()))
                ?.setText(R.id.tv_priceLine, PriceFormatter.format(item?.marketPrice.toString()))
                ?.setVisible(R.id.tv_priceLine, item?.marketPrice != 0L)
                ?.setText(R.id.sellNumberTagTv, item?.sellNumberTag)
                ?.setGone(R.id.sellNumberTagTv,item?.sellNumberTag.isNullOrEmpty())
                ?.setText(R.id.discountTv,"${item?.discount}% OFF")
                ?.setGone(R.id.discountTv,item?.discount.isNullOrEmpty() || item?.discount=="0")
                ?.setVisible(R.id.seckillProgress, item?.stockProgress != null)
                ?.setVisible(R.id.seckillTv, item?.stockProgress != null)
                ?.setText(R.id.leaveTv, item?.level.toString())
                ?.setGone(R.id.leaveTv,(item?.level?:0F)<=0F)
                ?.setImageResource(R.id.iv_addCart, R.drawable.ic_cart_increase)
                ?.setVisible(R.id.iv_addCart, item?.status!="0")
        // A null stockProgress counts as 0.
        val progress = item?.stockProgress ?: 0
        val seckillProgress = helper.getView<ProgressBar>(R.id.seckillProgress)
        seckillProgress.progress = progress
        when {
            // 0 to 10 inclusive forces the bar to 10 so a sliver shows, with the start text.
            // Exactly 100 shows the end text. Any other value, such as 45 or a negative one, gets
            // the formatted progress text plus "%".
            progress in 0..10 -> {
                seckillProgress.progress=10
                helper.setText(R.id.seckillTv,  StringUtils.getString(R.string.spike_start))
            }
            progress == 100 -> helper.setText(R.id.seckillTv,StringUtils.getString(R.string.spike_end))
            else -> {
                var string=String.format(StringUtils.getString(R.string.spike_progress),progress)
                helper.setText(R.id.seckillTv, "$string%")
            }
        }
        // The section shows only for progress above 0 in normal rows, so the text set for 0 above
        // stays hidden.
        helper.setGone(R.id.seckillLayout, !(progress > 0&&isMin==0))
        val chipGroup = helper.getView<FlowLayoutLine>(R.id.chipgroup)
        chipGroup?.setLabels(item?.productLabels, context)
        chipGroup.toggleVisible(item?.productLabels.isNullOrEmpty()==false)
        //是否有库存
        if (Build.VERSION.SDK_INT >= 23) {
            if (item?.status=="0"){
                helper.getView<ImageView>(R.id.iv_productImage)?.foreground = ContextCompat.getDrawable(context, R.drawable.icon_sale_empty)
            }else{
                helper.getView<ImageView>(R.id.iv_productImage)?.foreground = ContextCompat.getDrawable(context, R.drawable.backgound_transparent)

            }
        }
        imageView.loadRoundedImage(item?.coverImage,12f, cornerType = ImageAlignment.VerticalAlignment.TOP)
        val priceLayout = helper.getView<LinearLayout>(R.id.priceLayout)
        // Values other than 1 and 2 keep the inflated sizes. Mode 1 also hides the product name.
        when (isMin) {
            1 -> {
                helper.getView<ImageView>(R.id.iv_productImage).layoutParams.height = DensityUtils.dp2px(98f)
                helper.itemView.layoutParams.width = DensityUtils.dp2px(103f)
                priceLayout.orientation = LinearLayout.VERTICAL
                helper.setGone(R.id.tv_productName, true)
            }
            2 -> {
                helper.getView<ImageView>(R.id.iv_productImage).layoutParams.height = DensityUtils.dp2px(127f)
                priceLayout.orientation = LinearLayout.VERTICAL
            }
        }
        TagImageLoader.load(helper.getView<ImageView>(R.id.tag_image), item?.tagImg, 24)
        val tvPriceLine = helper.getView<TextView>(R.id.tv_priceLine)
        // The flags are assigned rather than added, so any other paint flags are dropped.
        tvPriceLine?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        // A new grid layout manager and tag adapter are created on each bind. The grid is gone
        // when the tag list is null or empty.
        if(tagSpanCount!=0){
            val rv= helper.getView<RecyclerView>(R.id.rvTag)
            rv?.toggleGone(item?.listTagsUrl.isNullOrEmpty())
            item?.listTagsUrl?.let {
                if(it.isNotEmpty()) {
                    rv?.layoutManager = LayoutManagers.createGridLayoutManager(context, tagSpanCount)
                    val adapter = CommodityTagAdapter()
                    rv?.adapter = adapter
                    adapter.setList(it)
                }
            }
        }
    }

    fun setOnAdvClickListener(listenerAdv: (String?, ImageView?) -> Unit) {
        advClickListener = listenerAdv
    }

    /**
     * The new text reaches only items whose exposure data is built after this call.
     */
    fun updateExtraText(text: String?) {
        extraText = text
    }

    fun setOnCartClickListener(listener: (Int?, String?, String?, ImageView?) -> Unit) {
        itemClickListener = listener
    }

    /** The rows, and the listeners, under the names some pages use. */
    fun getItems(): MutableList<ProductListDTOs> = data

    /**
     * A null list becomes empty, and null rows are dropped before the list replaces the data.
     */
    fun setItems(items: List<ProductListDTOs?>?) = setNewInstance(items.orEmpty().filterNotNull().toMutableList())

    /**
     * Another alias that replaces the lambda called for pre-sale taps.
     */
    fun setAdvListener(listener: (String?, ImageView?) -> Unit) = setOnAdvClickListener(listener)

    /** The products shown. */
    fun getDataList(): List<ProductListDTOs> = data

    /** setOnAdvClickListener under the name the sign-in page gives it. */
    fun setOnImageClickListener(listener: (String?, ImageView?) -> Unit) = setOnAdvClickListener(listener)

    /** setOnCartClickListener under the names the pages give it. */
    fun setOnAddCartListener(listener: (Int?, String?, String?, ImageView?) -> Unit) = setOnCartClickListener(listener)

    /**
     * Same effect as setOnAddCartListener: it replaces the cart-tap lambda.
     */
    fun setItemListener(listener: (Int?, String?, String?, ImageView?) -> Unit) = setOnCartClickListener(listener)

    /** How many header rows come before the products. */
    fun getHeaderCount(): Int = headerLayoutCount
}
