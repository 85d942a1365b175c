/*
 * Runs a category screen: a left list of top-level categories drives a paging area of per-category
 * fragments, and a bottom bar sums up the cart and starts checkout. Category data comes from a
 * cached string into the left adapter and the page list together. When the cache holds "-1", it
 * comes from the network instead. Because both are filled from the same list, a list index and a
 * page index always point at the same category. Cart presenter results return through onApiResult,
 * keyed by action type. Cart-details results store totals and prompt data in fields that the later
 * checkout steps read.
 */
package unnamed

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import me.yokeyword.fragmentation.ISupportFragment
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CategoryBean
import com.bravovel.freshstore.bean.CategoryDataInfo
import com.bravovel.freshstore.bean.MessageCount
import com.bravovel.freshstore.bean.ProductCanBuyBean
import com.bravovel.freshstore.bean.ProductCart
import com.bravovel.freshstore.bean.ShopCartModel
import com.bravovel.freshstore.bean.ShopCartXBean
import com.bravovel.freshstore.bean.SimpleCart
import com.bravovel.freshstore.bean.SimpleCartBean
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.bean.Skus
import com.bravovel.freshstore.cview.NoScrollViewPager
import com.bravovel.freshstore.cview.PlaceholderView
import com.bravovel.freshstore.lib.base.MainModule
import com.bravovel.freshstore.login.LoginActivity
import com.bravovel.freshstore.widget.MessageView
import com.bravovel.freshstore.widget.TipsView
import com.bravovel.freshstore.widget.round.RoundTextView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import org.json.JSONObject
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableSource
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import unnamed.CartView as CartActionView
import java.io.Serializable

/**
 * Serves as the click listener for its own views, as the cart view handed to the presenter, and as
 * a category callback.
 */
class CategoryFragment : BaseFragment(), View.OnClickListener, CartActionView, CategoryCallback {

    // ── Fields ───────────────────────────────────────────────────────────────
    private val categories = arrayListOf<Fragment>()
    /**
     * Prompt records from the last successful cart-details result. The gift shortage dialog
     * appears only when these are non-null and promptTitle is non-empty.
     */
    var records: Serializable? = null
    var promptTitle: String? = null
    /**
     * Totals from the last cart-details result, passed on to the order confirmation page.
     */
    var totalMoney: String? = null
    private var discountTotalMoney: String? = null
    /**
     * Created on the first showLoading call and reused after that.
     */
    private var loadingDialog: Dialog? = null
    /**
     * Id of the category to select after the next load. A zero or unmatched id falls back to
     * position 0.
     */
    var categoryId = 0L
    /**
     * Index shared by the left list and the pager. It also picks which right-side fragment
     * supplies the image for the add-to-cart animation.
     */
    var selectedPosition = 0
    var categoryAdapter: LeftCategoryAdapter? = null
    override var cartPresenter: CartPresenter? = null
    /**
     * Holds the flag last passed to selectCategory. It is reset to true when that flag was false.
     */
    var loadFlag: Boolean? = true
    /**
     * The most recent SKU dialog. Each onSkuAction replaces it, and a join-SKU result dismisses
     * it.
     */
    private var skuDialog: SkuSelectDialog? = null

    override fun getLayoutId(): Int = R.layout.categoryfragment

    // ── initView ─────────────────────────────────────────────────────────────

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        setStatusBarView(getView()?.findViewById<View>(R.id.stateBarView))
        // The presenter shares this fragment's disposable set, so its requests are cleared along
        // with the subscriptions made here.
        cartPresenter = CartPresenter(this, compositeDisposable)

