/*
 * Binds each CombineProductDTOS item to the combineproductadapter row: name, sell price, a
 * struck-through market price, a corner tag image, a line of labels and the cover image. Status 0
 * marks the item as sold out and hides the add-to-cart icon. Any other status shows the icon, and
 * taps on it go to the adapter's child-click listener. How the sold-out state is drawn depends on
 * the device's Android version at runtime.
 */
package unnamed

import com.chad.library.adapter.base.viewholder.BaseViewHolder
import android.graphics.Paint
import android.os.Build
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CombineProductDTOS
import com.bravovel.freshstore.cview.FlowLayoutLine

class CombineProductAdapter(data: MutableList<CombineProductDTOS>) : BaseAdapter2<CombineProductDTOS, BaseViewHolder>(R.layout.combineproductadapter, data) {

    init {
        // Only iv_addCart is registered for child clicks, so a host listener gets taps on that
        // icon and on no other view in the row.
        addChildClickViewIds(R.id.iv_addCart)
    }

    override fun convert(helper: BaseViewHolder, dtos: CombineProductDTOS?) {
        // The market price is hidden only when it equals 0f exactly. A null item or null
        // marketPrice compares unequal to 0f, so the line stays visible.
        helper.setText(R.id.tv_productName, dtos?.name)?.setText(R.id.tv_price1, NumberUtils.formatPrice(dtos?.sellPrice.toString()))?.setText(R.id.tv_priceLine, NumberUtils.formatPrice(dtos?.marketPrice.toString()))?.setVisible(R.id.tv_priceLine, !(dtos?.marketPrice == 0f))

        val chipLeft = helper.getViewOrNull<ImageView>(R.id.iconTagIv)
        chipLeft?.loadRoundedImage(dtos?.upperLeftTag, 0.0f, 0)
        // View.setForeground exists only from API 23. From there on, sold out is drawn as an
        // overlay on the cover. Below it, the sold-out drawable replaces the cover image.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (dtos?.status == 0) {
                helper.getViewOrNull<ImageView>(R.id.iv_productImage)?.setForeground(ContextCompat.getDrawable(context, R.drawable.icon_sale_empty))
                ImageLoader2.load(context, dtos?.coverImage, helper.getViewOrNull<ImageView>(R.id.iv_productImage))
                helper.setVisible(R.id.iv_addCart, false)
            } else {
                helper.setVisible(R.id.iv_addCart, true)
                // The transparent foreground is needed because a recycled row may still carry the
                // sold-out overlay from an earlier item.
                helper.getViewOrNull<ImageView>(R.id.iv_productImage)?.setForeground(ContextCompat.getDrawable(context, R.drawable.backgound_transparent))
                ImageLoader2.load(context, dtos?.coverImage, helper.getViewOrNull<ImageView>(R.id.iv_productImage))
            }

        } else {
            if (dtos?.status == 0) {
                ImageLoader2.loadImage(context, R.drawable.icon_sale_empty, helper.getViewOrNull<ImageView>(R.id.iv_productImage))
                helper.setVisible(R.id.iv_addCart, false)
            } else {
                helper.setVisible(R.id.iv_addCart, true)
                ImageLoader2.load(context, dtos?.coverImage, helper.getViewOrNull<ImageView>(R.id.iv_productImage))
            }

        }

        helper.getViewOrNull<FlowLayoutLine>(R.id.chipgroup)?.setLabels(dtos?.productLabels, context)
        // The assignment replaces every other paint flag with strike-through plus anti-alias, and
        // it runs on each bind.
        helper.getViewOrNull<TextView>(R.id.tv_priceLine)?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
    }

}
