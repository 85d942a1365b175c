/*
 * Fills each package row from one QueryPromotionResult.ProductList and passes the package id out
 * through a single listener that the page sets. Until it is set, taps on "view" do nothing.
 */
package unnamed

import android.widget.ImageView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.lib.base.entities.QueryPromotionResult
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * The packages (bundles) a product is part of, on its details page: the package's text, its first
 * product's picture and its products' names. A tap on "view" hands the package id to the package
 * listener.
 */
class PackageAdapter(data: MutableList<QueryPromotionResult.ProductList>?) :
    BaseAdapter2<QueryPromotionResult.ProductList, BaseViewHolder>(R.layout.item_detail_package, data) {

    private var onPackageClick: (String) -> Unit = {}

    fun setOnPackageClickListener(listener: (String) -> Unit) {
        onPackageClick = listener
    }

    override fun convert(helper: BaseViewHolder, item: QueryPromotionResult.ProductList?) {
        helper.setText(R.id.tv_packageName, item?.desc)
        // Names are joined with " + ", and a null name becomes empty. For example, Apple and Milk
        // give "Apple + Milk". A null product list passes null.
        helper.setText(R.id.tv_packageProducts, item?.productList?.joinToString(" + ") { it.name ?: "" })
        ImageLoader2.loadImage(context, item?.productList?.firstOrNull()?.coverImage, helper.getView<ImageView>(R.id.iv_packageImage))
        helper.getView<android.view.View>(R.id.tv_packageGo).setOnClickListener {
            // A package without an id ignores the tap.
            item?.id?.let { onPackageClick(it) }
        }
    }
}
