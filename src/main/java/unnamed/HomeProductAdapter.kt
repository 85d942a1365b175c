/*
 * Binds one product per list row. Each row gets exposure-tracking data built from the adapter's
 * props, the row position and the current extraTag, and that data is attached to the row's root
 * ExposeView. The row then shows text, prices, a label, sales and stock counts, the cover and tag
 * images, and a sold-out overlay.
 */
package unnamed

import android.graphics.Paint
import android.os.Build
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.ProductListDTOs
import com.bravovel.freshstore.lib.base.sensor.ExposeView

class HomeProductAdapter(data: MutableList<ProductListDTOs>, val props:Array<String>) :  BaseAdapter2<ProductListDTOs,BaseViewHolder>(R.layout.homeadapteroneline, data) {

    /**
     * Read on every bind, so a change made through setExtraTag2 reaches only rows bound
     * afterwards.
     */
    var extraTag: String?=""

    fun setExtraTag2(extra:String?){
        extraTag=extra;
    }

    override fun convert(helper: BaseViewHolder, os: ProductListDTOs?) {

        // Array.toString gives the array's identity string, not its contents. At position 3 the
        // key ends in "[1] 3".
        val key:String=java.lang.StringBuilder().append(props.toString()).append("[1] ").append(helper.adapterPosition).toString()
        // props.get(0) throws when props is empty, so the adapter needs at least one prop.
        val data= ProductExposeData.create(key,"home",os?.id,os?.name,os?.firstAppCategoryName,os?.secondAppCategoryName,os?.appCategoryName,"首页",props.get(0),extraTag,os?.type);


        (helper.itemView as ExposeView).data=data

        val icon = helper.getView<ImageView>(R.id.iconTagIv)
        icon.loadRoundedImage(os?.upperLeftTag, placeholder = 0)
        helper
            .setText(R.id.tv_productName,os?.name)
            ?.setText(R.id.tv_productDes,os?.description)
            ?.addOnClickListener(R.id.iv_addCart)
            ?.setText(R.id.tv_price1, PriceFormatter.format(os?.sellPrice.toString()))
            ?.setText(R.id.tv_priceLine, PriceFormatter.format(os?.marketPrice.toString()))
            ?.setVisible(R.id.tv_priceLine,os?.marketPrice != 0L)?.setVisible(R.id.tv_label,!os?.productLabels.isNullOrEmpty())
            ?.setText(R.id.tv_label,if (os?.productLabels.isNullOrEmpty())""  else os?.productLabels?.getOrNull(0))
            ?.setImageResource(R.id.iv_addCart,R.drawable.ic_cart_increase)
            ?.setEnabled(R.id.iv_addCart,os?.status!="0" )
            ?.setText(
                R.id.tv_salesCount,String.format(
                    context.getString(R.string.home_hot_product_virtualSales),
                    os?.sellNumber ?: 0
                )
            )
            ?.setText(
                R.id.tv_stock,String.format(
                    context.getString(R.string.home_hot_product_stock),
                    os?.virtualInfo?.purchased ?: 0, os?.virtualInfo?.remain ?: 0,

                    )
            )



        // Assigning flags replaces any flags the paint already had.
        helper.getViewOrNull<TextView>(R.id.tv_priceLine)?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
        //加载商品照片
        helper.getViewOrNull<ImageView>(R.id.iv_productImage)?.let {
            Glide.with(context).load(os?.coverImage).placeholder(R.drawable.icon_placeholder).into(it)
        }

        TagImageLoader.load(helper.getView(R.id.tag_image), os?.tagImg,24)
        // ImageView.setForeground exists only from API 23, so older devices never show the
        // overlay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (os?.status == "0") {
                helper.getViewOrNull<ImageView>(R.id.iv_productImage)?.setForeground(ContextCompat.getDrawable(context, R.drawable.icon_sale_empty))
            } else {
                // Recycled rows must be reset to the transparent drawable, or a row that once held
                // a sold-out item would keep its overlay.
                helper.getViewOrNull<ImageView>(R.id.iv_productImage)?.setForeground(ContextCompat.getDrawable(context, R.drawable.backgound_transparent))
            }
        }

    }

}
