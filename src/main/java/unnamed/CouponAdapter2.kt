/*
 * List adapter that renders each coupon from the couponxadapter layout as its image alone.
 */
package unnamed

import android.widget.ImageView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CouponInfos
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CouponAdapter2( data: MutableList<CouponInfos>?) : BaseAdapter2<CouponInfos, BaseViewHolder>(R.layout.couponxadapter, data) {

    override fun convert(helper: BaseViewHolder, item: CouponInfos?) {
        val imageView = helper.getView(R.id.iv_image_coupon) as ImageView
        // A null item passes a null URL to ImageLoader2.load.
        ImageLoader2.load(context,item?.imgUrl,imageView)
    }
}
