/*
 * Runs the shopping-cart screen. It asks CartPresenter for the cart, gets each reply back as a raw
 * JSON string in onApiResult, and draws full cart replies in handleModel. Buyable groups go into a
 * header list. Groups with renderType 4 go into a separate list. The screen also shows totals, a
 * freight tip and the buy button. The whole cart header sits above a staggered grid of recommended
 * products filled by loadRecommend. Taps on quantity, delete and check controls go through
 * handleTypeEvent or the dialogs to the presenter. Most successful changes then trigger another
 * getCartProducts call, so the screen is always redrawn from the server's data. Cart counts are
 * broadcast and received as Intents on RxBus, and views are read through findCachedView, whose
 * cache is cleared in onDestroyView.
 */
package com.bravovel.freshstore.main.shopcart

import android.animation.Animator
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.facade.annotation.Route
import com.appsflyer.AppsFlyerLib
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.Response as BaseBean
import com.bravovel.freshstore.bean.CheckList
import com.bravovel.freshstore.bean.FreightInfo
import com.bravovel.freshstore.bean.HomeBeanDataInfo
import com.bravovel.freshstore.bean.JumpEvent
import com.bravovel.freshstore.bean.ProductCanBuyBean
import com.bravovel.freshstore.bean.ProductCart
import com.bravovel.freshstore.bean.ProductListDTOs
import com.bravovel.freshstore.bean.ShopCartDataInfo
import com.bravovel.freshstore.bean.ShopCartLogisticDesc
import com.bravovel.freshstore.bean.ShopCartModel
import com.bravovel.freshstore.bean.ShopCartXBean
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.bean.Skus
import com.bravovel.freshstore.login.LoginActivity
import com.bravovel.freshstore.widget.TipsView
import com.bravovel.freshstore.widget.round.RoundLinearLayout
import com.scwang.smart.refresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONObject
import java.io.Serializable
import java.util.concurrent.TimeUnit
import unnamed.ApiClient
import unnamed.AppConfig
import unnamed.BaseFragment
import unnamed.BaseObserver
import unnamed.CartAnimator
import unnamed.CartClearedEvent
import unnamed.CartPresenter
import unnamed.CartView
import unnamed.ChangeNumDialogFragment
import unnamed.CollectBillsFragment
import unnamed.CommodityDetailFragment
import unnamed.ConfirmOrderFragment
import unnamed.DensityUtils
import unnamed.DialogFactory
import unnamed.ExceedProductAdapter
import unnamed.FreightMakeUpFragment
import unnamed.H5Fragment
import unnamed.HomeApi
import unnamed.HomeLayoutJumper
import unnamed.loadImage
import unnamed.makeGone
import unnamed.makeVisible
import unnamed.toggleVisible
import unnamed.JsonUtils
import unnamed.LayoutManagers
import unnamed.LoginChecker
import unnamed.LogisticsConfig
import unnamed.MainFragment
import io.reactivex.android.schedulers.AndroidSchedulers as MainScheduler
import unnamed.NumberUtils
import unnamed.OrderService
import unnamed.PageTracker
import unnamed.PriceFormatter
import unnamed.ProductListAdapter
import unnamed.RxBus
import io.reactivex.schedulers.Schedulers as RxSchedulers
import unnamed.ShopCartAdapter
import unnamed.ShopCartApi
import unnamed.SkuSelectDialog
import unnamed.SpUtil
import unnamed.StaggeredGridDividerDecoration
import com.blankj.utilcode.util.StringUtils
import unnamed.TrackEventBuilder
import unnamed.TrackHelper
import com.jakewharton.rxbinding2.view.RxView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import unnamed.Invoker8
import unnamed.showToastIfNotBlank
import unnamed.subscribeStringResult

/**
 * Registered with ARouter under "/main/shopcart"; as a CartView it receives the presenter's
 * callbacks onApiResult, onApiError and onSkuAction.
 */
@Route(path = "/main/shopcart")
class ShopCartFragment : BaseFragment(), CartView {
    /**
     * Pixel top and bottom of freightTipLayout inside the cart header. They are measured in
     * updateCeilingFreight after layout. The scroll listener compares the grid's scroll offset
     * with them to show or hide the pinned copy, llCeilingFreightTip.
     */
    private var freightTipTop = 0
    private var freightTipBottom = 0

    private var freightTipLayout: LinearLayout? = null
    private var freightTipView: TextView? = null
    /**
     * Holds the products that handleModel takes from renderType 4 groups, shown through
     * cartAdapter inside unbuyLayout.
     */
    var exceedRecycler: RecyclerView? = null
    /**
     * Holds the buyable cart groups as ShopCartXBean items through cartAdapterHeader; it sits
     * inside the header of the outer grid.
     */
    var headRecycler: RecyclerView? = null
    private var recommendText: TextView? = null
    var clearUnbuyText: TextView? = null
    var unbuyLayout: RoundLinearLayout? = null
    /**
     * Adapter for the recommendation grid. The cart header is added to it as a header view, so its
     * adapter positions are shifted by headerLayoutCount.
     */
    var productAdapter: ProductListAdapter? = null
    var cartAdapterHeader: ShopCartAdapter? = null
    var cartAdapter: ExceedProductAdapter? = null
    var inviteImage: ImageView? = null

    /**
     * The layout block with typeNo 12 from loadRecommend. Its columnName, type and field03 are
     * reused as navigation and tracking values when a recommended product is opened or added.
     */
    private var recommendInfo: HomeBeanDataInfo? = null
    var inviteInfo: HomeBeanDataInfo? = null

    /**
     * The dataInfo of the last reply with returnCode 200000, kept even when its mixList is empty;
     * trackCheckout reads its mixList.
     */
    private var shopCartData: ShopCartDataInfo? = null
    /**
     * Kept so that a successful "shopCartASActionJoinSKU" reply can dismiss the dialog that
     * started the add.
     */
    private var skuDialog: SkuSelectDialog? = null
    var jumpText: String? = null
    var promptRecords: Serializable? = null
    var promptTitle: String? = null
    /**
     * The image the user tapped on, used by CartAnimator as the start point of the fly-to-cart
     * animation after a successful join.
     */
    var animView: ImageView? = null
    /**
     * Latest vertical scroll offset of the grid, written by the scroll listener and read by
     * updateCeilingFreight.
     */
    private var scrollOffset = 0
    /**
     * Time in milliseconds of the last onSupportVisible. onResume skips its own cart reload within
     * one second of it, so the two callbacks do not both fetch the cart.
     */
    private var openTime: Long = 0

    var presenter: CartPresenter? = null
    /**
     * Cart totals as strings from the last successful cart reply, passed on to
     * FreightMakeUpFragment; they stay null until the first reply.
     */
    var totalMoney: String? = null
    var discountTotalMoney: String? = null


    var deliveryText: String? = null
    var tipText: String? = null

    /**
     * Item count the server reports as ready to settle. updateBuyButton shows it in the label and
     * disables the button when it is 0.
     */
    var settlementCount = 0


    companion object {
        /**
         * Stores the order id in the arguments; initView reads it back and asks the presenter to
         * re-buy that order, and the "reBuy" reply reloads the cart.
         */
        fun createWithOrderId(orderId: String?): ShopCartFragment {
            val args = Bundle()
            args.putString("orderId", orderId)
            val fragment = ShopCartFragment()
            fragment.arguments = args
            return fragment
        }

        /** The same as createWithOrderId: the cart with an order's lines put back in it. */
        fun newInstance(orderId: String?): ShopCartFragment = createWithOrderId(orderId)
    }

    /**
     * Gives the pull-to-refresh layout a material header tinted with colorPrimary and routes each
     * pull to onRefresh.
     */
    fun initRefreshLayout() {
        val swipeRefreshLayout: SmartRefreshLayout? = findCachedView<SmartRefreshLayout>(R.id.swipeLayout)
        swipeRefreshLayout?.setRefreshHeader(
            MaterialHeader(_mActivity)
            .setColorSchemeColors(ContextCompat.getColor(_mActivity, R.color.colorPrimary))
        )

        findCachedView<SmartRefreshLayout>(R.id.swipeLayout)?.setOnRefreshListener {
            this.onRefresh()
        }
    }

