/*
 * Runs the home tab. initView builds the presenters, the list and the listeners, then starts
 * loading the address, the layout and the cart count. The presenters report back through CartView
 * and NetworkCallback: onHomeDataLoaded fills HomeXAdapter, onAddressSelected and onFailure drive
 * the address line, and onApiResult turns cart answers into RxBus badge events. All subscriptions
 * share compositeDisposable, so they end with the fragment. Taps on blocks are routed by code and
 * jumpNo to details, the cart, the flash sale, coupons or HomeLayoutJumper.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.ToastUtils
import com.bravovel.freshstore.R
import com.bravovel.freshstore.adapter.HomeXAdapter
import com.bravovel.freshstore.base.FragmentWrapperActivity
import com.bravovel.freshstore.bean.AddressListDataInfo
import com.bravovel.freshstore.bean.HomeBean
import com.bravovel.freshstore.bean.HomeXBean
import com.bravovel.freshstore.bean.ProductCanBuyBean
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.bean.Skus
import com.bravovel.freshstore.cview.PlaceholderView
import com.bravovel.freshstore.lib.base.RouteInfo
import com.bravovel.freshstore.main.SelfPickView
import com.blankj.utilcode.util.LogUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * The home tab's page: the address that serves the user and the home layout's blocks
 * (HomePresenter), shown by HomeXAdapter. A tap on a block opens where it points, a tap on a
 * product opens its details, and add-to-cart updates the cart tab's badge.
 * Once the home has loaded for a logged-in user, the popup valid now shows (HomePopupController).
 */
class HomeFragment : BaseFragment(), ClickableHost, CartView, NetworkCallback {

    /**
     * All three presenters are created in initView and are null before it runs, which is why each
     * call goes through ?.
     */
    private var presenter: HomePresenter? = null
    private var cartPresenter: CartPresenter? = null
    private var couponPresenter: CouponPresenter? = null
    private val adapter = HomeXAdapter()
    private var homeList: RecyclerView? = null
    /**
     * Built with the fragment itself. A valid popup is shown from loadValidPopup.
     */
    private val popupController = HomePopupController(this)

    override fun getLayoutId() = R.layout.fragment_home

    override fun initView(view: View, savedInstanceState: Bundle?) {
        // The presenters must exist before the loads below, because the null-safe calls would
        // otherwise do nothing.
        presenter = HomePresenter(this, compositeDisposable)
        cartPresenter = CartPresenter(this, compositeDisposable)
        couponPresenter = CouponPresenter(this, compositeDisposable)
        val list = view.findViewById<RecyclerView>(R.id.homeRecyclerView)
        homeList = list
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = adapter
        // The adapter's ten-value callback. Code 28 sends target, columnName and type on as
        // jumpId, column and title. For any other code, a null code or jumpNo becomes 0 before
        // routing.
        adapter.setClickListener { code, jumpNo, target, presell, _, field02, _, columnName, _, type ->
            if (code == NEW_PRODUCTS_MORE) openNewProducts(target, columnName, type)
            else onBlockClick(code ?: 0, jumpNo ?: 0, target, presell, field02)
        }
        // Past one screen of scrolling the home tab shows its rocket; a tap on it comes back to
        // the top (MainFragment calls scrollToTop).
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // The rocket only exists when the home tab sits inside MainFragment.
                val bar = (parentFragment as? MainFragment)?.getBottomBar() ?: return
                // With a 1800 px tall list scrolled 2000 px, the rocket shows. At 1500 px it
                // hides.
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
        // The loading state covers the page until onHomeDataLoaded shows an error or onEmptyState
        // settles it.
        placeholder.showLoading()
        presenter?.loadAddress()
        // The first load accepts a cached layout up to CACHE_SECONDS old.
        presenter?.loadHome(HOME_CACHE_KEY, CACHE_SECONDS)
        // A pick-up point or an address chosen elsewhere: the address line follows it.
        compositeDisposable.add(RxBus.instance.ofType(Intent::class.java)
            .filter { it.getStringExtra("typeName") in ADDRESS_CHANGES }
            .subscribe { presenter?.loadAddress() })
        // The answer arrives in onApiResult as "getCartProductNum" and becomes the badge event.
        cartPresenter?.getCartProductNum()
        // An activity popup's category opens the category tab on it, as the home's category taps do.
        popupController.setClassifyListener { (parentFragment as? MainFragment)?.setJumpCategoryId(it) }
    }

    fun scrollToTop() {
        homeList?.scrollToPosition(0)
        (parentFragment as? MainFragment)?.getBottomBar()?.hideRocket(0)
    }

