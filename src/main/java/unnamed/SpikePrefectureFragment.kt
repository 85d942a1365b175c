/*
 * Builds a flash-sale prefecture screen: a back button, the title from pageData's prefix and
 * suffix, a cart icon that opens ShopCartActivity with a badge filled by a cart count request, and
 * a child SpikeGoodsFragment in goodsContainer. CartPresenter makes the request and reports to
 * onApiResult, the only CartView callback here that acts.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.PageDataSpikeckill
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.lib.base.view.ShopCartPointView
import com.bravovel.freshstore.main.shopcart.ShopCartActivity
import org.json.JSONObject

/**
 * A flash-sale session's prefecture: its title, the cart badge and, below, the session's
 * prefecture goods (a SpikeGoodsFragment in prefecture mode).
 */
class SpikePrefectureFragment : BaseFragment(), CartView {
    private var jumpId: String? = null
    private var pageData: PageDataSpikeckill? = null
    private var columnName: String? = null

    companion object {
        fun newInstance(jumpId: String?, pageData: PageDataSpikeckill?, columnName: String?) =
            SpikePrefectureFragment().apply {
                this.jumpId = jumpId
                this.pageData = pageData
                this.columnName = columnName
            }
    }

    override fun getLayoutId() = R.layout.spike_prefecture_fragment

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        view?.findViewById<View>(R.id.iv_back)?.setOnClickListener { pop() }
        view?.findViewById<TextView>(R.id.titleTv)?.text =
            pageData?.let { "${it.prefecturePrefix} ${it.prefectureSuffix}" }
        getShopCartView()?.setOnClickListener {
            startActivity(Intent(_mActivity, ShopCartActivity::class.java))
        }
        // The count is requested each time the view is built, so the badge refreshes with it.
        CartPresenter(this, compositeDisposable).getCartProductNum()
        // After recreation the saved state is non-null and the child is not loaded again, since
        // the fragment manager restores it.
        if (savedInstanceState == null) {
            loadRootFragment(R.id.goodsContainer, SpikeGoodsFragment.create(jumpId, pageData, columnName, true))
        }
    }

    fun getShopCartView(): ShopCartPointView? = view?.findViewById(R.id.iv_shopCart)

    override fun onApiResult(result: String?, actionType: String) {
        result ?: return
        // Only a getCartProductNum answer with returnCode "200000" changes the badge; optInt gives
        // 0 when dataInfo is missing or not a number.
        if (actionType == "getCartProductNum" && JSONObject(result).optString("returnCode") == "200000") {
            getShopCartView()?.setUnreadCount(JSONObject(result).optInt("dataInfo"))
        }
    }

    override fun onApiError(apiName: String, message: String?) {}

    override fun onSkuAction(specifications: SkuSpecifications, action: String?, skuNo: String?, skuName: String, shelfLife: String, skuImg: String?, warehouseNo: String?) {}
}
