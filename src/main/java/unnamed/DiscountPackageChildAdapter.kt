/*
 * Binds each product of a discount package to a child row: it attaches exposure data keyed by the
 * outer and inner positions, shows the cover image with a sold-out marker when status is 0, and
 * shows the sell price next to a struck-through market price.
 */
package unnamed

import android.graphics.Paint
import android.os.Build
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.ProductLists
import com.bravovel.freshstore.lib.base.sensor.ExposeView
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class DiscountPackageChildAdapter( data: List<ProductLists>?, val outPosition: Int) : BaseAdapter2<ProductLists, BaseViewHolder>(R.layout.discountpackagechildadapter, data) {
    override fun convert(helper: BaseViewHolder, item: ProductLists?) {

        // Joins the outer row position and this row's adapter position with a space, so
        // outPosition 2 and adapter position 0 give "2 0".
        var layoutPosition = "${outPosition} ${helper?.adapterPosition}"
        val exposeData =
            ProductExposeData.create(
                layoutPosition,
                "discountPackage",
                item?.id,
                item?.name,
                item?.firstAppCategoryName,
                item?.secondAppCategoryName,
                null,
                "组合购凑单",
                "",
                item?.columnName,
            )
        (helper.itemView as ExposeView).setData(exposeData)

        // View.foreground exists only from API 23 (M) on, so there the sold-out icon is laid over
        // the loaded cover, while older versions load the icon in place of the cover.
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            ImageLoader2.loadImage(context, item?.coverImage, helper.getView<ImageView>(R.id.iv_image))
            if (item?.status==0){
                helper.getView<ImageView>(R.id.iv_image)?.foreground= ContextCompat.getDrawable(context, R.drawable.icon_sale_empty)
            }else{
                helper.getView<ImageView>(R.id.iv_image)?.foreground= ContextCompat.getDrawable(context, R.drawable.backgound_transparent)
            }
        }else{
            if (item?.status==0){
                ImageLoader2.loadImage(context, R.drawable.icon_sale_empty, helper.getView<ImageView>(R.id.iv_image))
            }else{
                ImageLoader2.loadImage(context, item?.coverImage, helper.getView<ImageView>(R.id.iv_image))
            }
        }
        helper.setText(R.id.tv_productName,item?.name)
            .setText(R.id.tv_productPrice,  PriceFormatter.format(item?.sellPrice?.toString()))
            .setText(R.id.tv_productPrice2, PriceFormatter.format(item?.marketPrice?.toString()))


        // Assigning flags replaces any paint flags already set, leaving only strike-through and
        // anti-aliasing.
        helper.getView<TextView>(R.id.tv_productPrice2)?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
    }
}
