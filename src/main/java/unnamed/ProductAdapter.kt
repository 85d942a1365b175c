/*
 * Binds each ingredient row from a ProductCategoryDTOS. The recipe page fills the list in two
 * steps: a preview that replaces the list, then the remaining rows appended after it.
 */
package unnamed

import android.widget.ImageView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.module.cookbook.ui.data.CookModel
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * A recipe's ingredients: cover, name, selling point and price, with an add-to-cart button
 * (item child click on iv_add_cart). The page shows the first five, then the rest on demand.
 */
class ProductAdapter(data: MutableList<CookModel.ProductCategoryDTOS>?) :
    BaseAdapter2<CookModel.ProductCategoryDTOS, BaseViewHolder>(R.layout.cook_product_item, data) {

    init {
        // Registering the view makes its taps reach the page's item child click listener. Without
        // it, the add-to-cart button gets no callback.
        addChildClickViewIds(R.id.iv_add_cart)
    }

    override fun convert(helper: BaseViewHolder, item: CookModel.ProductCategoryDTOS?) {
        helper.setText(R.id.tv_title, item?.name)
        helper.setText(R.id.tv_introduce, item?.sellPoint)
        // A price of zero or below shows no price, as in the add-to-cart dialog.
        val price = item?.sellPriceCovert ?: 0f
        // For example, a null sellPriceCovert becomes 0f and shows nothing, while 12500f is passed
        // as "12500.0".
        helper.setText(R.id.tv_selling_price, if (price > 0) CookbookUtils.formatRupiah(price.toString()) else "")
        ImageLoader2.loadImage(context, item?.coverImage, helper.getView<ImageView>(R.id.iv_cover))
    }

    /** Shows just these items (the preview). */
    fun setPreviewItems(items: List<CookModel.ProductCategoryDTOS>) {
        setList(items)
    }

    /** Adds these items after the ones shown. */
    fun setRemainingItems(items: List<CookModel.ProductCategoryDTOS>) {
        // Appends rather than replaces, so a second call adds the same rows again.
        addData(items)
    }
}
