package unnamed

import android.widget.ImageView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CanBuyBean

class CheckCartDetailAdapter(data: ArrayList<CanBuyBean>?) : mo<CanBuyBean, wo>(R.layout.checkcartdetailsadapter,data){
    override fun E(helper: wo, item: CanBuyBean?) {
        ImageLoader.loadImage(x,
            item?.coverImage,
            helper.i(R.id.iv_image) as ImageView,
            R.drawable.icon_placeholder
        )

        // Prices go through Float first, so 12 becomes "12.0" before formatting.
        helper.M(R.id.tv_productName, item?.productName)
            ?.M(R.id.tv_productPrice2,
                PriceUtils.formatPrice(
                    item?.productTotalPrice?.toFloat()
                        ?.toString()
                )
            )
            ?.M(R.id.tv_productSpec, item?.skuName)
            ?.M(R.id.tv_productPrice, x.getString(R.string.sailors_shop_foreman_single_price)+PriceUtils.formatPrice(
                item?.salePrice?.toFloat()
                    ?.toString()
            ))
            ?.M(R.id.tv_productCount, x.getString(R.string.sailors_shop_common_count_amount)+ "： " + item?.productNum)
            ?.M(R.id.tv_free,
                when(item?.gifts){
                    "N" -> {
                        when{
                            "2" == item.isPresell ->{
                                x.getString(R.string.sailors_pre_sale)
                            }
                            "3" == item.isPresell ->{
                                "组合购"
                            }
                            else -> {
                                ""
                            }
                        }
                    }
                    "Y" -> {
                        "赠品"
                    }
                    "Z" -> {
                        "换购"
                    }
                    else ->{
                        ""
                    }
                }
            )
            ?.p(R.id.tv_free, when{
                "2" == item?.isPresell ||
                        "3" == item?.isPresell ||
                        "Z" == item?.gifts ||
                        "Y" == item?.gifts -> {
                    R.drawable.backgound_store_ef2301_radiud6
                }
                else ->{
                    R.drawable.bg_empty
                }
            })

    }

}
