/*
 * Drives a product detail screen: it reads product identifiers, display prices and tracking labels
 * from its arguments, wires several horizontal lists and a two-column grid, and fills the page
 * from the JSON payloads passed to its override callbacks. initView creates CartPresenter before
 * calling initData, and the fragment hands itself to CartPresenter and CollectionPresenter as
 * their callback target, so onQueryResult, onApiResult, onSkuAction, onPromotionLoaded and
 * onOperationInfoLoaded are where results are turned into views. productInfo, stored by the
 * queryProductInfo result, is the shared state that the add-to-cart, share and analytics paths
 * read later. cartCount and the badge are updated both by RxBus intents and by cart responses. A
 * self-rescheduling broadcast ticker rotates short messages every two seconds and refetches them
 * once five minutes have passed.
 */
package unnamed

import com.alibaba.android.arouter.facade.annotation.Route
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.bravovel.freshstore.R
import com.bravovel.freshstore.base.FragmentWrapperActivity
import com.bravovel.freshstore.bean.CombineProductDTOS
import com.bravovel.freshstore.bean.CommodityBroadCast
import com.bravovel.freshstore.bean.CookRecommendModel
import com.bravovel.freshstore.bean.ProductCanBuyBean
import com.bravovel.freshstore.bean.ProductListDTOs
import com.bravovel.freshstore.bean.QueryImageModel
import com.bravovel.freshstore.bean.QueryInfoModel
import com.bravovel.freshstore.bean.QueryInfoBean
import com.bravovel.freshstore.bean.QueryNewAndOptimization
import com.bravovel.freshstore.bean.QueryNewAndOptimizationDataInfo
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.bean.Skus
import com.bravovel.freshstore.lib.base.MainModule
import com.bravovel.freshstore.lib.base.RouteInfo
import com.bravovel.freshstore.lib.base.entities.Coupon
import com.bravovel.freshstore.lib.base.entities.Discount
import com.bravovel.freshstore.lib.base.entities.QueryPromotionResult
import com.bravovel.freshstore.login.LoginActivity
import com.bravovel.freshstore.main.shopcart.ShopCartFragment
import com.bravovel.freshstore.module.commodity.view.PromotionView
import com.bravovel.freshstore.module.cookbook.ui.data.CookModel
import com.bravovel.freshstore.module.cookbook.ui.detail.CookBookActivity
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.blankj.utilcode.util.LogUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import unnamed.CartView as CartActionView
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.commoditydetailsfragment.*
import org.json.JSONException
import org.json.JSONObject

/**
 * Reachable through the "/commodity/detail" route. Besides the click listener it implements the
 * cart, failure and cart-view callback interfaces whose overrides appear below, so all result
 * handling for this screen is in this one class.
 */
@Route(path = "/commodity/detail")
class CommodityDetailFragment : BaseFragment(), View.OnClickListener, DetailContract.CartCallback, FailureListener, CartActionView {
    /**
     * Backing list the package adapter is built on; onPromotionLoaded replaces its contents
     * through setList with the combine widget's products.
     */
    val packageProducts = ArrayList<QueryPromotionResult.ProductList>()
    var packageAdapter: PackageAdapter? = null
    var cookAdapter: CookAdapter? = null
    /**
     * Starts as an empty list so CookAdapter can be built in initData; the cookBook result in
     * onApiResult replaces it with the server list.
     */
    var cookList: List<CookModel.DataInfo>? = ArrayList()
    var combineAdapter: CombineProductAdapter? = null
    var recommendAdapter: ProductListAdapter? = null
    /**
     * Stays "0" unless a product result reports isPresell "3"; nothing shown sets it back, and it
     * is the presale flag sent when the main button adds a product that has no combine items.
     */
    var presellStatus = "0"
    /**
     * Filled from the displayMarketMoney argument; only used as the line price when sellMoney is
     * non-empty, and a non-zero server marketPrice overwrites it on screen afterwards.
     */
    var lineMoney: String? = null
    /**
     * Filled from the displaySellMoney argument; when non-empty it takes precedence over the
     * server sellPrice for both the shown price and the price used in share text.
     */
    var sellMoney: String? = null
    var productId: String? = null
    /**
     * Formatted price text set in onQueryResult; it goes into the share content as the second
     * "|"-separated field, so it is null until the product result has arrived.
     */
    var price: String? = null
    var productName: String? = ""
    var source: String? = null
    var operationName: String? = null
    var columnName: String? = null
    /**
     * initData assigns operationRank and columnKey straight from the arguments, so these "1"
     * defaults are replaced by null when the keys are missing.
     */
    var operationRank: String? = "1"
    var columnKey: String? = "1"
    var sourceTitle: String? = ""

    var primaryDialog: Dialog? = null
    var secondaryDialog: Dialog? = null
    /**
     * Created in onSkuAction; a successful cart response in onApiResult's default branch dismisses
     * it, so the dialog closes only after the server accepts the add.
     */
    private var skuDialog: SkuSelectDialog? = null

    /**
     * Set by onOperationInfoLoaded for typeNo 9 and 11 respectively; their field03 and columnName
     * are copied into the add-to-cart analytics of the matching list.
     */
    var newProductInfo: QueryNewAndOptimizationDataInfo? = null
    var recommendInfo: QueryNewAndOptimizationDataInfo? = null
    /**
     * The image the cart animation starts from; every add-to-cart path sets it before calling the
     * presenter, and onApiResult passes it to CartAnimator together with iv_cart.
     */
    var clickedImage: ImageView? = null
    /**
     * Parsed product result kept for later use by onClick (button rules, analytics, share text)
     * and by the promotion listener; null until queryProductInfo has been handled.
     */
    var productInfo: QueryInfoModel? = null

    /**
     * Recreated for every product result with the first banner image; the share handler saves its
     * currentBitmap to disk, and a null loader or bitmap falls back to text-only sharing.
     */
    var shareImage: BannerImageLoader? = null

    var cartPresenter: CartPresenter? = null

    /**
     * Badge value as a string, capped to "99+" by onApiResult; onClick passes it to
     * CombineBuyDialog, so that dialog sees the same value as the badge.
     */
    var cartCount = "0"

    var permissions = arrayOf("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")

    // 虚拟主播广播
    private var lastBroadcastTime = 0L
    /**
     * Handle of the next scheduled showBroadcast call; disposed before a new rotation starts in
     * loadBroadcast and in onDestroy so only one chain of ticks runs.
     */
    private var broadcastTimer: Disposable? = null

    /**
     * Created lazily on the first share click from the MainModule looked up through
     * MainModuleRouter, then reused on later clicks.
     */
    private var loadingDialog: Dialog? = null

    // 执行分享之前构造一下分享的事件参数
    private var shareEventData: JSONObject? = null