    /**
     * The blocks' taps (HomeXAdapter's codes): 90085/-1100 and 50 open a product's details, as a
     * jump of jumpNo 2 (a product) does; 90086/-1101 add the product to the cart; the count-down
     * blocks (CountDownView: 6, and 18 for the discount block) report x0085 for a product, x0086
     * for its + and x0087 for their header, footer and scroll end, which open the flash sale; a
     * coupon of the coupon block (4) is collected; the others open the page the block points at.
     */
    private fun onBlockClick(code: Int, jumpNo: Int, target: String?, presell: String?, field02: String?) {
        // Order matters: code 4 is tested first, so a coupon never falls into the jump branches.
        // Codes are then split by suffix, so 60085 opens details, 180086 adds to the cart and
        // 60087 opens the flash sale.
        when {
            code == 4 -> couponPresenter?.claimCoupon(jumpNo, target) // the coupon block: its jumpNo is the coupon's id, its target the alias
            jumpNo == 90085 || jumpNo == -1100 || code == 50 || jumpNo == JUMP_PRODUCT || jumpNo in COUNT_DOWN_PRODUCT ->
                (parentFragment as? MainFragment)?.startFragment(CommodityDetailFragment.newInstance(target, "1"))
            jumpNo in COUNT_DOWN_MORE -> startActivity(Intent(context, FragmentWrapperActivity::class.java)
                .putExtra("route", RouteInfo("/commodity/spike", Bundle().apply { putString("jumpId", target) })))
            // The cart add runs only when LoginChecker.checkLogin returns true, with a quantity of
            // 1 and the block's presell value.
            jumpNo == 90086 || jumpNo == -1101 || jumpNo in COUNT_DOWN_ADD ->
                if (LoginChecker.checkLogin(context)) {
                    cartPresenter?.addToCart(AppConfig.userId, target, AppConfig.getShopId(), 1,
                        "shopCartASActionJoinSKU", "", "0", presell, _mActivity)
                }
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

    /**
     * Fills the page from a HomeBean and then decides whether the placeholder hides.
     */
    override fun onHomeDataLoaded(data: HomeBean?) {
        val blocks = data?.dataInfo
        // returnCode is compared as the string "200000". Any other code, or missing blocks, shows
        // the server's message as an error.
        if (data?.returnCode != "200000" || blocks == null) {
            view?.findViewById<PlaceholderView>(R.id.mPlaceholderView)?.showError(data?.message)
            return
        }
        // Each block becomes a HomeXBean keyed by its typeNo, which picks its row type.
        adapter.setList(blocks.map { HomeXBean(it.typeNo, it) })
        // The tips block is the category page's tips too.
        AppState.setTips(blocks.firstOrNull { it.typeNo == HomeXAdapter.TYPE_NOTICE })
        onEmptyState()
        // Runs after every successful load for a logged-in user, so every reload asks for the
        // popup again.
        if (LoginChecker.isLoggedIn()) loadValidPopup()
    }

    /** The popup valid now, shown by its type (an activity, coupons, an invite, pre-sale products to receive). */
    private fun loadValidPopup() {
        // A failed request is only logged, and an answer that is not a success shows nothing.
        compositeDisposable.add(ApiClient.getInstance().create(HomeApi::class.java).getValidPopup()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ if (it.isSuccess) popupController.showValidPopup(it.dataInfo) }, { LogUtils.d("===>$it") }))
    }

    override fun onEmptyState() {
        val placeholder = view?.findViewById<PlaceholderView>(R.id.mPlaceholderView) ?: return
        // An empty block list shows the empty state. Otherwise the placeholder hides completely.
        if (adapter.data.isEmpty()) placeholder.showEmpty() else placeholder.hideAll()
    }

    override fun onFailure(message: String?) {
        // The address could not be had (401: not logged in): the address line asks for one.
        view?.findViewById<SelfPickView>(R.id.selfPickView)?.showDefaultHint()
        // The hint may still show, because it only needs the address line's anchor view.
        showPickHintOnce()
    }

    override fun onRetry() {
        view?.findViewById<PlaceholderView>(R.id.mPlaceholderView)?.showLoading()
        // A retry asks with a freshness of 0 seconds where the first load allows CACHE_SECONDS.
        presenter?.loadHome(HOME_CACHE_KEY, 0)
    }

    override fun onAddressSelected(data: AddressListDataInfo?) {
        if (data == null) return
        // An empty shopId keeps the current shop. AppConfig.shopId is what HeaderInterceptor sends
        // as the shopId header.
        if (!data.shopId.isNullOrEmpty()) AppConfig.shopId = data.shopId
        view?.findViewById<SelfPickView>(R.id.selfPickView)?.setAddressInfo(data)
        showPickHintOnce()
    }