        // Any SimpleCartHolder posted on the bus refreshes the summary bar, just as a simpleCart
        // result does.
        compositeDisposable.add(
            RxBus.instance.ofType(SimpleCartHolder::class.java)
                .subscribe { event -> updateCartSummary(event.simpleCart) }
        )
        // On a cart animation event the cart bar is hidden and the content's bottom margin is set
        // to 0, undoing the 55dp margin that updateCartSummary applies.
        compositeDisposable.add(
            RxBus.instance.ofType(CartAnimEvent::class.java)
                .subscribe {
                    getView()?.findViewById<LinearLayout>(R.id.llShoppingCart)?.makeGone()
                    val ll = getView()?.findViewById<LinearLayout>(R.id.ll_display)
                    val lp = ll?.layoutParams
                    if (lp is FrameLayout.LayoutParams) lp.bottomMargin = DensityUtils.dp2px(0f)
                }
        )

        getView()?.findViewById<MessageView>(R.id.messageView)!!
            .setOnClickListener { v -> onMessageViewClick(v) }
        // Starting position, written by newInstance. It defaults to 0 when the argument is absent.
        selectedPosition = arguments?.getInt("position", 0) ?: 0

        // The placeholder shows loading until loadCategories finishes. Its retry listener starts
        // another load into the same disposable set.
        getView()?.findViewById<PlaceholderView>(R.id.mPlaceholderView)?.showLoading()
        getView()?.findViewById<PlaceholderView>(R.id.mPlaceholderView)
            ?.setOnPlaceholderListener { compositeDisposable.add(this.loadCategories()) }

        // The adapter starts on an empty list, which loadCategories replaces through setList.
        val dataInfoList = arrayListOf<CategoryDataInfo>()
        val linearLayoutManager1 = LinearLayoutManager(_mActivity)
        getView()?.findViewById<RecyclerView>(R.id.left_menu)?.layoutManager = linearLayoutManager1
        categoryAdapter = LeftCategoryAdapter(dataInfoList)
        getView()?.findViewById<RecyclerView>(R.id.left_menu)?.adapter = categoryAdapter
        // Scrolls the left list toward the starting position. loadCategories scrolls again once
        // the data has arrived.
        val scroller = SmoothLinearScroller(_mActivity)
        scroller.targetPosition = selectedPosition
        linearLayoutManager1.startSmoothScroll(scroller)

        val clickableViews = arrayOf<View?>(
            getView()?.findViewById(R.id.dlctv_search),
            getView()?.findViewById(R.id.flCart),
            getView()?.findViewById(R.id.tvBuy)
        )
        // The non-null assertion throws if any of the three views is missing from the layout.
        for (v in clickableViews) v!!.setOnClickListener(this)