    override fun onResume() {
        super.onResume()
        // The reload runs only when the fragment is visible to the user and more than 1000 ms have
        // passed since onSupportVisible. For example, visible at t=5000 and resumed at t=5400
        // gives 400, so there is no second fetch.
        if (isSupportVisible()) {
            if (System.currentTimeMillis() - openTime > 1000) {
                presenter?.getCartProducts("", "shopCartDetails")
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.shopcartfragment3
    }

    /**
     * Builds the screen once per view creation. The presenter must exist before the re-buy call
     * and before any RxBus event or adapter callback reaches it, so it is created before those are
     * wired.
     */
    override fun initView(
        view: View?, savedInstanceState: Bundle?
    ) {
        initRefreshLayout()

        // The header is inflated without a parent and its views are held in fields. findCachedView
        // searches only the fragment's root view, and this header is not part of it until the
        // adapter shows it.
        val shopCartHead = View.inflate(_mActivity, R.layout.shopcart_head, null)
        freightTipLayout = shopCartHead.findViewById(R.id.llFreightTip)
        freightTipView = shopCartHead.findViewById(R.id.tvFreightTip)
        exceedRecycler = shopCartHead.findViewById(R.id.exceedRecyclerView)
        headRecycler = shopCartHead.findViewById(R.id.head_RecyclerView)
        recommendText = shopCartHead.findViewById(R.id.tvRecommend)
        clearUnbuyText = shopCartHead.findViewById(R.id.tv_clearUnBuy)
        unbuyLayout = shopCartHead.findViewById(R.id.ll_unbuy)
        inviteImage = shopCartHead.findViewById(R.id.inviteIv)

        // Inside MainFragment this screen is a tab, so the back button is hidden. Elsewhere it is
        // a pushed page whose back button pops the activity's back stack.
        if (parentFragment is MainFragment) {
            (findCachedView<ImageButton>(R.id.ib_back))!!.visibility = View.GONE
        } else {
            findCachedView<ImageButton>(R.id.ib_back)!!.visibility = View.VISIBLE
            findCachedView<ImageButton>(R.id.ib_back)!!.setOnClickListener { this.onBackClick(it) }
        }

        presenter = CartPresenter(this, compositeDisposable)

        // Starts empty; loadRecommend later replaces the grid's data with the typeNo 12 product
        // list.
        val recommendList = ArrayList<ProductListDTOs>()

        (findCachedView<TextView>(R.id.tv_totalPrice))?.text = "Rp 0.00"

        val layoutManager = LayoutManagers.createStaggeredGridLayoutManager()

        // GAP_HANDLING_NONE stops the staggered layout from moving items between columns to close
        // gaps, so cards keep their column while scrolling.
        layoutManager.gapStrategy = StaggeredGridLayoutManager.GAP_HANDLING_NONE
        (findCachedView<RecyclerView>(R.id.mRecyclerView))?.layoutManager = layoutManager

        // Adds item spacing of 14 dp converted to pixels; the second argument is passed through as
        // given.
        findCachedView<RecyclerView>(R.id.mRecyclerView)?.addItemDecoration(
            StaggeredGridDividerDecoration(DensityUtils.dp2px(14f), 1)
        )

        findCachedView<RecyclerView>(R.id.mRecyclerView)?.isFocusable = false
        findCachedView<RecyclerView>(R.id.mRecyclerView)?.isFocusableInTouchMode = false
        findCachedView<RecyclerView>(R.id.mRecyclerView)?.setHasFixedSize(true)

        val trackData = arrayOf(
            "shoppingCart", getString(R.string.shop_car), getString(R.string.shop_car_rem)
        )
        // Passes the page key and two localized labels, with tagSpanCount 3, to
        // ProductListAdapter.
        productAdapter = ProductListAdapter(
            recommendList, trackData, tagSpanCount = 3
        )
        findCachedView<RecyclerView>(R.id.mRecyclerView)!!.adapter = productAdapter
        // Making the cart header the grid's header lets the freight tip, the cart lists and the
        // recommendations scroll together as one list.
        productAdapter?.addHeaderView(shopCartHead)
        // A footer holding only a newline adds a blank text line of space below the last
        // recommendation.
        val tipText = TextView(_mActivity)
        tipText.text = "\n"
        productAdapter?.addFooterView(tipText)

        val exceedProductList = ArrayList<ProductCart>()
        // Starts empty; handleModel fills it with the renderType 4 products whenever there are
        // any.
        cartAdapter = ExceedProductAdapter(exceedProductList)
        exceedRecycler?.layoutManager = LinearLayoutManager(_mActivity)
        exceedRecycler?.adapter = cartAdapter

        // Shows the pinned freight tip only while the in-header tip is visible. Scrolling down
        // past its top shows the pinned copy, and scrolling up above its bottom hides it. With top
        // 300 and bottom 360, scrolling down to 310 shows it, and scrolling up to 350 hides it.
        findCachedView<RecyclerView>(R.id.mRecyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                scrollOffset = findCachedView<RecyclerView>(R.id.mRecyclerView)?.computeVerticalScrollOffset() ?: 0
                if (freightTipLayout != null && freightTipLayout!!.visibility == View.VISIBLE) {
                    if (dy > 0 && scrollOffset >= freightTipTop) {
                        findCachedView<LinearLayout>(R.id.llCeilingFreightTip)?.let { it.makeVisible() }
                    }
                    if (dy < 0 && scrollOffset <= freightTipBottom) {
                        findCachedView<LinearLayout>(R.id.llCeilingFreightTip)?.let { it.makeGone() }
                    }
                }
            }
        })

        // A non-empty order id means the screen opened from an order to buy again, so that order's
        // lines are sent to the cart first.
        val orderNumber = arguments?.getString("orderId")
        if (!TextUtils.isEmpty(orderNumber)) {
            presenter?.reBuy(orderNumber!!, "", AppConfig.getShopId())
        }

        findCachedView<ImageView>(R.id.iv_delete)?.setOnClickListener { this.onDeleteMultipleClick(it) }
        clearUnbuyText?.setOnClickListener { this.onDeleteUnbuyClick(it) }

        // The header list sits inside the outer grid's header; its layout manager comes from
        // NonScrollLinearLayoutManager.
        headRecycler?.layoutManager = NonScrollLinearLayoutManager(_mActivity)

        cartAdapterHeader = ShopCartAdapter()
        headRecycler?.adapter = cartAdapterHeader

        // Handles cart Intents from anywhere in the app, including this fragment's own posts. A
        // CARTCOUNT extra refreshes the buy button. The "type", "LOGIN" and "TO_NEXT_PAGE" checks
        // form one else-if chain, so only the first match runs. A trackEvent above 0 is used only
        // when none of them match. The post made after a successful SKU join carries type
        // "ShopCartFragment" and so reloads the cart here.
        val eventObservable = RxBus.instance.ofType(Intent::class.java)
        val disposable =
            eventObservable.subscribe({ intent ->
                if (intent != null) {
                    val event = intent.getIntExtra("trackEvent", 0)

                    if (!TextUtils.isEmpty(intent.getStringExtra("CARTCOUNT"))) {
                        updateBuyButton()
                    }

                    if ("ShopCartFragment" == intent.getStringExtra("type")) {
                        presenter?.getCartProducts("", "shopCartDetails")
                    } else if ("LOGIN" == intent.getStringExtra("TAGNAME")) {
                        // After a login, the cart is fetched with "1" as the first argument
                        // instead of the usual empty string.
                        presenter?.getCartProducts("1", "shopCartDetails")
                    } else if ("TO_NEXT_PAGE" == intent.getStringExtra("TAGNAME")) {
                        val path = intent.getStringExtra("path")

                        // A TO_NEXT_PAGE event is ignored unless the user is logged in. The
                        // "checkOut" path is the one onCheckoutClick passes to
                        // LoginChecker.checkLogin.
                        if (!LoginChecker.isLoggedIn()) {
                            return@subscribe
                        }

                        if ("checkOut" == path) {
                            submitCheckout()
                        } else if ("toInviteCartPage" == path) {

                            // Posts a JumpEvent with the unread count, the device version and 13
                            // for other screens to act on.
                            RxBus.instance.post(
                                JumpEvent(
                                    AppConfig.unreadCount,
                                    AppConfig.deviceVersion,
                                    13
                                )
                            )
                        }
                    } else if (event > 0) {
                        trackCheckout(event)
                    }
                }
            }, {
                // Stream errors are handed to IgnoreErrorHandler.
                IgnoreErrorHandler.invoke(it)
            })
        compositeDisposable.add(disposable)

        // Sends only user-driven changes to onSelectAllChanged, which filters out programmatic
        // ones by isPressed.
        findCachedView<CheckBox>(R.id.cb_selectAll)?.setOnCheckedChangeListener { compoundButton, z ->
            this.onSelectAllChanged(
                compoundButton, z
            )
        }

        // The adapter reports row actions as eight values. They are forwarded in the same order as
        // type, action, productId, count, mixId, limitNum, activityType and extraInfo.
        cartAdapterHeader?.replaceCartListener(object : Invoker8<String?, String?, String?, Int?, String?, String?, String?, String?, Unit> {
            override fun invoke(t: String?, t1: String?, t2: String?, t3: Int?, t4: String?, t5: String?, t6: String?, t7: String?) {
                this@ShopCartFragment.handleTypeEvent(
                    t, t1, t2, t3, t4, t5, t6, t7
                )
            }
        })


        // throttleFirst keeps only the first tap in each one-second window, so a double tap cannot
        // start two checkout requests.
        val buyButtonDisposable = RxView.clicks(findCachedView<TextView>(R.id.mb_buy)!!)
            .throttleFirst(1, TimeUnit.SECONDS).subscribe(
                { o -> this.onCheckoutClick(o) }, {
                    o -> IgnoreErrorAction.invoke(o)
                }
            )
        compositeDisposable.add(buyButtonDisposable)

        // Grid tap opens product detail. The advert callback looks up a SKU for the selection
        // dialog. The item callback adds one unit straight to the cart.
        productAdapter?.setOnItemClickListener { _, view2, i1 -> this.onProductItemClick(view2, i1) }
        productAdapter?.advClickListener = { s, imageView -> onSkuClick(s, imageView) }

        productAdapter?.itemClickListener = { integer, s, s1, imageView -> this.onAddToCart(integer, s, s1, imageView) }
    }

