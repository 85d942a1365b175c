/*
 * Binds each combo-package row: the name with a right-hand sold-out marker, the total and promoted
 * prices, an add-to-cart icon, and a nested vertical list of the package's products. A status of
 * "0" drives the sold-out marker, the gray cart icon and the hidden cart button. Every row click
 * goes out through imageActionListener as an action string ("details" or "add2Cart"), an id and an
 * ImageView. The listener is a no-op until setOnImageActionListener replaces it.
 */
package unnamed

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.PackageDataInfo
import com.blankj.utilcode.util.StringUtils
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder

/**
 * 组合套餐适配器
 */
class DiscountPackageAdapter(data: MutableList<PackageDataInfo>) :
    BaseAdapter2<PackageDataInfo, BaseViewHolder>(R.layout.discountpackageadapter, data), LoadMoreModule {
    var imageActionListener: (String, String?, ImageView?) -> Unit = { _, _, _ -> }
    override fun convert(helper: BaseViewHolder, item: PackageDataInfo?) {
        // A status of "0" shows the sold-out icon to the right of the name. Any other status,
        // including a null item, uses a transparent drawable.
        var drawable = ContextCompat.getDrawable(
            context,
            if ("0" == item?.status) R.drawable.icon_sell_empty else R.drawable.backgound_transparent
        )
        // setCompoundDrawables draws nothing unless the drawable's bounds are set, so they are
        // sized to its intrinsic minimum.
        drawable?.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
        // Only the first adapter row also gets the package icon on the left.
        if (helper.adapterPosition == 0) {
            val drawableLeft = ContextCompat.getDrawable(context, R.drawable.icon_package)
            drawableLeft?.setBounds(0, 0, drawableLeft.minimumWidth, drawableLeft.minimumHeight)
            helper.getView<TextView>(R.id.tv_packageName)
                ?.setCompoundDrawables(drawableLeft, null, drawable, null)
        } else {
            helper.getView<TextView>(R.id.tv_packageName)
                ?.setCompoundDrawables(null, null, drawable, null)
        }
        // tv_price2 is the resource string, one space, then the formatted promoted price. The cart
        // icon is hidden when status is "0".
        helper.setText(R.id.tv_packageName, item?.packingName)
            ?.setText(R.id.tv_price1, PriceFormatter.format(item?.totalPrice?.toString()))
            ?.setText(
                R.id.tv_price2,
                "${StringUtils.getString(R.string.goods_info_value_14)} ${
                    PriceFormatter.format(item?.promoted?.toString())
                }"
            )?.setImageResource(
                R.id.iv_addCart,
                if ("0" == item?.status) R.drawable.icon_add2cart_gray else R.drawable.ic_cart_increase
            )?.setVisible(R.id.iv_addCart, item?.status != "0")
        val mRecyclerView = helper.getView<RecyclerView>(R.id.mRecyclerView_child)
        mRecyclerView?.layoutManager = LinearLayoutManager(context)
        // A new child adapter is built on every bind, from this package's product list and this
        // row's position.
        val discountPackageChildAdapter = DiscountPackageChildAdapter(
            item?.productLists,
            helper.adapterPosition
        )
        mRecyclerView?.adapter = discountPackageChildAdapter
        // Tapping a child row sends "details" with that product's id and a new ImageView that is
        // not attached to any layout.
        discountPackageChildAdapter.setOnItemClickListener { _, _, position ->
            imageActionListener.invoke(
                "details",
                discountPackageChildAdapter.data[position].id,
                ImageView(context)
            )
        }
        helper.getView<ImageView>(R.id.iv_addCart)?.setOnClickListener {
            // Uses the first child row's image when that view exists; otherwise a new ImageView.
            // The id sent is the package's, not a product's.
            val imageView: ImageView = if ((discountPackageChildAdapter.getViewByPosition(0, R.id.iv_image) is ImageView)
            ) discountPackageChildAdapter.getViewByPosition(0, R.id.iv_image) as ImageView
            else
                ImageView(context)
            imageActionListener.invoke("add2Cart", item?.id, imageView)
        }
    }

    /**
     * 设置查看详情和加入购物车的回调
     */
    fun setOnImageActionListener(listener: (String, String?, ImageView?) -> Unit) {
        this.imageActionListener = listener
    }
}
