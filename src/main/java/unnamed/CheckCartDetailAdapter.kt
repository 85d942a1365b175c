/*
 * Binds each CanBuyBean in the cart detail list to a row showing the cover image with a
 * placeholder, the name, spec, total and unit price, the count and a promotion label. The label
 * text is read from gifts and falls back to isPresell only when gifts is "N". The label background
 * is chosen from gifts and isPresell independently of the text.
 */
package unnamed

import android.widget.ImageView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CanBuyBean
import com.chad.library.adapter.base.viewholder.BaseViewHolder

class CheckCartDetailAdapter(data: ArrayList<CanBuyBean>?) : BaseAdapter2<CanBuyBean, BaseViewHolder>(R.layout.checkcartdetailsadapter,data){
    override fun convert(helper: BaseViewHolder, item: CanBuyBean?) {
        ImageLoader2.loadImageWithPlaceholder(context,
            item?.coverImage,
            helper.getView(R.id.iv_image) as ImageView,
            R.drawable.icon_placeholder
        )

        // Each price goes through toFloat and toString before PriceFormatter.format, so a null
        // item or price reaches format as null.
        helper.setText(R.id.tv_productName, item?.productName)
            ?.setText(R.id.tv_productPrice2,
                PriceFormatter.format(
                    item?.productTotalPrice?.toFloat()
                        ?.toString()
                )
            )
            ?.setText(R.id.tv_productSpec, item?.skuName)
            ?.setText(R.id.tv_productPrice, context.getString(R.string.sailors_shop_foreman_single_price)+PriceFormatter.format(
                item?.salePrice?.toFloat()
                    ?.toString()
            ))
            ?.setText(R.id.tv_productCount, context.getString(R.string.sailors_shop_common_count_amount)+ "： " + item?.productNum)
            ?.setText(R.id.tv_free,
                when(item?.gifts){
                    "N" -> {
                        // For ordinary items, isPresell "2" shows the pre-sale string and "3" a
                        // fixed combo label; any other value leaves the label empty.
                        when{
                            "2" == item.isPresell ->{
                                context.getString(R.string.sailors_pre_sale)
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
            ?.setBackgroundResource(R.id.tv_free, when{
                "2" == item?.isPresell ||
                        "3" == item?.isPresell ||
                        "Z" == item?.gifts ||
                        "Y" == item?.gifts -> {
                    // The badge background is used whenever isPresell is "2" or "3" or gifts is
                    // "Y" or "Z". For example, gifts "Y" gets it even when isPresell is "1".
                    R.drawable.backgound_store_ef2301_radiud6
                }
                else ->{
                    R.drawable.bg_empty
                }
            })

    }

}
