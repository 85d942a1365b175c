package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.bravovel.freshstore.R
import com.bravovel.freshstore.adapter.HomeXAdapter
import com.bravovel.freshstore.bean.AddressListDataInfo
import com.bravovel.freshstore.bean.HomeBean
import com.bravovel.freshstore.bean.HomeXBean
import com.bravovel.freshstore.bean.ProductCanBuyBean
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.bean.Skus
import com.bravovel.freshstore.cview.PlaceholderView
import com.bravovel.freshstore.main.SelfPickView
import org.json.JSONObject

/**
 * The home tab's page: the address that serves the user and the home layout's blocks
 * (HomePresenter), shown by HomeXAdapter. A tap on a block opens where it points, a tap on a
 * product opens its details, and add-to-cart updates the cart tab's badge.
 */
class HomeFragment : BaseFragment(), ClickableHost, CartView {

    private var presenter: HomePresenter? = null
    private var cartPresenter: CartPresenter? = null
    private val adapter = HomeXAdapter()
    private var homeList: RecyclerView? = null

    override fun getLayoutId() = R.layout.fragment_home

    override fun initView(view: View, savedInstanceState: Bundle?) {
        presenter = HomePresenter(this, compositeDisposable)
        cartPresenter = CartPresenter(this, compositeDisposable)
        val list = view.findViewById<RecyclerView>(R.id.homeRecyclerView)
        homeList = list
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        adapter.setClickListener { code, jumpNo, target, presell, _, field02, _, columnName, _, type ->
            if (code == NEW_PRODUCTS_MORE) openNewProducts(target, columnName, type)
            else onBlockClick(code ?: 0, jumpNo ?: 0, target, presell, field02)
        }
        // Past one screen of scrolling the home tab shows its rocket; a tap on it comes back to
        // the top (MainFragment calls scrollToTop).
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                val bar = (parentFragment as? MainFragment)?.getBottomBar() ?: return
                if (recyclerView.computeVerticalScrollOffset() > recyclerView.height) bar.showRocket(0) else bar.hideRocket(0)
            }
        })
        view.findViewById<View>(R.id.tv_search).setOnClickListener {
            (parentFragment as? MainFragment)?.startFragment(SearchFragment.newInstance("", "首页"))
        }
        // The address line: a tap chooses the pick-up point or the address (SelfPickView).
        view.findViewById<SelfPickView>(R.id.selfPickView).apply {
            bindClickListener(parentFragment as? MainFragment)
            showDefaultHint()
        }
        val placeholder = view.findViewById<PlaceholderView>(R.id.mPlaceholderView)
        placeholder.setOnPlaceholderListener { onRetry() }
        placeholder.showLoading()
        presenter?.loadAddress()
        presenter?.loadHome(HOME_CACHE_KEY, CACHE_SECONDS)
        cartPresenter?.getCartProductNum()
    }

    fun scrollToTop() {
        homeList?.scrollToPosition(0)
        (parentFragment as? MainFragment)?.getBottomBar()?.hideRocket(0)
    }

    /**
     * The blocks' taps (HomeXAdapter's codes): 90085/-1100 and 50 open a product's details,
     * 90086/-1101 add the product to the cart; the others open the page the block points at.
     */
    private fun onBlockClick(code: Int, jumpNo: Int, target: String?, presell: String?, field02: String?) {
        when {
            jumpNo == 90085 || jumpNo == -1100 || code == 50 ->
                (parentFragment as? MainFragment)?.startFragment(CommodityDetailFragment.newInstance(target, "1"))
            jumpNo == 90086 || jumpNo == -1101 ->
                if (LoginChecker.checkLogin(context)) {
                    cartPresenter?.addToCart(AppConfig.userId, target, AppConfig.getShopId(), 1,
                        "shopCartASActionJoinSKU", "", "0", presell, _mActivity)
                }
            code == 4 -> {}
            else -> HomeLayoutJumper.jumpToH5(jumpNo, target, code, isNeedLogin = "1" == field02)
        }
    }

    /** The new-products block's more (its header, footer or scroll end) opens its products' landing page. */
    private fun openNewProducts(jumpId: String?, columnName: String?, title: String?) {
        (parentFragment as? MainFragment)?.startFragment(SlidePageFragment.create(jumpId, columnName, title, "home"))
    }

    override fun onPaymentResult(result: String?) {
        ToastUtils.showShort(result)
    }

    override fun onHomeDataLoaded(data: HomeBean?) {
        val blocks = data?.dataInfo
        if (data?.returnCode != "200000" || blocks == null) {
            view?.findViewById<PlaceholderView>(R.id.mPlaceholderView)?.showError(data?.message)
            return
        }
        adapter.setList(blocks.map { HomeXBean(it.typeNo, it) })
        // The tips block is the category page's tips too.
        AppState.setTips(blocks.firstOrNull { it.typeNo == HomeXAdapter.TYPE_NOTICE })
        onEmptyState()
    }

    override fun onEmptyState() {
        val placeholder = view?.findViewById<PlaceholderView>(R.id.mPlaceholderView) ?: return
        if (adapter.data.isEmpty()) placeholder.showEmpty() else placeholder.hideAll()
    }

    override fun onFailure(message: String?) {
        // The address could not be had (401: not logged in): the address line asks for one.
        view?.findViewById<SelfPickView>(R.id.selfPickView)?.showDefaultHint()
    }

    override fun onRetry() {
        view?.findViewById<PlaceholderView>(R.id.mPlaceholderView)?.showLoading()
        presenter?.loadHome(HOME_CACHE_KEY, 0)
    }

    override fun onAddressSelected(data: AddressListDataInfo?) {
        if (data == null) return
        if (!data.shopId.isNullOrEmpty()) AppConfig.shopId = data.shopId
        view?.findViewById<SelfPickView>(R.id.selfPickView)?.setAddressInfo(data)
    }

    override fun onApiResult(result: String?, actionType: String) {
        if (result == null) return
        val json = JSONObject(result)
        when (actionType) {
            "shopCartASActionJoinSKU" -> {
                ToastUtils.showShort(R.string.message_hint_seven)
                postCartCount(json.optString("dataInfo"))
            }
            "getCartProductNum" -> postCartCount(json.optString("dataInfo"))
        }
    }

    /** The cart's number of items, for the cart tab's badge. */
    private fun postCartCount(count: String) {
        val intent = Intent()
        intent.putExtra("CARTCOUNT", count)
        RxBus.instance.post(intent)
    }

    override fun onApiError(apiName: String, message: String?) {}

    /**
     * A product with several SKUs (CartPresenter passes product id, shop id, action, resource id,
     * purchase case and type): the SKU dialog chooses one to add.
     */
    override fun onSkuAction(specifications: SkuSpecifications, action: String?, skuNo: String?, skuName: String,
                             shelfLife: String, skuImg: String?, warehouseNo: String?) {
        val dialog = SkuSelectDialog(specifications, action, source = HomeFragment::class.java.simpleName)
        dialog.setOnButtonClickListener(object : SkuSelectDialog.OnButtonClickListener {
            override fun onBuyNow(data: ArrayList<ProductCanBuyBean>, deliveryStartTime: String) {}

            override fun onAddToCart(sku: Skus, count: Int) {
                dialog.dismiss()
                cartPresenter?.joinSku(sku.skuId, skuNo, count, skuName, shelfLife, skuImg, warehouseNo, _mActivity)
            }
        })
        dialog.showDialog(childFragmentManager)
    }

    companion object {
        /** The home layout's cache key and how long a cached layout stays fresh. */
        private const val HOME_CACHE_KEY = "homeLayout"
        private const val CACHE_SECONDS = 300

        /** HomeXAdapter's code for the new-products block's more. */
        private const val NEW_PRODUCTS_MORE = 28
    }
}