        categoryAdapter?.setOnItemClickListener { adapter, itemView, position ->
            onCategoryItemClick(adapter, itemView, position)
        }
    }

    @SensorsDataInstrumented
    private fun onMessageViewClick(view: View?) {
        // Opens the recommend page only for a logged-in user. The click is tracked either way.
        if (LoginChecker.checkLogin(context)) {
            navigateTo(RecommendFragment())
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onCategoryItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Reads the tapped item and its first child's name for tracking. Either may be null and is
        // then sent as null.
        val categoryDataInfo = adapter.data[position] as? CategoryDataInfo
        val secondName = categoryDataInfo?.childList?.getOrNull(0)?.name
        trackCategoryClick(categoryDataInfo?.name, secondName, position)
        // Selection state, list highlight and pager page are set in one step so the three keep the
        // same index.
        selectedPosition = position
        categoryAdapter?.selectPosition(position)
        getView()?.findViewById<NoScrollViewPager>(R.id.mViewPager)!!.currentItem = selectedPosition
    }

    // ── Lazy init / visibility ───────────────────────────────────────────────

    override fun onLazyInitView(savedInstanceState: Bundle?) {
        super.onLazyInitView(savedInstanceState)
        // The first category load runs at lazy init. Later loads come from selectCategory or the
        // placeholder retry.
        compositeDisposable.add(loadCategories())
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Each time the screen becomes visible, the cart summary, tips and unread count are
        // fetched again.
        cartPresenter?.getSimpleCart(AppConfig.getShopId())
        getView()?.findViewById<TipsView>(R.id.tipsLayout)?.bindData(AppState.getTips())
        loadMessageCount()
    }

    override fun onSupportInvisible() {
        super.onSupportInvisible()
        LogUtils.e("category")
    }

    // ── Data loading ─────────────────────────────────────────────────────────

    private fun loadCategories(): Disposable {
        // Query for level-1 categories of the current shop. It is sent only when the cached value
        // forces a network call.
        val data = ArrayMap<String, String>()
        data["level"] = "1"
        data["shopid"] = AppConfig.getShopId()
        // The cache read, the mapping and any network call run on the io scheduler. Parsing and
        // view updates run on the main thread.
        return Observable.create<String> { fetchCategoryList(it) }
            .flatMap { CategoryListMapper(data).invoke(it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ categoryStr ->
                val categoryBean = JsonUtils.fromJson(categoryStr, CategoryBean::class.java)
                // Any return code other than the text "200000" shows the error placeholder. An
                // error thrown anywhere in the chain also hides the content.
                if ("200000" == categoryBean.returnCode) {
                    getView()?.findViewById<PlaceholderView>(R.id.mPlaceholderView)?.hideAll()
                    getView()?.findViewById<LinearLayout>(R.id.ll_display)?.visibility = View.VISIBLE
                    categoryBean.dataInfo?.let { list ->
                        categoryAdapter?.setList(categoryBean.dataInfo)
                        // Picks the first item whose id equals categoryId, skipping items with
                        // status "2". Example: ids 10, 20, 30 with categoryId 20 give position 1.
                        // With no match, -1 becomes 0.
                        selectedPosition = -1
                        for ((i, item) in list.withIndex()) {
                            if ("2" == item.status) continue
                            if (categoryId == item.id) {
                                selectedPosition = i
                                break
                            }
                        }
                        if (selectedPosition == -1) selectedPosition = 0
                        // The highlight and scroll use the resolved position, so a selection made
                        // before the reload is replaced.
                        categoryAdapter?.selectPosition(selectedPosition)
                        getView()?.findViewById<RecyclerView>(R.id.left_menu)?.smoothScrollToPosition(selectedPosition)
                        // Builds one right-side fragment per item, in list order and including
                        // status "2" items, so adapter positions and pager pages share indices.
                        categories.clear()
                        for (item in list) categories.add(CategoryRightFragment.newInstance(item))
                        val viewPager = getView()?.findViewById<NoScrollViewPager>(R.id.mViewPager)
                        viewPager?.adapter = FragmentAdapter(childFragmentManager, categories)
                        // The non-null assertion throws if the pager view is missing. The
                        // offscreen limit keeps up to 20 pages on each side of the current one
                        // alive while switching.
                        viewPager!!.offscreenPageLimit = 20
                        viewPager.currentItem = selectedPosition
                    }
                } else {
                    getView()?.findViewById<PlaceholderView>(R.id.mPlaceholderView)?.showError()
                }
            }) {
                // On an error the content is hidden and the placeholder shows an error, so
                // retrying goes through the placeholder listener.
                getView()?.findViewById<LinearLayout>(R.id.ll_display)?.visibility = View.GONE
                getView()?.findViewById<PlaceholderView>(R.id.mPlaceholderView)?.showError()
            }
    }

    /**
     * Emits the cached category string. CategoryListMapper then either passes it on or replaces it
     * with a network response.
     */
    private fun fetchCategoryList(emitter: ObservableEmitter<String>) {
        emitter.onNext(HomeCache.get().getString("categoryList"))
    }

    // ── CartActionView implementations ───────────────────────────────────────

    override fun onApiResult(body: String?, actionType: String) {
        // A null body is ignored without any message.
        body ?: return
        // The outer success check compares returnCode as text. Cart-details results always go to
        // their own branch. Otherwise a text "401" leads to login and any other code shows the
        // response message.
        if ("200000" == JSONObject(body).optString("returnCode") || "shopCartDetails" == actionType) {
            // A join-SKU result closes the SKU dialog and shows any message. Only under
            // MainFragment does it animate from the selected page's current image to the cart tab.
            when (actionType) {
                "shopCartASActionJoinSKU" -> {
                    skuDialog?.dismiss()
                    if (!TextUtils.isEmpty(JSONObject(body).optString("message")))
                        ToastUtils.showShort(JSONObject(body).optString("message"))
                    if (parentFragment is MainFragment) {
                        val sourceView = (categories.getOrNull(selectedPosition) as? CategoryRightFragment)?.currentImage
                        val bottomBar = (parentFragment as MainFragment).getBottomBar()
                        val cartTab = bottomBar?.getTab(MainFragment.cartTabIndex())
                        // After the animation, the cart count from dataInfo (default "0") is
                        // posted as an Intent extra and the cart summary is fetched again.
                        CartAnimator.animateToCart(_mActivity, sourceView, cartTab) {
                            val intent = Intent()
                            intent.putExtra("CARTCOUNT", JSONObject(body).optString("dataInfo", "0"))
                            RxBus.instance.post(intent)
                            cartPresenter?.getSimpleCart(AppConfig.getShopId())
                        }
                    }
                }
                "simpleCart" -> {
                    // The parsed summary is broadcast on the bus and shown here. A missing
                    // dataInfo changes nothing.
                    val dataInfo = JsonUtils.fromJson(body, SimpleCartBean::class.java).dataInfo
                    if (dataInfo != null) {
                        RxBus.instance.post(SimpleCartChangeEvent(dataInfo))
                        updateCartSummary(dataInfo)
                    }
                }
                "shopCartDetails" -> {
                    val shopCartModel = JsonUtils.fromJson(body, ShopCartModel::class.java)
                    // Here returnCode is compared as a number, while the outer check compares it
                    // as text.
                    if (shopCartModel.returnCode == 200000) {
                        val dataInfo = shopCartModel.dataInfo
                        if (dataInfo != null) {
                            // These fields are saved before handleShopCart starts, because its
                            // later steps read them after the network calls finish.
                            records = dataInfo.promptInfo?.records
                            promptTitle = dataInfo.promptInfo?.title
                            totalMoney = shopCartModel.dataInfo?.totalMoney
                            discountTotalMoney = shopCartModel.dataInfo?.discountTotalMoney
                            val mixList = arrayListOf<ShopCartXBean>()
                            // Entries with render type 4 are dropped. The rest are wrapped
                            // together with their render type.
                            for (shopCartDataBean in dataInfo.mixList.orEmpty()) {
                                if (shopCartDataBean.renderType != 4)
                                    mixList.add(ShopCartXBean(shopCartDataBean.renderType, shopCartDataBean))
                            }
                            handleShopCart(mixList)
                        }
                    } else {
                        when (shopCartModel.returnCode) {
                            // On 401, loading closes and the screen is left: under MainFragment it
                            // goes to the first bottom tab, otherwise back is pressed. Then login
                            // opens without a source extra.
                            401 -> {
                                dismissLoading()
                                if (parentFragment is MainFragment) {
                                    (parentFragment as MainFragment).getBottomBar()?.setCurrentItem(0)
                                } else {
                                    _mActivity.onBackPressed()
                                }
                                startActivity(Intent(_mActivity, LoginActivity::class.java))
                            }
                            else -> {
                                dismissLoading()
                                // Other failure codes show the message unless it is empty or the
                                // code is 400021 or 403001.
                                if (400021 != shopCartModel.returnCode
                                    && !TextUtils.isEmpty(shopCartModel.message)
                                    && 403001 != shopCartModel.returnCode)
                                    showToast(shopCartModel.message)
                            }
                        }
                    }
                }
            }
        } else if ("401" == JSONObject(body).optString("returnCode")) {
            navigateToLogin()
        } else {
            showToast(JSONObject(body).optString("message"))
        }
    }

    override fun onApiError(apiName: String, error: String?) {
        // A cart-details failure closes the loading dialog and shows the error. Only join-SKU
        // failures whose error text contains "401" redirect to login. All other errors are
        // ignored here.
        if ("shopCartDetails" == apiName) {
            dismissLoading()
            showToastIfNotBlank(error)
        }
        if (error != null && error.contains("401") && "shopCartASActionJoinSKU" == apiName)
            navigateToLogin()
    }

    /**
     * Builds a new SKU dialog for each request. Buy-now opens order confirmation only under
     * MainFragment. Add-to-cart sends a join request carrying the given actionType, distribution
     * info and combination text.
     */
    override fun onSkuAction(sku: SkuSpecifications, distributeType: String?,
                             selectedSku: String?, actionType: String, resourceId: String,
                             distributeInfo: String?, combineStr: String?) {
        skuDialog = SkuSelectDialog(sku, distributeType,
            source = CategoryFragment::class.java.simpleName)
        skuDialog?.setOnButtonClickListener(object : SkuSelectDialog.OnButtonClickListener {
            override fun onBuyNow(list: ArrayList<ProductCanBuyBean>, deliveryEndTime: String) {
                val confirmFragment = ConfirmOrderFragment.newInstance(
                    "AdvanceSaleFragment", list, deliveryEndTime)
                (parentFragment as? MainFragment)?.startFragment(confirmFragment)
            }

            override fun onAddToCart(skus: Skus, number: Int) {
                cartPresenter?.joinSku(skus.skuId, selectedSku, number, actionType, "",
                    distributeInfo, combineStr, _mActivity)
            }
        })
        skuDialog?.showDialog(childFragmentManager)
    }

    // ── Cart helpers ─────────────────────────────────────────────────────────

    private fun updateCartSummary(simpleCart: SimpleCart) {
        // Counts above 99 show "99+": 120 gives "99+", while 99 gives "99".
        val countText = if (simpleCart.totalCount > 99) "99+" else simpleCart.totalCount.toString()
        getView()?.findViewById<RoundTextView>(R.id.tvCount)?.text = countText
        getView()?.findViewById<TextView>(R.id.tvAmount)?.text = PriceFormatter.format(simpleCart.totalMoney)
        getView()?.findViewById<TextView>(R.id.tvDiscountPrice)!!.text =
            getString(R.string.shop_car_hint_five) + " " + PriceFormatter.format(simpleCart.totalDiscount)
        // The bar shows only for a non-zero count. The buy button is enabled unless total money is
        // exactly the text "0". The content's bottom margin is 55dp while the bar shows and 0
        // otherwise.
        getView()?.findViewById<LinearLayout>(R.id.llShoppingCart)
            ?.toggleVisible(simpleCart.totalCount != 0)
        getView()?.findViewById<TextView>(R.id.tvBuy)?.isEnabled =
            simpleCart.totalMoney != "0"

        val ll = getView()?.findViewById<LinearLayout>(R.id.ll_display)
        val lp = ll?.layoutParams
        if (lp is FrameLayout.LayoutParams)
            lp.bottomMargin = DensityUtils.dp2px(if (simpleCart.totalCount != 0) 55f else 0f)
    }

    /**
     * Checkout takes two requests. First checkOrderInfo runs; if its response contains "200000",
     * queryUnpaidInfoForNewUser follows. CartResponseHandler then acts on that result using the
     * checked state computed here.
     */
    private fun handleShopCart(mixList: ArrayList<ShopCartXBean>) {
        val checkedProducts = arrayListOf<ProductCart>()
        // Whether any group (render types 2 and 5) or any product of the other groups is checked
        val hasChecked = mixList.any { cartBean ->
            val renderType = cartBean.value.renderType
            // Render types 2 and 5 count by their own checked flag. Any other entry counts when
            // one of its products is checked.
            if (renderType == 2 || renderType == 5) {
                cartBean.value.checked == true
            } else {
                cartBean.value.products.any { it.checked == true }
            }
        }
        // Collects checked products from every entry except render type 2. Render type 5 entries
        // still add their checked products here.
        for (cartBean in mixList) {
            if (cartBean.value.renderType != 2) {
                for (product in cartBean.value.products)
                    if (product.checked == true) checkedProducts.add(product)
            }
        }
        // Order-check parameters. The pick point comes from shared preferences and is empty when
        // none is stored.
        val params = ArrayMap<String, Any?>()
        params["shopId"] = AppConfig.getShopId()
        params["userId"] = "1"
        params["couponNo"] = ""
        params["isCheckCoupon"] = 1
        params["selfSufficient"] = false
        params["orderType"] = 0
        params["longitude"] = AppConfig.getLongitude()
        params["latitude"] = AppConfig.getLatitude()
        params["pickPointId"] = SpUtil.getString(_mActivity, "pickPointId", "")
        // A track-event Intent with value 3 is posted on the bus before the order check starts.
        val trackEventIntent = Intent()
        trackEventIntent.putExtra("trackEvent", 3)
        RxBus.instance.post(trackEventIntent)
        ApiClient.getInstance().create(OrderService::class.java).checkOrderInfo(params)
            .subscribeStringResult({ result ->
                dismissLoading()
                try {
                    // Success is a substring match on the raw response. Any other response shows
                    // its message. If that response cannot be parsed, the exception is caught and
                    // printed.
                    if (!TextUtils.isEmpty(result) && result != null && (result.contains("200000"))) {
                        ApiClient.getInstance().create(OrderService::class.java).queryUnpaidInfoForNewUser()
                            .subscribeStringResult(CartResponseHandler(hasChecked, checkedProducts),
                                ErrorToastHandler(this), compositeDisposable)
                    } else {
                        ToastUtils.showShort(JSONObject(result).optString("message"))
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, { error ->
                dismissLoading()
                // On a request error, loading closes and the error's text is shown.
                ToastUtils.showShort(error.toString())
            }, compositeDisposable)
    }

    // ── Navigation ────────────────────────────────────────────────────────────

    override fun navigateTo(targetFragment: ISupportFragment) {
        (parentFragment as? MainFragment)?.startFragment(targetFragment)
    }

    /**
     * Opens login with source "2". The 401 path in the cart-details branch opens login without
     * this extra.
     */
    fun navigateToLogin() {
        val intent = Intent(_mActivity, LoginActivity::class.java)
        intent.putExtra("key_login_source", "2")
        startActivity(intent)
    }

    // ── Category selection ────────────────────────────────────────────────────

    fun selectCategory(categoryPosition: Long?, flag: Boolean?) {
        // A false flag records the id without reloading, so the next load selects it. A null or
        // true flag reloads at once. A null position becomes 0.
        loadFlag = flag
        if (flag != false) {
            categoryId = categoryPosition ?: 0L
            compositeDisposable.add(loadCategories())
        } else {
            loadFlag = true
            categoryId = categoryPosition ?: 0L
        }
    }

    // ── Dialog helpers ───────────────────────────────────────────────────────

    fun dismissLoading() {
        // Both dialog calls are wrapped in try, so a failure prints a trace instead of
        // propagating.
        try {
            loadingDialog?.dismiss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showLoading() {
        try {
            if (loadingDialog == null) {
                // The dialog comes from the MainModule obtained through the router. If the module
                // is absent, loadingDialog stays null and nothing is shown.
                loadingDialog = MainModuleRouter.getInstance().getModule(MainModule::class.java)
                    ?.createLoadingDialog(_mActivity)
            }
            loadingDialog?.show()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // ── Message count ────────────────────────────────────────────────────────

    fun loadMessageCount() {
        // On success the unread count goes to the message view. Errors are ignored and the badge
        // keeps its last value.
        ApiClient.getInstance().create(BroadcastApi::class.java).getMessageCount()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : BroadcastCallback<MessageCount>(compositeDisposable) {
                override fun onSuccess(t: MessageCount?) {
                    t?.let { getView()?.findViewById<MessageView>(R.id.messageView)?.setUnreadCount(it.total) }
                }

                override fun onError(error: String?) {}
            })
    }

    // ── @SensorsDataInstrumented onClick ─────────────────────────────────────

    @SensorsDataInstrumented
    override fun onClick(view: View?) {
        // Search tracks the tap, then opens search with the same hint as both arguments. Under
        // MainFragment it goes through the parent, otherwise through this fragment's own start.
        if (view?.id == R.id.dlctv_search) {
            val trackData = JSONObject().apply {
                put("screen_name", "com.bravovel.freshstore.main.category.CategoryFragment")
                put("title", "分类页")
            }
            SensorsDataAPI.sharedInstance().track("searchButtonClick", trackData)
            val hint = getString(R.string.category_input_goods)
            if (parentFragment is MainFragment) {
                navigateTo(SearchFragment.newInstance(hint, hint))
            } else {
                start(SearchFragment.newInstance(hint, hint))
            }
        } else if (view?.id == R.id.flCart) {
            // The cart area switches to the cart tab only under MainFragment. Otherwise only the
            // tap is tracked.
            if (parentFragment is MainFragment) {
                (parentFragment as MainFragment).selectCartTab()
            }
        } else if (view?.id == R.id.tvBuy) {
            // Without login, the tap is tracked and checkout stops. The early return still records
            // the click once.
            if (!LoginChecker.checkLogin(_mActivity, "2", "checkOut")) {
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
                return
            }
            // With login, loading shows and cart details are requested as "shopCartDetails".
            // onApiResult turns that result into the handleShopCart call.
            showLoading()
            cartPresenter?.getCartProducts(AppConfig.userId, "shopCartDetails")
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    // ── Tracking ──────────────────────────────────────────────────────────────

    private fun trackCategoryClick(categoryName: String?, subCategoryName: String?, position: Int) {
        // Category tap event with both names and the index. The third level is always empty.
        SensorsDataAPI.sharedInstance().track("gategoriesClick", JSONObject().apply {
            put("title", "分类页")
            put("screen_name", "CategoryFragment")
            put("first_commodity", categoryName)
            put("second_commodity", subCategoryName)
            put("third_commodity", "")
            put("position_number", position)
        })
    }

    // ── Inner classes ─────────────────────────────────────────────────────────

    private inner class GiftShortageAction(
        private val owner: CategoryFragment,
        private val cartItems: ArrayList<ProductCart>
    ) : Function0<Unit> {
        /**
         * Pay action of the gift shortage dialog. It opens confirmation with the stored totals,
         * through the parent under MainFragment or for result with request code 1 otherwise.
         */
        override fun invoke() {
            if (owner.parentFragment is MainFragment) {
                owner.navigateTo(
                    ConfirmOrderFragment.newInstance(
                        cartItems,
                        owner.totalMoney,
                        owner.discountTotalMoney
                    )
                )
            } else {
                owner.startForResult(
                    ConfirmOrderFragment.newInstance(
                        cartItems,
                        owner.totalMoney,
                        owner.discountTotalMoney
                    ), 1
                )
            }
        }
    }

    /**
     * Cancel action of the gift shortage dialog, which does nothing.
     */
    private object EmptyAction : Function0<Unit> {
        override fun invoke() {}
    }

    private class CategoryListMapper(
        private val map: ArrayMap<String, String>
    ) : Function1<String, ObservableSource<out String>> {
        override fun invoke(result: String): ObservableSource<out String> {
            // A cache value of "-1" triggers the network request with the level and shop
            // parameters. Any other value passes through as the category JSON.
            val apiCall: Observable<String> = if ("-1" != result) {
                Observable.just(result)
            } else {
                ApiClient.getInstance().create(HomeApi::class.java).params(map)
                    .map { ResponseBodyExtractor().invoke(it) }
            }
            return apiCall
        }
    }

    private class ResponseBodyExtractor : Function1<ResponseBody, String> {
        /**
         * Reads the whole response body into one string.
         */
        override fun invoke(response: ResponseBody): String = response.string()
    }

    private inner class CartResponseHandler(
        private val hasChecked: Boolean,
        private val checkedProducts: ArrayList<ProductCart>
    ) : Function1<String?, Unit> {
        override fun invoke(responseStr: String?) {
            // Responses that are empty or lack "200000" are ignored without a message.
            if (TextUtils.isEmpty(responseStr) || responseStr == null || !responseStr.contains("200000")) return

            val dataInfo = JSONObject(responseStr).optJSONObject("dataInfo")
            val message = dataInfo.optString("desc")
            val newUser = dataInfo.optString("newUser")
            val orderId = dataInfo.optString("orderId")

            // A new user with a real order id gets a dialog that opens that order; the text "null"
            // counts as no id. Otherwise, checked items lead to the gift shortage dialog or
            // straight to confirmation, and nothing checked shows a hint.
            if ("true" == newUser && !TextUtils.isEmpty(orderId) && "null" != orderId) {
                DialogFactory.create(_mActivity).showConfirmDialog(null, message,
                    getString(R.string.message_hint_look), "",
                    { dialog, view -> openOrderDetail(orderId, dialog, view) },
                    { _, _ -> })
            } else if (hasChecked) {
                // The shortage dialog needs both records and a title, taken from the last
                // cart-details result. Without them, confirmation opens directly with the checked
                // products.
                if (records != null && !TextUtils.isEmpty(promptTitle)) {
                    val dialogFragment = GiftShortageDialog.newInstance(records, promptTitle)
                    dialogFragment.show(childFragmentManager, "GiftShortageDialogFragment")
                    dialogFragment.setPayListener(GiftShortageAction(this@CategoryFragment, checkedProducts))
                    dialogFragment.setCancelListener(EmptyAction)
                } else {
                    if (parentFragment is MainFragment) {
                        navigateTo(
                            ConfirmOrderFragment.newInstance(
                                checkedProducts,
                                totalMoney,
                                discountTotalMoney
                            )
                        )
                    } else {
                        startForResult(
                            ConfirmOrderFragment.newInstance(
                                checkedProducts,
                                totalMoney,
                                discountTotalMoney
                            ), 1
                        )
                    }
                }
            } else {
                ToastUtils.showShort(getString(R.string.shop_car_hint_seven))
            }
        }

        /**
         * Opens the order detail through the parent under MainFragment, or for result with request
         * code 1 otherwise.
         */
        private fun openOrderDetail(orderId: String, dialog: AlertDialog, view: View?) {
            if (parentFragment is MainFragment) {
                navigateTo(OrderDetailFragment.newInstance(orderId))
            } else {
                startForResult(OrderDetailFragment.newInstance(orderId), 1)
            }
        }
    }

    private class ErrorToastHandler(private val owner: CategoryFragment) : Function1<String?, Unit> {
        override fun invoke(error: String?) {
            // Shows the error text, or "null" when the error is null.
            ToastUtils.showShort(error.toString())
        }
    }

    companion object {
        /**
         * The non-null assertion throws on a null position. The value is stored under "position",
         * which initView reads back.
         */
        fun newInstance(position: Int?): CategoryFragment {
            val bundle = Bundle()
            bundle.putInt("position", position!!)
            val fragment = CategoryFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
