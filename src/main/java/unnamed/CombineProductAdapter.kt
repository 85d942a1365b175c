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

    override fun convert(helper: BaseViewHolder, dtos: CombineProductDTOS?) {
        // A null dtos makes both prices the string "null", and the last check is true because null
        // never equals 0f.
        helper.M(R.id.tv_productName, dtos?.name)?.M(R.id.tv_price1, PriceFormatter.formatPrice(dtos?.sellPrice.toString()))?.M(R.id.tv_priceLine, PriceFormatter.formatPrice(dtos?.marketPrice.toString()))?.Q(R.id.tv_priceLine, !(dtos?.marketPrice == 0f))
            ?.b(R.id.iv_addCart)

        val chipLeft = helper.i<ImageView>(R.id.iconTagIv)
        ImageLoader.loadImage(chipLeft, dtos?.upperLeftTag, 0.0f, 0, null, null)
        // View.setForeground needs API 23, so older devices get the sold-out image as the picture
        // itself instead of as an overlay.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only status 0 counts as sold out; a null dtos takes the else branch.
            if (dtos?.status == 0) {
                helper.i<ImageView>(R.id.iv_productImage)?.setForeground(ContextCompat.getDrawable(this . x , R.drawable.icon_sale_empty))
                helper.Q(R.id.iv_addCart, false)
            } else {
                helper.Q(R.id.iv_addCart, true)
                // Views are recycled, so the overlay is reset here or a sold-out overlay from an
                // earlier item would stay.
                helper.i<ImageView>(R.id.iv_productImage)?.setForeground(ContextCompat.getDrawable(this.x, R.drawable.backgound_transparent))
                ImageLoader2.load(x, dtos?.coverImage, helper.i<ImageView>(R.id.iv_productImage))
            }

        } else {
            if (dtos?.status == 0) {
                ImageLoader2.loadResource(x, R.drawable.icon_sale_empty, helper.i<ImageView>(R.id.iv_productImage))
                helper.Q(R.id.iv_addCart, false)
            } else {
                helper.Q(R.id.iv_addCart, true)
                ImageLoader2.load(x, dtos?.coverImage, helper.i<ImageView>(R.id.iv_productImage))
            }

        }

        helper.i<FlowLayoutLine>(R.id.chipgroup)?.setLabels(dtos?.productLabels, x)
        (helper.i(R.id.tv_priceLine) as TextView?)?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG
    }

}
