/*
 * The page reads its product list from the arguments that newInstance filled, titles the bar, and
 * shows the list vertically. Each row reuses the order-goods row layout with the refund views
 * hidden.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CanBuyBean
import com.bravovel.freshstore.cview.TitleBarView
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import java.io.Serializable
import java.util.ArrayList

/** The full product list of an order: picture, name, unit price, line total and quantity. */
class CanBuyFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_can_buy

    @Suppress("UNCHECKED_CAST")
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // The safe cast gives null when the arguments or the entry are missing, and that null is
        // passed straight to setList.
        val products = arguments?.getSerializable("products") as? ArrayList<CanBuyBean>
        // requireView works here because initView runs from onViewCreated, after the view exists.
        requireView().findViewById<TitleBarView>(R.id.canBuyTitleBar).setTextValue(getString(R.string.can_buy_title))
        val list = requireView().findViewById<RecyclerView>(R.id.canBuyList)
        list.layoutManager = LayoutManagers.createVerticalListLayoutManager(context)
        list.adapter = Adapter().apply { setList(products) }
    }

    private class Adapter : BaseAdapter2<CanBuyBean, BaseViewHolder>(R.layout.holder_item_order_goods) {
        override fun convert(helper: BaseViewHolder, item: CanBuyBean?) {
            // A null item leaves its row as it is.
            item ?: return
            ImageLoader2.load(context, item.picPath, helper.getView(R.id.goodsIv))
            helper.setText(R.id.goodsNameTv, item.productName)
            // A missing quantity shows as "x0", and a missing price is formatted as 0.
            helper.setText(R.id.goodsNumTv, "x${item.productNum ?: 0}")
            helper.setText(R.id.unitPriceTv, PriceFormatter.format("${item.salePrice ?: 0}"))
            helper.setText(R.id.goodsAmountTv, PriceFormatter.format("${item.productTotalPrice}"))
            // The row layout is shared with order goods, so the refund status and result views are
            // hidden for this list.
            helper.setGone(R.id.refundStatusTv, true)
            helper.setGone(R.id.refundResultTv, true)
        }
    }

    companion object {
        fun newInstance(products: MutableList<CanBuyBean>): CanBuyFragment {
            val fragment = CanBuyFragment()
            // The list is copied into an ArrayList, which is Serializable as a Bundle entry needs.
            // Changes the caller makes to its list later do not reach the page.
            fragment.arguments = Bundle().apply { putSerializable("products", ArrayList(products) as Serializable) }
            return fragment
        }
    }
}