    /**
     * All factories write the argument keys that initData reads back; the key "souce" is spelled
     * the same on both sides and must stay matched, and any key a factory omits is read as null.
     */
    companion object {
        /**
         * Shortest form: only productId, "souce" and "column_name" are set, so operation fields,
         * display prices and sourceTitle all end up null in initData.
         */
        fun newInstance(productId: String?, souce: String? = "", column_name: String? = null): CommodityDetailFragment {
            return CommodityDetailFragment().apply {
                try {
                    val bundle = Bundle()
                    bundle.putString("productId", productId)
                    bundle.putString("souce", souce)
                    bundle.putString("column_name", column_name)
                    arguments = bundle
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        /** The same as newInstanceWithOperation (the name its Java and 6-argument callers use). */
        fun newInstance(productId: String?, souce: String?, field03: String?, columnName: String?, operationRank: String?, column_name: String?): CommodityDetailFragment =
            newInstanceWithOperation(productId, souce, field03, columnName, operationRank, column_name)

        /**
         * Adds the operation labels used for the commodityDetail analytics event but no display
         * prices, so the price shown comes from the server result.
         */
        fun newInstanceWithOperation(productId: String?, souce: String?, field03: String? = null, columnName: String? = null, operationRank: String? = null, column_name: String? = null): CommodityDetailFragment {
            val bundle = Bundle()
            bundle.putString("productId", productId)
            bundle.putString("souce", souce)
            bundle.putString("field03", field03)
            bundle.putString("columnName", columnName)
            bundle.putString("operationRank", operationRank)
            bundle.putString("column_name", column_name)
            val fragment = CommodityDetailFragment()
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Carries every key initData reads; when displaySellMoney is non-empty the shown price and
         * share price come from these arguments instead of the server.
         */
        fun newInstanceFull(
                productId: String?,
                souce: String?,
                displaySellMoney: String?,
                displayMarketMoney: String?,
                field03: String?,
                columnName: String?,
                operationRank: String?,
                sourceTitle: String?,
                column_name: String?
        ): CommodityDetailFragment {
            val bundle = Bundle()
            bundle.putString("productId", productId)
            bundle.putString("souce", souce)
            bundle.putString("displaySellMoney", displaySellMoney)
            bundle.putString("displayMarketMoney", displayMarketMoney)
            bundle.putString("field03", field03)
            bundle.putString("columnName", columnName)
            bundle.putString("operationRank", operationRank)
            bundle.putString("sourceTitle", sourceTitle)
            bundle.putString("column_name", column_name)
            val fragment = CommodityDetailFragment()
            fragment.arguments = bundle
            return fragment
        }
    }

    var handler = Handler()

    /**
     * Needs the layout views to exist and cartPresenter to be set, since it calls
     * cartPresenter?.loadData and attaches listeners that use the presenter; initView provides
     * both before calling it.
     */
    private fun initData() {
        productId = arguments?.getString("productId")
        source = arguments?.getString("souce")
        operationName = arguments?.getString("field03")
        columnName = arguments?.getString("columnName")
        operationRank = arguments?.getString("operationRank")
        columnKey = arguments?.getString("column_name")
        sellMoney = arguments?.getString("displaySellMoney")
        lineMoney = arguments?.getString("displayMarketMoney")
        sourceTitle = arguments?.getString("sourceTitle")
        // Starts empty; the queryProductInfo result fills it with productDTOS and makes the
        // combine section visible only when that list is non-empty.
        combineAdapter = CombineProductAdapter(ArrayList())
        val layoutManager = LinearLayoutManager(_mActivity)
        layoutManager.orientation = LinearLayout.HORIZONTAL
        combineProductRv?.layoutManager = layoutManager
        combineProductRv?.adapter = combineAdapter
        // A child tap adds one unit of that combine item with presale argument "3", first
        // recording the item's image so the later cart animation starts from that row; detached
        // fragments ignore the tap.
        combineAdapter?.setOnItemChildClickListener { adapter, view, i ->
            if (context == null) {
                return@setOnItemChildClickListener

            }
            clickedImage = combineAdapter?.getViewByPosition(i, R.id.iv_productImage) as ImageView
            cartPresenter?.addToCart(
                AppConfig.userId, (combineAdapter?.data?.get(i) as CombineProductDTOS?)?.id,
                AppConfig.getShopId(), 1,
                "shopCartASActionJoinSKU", "", "0", "3", _mActivity
            )

        }
        // Tapping a combine item opens another detail screen for that item with source "2",
        // stacking it over this one.
        combineAdapter?.setOnItemClickListener { adapter, _, i ->
            start(newInstance(combineAdapter?.data?.get(i)?.id, "2"))
        }

        packageAdapter = PackageAdapter(packageProducts)
        packageRV?.layoutManager = LinearLayoutManager(_mActivity, LinearLayout.HORIZONTAL, false)
        packageRV?.adapter = packageAdapter
        // Package rows route through RouteFactory with the current productId and the row's id;
        // rows whose id is null do nothing.
        packageAdapter?.setOnItemClickListener { adapter, view, position ->
            val item = packageAdapter?.data?.get(position)
            item?.id?.let { start(RouteFactory.newInstance(productId, it)) }
        }
        packageAdapter?.setOnPackageClickListener {
            start(RouteFactory.newInstance(productId, it))
        }
        cookAdapter = CookAdapter(cookList)
        cookRecyclerView?.layoutManager = LinearLayoutManager(_mActivity, LinearLayout.HORIZONTAL, false)
        cookRecyclerView?.addItemDecoration(SpacingItemDecoration(_mActivity, 8f, 1))
        cookRecyclerView?.adapter = cookAdapter
        cookAdapter?.setOnItemClickListener { adapter, view, position ->
            val intent = Intent(_mActivity, CookBookActivity::class.java)
            val dataInfo = cookAdapter?.data?.get(position)
            intent.putExtra("id", dataInfo?.id)
            startActivity(intent)
        }
        // Opens the cookbook search route inside FragmentWrapperActivity with the product name as
        // keyword; before the product result arrives productName is still "".
        rlCookMore.setOnClickListener {
            val ii= Intent(_mActivity, FragmentWrapperActivity::class.java)
            val bb=Bundle().apply {
                putString("keyword", productName)
            }
            ii.putExtra("route", RouteInfo("/cookbook/search",bb))
            startActivity(ii)
        }
        // Cart data for this product is requested only for a logged-in user; otherwise the badge
        // keeps its layout state until an RxBus intent or cart response arrives.
        if (LoginChecker.isLoggedIn()) {
            cartPresenter?.loadData(productId)
        }

        // 用EventBus的方式通知刷新购物车
        val s = RxBus.instance.ofType(Intent::class.java).subscribe {
            if (it != null) {
                if ("ShopCartFragment" == it.getStringExtra("typeNumber")) {
                    _mActivity.onBackPressed()
                } else {
                    val cartCountStr = it.getStringExtra("CARTCOUNT")
                    val TextisEmpty = TextUtils.isEmpty(cartCountStr)
                    if (!TextisEmpty) {
                        cartCount = cartCountStr ?: ""
                        iv_shopCartCount?.text = if ((cartCountStr?.toInt() ?: 0) > 99) "99+" else cartCountStr
                    }
                    iv_shopCartCount?.setVisibility(if ("0" == cartCountStr) View.GONE else View.VISIBLE)
                }
            }
        }
        // Registered in the same compositeDisposable the presenters receive, so this subscription
        // shares their lifetime.
        compositeDisposable.add(s)


        // The back-to-top button appears once the scroll passes the banner's height; if the banner
        // view is not found, 720 pixels is used, so scrollY 800 shows it and 500 hides it.
        scrollView?.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
            override fun onScrollChange(
                v: NestedScrollView,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                if (scrollY > (goodsInfoView?.findViewById<View>(R.id.photoBanner)?.height ?: 720)) {
                    // 显示回到顶部的浮标
                    ib_backtop?.visibility = View.VISIBLE
                } else {
                    ib_backtop?.visibility = View.GONE
                }

            }
        })
        ib_backtop?.setOnClickListener {
            scrollView?.scrollTo(0, 0)
        }

        // After a 500 ms timer the DebounceClick built from this presenter and fragment is invoked
        // once on the main thread; the subscription is kept in compositeDisposable with the
        // others.
        val productCanBuyObserver = CollectionPresenter(this, compositeDisposable)
        val s1 = Observable.timer(500L, TimeUnit.MILLISECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(DebounceClick(productCanBuyObserver, this)::invoke)
        compositeDisposable.add(s1)
        // 初始化点击事件
        for (v in arrayOf(mb_addToCart, iv_cart, iv_back, iv_share, rl_countDown)) {
            v.setOnClickListener(this)
        }

        // 初始化预设推荐商品列表
        val productListDTOs = ArrayList<ProductListDTOs>()
        // Two-column grid that starts with an empty list; showRecommendList fills it later, and
        // the string array is handed to the adapter unchanged.
        mRecyclerView?.layoutManager = GridLayoutManager(_mActivity, 2)
        mRecyclerView?.addItemDecoration(SpacingItemDecoration(_mActivity, 10.0f, 2))
        LogUtils.e("commodityDetail")

        recommendAdapter = ProductListAdapter(
            productListDTOs,
            arrayOf("commodityDetail", "商详", "为你优选")
        )
        mRecyclerView.adapter = recommendAdapter
        // A recommendation tap opens a new detail screen for that item with source "3".
        recommendAdapter?.setOnItemClickListener { adapter, v, position ->
            val item = recommendAdapter?.data?.get(position)
            start(newInstance(item?.id, "3"))
        }
        // Both branches ask the presenter for the tapped product's SKU data with this fragment as
        // target, so the parent check does not change the outcome.
        recommendAdapter?.setOnAdvClickListener { productId, v ->
            if (parentFragment is MainFragment) {
                cartPresenter?.querySku(productId, this)
            } else {
                cartPresenter?.querySku(productId, this)
            }
        }

        // A null position falls back to row 0; the presale argument is "3" only when that row's
        // isPresell is "3", otherwise "0".
        recommendAdapter?.setOnCartClickListener { pos, id, name, ivView ->
            /* 购物车组件 */
            clickedImage = ivView
            cartPresenter?.addToCart(
                AppConfig.userId, recommendAdapter?.data ?.get(pos ?: 0)?.id, AppConfig.getShopId(), 1,
                "shopCartASActionJoinSKU", "", "0", if((recommendAdapter?.data ?.get(pos ?: 0)?.isPresell)=="3"){"3"}else{"0"}, _mActivity
            )

            // 神策：加入了购物车
            try {
                val sensorJSONObject = JSONObject()
                val item = recommendAdapter?.data?.get(pos ?: 0)
                sensorJSONObject.put("commodity_id", item?.id)
                sensorJSONObject.put("commodity_name", item?.name)
                sensorJSONObject.put("first_commodity", item?.firstAppCategoryName)
                sensorJSONObject.put("second_commodity", item?.secondAppCategoryName)
                sensorJSONObject.put("third_commodity", item?.appCategoryName)
                sensorJSONObject.put("original_price", item?.marketPrice)
                sensorJSONObject.put("present_price", item?.sellPrice)
                sensorJSONObject.put("commodity_quantity", 1)
                sensorJSONObject.put("store_id", AppConfig.getShopId())
                sensorJSONObject.put("store_name", "")
                sensorJSONObject.put("shoppingcart_entrance", "商详页")
                sensorJSONObject.put("operation_name", recommendInfo?.field03 ?: null)
                sensorJSONObject.put("operation_belong_area", recommendInfo?.columnName ?: null)

                SensorsDataAPI.sharedInstance()
                        .track("addToShoppingcart", sensorJSONObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    /**
     * The order matters: cartPresenter must exist before initData, or its loadData call and the
     * listeners' presenter calls would be skipped through the null-safe calls.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        cartPresenter = CartPresenter(this, compositeDisposable)
        initData()
        goodsInfoView?.setOnMoreReviewsClick { start(GoodsReviewsFragment.newInstance(productId)) }
    }

    /**
     * Returns early when the fragment is detached, since the branches below need the activity and
     * resources.
     */
    override fun onClick(v: View?) {
        if (context == null) {
            return
        }
        val id = v ?.id
        when (id) {
            R.id.mb_addToCart -> {

                // Uses the banner image as the animation start for the main button, when
                // goodsInfoView provides an ImageView.
                if (goodsInfoView?.getImageView() is ImageView) {
                    clickedImage = goodsInfoView?.getImageView() as ImageView
                }

                // 神策：加入了购物车
                try {
                    // Tracked before any branching, so the event is sent even when the product is
                    // presale or the add is later rejected; operation fields are sent empty here.
                    val sensorJSONObject = JSONObject()
                    sensorJSONObject.put("commodity_id", productId)
                    sensorJSONObject.put("commodity_name", productInfo?.dataInfo?.name)
                    sensorJSONObject.put("first_commodity", productInfo?.dataInfo?.firstAppCategoryName)
                    sensorJSONObject.put("second_commodity", productInfo?.dataInfo?.secondAppCategoryName)
                    sensorJSONObject.put("third_commodity", productInfo?.dataInfo?.appCategoryName)
                    sensorJSONObject.put("original_price", productInfo?.dataInfo?.marketPrice)
                    sensorJSONObject.put("present_price", productInfo?.dataInfo?.sellPrice)
                    sensorJSONObject.put("commodity_quantity", 1)
                    sensorJSONObject.put("store_id", productInfo?.dataInfo?.shopId)
                    sensorJSONObject.put("store_name", productInfo?.dataInfo?.shopName)
                    sensorJSONObject.put("shoppingcart_entrance", "商详页")
                    sensorJSONObject.put("operation_name", "")
                    sensorJSONObject.put("operation_belong_area", "")

                    SensorsDataAPI.sharedInstance()
                            .track("addToShoppingcart", sensorJSONObject)
                } catch (e: Exception) {
                    e.printStackTrace()
                }


                // Products with a non-empty field05 do nothing here beyond the analytics above.
                // Presale "2" either returns productId to the caller and goes back when source is
                // "AAAAAAAAAAAA", or asks for SKU data.
                if (TextUtils.isEmpty(productInfo?.dataInfo?.field05)) { // 非内购商品
                    val isPresell = productInfo?.dataInfo?.isPresell
                    // 如果是预售的商品
                    if ("2" == isPresell) {
                        if (source == "AAAAAAAAAAAA") {
                            val bundle = Bundle()
                            bundle.putString("productId", productId)
                            setFragmentResult(Activity.RESULT_OK, bundle) // 返回
                            _mActivity.onBackPressed()
                        } else {
                            cartPresenter?.querySku(productId, this)
                        }
                    } else { // 常规的商品，非预售商品的加入
                        // With no combine items the product is added directly with presellStatus;
                        // otherwise CombineBuyDialog takes over and the direct add is skipped.
                        val s = combineAdapter?.data
                        if (s == null || s!!.isEmpty()) {
                            cartPresenter?.addToCart(
                                AppConfig.userId, productId, AppConfig.getShopId(), 1,
                                "shopCartASActionJoinSKU", "", "0", presellStatus, _mActivity
                            )
                        } else {
                            // Maps the product's isPresell to the dialog's flag: "3" stays "3",
                            // and any other value, including null, becomes "0".
                            val validCount = "3".let { it == productInfo?.dataInfo?.isPresell }.let { if (it) "3" else "0" }
                            val dialogLoad = CombineBuyDialog(
                                _mActivity, cartCount, productId, validCount,
                                combineAdapter?.data, compositeDisposable
                            )
                            dialogLoad.show()
                            // The dialog's go-to-cart action opens the cart with SINGLETASK, the
                            // same as the cart icon.
                            dialogLoad.setOnGoCartListener { start(ShopCartFragment(), SINGLETASK) }
                        }
                    }
                }
            }
            R.id.iv_cart -> start(ShopCartFragment(), SINGLETASK)
            // Posts a typeName intent on RxBus before popping, so listeners can tell this detail
            // screen was closed by its back button.
            R.id.iv_back -> {
                val intent = Intent()
                intent.putExtra("typeName", "CommodityDetailsFragment")
                RxBus.instance.post(intent)
                _mActivity.onBackPressed()
            }
            // The share analytics are built and tracked before the share itself, and the same
            // object is kept in shareEventData.
            R.id.iv_share -> {
                // 神策数据埋点 - 商品分享
                val sensorJSONObject = JSONObject()
                sensorJSONObject.put("commodity_id", productId)
                sensorJSONObject.put("commodity_name", productInfo?.dataInfo?.name)
                sensorJSONObject.put("first_commodity", productInfo?.dataInfo?.firstAppCategoryName)
                sensorJSONObject.put("second_commodity", productInfo?.dataInfo?.secondAppCategoryName)
                sensorJSONObject.put("third_commodity", productInfo?.dataInfo?.appCategoryName)
                sensorJSONObject.put("store_id", productInfo?.dataInfo?.shopId)
                sensorJSONObject.put("store_name", productInfo?.dataInfo?.shopName)
                sensorJSONObject.put("original_price", productInfo?.dataInfo?.marketPrice)
                sensorJSONObject.put("present_price", productInfo?.dataInfo?.sellPrice)
                sensorJSONObject.put("share_type", "微信好友")

                shareEventData = sensorJSONObject
                SensorsDataAPI.sharedInstance().track("shareClick", sensorJSONObject)

                try {
                    if (loadingDialog == null) {
                        loadingDialog = MainModuleRouter.getInstance().getModule(MainModule::class.java)?.createLoadingDialog(_mActivity)
                    }
                    loadingDialog?.show()
                    val hostH5Url = AppConfig.H5_BASE_URL
                    // With a banner bitmap, the image is saved as "<product id>.jpg" in the images
                    // directory and shared together with its path; a missing loader, bitmap, saved
                    // file or path falls back to shareProduct, and the loading dialog is dismissed
                    // on each of these routes first.
                    shareImage?.let {
                        val bitmap = it.currentBitmap
                        bitmap?.let { currentBitmap ->
                            val imageName = "${ShareConfig.instance.getDirectoryPath(ShareConfig.DirectoryType.images)}/${productInfo?.dataInfo?.id}.jpg"
                            val savedFile = BitmapUtils.saveBitmap(currentBitmap, imageName)
                            loadingDialog?.dismiss()
                            if (savedFile != null) {
                                val absolutePath = savedFile.path
                                if (absolutePath.isNullOrEmpty()) {
                                    shareProduct()
                                } else {
                                    val userId = AppConfig.userId
                                    val cIdName = if (userId.isEmpty()) "" else "&shId=$userId"
                                    // Share text is "name|price|url"; the url carries the product
                                    // id, the pick point id and, only when userId is non-empty,
                                    // "&shId=<userId>", so for an empty userId the url ends at
                                    // "soc=shopmall".
                                    val shareContent = "${productInfo?.dataInfo?.name}|${price}|${hostH5Url}/shopmall/goodsDetail?jNo=2&jId=${productId}&sId=${getPickPointId()}&soc=shopmall$cIdName"
                                    ShareHelper.showShareParamsDialog(shareContent, absolutePath, "1", currentBitmap)
                                }
                            } else {
                                shareProduct()
                            }
                        } ?: run {
                            loadingDialog?.dismiss()
                            shareProduct()
                        }
                    } ?: run {
                        loadingDialog?.dismiss()
                        shareProduct()
                    }
                } catch (e: Exception) {
                    e.toString()
                }


            }
        }
    }


    /**
     * Disposing the pending tick here keeps showBroadcast from running again after the fragment is
     * destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        broadcastTimer?.dispose()
    }

    /**
     * Any failing api whose string contains "401" sends the user to login; other failures are
     * ignored here.
     */
    override fun onFailure(api: String?) {
        if (api != null && api.contains("401")) {
            this.navigateToLogin()
        }
    }

    /**
     * Text-only share with the same content format as the image share in onClick, used when no
     * image file is available.
     */
    fun shareProduct() {
        val hostH5Url = AppConfig.H5_BASE_URL
        val userId = AppConfig.userId
        val cIdName = if (userId.isEmpty()) "" else "&shId=$userId"
        ShareHelper.showShareParamsDialog(
            "${productInfo?.dataInfo?.name}|${price}|${hostH5Url}/shopmall/goodsDetail?jNo=2&jId=${productId}&sId=${getPickPointId()}&soc=shopmall$cIdName"
        )
    }

    /**
     * Passes "5" as key_login_source so LoginActivity receives where the login was started from.
     */
    fun navigateToLogin() {
        val intent = Intent(_mActivity, LoginActivity::class.java)
        intent.putExtra("key_login_source", "5")
        startActivity(intent)
    }


    /**
     * 虚拟主播展示相关
     */
    fun showBroadcast(index: Int, c: List<CommodityBroadCast>) {
        val next = index % c.size
        c.getOrNull(next)?.let {
            if (TextUtils.isEmpty(it.userLogo)) {
                ivBroadcastImg?.makeGone()
            } else {
                ivBroadcastImg?.makeVisible()
                ImageLoader2.loadImageWithPlaceholder(_mActivity, it.userLogo, ivBroadcastImg, R.drawable.icon_placeholder)
            }
            tvBroadcastContent?.text = it.content
        }
        // Each call schedules the next one after 2000 ms and keeps the handle, making the rotation
        // a chain of single delayed calls rather than a repeating timer.
        broadcastTimer = postDelayedWithHandle(2000L) {
            showBroadcast(next + 1, c)
        }
        // 5 * 60 * 1000 is 300000 ms; once a tick sees that much time since the last fetch it
        // requests new messages, and a non-empty answer restarts the rotation at index 0.
        if (System.currentTimeMillis() - lastBroadcastTime > 5 * 60 * 1000) {
            loadBroadcast()
        }
    }

    /**
     * Clears the field after dismissing so a later call does nothing and a new dialog can be
     * assigned.
     */
    fun dismissSecondaryDialog() {
        secondaryDialog?.let {
            it.dismiss()
            secondaryDialog = null
        }
    }

    /**
     * Only returnCode 200000 is handled; dataInfo is then expected to be non-null. Entries with
     * typeNo 9 fill the daily-new list, 11 the recommended grid, and any other typeNo is ignored.
     */
    override fun onOperationInfoLoaded(info: String?) {
        if (info == null) return
        val queryNewAndMonopolyModel = JsonUtils.fromJson(info, QueryNewAndOptimization::class.java)
        if (200000 == queryNewAndMonopolyModel.returnCode) {
            queryNewAndMonopolyModel.dataInfo!!.forEach {
                when (it.typeNo) {
                    9 -> {
                        newProductInfo = it
                        showNewProductList(it.productListDTOs)
                    }
                    11 -> {
                        recommendInfo = it
                        showRecommendList(it.productListDTOs)
                    }
                }
            }
        }
    }

    /**
     * Returns true at most once per 24 hours (86400000 ms) and stores the current time only when
     * it does; with no stored time the last time counts as 0, so the first call returns true.
     */
    fun shouldShowAnnounce(): Boolean {
        val nextTime = Date().time
        val announceTimeStr = SpUtil.getString(requireContext(), "AnnounceTime", null)
        var lastTime = 0L
        if (!TextUtils.isEmpty(announceTimeStr)) {
            lastTime = announceTimeStr!!.toLong()
        }
        if (nextTime - lastTime > 24 * 60 * 60 * 1000) {
            SpUtil.putString(requireContext(), "AnnounceTime", nextTime.toString())
            return true
        } else {
            return false
        }
    }



    /**
     * 每日新品
     */
    fun showNewProductList(ls: List<ProductListDTOs>?) {
        // An empty or null list hides the daily-new section, so an earlier visible list disappears
        // when a later result is empty.
        if (ls == null || ls!!.isEmpty()) {
            rl_new?.visibility = View.GONE
            return
        }
        rl_new?.visibility = View.VISIBLE
        // 定义一个横向流
        val manager = LinearLayoutManager(_mActivity)
        manager.orientation = LinearLayout.HORIZONTAL
        // 设置布局管理器
        mRecyclerView_XP?.layoutManager = manager
        // A new layout manager, decoration and adapter are created on each call, with the list
        // passed in as the adapter's data.
        mRecyclerView_XP?.addItemDecoration(SpacingItemDecoration(_mActivity, 2f, 10))
        // 创建一个内部适配器
        val productAdapter = NewProductAdapter(ls, arrayOf("commodityDetail", "商详", "每日新品"))
        // 加入到列表中
        mRecyclerView_XP?.adapter = productAdapter
        // 设置监听
        productAdapter.setOnItemClickListener { adapter, view, position -> // 执行跳转
            val dataInfo = productAdapter.data[position]
            start(newInstance(dataInfo?.id, "3"))
        }
        productAdapter.setOnItemChildClickListener { adapter, view, position ->
            /* 购物车组件 */
            val dataInfo = productAdapter.data[position]

            // Presale "2" items go through SKU selection; others are added directly with their
            // isPresell value, or "0" when it is null, and the row image is recorded only when
            // that view is an ImageView.
            if ("2" == dataInfo?.isPresell) {
                cartPresenter?.querySku(dataInfo?.id, this)
            } else {
                if (adapter.getViewByPosition(position, R.id.iv_productImage) != null
                    && adapter.getViewByPosition(position, R.id.iv_productImage) is ImageView) {
                    clickedImage = adapter.getViewByPosition(position, R.id.iv_productImage) as ImageView
                }
                cartPresenter?.addToCart(
                    AppConfig.userId, dataInfo?.id, AppConfig.getShopId(), 1,
                    "shopCartASActionJoinSKU", "", "0", productAdapter.data?.get(position)?.isPresell
                            ?: "0", _mActivity
                )
            }

            // 神策数据埋点
            try {
                val sensorJSONObject = JSONObject()
                sensorJSONObject.put("commodity_id", dataInfo?.id)
                sensorJSONObject.put("commodity_name", dataInfo?.name)
                sensorJSONObject.put("first_commodity", dataInfo?.firstAppCategoryName)
                sensorJSONObject.put("second_commodity", dataInfo?.secondAppCategoryName)
                sensorJSONObject.put("third_commodity", dataInfo?.appCategoryName)
                sensorJSONObject.put("original_price", dataInfo?.marketPrice)
                sensorJSONObject.put("present_price", dataInfo?.sellPrice)
                sensorJSONObject.put("commodity_quantity", 1)
                sensorJSONObject.put("store_id", AppConfig.getShopId())
                sensorJSONObject.put("store_name", "")
                sensorJSONObject.put("shoppingcart_entrance", "商详页")
                // Operation fields come from the typeNo 9 entry, unlike the recommended grid,
                // which uses the typeNo 11 entry.
                sensorJSONObject.put("operation_name", newProductInfo?.field03 ?: null)
                sensorJSONObject.put("operation_belong_area", newProductInfo?.columnName ?: null)

                SensorsDataAPI.sharedInstance()
                        .track("addToShoppingcart", sensorJSONObject)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * 为你优选
     */
    fun showRecommendList(ls: List<ProductListDTOs>?) {
        // An empty or null list returns without touching visibility, so the section keeps whatever
        // state it already had.
        if (ls == null || ls!!.isEmpty()) {
            return
        }
        rl_wnyx.visibility = View.VISIBLE
        // The list is sorted with RecommendMapper into a new list before replacing the adapter's
        // data.
        recommendAdapter?.setList(ls.sortedWith(RecommendMapper<ProductListDTOs>()))
    }

    /**
     * 促销信息
     */
    override fun onPromotionLoaded(result: QueryPromotionResult?) {
        // The listener is replaced on every promotion result, so the closures always see the
        // latest productId and productInfo.
        promotionView?.setData(result?.dataInfo)
        promotionView?.setListener(object : PromotionView.PromotionListener {
            override fun onDiscountClick(info: Discount?) {
                promotionView?.reset()
                val sensorJSONObject = JSONObject()
                sensorJSONObject.put("page_type", "商品详情页")
                sensorJSONObject.put("commodity_id", productId)
                sensorJSONObject.put("commodity_name", productInfo?.dataInfo?.name)
                sensorJSONObject.put("promotion_id", info?.promotionId)
                sensorJSONObject.put("promotion_name", info?.desc)
                SensorsDataAPI.sharedInstance().track("viewMoreClick", sensorJSONObject)

                // A null type becomes "0" and falls into the else branch. Types 1 to 4 and 7 open
                // CollectBillsFragment with that type, 5 opens the package route with an empty
                // package id, and any other type passes promotionId in the first three arguments.
                val type = info?.type ?: "0"
                when (type) {
                    "1" -> start(CollectBillsFragment.newInstance(productId, productId, info?.promotionId, "1", info?.desc))
                    "2" -> start(CollectBillsFragment.newInstance(productId, productId, info?.promotionId, "2", info?.desc))
                    "3" -> start(CollectBillsFragment.newInstance(productId, productId, info?.promotionId, "3", info?.desc))
                    "4" -> start(CollectBillsFragment.newInstance(productId, productId, info?.promotionId, "4", info?.desc))
                    "5" -> start(RouteFactory.newInstance(productId, ""))
                    "7" -> start(CollectBillsFragment.newInstance(productId, productId, info?.promotionId, "7", info?.desc))
                    else -> {
                        start(CollectBillsFragment.newInstance(info?.promotionId, info?.promotionId, info?.promotionId, info?.type, info?.desc))
                    }
                }
            }

            override fun onCouponClick(coupon: Coupon?) {
                // A collected coupon with rangeType 0 only shows a toast about its scope; other
                // collected coupons open the collect page with type "3" and the coupon id. A null
                // or uncollected coupon is requested through receiveCoupon on the io scheduler,
                // with the answer handled by CouponCollectCallback on the main thread.
                if (coupon != null && coupon.isCollected) {
                    if (coupon.rangeType == 0) {
                        promotionView?.setCouponClickable(true)
                        ToastHelper.show(_mActivity,
                                getString(R.string.sailors_shop_coupon_use_scope_all))
                    } else {
                        promotionView?.dismissCouponDialog()
                        start(CollectBillsFragment.newInstance(productId, productId, coupon.id.toString(), "3", coupon.promotionDesc))
                    }
                } else {
                    val params: MutableMap<String, Any?> = ArrayMap()
                    params["userId"] = AppConfig.userId
                    params["alias"] = coupon?.alias
                    ApiClient.getInstance().create(CouponApi::class.java).receiveCoupon(params)
                            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                            .subscribe(CouponCollectCallback(this@CommodityDetailFragment, coupon, compositeDisposable))
                }
            }
        })
        // The countdown bar appears only when an expiry is present, and its title view is looked
        // up after setLayoutRes so it comes from the newly set layout.
        if (result?.dataInfo?.countDownWidget?.expireAt != null) {
            rl_countDown?.visibility = View.VISIBLE
            rl_countDown?.setLayoutRes(R.layout.view_discount_countdown)
            rl_countDown?.startCountDown(result!!.dataInfo!!.countDownWidget!!.expireAt!!)
            // 从数据中获取标头

            val countRl= rl_countDown?.findViewById<TextView>(R.id.count_down_title)
            countRl?.let{
                it.text= result?.dataInfo?.countDownWidget?.title
            }
        }
        // Called even when the countdown widget is null, and the package list is replaced from the
        // same result.
        goodsInfoView?.bindCountDown(result?.dataInfo?.countDownWidget)
        packageAdapter?.setList(result?.dataInfo?.combineWidget?.products)
        val map = ArrayMap<String, Any>()
        map["returnCode"] = 200000
        map["message"] = "12122"
        JSONObject(map as Map<*, *>).toString()
    }

    /**
     * 购物车结果
     */
    override fun onApiResult(data: String?, actionType: String) {
        // A null payload is dropped; the remaining branches parse data as JSON, with actionType
        // choosing between recipe, cart count and add-to-cart handling.
        if (data == null) {
            return
        }
        when (actionType) {
            "cookBook" -> {
                val model = JsonUtils.fromJson(data, CookRecommendModel::class.java)
                // The returnCode is compared as a string here; the recipe block becomes visible
                // and its spacer is hidden only for a non-empty list, otherwise both keep their
                // current state.
                if ("200000" == model.returnCode && model.dataInfo != null && model.dataInfo.size > 0) {
                    viewCookSpace.visibility = View.GONE
                    llCookContainer.visibility = View.VISIBLE
                    cookList = model.dataInfo
                    cookAdapter?.setList(cookList)
                }
            }

            "getCartProductNum" -> {

                // Counts of 99 or more show "99+", so 99 itself and 120 both show "99+"; a count
                // of 0 hides the badge, and any other value is shown as is.
                if ("200000" == JSONObject(data).optString("returnCode")) {
                    if (JSONObject(data).optInt("dataInfo", 0) >= 99) {
                        iv_shopCartCount?.visibility = View.VISIBLE
                        iv_shopCartCount?.text = "99+"
                        cartCount = "99+"
                    } else {
                        val count = JSONObject(data).optInt("dataInfo", 0)
                        iv_shopCartCount?.text = count.toString()
                        cartCount = count.toString()
                        iv_shopCartCount?.visibility =
                            if (count ==0) View.GONE else View.VISIBLE
                    }
                }


            }
            else -> {
                // On success the SKU dialog closes, a non-empty message is toasted and the image
                // flies from clickedImage to the cart icon. Only after the animation does the
                // badge update and the CARTCOUNT intent go out on RxBus, which the listener in
                // initData also receives.
                if ("200000" == JSONObject(data).optString("returnCode")) {
                    skuDialog?.dismiss()
                    if (!TextUtils.isEmpty(JSONObject(data).optString("message"))) {
                        ToastHelper.show(_mActivity, JSONObject(data).optString("message"))
                    }
                    CartAnimator.animateToCart(
                        _mActivity, clickedImage, iv_cart
                    ) {
                        val result = JSONObject(data).optString("dataInfo", "0")
                        if (result != null && result.isNotBlank()) {
                            val cart = JSONObject(data).optString("dataInfo", "0")?.toInt()

                            // Same capping as getCartProductNum: "99" and above show "99+", while
                            // "0" hides the badge.
                            if (cart!! >= 99) {
                                iv_shopCartCount?.visibility = View.VISIBLE
                                iv_shopCartCount?.text = "99+"
                                cartCount = "99+"
                            } else {
                                val count = JSONObject(data).optString("dataInfo", "0")
                                iv_shopCartCount?.text = count.toString()
                                cartCount = count.toString()
                                iv_shopCartCount?.visibility = if (count == "0") View.GONE else View.VISIBLE
                            }
                            // 将结果通过 EventBus 通知出去
                            val intent = Intent()
                            intent.putExtra("CARTCOUNT", JSONObject(data).optString("dataInfo", "0"))
                            RxBus.instance.post(intent)
                        }
                    }
                } else if ("401" == JSONObject(data).optString("returnCode")) {
                    this.navigateToLogin()
                }else{
                    ToastHelper.show(_mActivity,JSONObject(data).optString("message"))
                }
            }
        }
    }

    /**
     * Only a 401 error on the shopCartASActionJoinSKU action leads to login; other api errors are
     * ignored here.
     */
    override fun onApiError(apiName: String, error: String?) {
        if (error != null && error.contains("401") && "shopCartASActionJoinSKU" == apiName) {
            this.navigateToLogin()
        }
    }

    /**
     * A new dialog is built on every call and replaces skuDialog. Buy-now goes to
     * ConfirmOrderFragment tagged "AdvanceSaleFragment"; add-to-cart sends the chosen SKU and
     * quantity with an empty resourceId, while the values captured from this call supply the
     * product name, source and contract price.
     */
    override fun onSkuAction(sku: SkuSpecifications, sourceId: String?, productName: String?, actionType: String, resourceId: String, source: String?, contractPrice: String?) {
        skuDialog = SkuSelectDialog(sku, sourceId, source = CommodityDetailFragment::class.java.simpleName)
        skuDialog?.setOnButtonClickListener(object : SkuSelectDialog.OnButtonClickListener {
            override fun onBuyNow(list: ArrayList<ProductCanBuyBean>, deliveryEndTime: String) {
                val fragment = ConfirmOrderFragment.newInstance("AdvanceSaleFragment", list, deliveryEndTime)
                start(fragment)
            }

            override fun onAddToCart(skus: Skus, quantity: Int) {
                cartPresenter?.addSkuToCart(
                    skus.skuId, productName, quantity, actionType, "", source, contractPrice, _mActivity
                )
            }
        })
        // A SKU without a name skips the dialog and adds sourceId once, keeping the resourceId
        // given to this call.
        if (TextUtils.isEmpty(sku.name)) { // 直接加入购物车
            cartPresenter?.addSkuToCart(sourceId, productName, 1, actionType, resourceId, source, contractPrice, _mActivity)
        } else {
            skuDialog?.showDialog(childFragmentManager)
        }
    }

    /**
     * 处理网络返回的数据，主要是刷新界面展示和一些内部状态的初始化
     *
     * @param dataInfo
     * @param type
     */
    override fun onQueryResult(dataInfo: String?, type: String) {
        // Handles two result types: product info fills the page, and queryImage rebuilds the
        // detail images.
        if (dataInfo == null) {
            return
        }

        if ("queryProductInfo" == type) {
            try {
                if (!TextUtils.isEmpty(dataInfo)) { // 只有非空才操作
                    val productInfo = JsonUtils.fromJson(dataInfo, QueryInfoModel::class.java)
                    this.productInfo = productInfo
                    tv_productName?.text = productInfo?.dataInfo?.name
                    // 商品名称
                    productName = productInfo?.dataInfo?.name
                    tv_subjecttitle?.text = productInfo?.dataInfo?.sellPoint
                    // Argument prices win over the server price; "12.5" is parsed to a Float and
                    // back to "12.5" before formatting, so a value that is not a number throws and
                    // is caught by the outer try.
                    if (!TextUtils.isEmpty(sellMoney)) {
                        // 通过Float转换一下价格
                        price = PriceFormatter.format(sellMoney?.let { java.lang.Float.valueOf(it).toString() })
                        tv_price?.text = price
                        tv_lineprice?.text = PriceFormatter.format(lineMoney?.let {
                            java.lang.Float.valueOf(
                                    it
                            ).toString()
                        })
                    } else {
                        price = PriceFormatter.format(productInfo?.dataInfo?.sellPrice?.toFloat()?.toString())
                        tv_price?.text = price
                    }

                    // When field05 is empty, presale "2" shows the sell-end and delivery labels, a
                    // tip dialog with the presale description and a countdown, then refreshes the
                    // presenter; other products only refresh. When field05 is set, the cart icon
                    // is hidden.
                    if (TextUtils.isEmpty(productInfo.dataInfo?.field05))
                    // 根据是否是预售判断下面的按钮群组
                    {
                        if ("2" == productInfo.dataInfo?.isPresell) {
                            tv_advSaleLeft?.let {
                                it.setText(getString(R.string.sailors_qianggou) + "\n" + productInfo.dataInfo?.presellProductDTO?.sellEndstr)
                            }
                            tv_advSaleRight?.let {
                                it.setText(getString(R.string.sailors_fahuo) + "\n" + productInfo.dataInfo?.presellProductDTO?.deliveryEndStr) // 显示预售发货时间
                            }
                            iv_shopCart?.visibility = View.VISIBLE
                            mb_addToCart?.text = getString(R.string.shop_car_add_to_cart)
                            // 给预售详情整个界面提供点击事件
                            aiv_advtips?.setOnClickListener {
                                val preSellDesc = productInfo.dataInfo?.presellProductDTO?.preSellDesc // 显示预售说明
                                WarnDialog(_mActivity, "", preSellDesc ?: "").show()
                            }
                            rl_countDown?.visibility = View.VISIBLE
                            rl_countDown?.setLayoutRes(R.layout.view_discount_countdown)

                            // A missing sell end time starts the countdown from 0L.
                            val expireAt = productInfo.dataInfo?.presellProductDTO?.sellEndTime ?: 0L
                            rl_countDown?.startCountDown(expireAt)
                            // 从数据中获取标头

                            val countRl= rl_countDown?.findViewById<TextView>(R.id.count_down_title)

                            countRl?.let{
                                it.text= productInfo.dataInfo?.presellProductDTO?.activeLabel
                            }

                            cartPresenter?.refresh()
                        } else {
                            mb_addToCart?.text = getString(R.string.shop_car_add_to_cart)
                            cartPresenter?.refresh()
                        }
                    } else {
                        iv_shopCart?.visibility = View.GONE
                        mb_addToCart?.text = getString(R.string.shop_car_add_to_cart)
                    }
                    if ("3" == productInfo.dataInfo?.isPresell) {
                        presellStatus = "3" // 记录预售标识
                    }

                    // 如果有组合商品，展现出来
                    if (productInfo.dataInfo?.productDTOS != null && !productInfo.dataInfo?.productDTOS!!.isEmpty()) {
                        ll_combineProduct?.visibility = View.VISIBLE
                        combineAdapter?.setList(productInfo.dataInfo?.productDTOS)
                    }
                    // A non-zero server marketPrice overwrites the line price, including one taken
                    // from the arguments.
                    if (!TextUtils.isEmpty(productInfo.dataInfo?.marketPrice.toString()) && productInfo.dataInfo?.marketPrice != 0.0) {
                        tv_lineprice?.text =
                                PriceFormatter.format(productInfo.dataInfo?.marketPrice?.toFloat()?.toString())
                    }
                    tv_lineprice?.paint?.flags = Paint.STRIKE_THRU_TEXT_FLAG or Paint.ANTI_ALIAS_FLAG

                    val images = ArrayList<String?>() // 商品轮播图
                    productInfo.dataInfo?.productImageDtoList?.forEach { images.add(it.file) }
                    // Status "0" disables the main button and greys it, overriding the button text
                    // set by the presale branches above.
                    if ("0" == productInfo.dataInfo?.status) { // 商品已经与被下架（售罄），无法再下单
                        mb_addToCart?.text = getString(R.string.goods_sell_out)
                        mb_addToCart?.isEnabled = false
                        mb_addToCart?.setBackgroundColor(Color.parseColor("#ffc9c9c9"))
                    }

                    // Built with the first banner image, or null when there is none.
                    shareImage = BannerImageLoader(true, images.getOrNull(0), productInfo.dataInfo?.id)

                    // 加载轮播图
                    banner?.setLoopTime(Int.MAX_VALUE.toLong())
                    // The inner dataInfo object is parsed again into QueryInfoBean for the goods
                    // info view, separate from the QueryInfoModel kept in productInfo.
                    goodsInfoView?.bindGoodsInfo(JsonUtils.fromJson(JSONObject(dataInfo).optString("dataInfo"), QueryInfoBean::class.java), shareImage)

                    // 加载标签内容
                    TagImageLoader.load(tag_image, productInfo.dataInfo?.tagImg, 48)

                    // 神策数据埋点
                    try {
                        val sensorJSONObject = JSONObject()
                        // Maps the numeric source code from the arguments to a page label; a code
                        // not listed here adds no commodity_detail_source key at all.
                        when (source) {
                            "1" -> sensorJSONObject.put("commodity_detail_source", "首页")
                            "2" -> sensorJSONObject.put("commodity_detail_source", "分类页")
                            "3" -> sensorJSONObject.put("commodity_detail_source", "商详页")
                            "4" -> sensorJSONObject.put("commodity_detail_source", "搜索结果页")
                            "5" -> sensorJSONObject.put("commodity_detail_source", "购物车")
                            "6" -> sensorJSONObject.put("commodity_detail_source", "凑单页")
                            "7" -> sensorJSONObject.put("commodity_detail_source", "活动页")
                            "8" -> sensorJSONObject.put("commodity_detail_source", "签到")
                            "9" -> sensorJSONObject.put("commodity_detail_source", "菜谱详情页")
                            "10" -> sensorJSONObject.put("commodity_detail_source", "运费凑单页")
                            "11" -> sensorJSONObject.put("commodity_detail_source", "限时秒杀")
                            "12" -> sensorJSONObject.put("commodity_detail_source", "限时折扣")
                            "13" -> sensorJSONObject.put("commodity_detail_source", "营销页")
                            "10086" -> sensorJSONObject.put("commodity_detail_source", "预售")
                            "15" -> sensorJSONObject.put("commodity_detail_source", "出清")
                            "16" -> sensorJSONObject.put("commodity_detail_source", "分享")
                        }

                        sensorJSONObject.put("commodity_id", productInfo.dataInfo?.id)
                        sensorJSONObject.put("commodity_name", productInfo.dataInfo?.name)
                        sensorJSONObject.put("first_commodity", productInfo.dataInfo?.firstAppCategoryName)
                        sensorJSONObject.put("second_commodity", productInfo.dataInfo?.secondAppCategoryName)
                        sensorJSONObject.put("third_commodity", productInfo.dataInfo?.appCategoryName)
                        sensorJSONObject.put("original_price", productInfo.dataInfo?.marketPrice)
                        sensorJSONObject.put("present_price", productInfo.dataInfo?.sellPrice)
                        sensorJSONObject.put("store_id", productInfo.dataInfo?.shopId)
                        sensorJSONObject.put("store_name", "")
                        sensorJSONObject.put("promotion_id", "")
                        sensorJSONObject.put("promotion_name", "")
                        sensorJSONObject.put("source_title", sourceTitle)

                        sensorJSONObject.put("operation_name", operationName)
                        sensorJSONObject.put("operation_belong_area", columnName)
                        sensorJSONObject.put("operation_rank", operationRank)
                        sensorJSONObject.put("column_name", columnKey)
                        // This local source is read from the key "source" and shadows the field
                        // source, which came from "souce"; the shId argument is read the same way.
                        val source = arguments?.getString("source")
                        sensorJSONObject.put("source", source.isNullOrEmpty().selectValue("1", source))

                        val shareDistinctID = arguments?.getString("shId")
                        sensorJSONObject.put("shareDistinctID", shareDistinctID.isNullOrEmpty().selectValue("1", shareDistinctID))

                        SensorsDataAPI.sharedInstance()
                                .track("commodityDetail", sensorJSONObject)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                    //结尾是开始加载虚拟主播
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // Runs after every product result, even when parsing above threw, so broadcasts are
            // requested once per product load.
            loadBroadcast()
        } else if ("queryImage" == type) {
            // The container is cleared first, then one full-width row per detail image is inflated
            // and loaded by Glide at original size, so rows keep the images' own heights.
            try {
                val queryImageModel =
                    JsonUtils.fromJson(dataInfo, QueryImageModel::class.java)
                if (queryImageModel != null && queryImageModel!!.dataInfo != null) {
                    ll_SPTP?.removeAllViews()
                    queryImageModel.dataInfo!!.detailImageDTOList?.forEach {
                        val layoutParams =
                            LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)

                        val detailImageView = View.inflate(_mActivity, R.layout.sptpadapter, null)
                        val iv_image =
                            detailImageView.findViewById<ImageView>(R.id.iv_image)
                        detailImageView.layoutParams = layoutParams
                        Glide.with(_mActivity).load(it.file).override(Target.SIZE_ORIGINAL).into(iv_image)
                        ll_SPTP?.addView(detailImageView)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
    }

    /**
     * Falls back to "" when no pick point has been stored, so the share url then carries an empty
     * sId.
     */
    fun getPickPointId(): String {
        return SpUtil.getString(
            _mActivity,
            "pickPointId",
            ""
        ) ?: ""
    }

    override fun getLayoutId(): Int {
        return R.layout.commoditydetailsfragment
    }

    /**
     * 虚拟主播获取广播语
     */
    fun loadBroadcast() {
        // Queries by shop and product on the io scheduler. A non-empty answer shows the layout,
        // disposes the running tick, records the fetch time and restarts at index 0. An empty
        // answer hides the layout, and errors change nothing.
        val params = ArrayMap<String, String?>()
        params["shopId"] = AppConfig.getShopId()
        params["productId"] = productId
        ApiClient.getInstance().create(BroadcastApi::class.java).queryBroadcast(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object :
                        BroadcastCallback<List<CommodityBroadCast>>(compositeDisposable) {
                    override fun onSuccess(t: List<CommodityBroadCast>?) {
                        t?.let {
                            llBroadcast?.let { layout -> layout.toggleVisible(it.isNotEmpty()) }
                            if (it.isNotEmpty()) {
                                broadcastTimer?.dispose()
                                lastBroadcastTime = System.currentTimeMillis()
                                showBroadcast(0, t)
                            }
                        }
                    }

                    override fun onError(message: String?) {
                    }
                })
    }

}