    /**
     * 此处为拉取接口的方法
     */
    private fun onRefresh() {
        // Refreshes the logistics note and the cart together. The refresh indicator is closed
        // right after the requests are sent.
        loadLogisticDesc()
        presenter?.getCartProducts("", "shopCartDetails")
        (findCachedView<SmartRefreshLayout>(R.id.swipeLayout))?.finishRefresh()
    }

    private fun onBackClick(view: View) {
        _mActivity.onBackPressed()
    }

    /**
     * Confirmation leads to deleting every checked product, by mixId.
     */
    private fun onDeleteMultipleClick(view: View) {
        showDeleteDialog("deleteMultiple", "")
    }

    /**
     * Confirmation leads to clearing the renderType 4 list.
     */
    private fun onDeleteUnbuyClick(view: View) {
        showDeleteDialog("deleteUnBuy", "")
    }

    private fun onSelectAllChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        if (buttonView != null) {
            // isPressed is true only for a real tap. handleModel sets isChecked from code, which
            // also fires this listener, and without this check that would send the states back and
            // reload in a loop.
            if (buttonView.isPressed) {
                // Changes the adapter's live items in place, on both the group and each product,
                // then sends the whole new check state to the server.
                shopCartAdapterList()?.forEach { item ->
                    item.value.checked = isChecked
                    item.value.products.forEach { it.checked = isChecked }
                }
                updateCheckState()
            }
        }
    }

    private fun onCheckoutClick(ignored: Any?) {
        // When the user is not logged in, LoginChecker gets the path "checkOut". The RxBus
        // TO_NEXT_PAGE handler resumes checkout for that path.
        if (LoginChecker.checkLogin(_mActivity, "", "checkOut")) {
            submitCheckout()
        }
    }

    private fun onProductItemClick(view2: View?, position: Int) {
        // The route value is columnName, or type when columnName is empty. field03 and columnName
        // are also passed to the detail page. The fixed "5" and "1" are passed through as given.
        var route = recommendInfo?.columnName

        if (StringUtils.isEmpty(route)) {
            route = recommendInfo?.type
        }

        val productId = (productAdapter?.data?.get(position) as ProductListDTOs?)?.id
        val column = recommendInfo?.field03
        val route2 = recommendInfo?.columnName
        val fragment = CommodityDetailFragment.newInstanceWithOperation(productId, "5", column, route, "1", route2)

        // Under MainFragment the parent starts the page, so it opens above the tab bar; otherwise
        // this fragment starts it.
        if (parentFragment is MainFragment) {
            (parentFragment as MainFragment).startFragment(fragment)
        } else {
            start(fragment, 1)
        }
    }

    private fun onBarInfoClick(model: ShopCartModel, v: View?) {
        // Builds the web page URL from the bar's jumpNo and jumpId, the current shop id, pNo=1 and
        // fixed referrer fields. jumpNo doubles as the page title and jumpId as the notice id.
        val url = AppConfig.H5_BASE_URL + "?jumpNo=" + model.dataInfo?.barInfo?.jumpNo + "&jumpId=" + model.dataInfo?.barInfo?.jumpId + "&shopId=" + AppConfig.getShopId() + "&pNo=1&ref_operation_name=\u8d2d\u7269\u8f66&operation_name="
        val title = model.dataInfo?.barInfo?.jumpNo
        val noticeId = model.dataInfo?.barInfo?.jumpId

        if (parentFragment is MainFragment) {
            (parentFragment as MainFragment).startFragment(
                H5Fragment.newInstance(url, title, noticeId)
            )
        } else {
            start(
                H5Fragment.newInstance(url, title, noticeId), 1
            )
        }

    }

    /**
     * Opens the freight top-up page with the cart totals and the tip's warn and feeRule, with null
     * values replaced by "". It does this only when hosted in MainFragment.
     */
    private fun onFreightTipClick(freightInfo: FreightInfo, v: View?) {
        if (parentFragment is MainFragment) {
            (parentFragment as MainFragment).startFragment(
                FreightMakeUpFragment.createFromSummary(
                    totalMoney ?: "",
                    discountTotalMoney ?: "",
                    freightInfo.warn ?: "",
                    freightInfo.feeRule ?: ""
                )
            )
        }

    }

    /**
     * Same handling as the pinned tip, but bound to the tip inside the cart header.
     */
    private fun onFreightClick(freightInfo: FreightInfo, v: View?) {
        if (parentFragment is MainFragment) {
            (parentFragment as MainFragment).startFragment(
                FreightMakeUpFragment.createFromSummary(
                    totalMoney ?: "",
                    discountTotalMoney ?: "",
                    freightInfo.warn ?: "",
                    freightInfo.feeRule ?: ""
                )
            )
        }

    }

    /**
     * Runs from a post on freightTipLayout, so the tip has been laid out and its top and bottom
     * are real values, not 0. If the grid is already scrolled past the tip when freight applies,
     * the pinned copy is shown now. The scroll listener reacts only to new movement, so it would
     * not show it until the next scroll.
     */
    private fun updateCeilingFreight(model: ShopCartModel) {
            freightTipTop = freightTipLayout?.top ?: 0
            freightTipBottom = freightTipLayout?.bottom ?: 0

            val isFreight = model.dataInfo?.isFreight() ?: ""
            if ("1" == isFreight) {
                if (scrollOffset >= freightTipTop) {
                    if (!(findCachedView<LinearLayout>(R.id.llCeilingFreightTip)?.visibility == View.VISIBLE)) {
                        findCachedView<LinearLayout>(R.id.llCeilingFreightTip)?.let { it.makeVisible() }
                    }
                }
            }
        }


    /**
     * Builds a SKU dialog for a product's specifications. "Buy now" goes straight to order
     * confirmation. "Add" joins the chosen SKU under the caller's actionType, so the reply comes
     * back to onApiResult under that name.
     */
    override fun onSkuAction(sku: SkuSpecifications, spuId: String?, source: String?, actionType: String, resourceId: String, extra1: String?, extra2: String?) {
        skuDialog = SkuSelectDialog(sku, spuId, source = ShopCartFragment::class.java.simpleName)
        skuDialog?.setOnButtonClickListener(object : SkuSelectDialog.OnButtonClickListener {
            override fun onBuyNow(list: ArrayList<ProductCanBuyBean>, deliveryTime: String) {
                // Under MainFragment the parent starts the page, otherwise this fragment does.
                val fragment = ConfirmOrderFragment.newInstance("AdvanceSaleFragment", list, deliveryTime)
                if (parentFragment is MainFragment) {
                    (parentFragment as MainFragment).startFragment(fragment)
                } else {
                    start(fragment, 1)
                }
            }

            override fun onAddToCart(
                skus: Skus, position: Int
            ) {
                presenter?.joinSku(
                    skus.skuId,
                    source,
                    position,
                    actionType,
                    "",
                    extra1,
                    extra2,
                    _mActivity
                )
            }
        })
        skuDialog?.showDialog(childFragmentManager)
    }

    override fun onApiError(apiName: String, result: String?) {
        // Any failed cart API replaces the header list with the empty-cart view and hides the
        // renderType 4 list.
        val emptyView = View.inflate(_mActivity, R.layout.emptyview, null)
        val emptyImg = emptyView.findViewById<TextView>(R.id.tv_tips_empty)
        emptyImg.text = getString(R.string.message_hint_six)
        cartAdapterHeader?.setEmptyView(emptyView)
        unbuyLayout?.visibility = View.GONE

        // A join-to-cart failure whose text contains "401" sends the user to LoginActivity.
        if ("shopCartASActionJoinSKU" == apiName) {
            if (result != null && result.contains("401")) {
                startActivity(Intent(_mActivity, LoginActivity::class.java))
            }
        }
    }

    /**
     * With settlementCount 3 the label reads the checkout string followed by " (3)" and the button
     * is enabled. With 0 it shows the plain string and is disabled.
     */
    fun updateBuyButton() {
        val buyButton = findCachedView<TextView>(R.id.mb_buy)
        if (settlementCount == 0) {
            buyButton?.text = getString(R.string.shop_car_hint_six)
        } else {
            findCachedView<TextView>(R.id.mb_buy)?.text = getString(R.string.shop_car_hint_six) + " (" + settlementCount + ")"
        }

        (findCachedView<TextView>(R.id.mb_buy))?.isEnabled = (settlementCount != 0)
    }


    /**
     * Gathers what is checked, checks the order on the server, and only then asks for unpaid-order
     * information, handing the outcome to CartResultHandler.
     */
    fun submitCheckout() {
        val checkedList = ArrayList<ProductCart>()
        // True if a renderType 2 or 5 group is itself checked, or another group has a checked
        // product. It is null when the header adapter does not exist.
        val hasExtraCheck = (
            shopCartAdapterList()?.any {
                val renderType = it.value.renderType
                if (null != renderType && 2 == renderType) {
                    return@any it.value.checked == true
                } else {
                    if (null != renderType && 5 == renderType) {
                        return@any it.value.checked == true
                    } else {
                        return@any it.value.products.any { prod -> prod.checked == true }
                    }
                }
            }
        )

        // Collects checked products from every group except renderType 2, whose state lives on the
        // group and not its products.
        shopCartAdapterList()?.forEach { item ->
            val renderType = item.value.renderType

            if (null != renderType && 2 == renderType) {

            } else {
                item.value.products.filter { it.checked == true }.forEach {
                    checkedList.add(it)
                }
            }
        }



        val params = ArrayMap<String, Any?>()
        // The order check uses fixed values for user, coupon, self-sufficiency and order type,
        // plus the current location and any saved pick-up point, defaulting to "".
        params["shopId"] = AppConfig.getShopId()
        params["userId"] = "1"
        params["couponNo"] = ""
        params["isCheckCoupon"] = 1
        params["selfSufficient"] = false
        params["orderType"] = 0
        params["longitude"] = AppConfig.getLongitude()
        params["latitude"] = AppConfig.getLatitude()
        params["pickPointId"] = SpUtil.getString(_mActivity, "pickPointId", "")

        // Source 1 makes trackCheckout report a SensorsDataAPI click event.
        trackCheckout(1)

        val checkCall = ApiClient.getInstance().create(OrderService::class.java).checkOrderInfo(params)
        checkCall.subscribeStringResult({ result: String? ->
            if (result == null) return@subscribeStringResult
            try {
                // Success is decided by a substring search for "200000" anywhere in the reply. Any
                // other reply shows its "message" field if present. Malformed JSON is caught and
                // printed.
                if (!TextUtils.isEmpty(result) && result.contains("200000")) {
                    val unpaidCall = ApiClient.getInstance().create(OrderService::class.java).queryUnpaidInfoForNewUser()

                    unpaidCall.subscribeStringResult(CartResultHandler(this, hasExtraCheck, checkedList), CartMessageToast(this), compositeDisposable)
                } else if (!TextUtils.isEmpty(JSONObject(result).optString("message"))) {
                    ToastUtils.showShort(JSONObject(result).optString("message"))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, { message: String? ->
            ToastUtils.showShort(message.toString())
        }, compositeDisposable)
    }


    /**
     * Sums every product in every group of the last cart reply except renderType 4, checked or
     * not. A null num counts as 0. For example, 2 units at "10.5" and 1 unit at "3" give quantity
     * 3 and total 24.0.
     */
    fun trackCheckout(event: Int) {
        val goodsIdsSb = StringBuilder()
        var amountCount = 0
        var totalSum = 0.0

        shopCartData?.mixList?.forEach { item ->
            if (item.renderType != 4) {
                for (cart in item.products) {
                    val quantity = cart.num ?: 0
                    amountCount += quantity
                    goodsIdsSb.append(cart.productId + ",")
                    val price = NumberUtils.parseDoubleSafe(cart.actualPrice)
                    totalSum += price * quantity.toDouble()
                }
            }
        }

        // Events 11 and above go to AppsFlyer as af_initiated_checkout, with content type 1 for 11
        // and 2 otherwise. Smaller values go to SensorsDataAPI as checkoutClick, with the event as
        // source_type.
        if (event > 10) {
            val data: MutableMap<String, Any> = HashMap()
            data.put("af_price", totalSum.toString())
            // Removes the trailing comma from the id list. A one-character builder would hold only
            // a lone comma, so ids are added only above length 1.
            if (goodsIdsSb.length > 1) {
                val goodsIds = goodsIdsSb.substring(0, goodsIdsSb.length - 1)
                data.put("af_content_id", goodsIds)
            }
            data.put("af_content_type", if (event == 11) 1 else 2)
            data.put("af_quantity", amountCount)
            data.put("af_pickup_id", LoginChecker.getMarketId())
            AppsFlyerLib.getInstance().logEvent(_mActivity, "af_initiated_checkout", data)
        } else {
            val eventAttrs = JSONObject()
            eventAttrs.put("source_type", event)
            eventAttrs.put("quantity", amountCount)
            if (goodsIdsSb.length > 1) {
                val goodsIds = goodsIdsSb.substring(0, goodsIdsSb.length - 1)
                eventAttrs.put("content", goodsIds)
            }
            eventAttrs.put("order_amount", totalSum.toString())

            SensorsDataAPI.sharedInstance().track("checkoutClick", eventAttrs)
        }
    }

    /**
     * Turns a confirmed deletion into a presenter call, and the presenter's reply reloads the
     * cart. For "deleteUnBuy" the id sent is the outerId of the first renderType 4 product, which
     * handleModel set to that product's group mixId.
     */
    private fun onDeleteConfirmed(delType: String, id: String?, ignored: AlertDialog?, ignored2: View?) {
        val idList = ArrayList<String>()
        val outerIds = ArrayList<String?>()

        when (delType) {
            "deleteUnBuy" -> {
                val product = cartAdapter?.data?.get(0) as ProductCart?
                outerIds.add(product?.outerId)
                presenter?.deleteProducts(idList, "", outerIds, "deleteUnBuy")

                SensorsDataAPI.sharedInstance().track("emptyFailedGoods", null)
            }
            "delZeroProduct" -> {
                // The escaped activity type routes zero-price items here, and the same id is
                // passed for both arguments.
                presenter?.delZeroProduct(id, id)
            }
            "deleteMultiple" -> {
                // Bulk delete collects the mixId of each checked product across all groups in the
                // header list.
                shopCartAdapterList()?.forEach { item ->
                    item.value.products.forEach { product ->
                        if (product.checked == true) {
                            outerIds.add(product.mixId)
                        }
                    }
                }

                presenter?.deleteProducts(idList, "", outerIds, "deleteOne")
            }
            else -> {
                presenter?.deleteProducts(idList, "", arrayListOf(id), "deleteOne")
            }
        }

        // Redraws the current rows right away; the list itself is replaced when the reload reply
        // arrives.
        cartAdapterHeader?.notifyDataSetChanged()
    }

    /**
     * scriptType picks the branch in onDeleteConfirmed and type carries the item's mixId, or ""
     * for bulk kinds. Cancelling does nothing.
     */
    fun showDeleteDialog(scriptType: String, type: String?) {
        DialogFactory.create(_mActivity).showConfirmDialog(
            null, getString(R.string.shop_car_hint_eight) + "?", getString(R.string.message_affirm), getString(R.string.sailors_shop_common_cancel), { dialog, view -> this.onDeleteConfirmed(scriptType, type, dialog, view) }, { dialog, view -> this.onDialogCancel(dialog, view) })
    }

    private fun onDialogCancel(ignored: AlertDialog?, ignored2: View?) {
    }


    /**
     * Sends the full check state of the cart in one request. Groups with typeNo 0, 1, 3 or 4 send
     * one entry per product. typeNo 2 sends a single entry for the group. Any other typeNo, such
     * as 5, sends nothing.
     */
    fun updateCheckState() {
        val checkList = ArrayList<CheckList>()
        checkList.clear()

        shopCartAdapterList()?.forEach { data ->
            val outerType = data.typeNo
            if (outerType == 0 || outerType == 4 || outerType == 1 || outerType == 3) {
                data.value.products.forEach { product ->
                    checkList.add(CheckList(product.mixId, product.checked))
                }
            }

            if (outerType == 2) {
                checkList.add(CheckList(data.value.mixId, data.value.checked))
            }
        }

        presenter?.removeProducts("", checkList, "updateCheck")
    }

    private fun onSkuClick(skuId: String?, imageView: ImageView?) {
        // Stores the tapped image for a later fly-to-cart animation, then asks the presenter for
        // the SKU data.
        animView = imageView
        if (parentFragment is MainFragment) {
            presenter?.querySku(skuId, parentFragment as? MainFragment)
        } else {
            presenter?.querySku(skuId, parentFragment as? MainFragment)
        }
    }

    private fun onAddToCart(
        position: Int?, holder: String?, quantity: String?, resourceId: ImageView?
    ) {
        // The join is sent under "shopCartASActionJoinSKU". On success onApiResult dismisses any
        // SKU dialog, animates from this image and posts the new cart count.
        animView = resourceId
        presenter?.joinSku(
            holder,
            AppConfig.getShopId(),
            1,
            "shopCartASActionJoinSKU",
            "",
            "0",
            quantity,
            _mActivity
        )

        try {
            val params = JSONObject()
            // Grid positions include the header rows, so they are shifted back before reading the
            // data list. With one header and position 3 the data index is 2. getOrNull turns an
            // out-of-range index into null fields instead of an exception.
            var index = productAdapter?.headerLayoutCount ?: 0
            val actualIndex = (position ?: 0) - index

            val obj = productAdapter?.data?.getOrNull(actualIndex) as ProductListDTOs?
            params.put("commodity_id", obj?.id)
            params.put("commodity_name", obj?.name)
            params.put("first_commodity", obj?.firstAppCategoryName)
            params.put("second_commodity", obj?.secondAppCategoryName)
            params.put("third_commodity", obj?.appCategoryName)
            params.put("original_price", obj?.marketPrice)
            params.put("present_price", obj?.sellPrice)
            params.put("commodity_quantity", 1)
            params.put("store_id", AppConfig.getShopId())
            params.put("store_name", "")
            // The entrance and page labels are fixed escaped strings, and the area falls back from
            // columnName to type as on product taps.
            params.put("shoppingcart_entrance", "\u8d2d\u7269\u8f66")
            params.put("operation_name", recommendInfo?.field03)
            if (!StringUtils.isEmpty(recommendInfo?.columnName)) {
                params.put("operation_belong_area", recommendInfo?.columnName)
            } else {
                params.put("operation_belong_area", recommendInfo?.type)
            }

            SensorsDataAPI.sharedInstance().track("addToShoppingcart", params)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles actions from header rows. type0 and type1 share one set of rules and type2 has its
     * own. Quantity changes go to the presenter with fixed trailing values "2" and "0". Any
     * exception, including a limitNum that is not a number, is caught for the whole event.
     */
    private fun handleTypeEvent(
        type: String?, action: String?, productId: String?, count: Int?, mixId: String?,
        limitNum: String?, activityType: String?, extraInfo: String?
    ) {
        if (type == null) return
        try {
            when (type) {
                "type0", "type1" -> {
                    when (action) {
                        "setNumberValue" -> {
                            // Shows the quantity dialog only for a positive limit. For example,
                            // limitNum "5" and count 2 open a dialog capped at 5 that starts at
                            // "2". A limit of "0" or null shows nothing.
                            if ((limitNum?.toInt() ?: 0) > 0) {
                                val dialog = ChangeNumDialogFragment.newInstance(limitNum?.toInt() ?: 0, count.toString())
                                dialog.show(childFragmentManager, "TAG")
                                dialog.setValueListener(NumberConfirmCallback(this, mixId))
                            }
                        }
                        "delete" -> {
                            // The escaped zero-price activity type deletes through delZeroProduct;
                            // every other type deletes by mixId.
                            if (activityType == "0\u5143\u8d2d") {
                                showDeleteDialog("delZeroProduct", mixId)
                            } else {
                                showDeleteDialog("deleteSingle", mixId)
                            }
                        }
                        "activityTitle" -> {
                            if (parentFragment is MainFragment) {
                                // Inside MainFragment, type "5" and other types open the add-on
                                // page. The zero-price type switches the bottom bar to tab 1 with
                                // category 0 and the zero-buy flag set.
                                if (activityType == "5") {
                                    (parentFragment as MainFragment).startFragment(CollectBillsFragment.newInstance(productId, mixId, limitNum, activityType, extraInfo))
                                } else if (activityType == "0\u5143\u8d2d") {
                                    (parentFragment as MainFragment).setJumpCategoryId(0L)
                                    (parentFragment as MainFragment).setFromZeroBuy(true)
                                    (parentFragment as MainFragment).getBottomBar()?.setCurrentItem(1)
                                } else {
                                    (parentFragment as MainFragment).startFragment(
                                        CollectBillsFragment.newInstance(productId, mixId, limitNum, activityType, extraInfo)
                                    )
                                }
                            } else if (activityType == "5") {
                                start(CollectBillsFragment.newInstance(productId, mixId, limitNum, activityType, extraInfo), 1)
                            } else if (activityType == "0\u5143\u8d2d") {
                                // Outside MainFragment the zero-price type pops this page and
                                // posts an Intent naming this fragment and Coupon2Fragment for
                                // listeners elsewhere.
                                _mActivity.onBackPressed()
                                val intent = Intent()
                                intent.putExtra("typeNumber", "ShopCartFragment")
                                intent.putExtra("Coupon2Fragment", "Coupon2Fragment")
                                RxBus.instance.post(intent)
                            } else {
                                start(
                                    CollectBillsFragment.newInstance(productId, mixId, limitNum, activityType, extraInfo), 1
                                )
                            }
                        }
                        "reduce" -> {
                            // Reducing from a count of 1 asks to delete the row instead of sending
                            // a change to zero. Otherwise -1 is sent as a relative change, with an
                            // empty product id.
                            if (count == null || 1 != count) {
                                presenter?.changeNumber("", -1, mixId, "2", "0")
                            } else {
                                showDeleteDialog("deleteSingle", mixId)
                            }
                        }
                        "add" -> {
                            // "add" forwards the row's count and product id as the adapter gave
                            // them.
                            presenter?.changeNumber(productId, count, mixId, "2", "0")
                        }
                        "checked" -> {
                            updateCheckState()
                        }
                        "commoditydetailsfragment" -> {
                            if (parentFragment is MainFragment) {
                                (parentFragment as MainFragment).startFragment(CommodityDetailFragment.newInstance(productId, "5"))
                            } else {
                                start(CommodityDetailFragment.newInstance(productId, "5"), 1)
                            }
                        }
                    }
                }
                "type2" -> {
                    if (action == null) return
                    when (action) {
                        "setNumberValue" -> {
                            // Unlike type0 and type1, type2 opens the dialog even with no limit,
                            // and confirms through ComboNumberConfirmCallback.
                            val dialog = ChangeNumDialogFragment.newInstance(limitNum?.toInt() ?: 0, count.toString())
                            dialog.show(childFragmentManager, "TAG")
                            dialog.setValueListener(ComboNumberConfirmCallback(this, mixId))
                        }
                        "delete" -> {
                            showDeleteDialog("deleteSingle", mixId)
                        }
                        "activityTitle" -> {
                            if (parentFragment is MainFragment) {
                                (parentFragment as MainFragment).startFragment(CollectBillsFragment.newInstance(productId, mixId, limitNum, activityType, extraInfo))
                            } else {
                                start(CollectBillsFragment.newInstance(productId, mixId, limitNum, activityType, extraInfo), 1)
                            }
                        }
                        "reduce" -> {
                            if (count == null || 1 != count) {
                                presenter?.changeNumber("", -1, mixId, "2", "0")
                            } else {
                                showDeleteDialog("deleteSingle", mixId)
                            }
                        }
                        "add" -> {
                            presenter?.changeNumber(productId, count, mixId, "2", "0")
                        }
                        "checked" -> {
                            updateCheckState()
                        }
                        "commoditydetailsfragment" -> {
                            if (parentFragment is MainFragment) {
                                (parentFragment as MainFragment).startFragment(CommodityDetailFragment.newInstance(productId, "5"))
                            } else {
                                start(CommodityDetailFragment.newInstance(productId, "5"), 1)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Replies come in two kinds. The listed action names carry short status JSON and reload the
     * cart on success. Any other name, such as "shopCartDetails", is parsed as a full
     * ShopCartModel and drawn by handleModel. Bad JSON is caught and printed, and the screen stays
     * as it was.
     */
    override fun onApiResult(result: String?, actionType: String) {
        if (null == result) return
        try {
            when (actionType) {
                "addCombine", "delZeroProduct", "deleteUnBuy", "shopCartASActionJoinSKUreduce", "deleteOne", "changeNumber", "shopCartASActionJoinSKUADD", "reBuy", "checkOrderInfo", "shopCartASActionJoinSKU" -> {
                    when (actionType) {
                        "addCombine" -> {
                            // Success here is the string "200000" in returnCode. A JSON null
                            // message reads as the text "null" through optString, so that text is
                            // excluded before showing a toast.
                            val returnCode = JSONObject(result).optString("returnCode")
                            if (returnCode == "200000") {
                                if (!TextUtils.isEmpty(JSONObject(result).optString("message")) && JSONObject(result).optString("message") != "null") {
                                    showToastIfNotBlank(
                                        JSONObject(result).optString("message")
                                    )
                                }

                                presenter?.getCartProducts("", "shopCartDetails")
                            } else {
                                if (!TextUtils.isEmpty(JSONObject(result).optString("message"))) {
                                    ToastUtils.showShort(JSONObject(result).optString("message"))
                                }
                            }
                        }
                        "deleteUnBuy" -> {
                            // Clearing the renderType 4 list hides its section at once, before the
                            // reload confirms it.
                            unbuyLayout?.visibility = View.GONE
                            presenter?.getCartProducts("", "shopCartDetails")
                        }
                        "shopCartASActionJoinSKUreduce", "changeNumber" -> {
                            val returnCode = JSONObject(result).optString("returnCode")
                            if (returnCode == "200000") {

                                presenter?.getCartProducts("", "shopCartDetails")
                            } else {
                                if (!TextUtils.isEmpty(JSONObject(result).optString("message"))) {
                                    ToastUtils.showShort(JSONObject(result).optString("message"))
                                }
                            }
                        }
                        "shopCartASActionJoinSKUADD" -> {
                            val returnCode = JSONObject(result).optString("returnCode")
                            if (returnCode == "200000") {
                                if (!TextUtils.isEmpty(JSONObject(result).optString("message"))) {
                                    // A success message equal to message_hint_seven is not shown;
                                    // any other non-empty message is.
                                    if (getString(R.string.message_hint_seven) != JSONObject(result).optString("message")) {
                                        showToastIfNotBlank(
                                            JSONObject(result).optString("message")
                                        )
                                    }
                                }

                                presenter?.getCartProducts("", "shopCartDetails")
                            } else {
                                if (!TextUtils.isEmpty(JSONObject(result).optString("message"))) {
                                    ToastUtils.showShort(JSONObject(result).optString("message"))
                                }
                            }
                        }
                        "reBuy" -> {
                            presenter?.getCartProducts("", "shopCartDetails")
                        }
                        "checkOrderInfo" -> {
                            unbuyLayout?.visibility = View.GONE
                            presenter?.getCartProducts("", "shopCartDetails")
                        }
                        "shopCartASActionJoinSKU" -> {
                            val returnCode = JSONObject(result).optString("returnCode")
                            if (returnCode == "200000") {
                                // A successful join closes any open SKU dialog and shows the
                                // server's message.
                                skuDialog?.dismiss()

                                val obj = Intent()
                                if (!TextUtils.isEmpty(JSONObject(result).optString("message"))) {
                                    ToastUtils.showShort(JSONObject(result).optString("message"))
                                }

                                if (parentFragment is MainFragment) {
                                    // Under MainFragment the count Intent is posted only after the
                                    // image finishes flying to the cart tab. Elsewhere it is
                                    // posted at once. Either way its type extra makes this
                                    // fragment's RxBus handler reload the cart.
                                    CartAnimator.animateToCart(_mActivity, animView, (parentFragment as MainFragment).getBottomBar()?.getTab(
                                        MainFragment.cartTabIndex())) { cartView: Animator? ->
                                        obj.putExtra(
                                            "CARTCOUNT", JSONObject(result).optString("dataInfo", "0")
                                        )
                                        obj.putExtra("type", "ShopCartFragment")
                                        RxBus.instance.post(obj)
                                    }
                                } else {
                                    obj.putExtra(
                                        "CARTCOUNT", JSONObject(result).optString("dataInfo", "0")
                                    )
                                    obj.putExtra("type", "ShopCartFragment")
                                    RxBus.instance.post(obj)
                                }
                            } else {
                                if (!TextUtils.isEmpty(JSONObject(result).optString("message"))) {
                                    ToastUtils.showShort(JSONObject(result).optString("message"))
                                }
                            }
                        }
                        else -> {
                            // "delZeroProduct" and "deleteOne" land here and reload only on
                            // returnCode "200000".
                            if ("200000" == JSONObject(result).optString("returnCode")) {
                                presenter?.getCartProducts("", "shopCartDetails")
                            }
                        }
                    }
                }
                else -> {
                    val bean = JsonUtils.fromJson(result, ShopCartModel::class.java)
                    handleModel(bean)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Draws a cart reply. On success it updates totals, the freight tip and the buy button, splits
     * groups into buyable rows and renderType 4 rows, and sets the delete and select-all controls.
     * A 401 code sends the user to login. Other codes may show the message, then show the empty
     * cart.
     */
    private fun handleModel(model: ShopCartModel) {
        if (model.returnCode == 200000) {
            shopCartData = model.dataInfo

            if (null != model.dataInfo) {
                // An empty or missing mixList shows the empty cart and returns before any totals
                // or settlementCount are updated.
                if (null == model.dataInfo?.mixList || model.dataInfo?.mixList?.isEmpty() == true) {
                    showEmptyCart()
                    return
                }
                promptRecords = model.dataInfo?.promptInfo?.records
                promptTitle = model.dataInfo?.promptInfo?.title

                val barInfo = model.dataInfo?.barInfo

                if (barInfo != null && barInfo.doShow) {
                    (findCachedView<TextView>(R.id.tv_barInfo))?.text = barInfo.desc
                    (findCachedView<TextView>(R.id.tv_barInfo))?.visibility = View.VISIBLE
                    (findCachedView<TextView>(R.id.tv_barInfo))?.setOnClickListener { v -> onBarInfoClick(model, v) }
                } else {
                    (findCachedView<TextView>(R.id.tv_barInfo))?.visibility = View.GONE
                }

                // Broadcasts the server's total count for other screens; this fragment's own
                // handler also refreshes the buy button from it.
                val obj = Intent()
                val total = model.dataInfo?.totalCount?.toString() ?: "0"

                obj.putExtra("CARTCOUNT", total)
                RxBus.instance.post(obj)
                totalMoney = model.dataInfo?.totalMoney
                discountTotalMoney = model.dataInfo?.discountTotalMoney
                settlementCount = model.dataInfo?.settlementCount ?: 0

                if (null != freightTipLayout) {
                    val freightTip = model.dataInfo?.isFreight() ?: ""
                    // The in-header freight tip shows only when isFreight() is "1".
                    freightTipLayout!!.toggleVisible("1" == freightTip)
                }
                val freight = model.dataInfo?.freightInfo
                if (freight != null) {
                    (findCachedView<TextView>(R.id.tvCeilingFreightTip))?.text = freight.warn
                    freightTipView?.text = freight.warn
                    (findCachedView<LinearLayout>(R.id.llCeilingFreightTip))?.setOnClickListener { v: View -> onFreightTipClick(freight, v) }
                    freightTipLayout?.setOnClickListener { v: View -> onFreightClick(freight, v) }
                }
                // The ceiling check waits for layout, because the tip's top and bottom are only
                // known after this visibility change is measured.
                freightTipLayout?.post {
                    updateCeilingFreight(model)
                }

                val isFreight = model.dataInfo?.isFreight() ?: ""
                // Without freight the pinned tip is hidden at once, whatever the scroll position.
                if ("1" != isFreight) {
                    if (findCachedView<LinearLayout>(R.id.llCeilingFreightTip)?.visibility == View.VISIBLE) {
                        findCachedView<LinearLayout>(R.id.llCeilingFreightTip)?.let { it.makeGone() }
                    }
                }

                (findCachedView<TextView>(R.id.tv_totalPrice))?.text = PriceFormatter.format(
                    model.dataInfo?.totalMoney?.toDouble().toString()
                ).toString()
                (findCachedView<TextView>(R.id.tv_discountPrice))?.text = getString(R.string.shop_car_hint_five) + " " + PriceFormatter.format(
                    model.dataInfo?.discountTotalMoney?.toDouble().toString()
                )

                updateBuyButton()
            }

            val productList = ArrayList<ShopCartXBean>()
            val cartList = ArrayList<ProductCart>()

            model.dataInfo?.mixList?.forEach {
                val renderType = it.renderType
                // Rows with a null renderType or one outside -1..5 are skipped entirely.
                // renderType 4 products are flattened into the other list, each given its group's
                // mixId as outerId for deletion.
                if (renderType == null || renderType !in -1..5) {
                    return@forEach
                }

                if (renderType != 4) {
                    productList.add(ShopCartXBean(it.renderType, it))
                } else {
                    it.products.forEach { cart ->
                        cart.outerId = it.mixId
                        cartList.add(cart)
                    }
                }
            }

            // Both branches run on every reply, so the renderType 4 section appears or disappears
            // to match the latest data.
            if (cartList.isEmpty()) {
                unbuyLayout?.visibility = View.GONE
            } else {
                cartAdapter?.setList(cartList)
                unbuyLayout?.visibility = View.VISIBLE
            }

            (findCachedView<LinearLayout>(R.id.ll_bottom))?.visibility = View.VISIBLE

            var isAllCheck = false
            var isHalfCheck = false

            // Delete is enabled when any buyable product is checked. Select-all is ticked only if
            // no product in any group, renderType 4 included, is false. A null check state does
            // not block it. Products checked true, true and null give a ticked box.
            model.dataInfo?.mixList?.let { mixList ->
                if (mixList.any { it.renderType != 4 && it.products.any { prod -> prod.checked == true } }) {
                    isHalfCheck = true
                }

                // all checked means at least one product and none explicitly unchecked
                isAllCheck = mixList.any { it.products.isNotEmpty() } &&
                    mixList.all { it.products.none { prod -> prod.checked == false } }

                (findCachedView<ImageView>(R.id.iv_delete))?.let { buyButton ->
                    buyButton.isEnabled = isHalfCheck
                }

                // Setting isChecked from code fires the listener, but onSelectAllChanged ignores
                // it because the box is not pressed.
                if (isAllCheck) {
                    (findCachedView<CheckBox>(R.id.cb_selectAll))!!.isChecked = true
                } else {
                    (findCachedView<CheckBox>(R.id.cb_selectAll))!!.isChecked = false
                }
            }

            // With no buyable rows the footer bar is hidden and the controls reset. The renderType
            // 4 list still shows if it has items, and the empty view appears only when both lists
            // are empty.
            if (productList.size > 0) {
                cartAdapterHeader?.setList(productList)
            } else {
                if (cartList.size > 0) {
                    unbuyLayout?.visibility = View.VISIBLE
                } else {
                    unbuyLayout?.visibility = View.GONE
                }

                if (productList.size == 0) {
                    cartAdapterHeader?.data?.clear()
                    cartAdapterHeader?.notifyDataSetChanged()
                }

                if (productList.size == 0 && cartList.size == 0) {
                    var emptyCartView = View.inflate(_mActivity, R.layout.emptyview, null)
                    val tips = emptyCartView.findViewById<TextView>(R.id.tv_tips_empty)
                    tips.text = getString(R.string.message_hint_six)

                    cartAdapterHeader?.data?.clear()
                    cartAdapterHeader?.setEmptyView(emptyCartView)
                    cartAdapterHeader?.notifyDataSetChanged()
                }

                findCachedView<ImageView>(R.id.iv_delete)?.isEnabled = false
                findCachedView<CheckBox>(R.id.cb_selectAll)?.isChecked = false
                findCachedView<LinearLayout>(R.id.ll_bottom)?.visibility = View.GONE
                findCachedView<TextView>(R.id.mb_buy)?.text = getString(R.string.shop_car_hint_six)
                (findCachedView<TextView>(R.id.tv_totalPrice))!!.text = "Rp 0.00"

                // Resets the shared cart count to 0, because nothing on this screen can be bought.
                val obj = Intent()
                obj.putExtra("CARTCOUNT", "0")
                RxBus.instance.post(obj)
            }
        } else if (401 == model.returnCode) {
            // Leaves the cart before opening login: inside MainFragment by switching to tab 0,
            // otherwise by popping this page.
            if (parentFragment is MainFragment) {
                (parentFragment as MainFragment).getBottomBar()?.setCurrentItem(0)
            } else {
                _mActivity.onBackPressed()
            }
            startActivity(Intent(_mActivity, LoginActivity::class.java))
        } else {
            // 400021 never shows a message and 403001 shows none either. Other codes show a
            // non-blank message, and all three cases fall through to the empty cart.
            if (400021 != model.returnCode && !TextUtils.isEmpty(model.message)) {
                if (403001 == model.returnCode && !TextUtils.isEmpty(model.message)) {

                } else {
                    showToastIfNotBlank(model.message)
                }
            }

            showEmptyCart()
        }
    }

    /**
     * Resets every cart view to the empty state and posts a count of "0". CartClearedEvent is
     * posted only when the header adapter has a data list.
     */
    fun showEmptyCart() {
        if (cartAdapterHeader?.data != null) {
            RxBus.instance.post(CartClearedEvent())
        }

        (findCachedView<TextView>(R.id.tv_barInfo))!!.visibility = View.GONE
        var emptyCartView = View.inflate(_mActivity, R.layout.emptyview, null)
        val tips = emptyCartView.findViewById<TextView>(R.id.tv_tips_empty)
        tips.text = getString(R.string.message_hint_six)
        cartAdapterHeader?.data?.clear()
        cartAdapterHeader?.setEmptyView(emptyCartView)
        cartAdapterHeader?.notifyDataSetChanged()

        unbuyLayout?.visibility = View.GONE

        findCachedView<ImageView>(R.id.iv_delete)?.isEnabled = false
        findCachedView<CheckBox>(R.id.cb_selectAll)?.isChecked = false

        findCachedView<LinearLayout>(R.id.llCeilingFreightTip)?.let { it.makeGone() }

        findCachedView<LinearLayout>(R.id.ll_bottom)?.visibility = View.GONE

        findCachedView<TextView>(R.id.mb_buy)?.text = getString(R.string.shop_car_hint_six)
        findCachedView<TextView>(R.id.tv_totalPrice)?.text = "Rp 0.00"

        freightTipLayout?.let { it.makeGone() }
        findCachedView<LinearLayout>(R.id.llCeilingFreightTip)?.let { it.makeGone() }

        val obj = Intent()
        obj.putExtra("CARTCOUNT", "0")
        RxBus.instance.post(obj)
    }

    fun loadLogisticDesc() {
        // The request runs on the IO scheduler and the views are updated on the main thread.
        val call = ApiClient.getInstance().create(ShopCartApi::class.java).getLogisticDesc()
            .subscribeOn(RxSchedulers.io()).observeOn(MainScheduler.mainThread())
        call.subscribe(object : BaseObserver<BaseBean<ShopCartLogisticDesc>>(compositeDisposable) {
            override fun onResult(bean: BaseBean<ShopCartLogisticDesc>?) {
                val desc = bean?.dataInfo
                // The logistics note is shown only when the reply has dataInfo. A failed request
                // changes nothing, so the note keeps its last state.
                findCachedView<LinearLayout>(R.id.llLogisticDesc)?.let { it.toggleVisible(desc != null) }
                if (desc != null) {
                    findCachedView<ImageView>(R.id.ivSelfPickUp)?.let { it.loadImage(desc.pickUpUrl) { this } }
                    findCachedView<TextView>(R.id.tvSelfPickUp)?.text = desc.pickUpContent
                    findCachedView<ImageView>(R.id.ivExpressDelivery)?.let { it.loadImage(desc.expressUrl) { this } }
                    findCachedView<TextView>(R.id.tvExpressDelivery)?.text = desc.expressContent
                }
            }

            override fun onFailure(message: String?) {
            }
        })
    }

    /**
     * Each time the page becomes visible it records a page view, stamps openTime for the onResume
     * guard, and reloads the logistics note, the cart and the recommendations.
     */
    override fun onSupportVisible() {
        super.onSupportVisible()
        PageTracker.trackPageView("shoppingCart")
        openTime = System.currentTimeMillis()
        loadLogisticDesc()
        presenter?.getCartProducts("", "shopCartDetails")
        loadRecommend()
    }

    /**
     * Reads the page layout blocks by typeNo. Block 12 fills the recommendation grid and shows its
     * title only when it has products. Block 17 shows the invite banner and reports one exposure.
     * Block 5 goes to the tips view. Other blocks are ignored.
     */
    fun loadRecommend() {
        val params = ArrayMap<String, Any>()
        params["shopId"] = AppConfig.getShopId()
        params["logisticType"] = LogisticsConfig.getLogisticType().toString()
        params["marketId"] = LoginChecker.getMarketId()
        val call = ApiClient.getInstance().create(HomeApi::class.java).getShopCartLayout(params)
            .subscribeOn(RxSchedulers.io()).observeOn(MainScheduler.mainThread())
        compositeDisposable.add(call.subscribe({ bean: BaseBean<List<HomeBeanDataInfo>> ->
            if (bean.isSuccess) {
                val dataInfo = bean.dataInfo
                if (dataInfo != null) {
                    for (info in dataInfo) {
                        if (info.typeNo == 12) {
                            recommendInfo = info
                            recommendText?.let { it.toggleVisible(!info.productListDTOs.isEmpty()) }
                            productAdapter?.setList(info.productListDTOs)
                            continue
                        }
                        if (info.typeNo == 17) {
                            inviteInfo = info
                            inviteImage?.let { it.makeVisible() }
                            inviteImage?.let { it.loadImage(info.bgimgUrl) { this } }
                            val exposure = TrackEventBuilder.create(info.id.toString(), info.columnName,
                                info.field03, 1, info.type)
                            exposure.properties?.put("page_type", "\u8d2d\u7269\u8f66")
                            TrackHelper.track(exposure)
                            continue
                        }
                        if (info.typeNo == 5) {
                            findCachedView<TipsView>(R.id.tipsLayout)?.bindData(info)
                        }
                    }
                }
                // Binds the banner's touch handling after the loop, using whatever invite block is
                // stored at that point.
                HomeLayoutJumper.bindTouchListener(inviteImage, inviteInfo, JumpClickHandler(this))
            } else {
                // A reply that is not a success, or a failed request, hides the invite banner; the
                // grid keeps its previous products.
                inviteImage?.let { it.makeGone() }
            }
        }, { e: Throwable ->
            inviteImage?.let { it.makeGone() }
            LogUtils.d("===>$e")
        }))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the hierarchy just destroyed. Clearing them makes the next view
        // creation look up fresh views instead of holding onto old ones.
        clearViewCache()
    }

    // ---- viewCache helper ----
    private val viewCache = mutableMapOf<Int, View>()

    fun clearViewCache() {
        viewCache.clear()
    }

    /**
     * Returns the cached view, or looks it up in the fragment's root view and caches it if found.
     * It returns null when there is no root view or no such id. The cast to T is unchecked, so a
     * wrong type shows up as a ClassCastException where the caller uses the view, not here.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findCachedView(id: Int): T? {
        val parentView = view
        return viewCache[id] as? T ?: parentView?.findViewById<T>(id)?.also {
            viewCache[id] = it
        }
    }

    /**
     * Returns the header adapter's own data list. Changes made through it, such as select-all,
     * change the rows the adapter shows.
     */
    private fun shopCartAdapterList(): List<ShopCartXBean>? {
        return cartAdapterHeader?.data
    }
}
