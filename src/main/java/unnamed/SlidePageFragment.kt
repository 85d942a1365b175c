/*
 * Shows a landing page of products fetched by one slide-page request, and lets the user add items
 * to the cart, open product details or go to the cart. create stores the page values in the
 * arguments, and initView restores them, builds the list adapter and a CartPresenter that is given
 * this fragment as its CartActionView, then calls loadData. Cart actions go through the presenter,
 * and their outcomes return via onSkuAction and onApiResult. Those callbacks update the cart
 * badge, the SKU dialog and the fly-to-cart animation. onDestroyView reports how long the page
 * stayed open.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.ProductCanBuyBean
import com.bravovel.freshstore.bean.ProductListDTOs
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.bean.Skus
import com.bravovel.freshstore.login.LoginActivity
import com.bravovel.freshstore.main.shopcart.ShopCartActivity
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_new_product.*
import org.json.JSONObject
import com.chad.library.adapter.base.BaseQuickAdapter
import unnamed.CartView as CartActionView
import unnamed.CommodityDetailFragment as CommodityDetailFragment2
import unnamed.ProductListAdapter as ProductAdapter
import unnamed.ToastHelper as ToastUtils2

class SlidePageFragment : BaseFragment(), CartActionView {

    companion object {
        /**
         * The values are set as plain fields on a new instance and also placed in the arguments
         * Bundle.
         */
        fun create(
            jumpId: String? = null,
            columnName: String?,
            title: String?,
            source: String?
        ) = SlidePageFragment().apply {
            // The fields are set directly so the instance carries the values even before initView
            // runs; initView prefers the Bundle copies and falls back to these fields.
            this.jumpId = jumpId
            this.columnName = columnName
            this.title = title
            this.source = source
            // The arguments Bundle is what the framework restores when it recreates the fragment,
            // so the fields alone would be lost then.
            arguments = Bundle().apply {
                putString("jumpId", jumpId)
                putString("columnName", columnName)
                putString("title", title)
                putString("source", source)
            }
        }
    }

    private var jumpId: String? = null
    private var adapter: ProductAdapter? = null
    /**
     * This is the image of the product whose add-to-cart was tapped most recently, and it is the
     * start point of the animation in onApiResult.
     */
    private var productImageView: ImageView? = null
    private var presenter: CartPresenter? = null
    /**
     * The dialog is kept in a field so that a later successful cart response can dismiss it.
     */
    private var skuDialog: SkuSelectDialog? = null

    private var columnName: String? = null
    private var title: String? = null
    private var source: String? = null
    /**
     * This is set in initView and later read in onDestroyView to compute how long the page stayed
     * visible.
     */
    private var startTime: Long = 0
    override fun getLayoutId(): Int {
        return R.layout.fragment_new_product
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // The elvis operator keeps the field value when the argument is missing or null.
        jumpId = arguments?.getString("jumpId") ?: jumpId
        columnName = arguments?.getString("columnName") ?: columnName
        title = arguments?.getString("title") ?: title
        source = arguments?.getString("source") ?: source
        startTime = System.currentTimeMillis()
        val data = ArrayList<ProductListDTOs>()
        val sa = arrayOf("home", "侧滑落地页", "", "", safeString(columnName))
        adapter = ProductAdapter(data, sa)
        initStatusBar(stateBarView)
        // The loading state stays until loadData's callback either hides the placeholder or shows
        // an error; tapping the placeholder retries loadData.
        placeholderView.showLoading()
        placeholderView.setOnPlaceholderListener {
            loadData()
        }
        // The presenter gets this fragment as its view and shares the base fragment's
        // compositeDisposable, so its subscriptions go into the same container.
        presenter = CartPresenter(this, compositeDisposable)
        presenter!!.getCartProductNum()
        iv_back.setOnClickListener {
            onBackClick(it)
        }
        mRecyclerView.layoutManager = LayoutManagers.createStaggeredGridLayoutManager()
        mRecyclerView.adapter = adapter
        val density = DensityUtils.dp2px(7F)
        mRecyclerView.addItemDecoration(StaggeredGridDividerDecoration(density))

        iv_shopCart?.setOnClickListener {
            onShopCartClick(it)
        }

        adapter?.setOnItemClickListener { baseAdapter, view1, position ->
            onItemClick(baseAdapter, view1, position)
        }
        // The add-cart request is only sent when the row supplies an image view, and its quantity
        // is always 1. The image is stored so the animation can start from it when the result
        // arrives.
        adapter?.setOnAddCartListener { _, skuId, productId, imageView ->
            imageView?.let {
                this.productImageView = imageView
                val deviceId = AppConfig.deviceIdFallback
                val shopId = AppConfig.shopId
                presenter?.addProductToCart(
                    deviceId,
                    skuId,
                    shopId,
                    1,
                    "shopCartASActionJoinSKU",
                    "",
                    "0",
                    productId,
                    _mActivity,
                )
            }
        }

        loadData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Report how long the page stayed visible
        val trackMap = JSONObject().apply {
            put("column_name", columnName)
            put("title", title)
            put("source", source)
            put("start_time", startTime)
            put("end_time", System.currentTimeMillis())
            // currentTimeMillis is read a second time here, so stay_duration can differ slightly
            // from end_time minus start_time; for example, start 1000 and end 6000 give about
            // 5000.
            put("stay_duration", System.currentTimeMillis() - startTime)
        }
        SensorsDataAPI.sharedInstance().track("slideScrollDefaultLandingPage", trackMap)
    }

    private fun loadData() {
        presenter?.getCartProductNum()
        val params = ArrayMap<String, Any?>()
        params["shopId"] = AppConfig.currentShopId()
        // The request includes jumpId only when notEmpty accepts it; otherwise it sends only
        // shopId.
        val jumpIdNotEmpty = notEmpty(jumpId)
        if (jumpIdNotEmpty) {
            params["jumpId"] = jumpId
        }
        ApiClient.getInstance()
            .create(HomeApi::class.java)
            .getSlidePage(params)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .also {
                // The subscription is added to compositeDisposable. On success the title and
                // products are shown; both a failed result and a stream error show the default
                // error, whose placeholder listener calls loadData again.
                compositeDisposable.add(it.subscribe({ result ->
                    when {
                        result.isSuccess() -> {
                            titleTv?.text = result.dataInfo?.title
                            adapter?.setNewData(result.dataInfo?.products)
                            placeholderView.hideAll()
                        }
                        else -> {
                            placeholderView.showDefaultError()
                        }
                    }
                }, {
                    placeholderView.showDefaultError()
                }))
            }
    }

    @SensorsDataInstrumented
    private fun onBackClick(view: View) {
        // The click is reported to tracking after the back press has been handled.
        _mActivity.onBackPressed()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    @SensorsDataInstrumented
    private fun onShopCartClick(view: View) {
        startActivity(Intent(_mActivity, ShopCartActivity::class.java))
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onItemClick(baseAdapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The clicked position indexes the adapter's data list, and that row's id opens the detail
        // fragment, which is pushed with start.
        val fragment = CommodityDetailFragment2.newInstance(
            productId = (adapter?.getDataList()?.get(position) as ProductListDTOs).id,
            souce = "侧滑落地页",
            column_name = columnName
        )
        start(fragment)
    }

    private fun gotoLogin() {
        val intent = Intent(_mActivity, LoginActivity::class.java)
        // This extra tells the login screen where the request came from.
        intent.putExtra("key_login_source", "今日上新")
        startActivity(intent)
    }


    /**
     * A SKU dialog is always built. When sku.name is empty, the SKU is added right away with
     * quantity 1 and the given resourceId; otherwise the dialog is shown, and its add button sends
     * the chosen SKU and quantity with an empty resource id.
     */
    override fun onSkuAction(
        sku: SkuSpecifications,
        skuId: String?,
        productId: String?,
        actionType: String,
        resourceId: String,
        pageId: String?,
        pageName: String?
    ) {
        skuDialog = SkuSelectDialog(
            sku = sku,
            currentSkuId = skuId,
            fromFragment = SlidePageFragment::class.java.simpleName
        ).apply {
            setOnButtonClickListener(object : SkuSelectDialog.OnButtonClickListener {
                override fun onBuyNow(list: ArrayList<ProductCanBuyBean>, deliveryEndTime: String) {
                    // Buy-now pushes an order confirmation screen with the selected items and the
                    // delivery end time.
                    this@SlidePageFragment.start(
                        ConfirmOrderFragment.newInstance(
                            "AdvanceSaleFragment",
                            list,
                            deliveryEndTime
                        )
                    )
                }

                override fun onAddToCart(skus: Skus, buyNum: Int) {
                    presenter?.addSkuToCart(skus.skuId, productId, buyNum, actionType, "", pageId, pageName, _mActivity)
                }
            })
        }
        if (TextUtils.isEmpty(sku.name)) {
            presenter?.addSkuToCart(skuId, productId, 1, actionType, resourceId, pageId, pageName, _mActivity)
        } else {
            skuDialog?.showDialog(childFragmentManager)
        }
    }


    override fun onApiResult(responseStr: String?, actionType: String) {
        // A null response is ignored for every action.
        if (responseStr == null)
            return
        if (actionType == "getCartProductNum") {
            // For the badge query, a returnCode of "200000" sets the count from dataInfo read as
            // an int, defaulting to 0.
            if (JSONObject(responseStr).optString("returnCode") == "200000") {
                if (iv_shopCart != null) iv_shopCart?.unreadCount = JSONObject(responseStr).optInt("dataInfo", 0)
            }
        } else {
            // Any other action is treated as an add-to-cart outcome: "200000" succeeds, "401"
            // opens login, and every other code toasts the message.
            if (JSONObject(responseStr).optString("returnCode") == "200000") {
                skuDialog?.dismiss()
                if (!TextUtils.isEmpty(JSONObject(responseStr).optString("message"))) {
                    ToastUtils2.show(_mActivity, JSONObject(responseStr).optString("message"))
                }
                // The badge and the RxBus post run in the animation's completion callback, after
                // the image has moved from productImageView to the cart icon.
                CartAnimator.playAddCartAnimation(_mActivity, productImageView, iv_shopCart) {
                    iv_shopCart?.visibility = View.VISIBLE
                    // dataInfo is read as a string with a default of "0" and then parsed; for
                    // example, a dataInfo of 5 yields "5" and then the count 5.
                    iv_shopCart?.unreadCount = Integer.parseInt(JSONObject(responseStr).optString("dataInfo", "0"))
                    val intent = Intent()
                    intent.putExtra("CARTCOUNT", JSONObject(responseStr).optString("dataInfo", "0"))
                    // The new count is posted on RxBus as the "CARTCOUNT" extra of a plain Intent.
                    RxBus.getInstance().post(intent)
                }
            } else if (JSONObject(responseStr).optString("returnCode") == "401") {
                startActivity(Intent(_mActivity, LoginActivity::class.java))
            } else {
                ToastUtils2.show(_mActivity, JSONObject(responseStr).optString("message"))
            }
        }
    }

    /**
     * Presenter errors are ignored, so the page shows nothing for them.
     */
    override fun onApiError(apiName: String, msg: String?) {
    }
}