    /** The first time the address line shows, a hint points at it (SelfPickHintDialog); once per install. */
    private fun showPickHintOnce() {
        // Without the anchor view, nothing is stored, so the hint can still show later.
        val anchor = view?.findViewById<SelfPickView>(R.id.selfPickView)?.getChangeMitraLayout() ?: return
        if (SpUtil.get(_mActivity, PICK_HINT_SHOWN, false) == true) return
        // The flag is stored before the dialog is posted, so the hint is never retried even if the
        // fragment is gone by then.
        SpUtil.put(_mActivity, PICK_HINT_SHOWN, true)
        // post waits for the anchor's layout. isAdded keeps the dialog away from a detached
        // fragment.
        anchor.post { if (isAdded) SelfPickHintDialog.create(anchor).showDialog(childFragmentManager) }
    }

    override fun onApiResult(result: String?, actionType: String) {
        if (result == null) return
        // org.json throws on a result that is not JSON.
        val json = JSONObject(result)
        when (actionType) {
            "shopCartASActionJoinSKU" -> {
                ToastUtils.showShort(R.string.message_hint_seven)
                // A missing dataInfo posts "0" to the badge.
                postCartCount(json.optString("dataInfo", "0"))
            }
            "getCartProductNum" -> postCartCount(json.optString("dataInfo", "0"))
        }
    }

    /** The cart's number of items, for the cart tab's badge. */
    private fun postCartCount(count: String) {
        val intent = Intent()
        intent.putExtra("CARTCOUNT", count)
        RxBus.instance.post(intent)
    }

    override fun onApiError(apiName: String, message: String?) {}

    /** A coupon of the coupon block collected ("getCoupon"), or the server's reason why not. */
    override fun onResponse(success: String?, errorMessage: String?) {
        // Here returnCode is read as an int, 200000, unlike the string compare in
        // onHomeDataLoaded.
        val json = JSONObject(success ?: return)
        if (json.optInt("returnCode") == 200000) ToastUtils.showShort(R.string.coupon_get_success)
        else ToastUtils.showShort(json.optString("message"))
    }

    /** The coupon could not be asked for (no connection). */
    override fun onDataLoaded(data: String?) {
        if (!data.isNullOrEmpty()) ToastUtils.showShort(data)
    }

    /**
     * A product with several SKUs (CartPresenter passes product id, shop id, action, resource id,
     * purchase case and type): the SKU dialog chooses one to add.
     */
    override fun onSkuAction(specifications: SkuSpecifications, action: String?, skuNo: String?, skuName: String,
                             shelfLife: String, skuImg: String?, warehouseNo: String?) {
        // The SKU dialog is told it was opened from HomeFragment by the class's simple name.
        val dialog = SkuSelectDialog(specifications, action, source = HomeFragment::class.java.simpleName)
        dialog.setOnButtonClickListener(object : SkuSelectDialog.OnButtonClickListener {
            override fun onBuyNow(data: ArrayList<ProductCanBuyBean>, deliveryStartTime: String) {}

            override fun onAddToCart(sku: Skus, count: Int) {
                // The dialog closes first. The chosen SKU and count then go to joinSku with the
                // SKU data from the presenter.
                dialog.dismiss()
                cartPresenter?.joinSku(sku.skuId, skuNo, count, skuName, shelfLife, skuImg, warehouseNo, _mActivity)
            }
        })
        dialog.showDialog(childFragmentManager)
    }

    companion object {
        /** The home layout's cache key and how long a cached layout stays fresh. */
        private const val HOME_CACHE_KEY = "homeLayout"
        /**
         * 300 seconds, which is five minutes.
         */
        private const val CACHE_SECONDS = 300

        /** A layout jump to a product's details (jumpNo 2, the jumpId the product's id). */
        private const val JUMP_PRODUCT = 2

        /** The count-down blocks' codes (typeNo 6, and 18 for the discount block). */
        private val COUNT_DOWN_PRODUCT = setOf(60085, 180085)
        /**
         * Each code is typeNo × 10000 plus the tap's suffix, so 6 × 10000 + 86 = 60086 and 18 ×
         * 10000 + 86 = 180086.
         */
        private val COUNT_DOWN_ADD = setOf(60086, 180086)
        /**
         * The suffix 87 marks the block's more taps: 60087 and 180087.
         */
        private val COUNT_DOWN_MORE = setOf(60087, 180087)

        /** The events that change the address line: a pick-up point set, an address chosen or saved. */
        private val ADDRESS_CHANGES = setOf("setDefaultPickAddress", "SelectAddressFragment")

        /** Kept once the pick-up hint has shown. */
        private const val PICK_HINT_SHOWN = "selfPickHintShown"

        /** HomeXAdapter's code for the new-products block's more. */
        private const val NEW_PRODUCTS_MORE = 28
    }
}
