/*
 * Shows a paged, pull-to-refresh grid of products and lets the user open a product, add it to the
 * cart, or pick a SKU before adding. refresh resets pageIndex to 1 and loadMore raises it, and
 * both ask CollectBillsPresenter for a page tagged "REFRESH" or "LOADMORE". onCollectResult uses
 * that tag to either replace or append the adapter data, and to end paging. Cart actions go
 * through CartPresenter with this fragment as its view, and onApiResult, onApiError and
 * onSkuAction handle those callbacks. The dialog opened in onSkuAction is kept in skuDialog so
 * that a success result can close it.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CollectBillsBean
import com.bravovel.freshstore.bean.ProductCanBuyBean
import com.bravovel.freshstore.bean.ProductListDTOs
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.bean.Skus
import com.bravovel.freshstore.login.LoginActivity
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.scwang.smart.refresh.header.MaterialHeader
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import kotlinx.android.synthetic.main.collectbillsfragment.*
import org.json.JSONObject

class CollectBillsFragment : BaseFragment(), CollectView, CartView {
    /**
     * Held so that a success result in onApiResult can dismiss the dialog; each onSkuAction call
     * replaces it.
     */
    private var skuDialog: SkuSelectDialog? = null
    var adapter: ProductListAdapter? = null
    /**
     * These four values come from the arguments set by newInstance and are passed unchanged to
     * every page request.
     */
    var collectPro: String? = null
    var collectSku: String? = null
    var collectId: String? = null
    var collectType: String? = null
    var type: Int? = null
    /**
     * Page being requested: refresh sets it to 1 and loadMore raises it by one before each
     * request; onCollectResult compares it with pageCount.
     */
    var pageIndex = 1
    val pageSize = 10
    /**
     * Handed to the adapter as its starting list.
     */
    val productList = ArrayList<ProductListDTOs>()

    override fun getLayoutId(): Int {
        return R.layout.collectbillsfragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        type = arguments?.getInt("type")
        collectPro = arguments?.getString("collectPro")
        collectSku = arguments?.getString("collectSku")
        collectId = arguments?.getString("collectId")
        collectType = arguments?.getString("collectType")
        // The tip banner is shown only when a non-null, non-empty tips argument was supplied;
        // otherwise it is hidden.
        val activeTips = arguments?.getString("tips")
        if (!TextUtils.isEmpty(activeTips)) {
            tv_tips.run {
                text = activeTips
                visibility = View.VISIBLE
            }
        } else {
            tv_tips.run { visibility = View.GONE }
        }
        mRecyclerView?.layoutManager = LayoutManagers.createStaggeredGridLayoutManager()
        mRecyclerView.addItemDecoration(
            StaggeredGridDividerDecoration(
                DensityUtils.dp2px(7F)
            )
        )

        // Sets up the pull-to-refresh header; its autoRefresh call starts the first page load
        // through the refresh listener.
        initRefreshLayout()
        LogUtils.e("collectBills")
        val gmLabel = arrayOf(
            "collectBills",
            getString(R.string.sailors_shop_promotion_scrape_togethe_page),
            ""
        )
        adapter = ProductListAdapter(productList, gmLabel)
        mRecyclerView.adapter = adapter
        // Load-more fires loadMore, which advances pageIndex before requesting the next page.
        adapter?.setOnLoadMoreListener({
            loadMore()
        }, mRecyclerView)
        adapter?.setOnItemClickListener { _, _, position ->
            val itemInfo = adapter?.data?.get(position)
            start(
                CommodityDetailFragment.newInstance(
                    itemInfo?.id,
                    "6"
                )
            )
        }
        // Asks for the SKU specifications of the tapped product, using the action name that
        // onApiError checks for a 401.
        adapter?.setOnAdvClickListener { skuId, view ->
            CartPresenter(this@CollectBillsFragment, compositeDisposable).loadSkuSpecifications(
                skuId, AppConfig.getShopId(), "shopCartASActionJoinSKU", "", "0", "0"
            )
        }
        // A null position falls back to the first item. The cart request adds one unit, passing
        // "3" for presale items and "0" otherwise.
        adapter?.setOnCartClickListener { position, _, _, _ ->
            val product = adapter?.data?.get(position ?: 0)
            CartPresenter(this@CollectBillsFragment, compositeDisposable)
                .addToCart(
                    AppConfig.deviceIdFallback,
                    product?.id,
                    AppConfig.getShopId(),
                    1,
                    "shopCartASActionJoinSKU",
                    "",
                    "0",
                    if ("3" == product?.isPresell) "3" else "0",
                    _mActivity
                )

            // The analytics event is built after the cart request is issued. It is wrapped in
            // try/catch, so a failure here is only printed and does not affect the cart add.
            try {
                val sensorsDataAPI = SensorsDataAPI.sharedInstance()
                val properties = JSONObject()

                properties.put("commodity_id", product?.id)            // 商品id
                properties.put("commodity_name", product?.name)          // 商品名称
                properties.put("first_commodity", product?.firstAppCategoryName)         // 一级品类名称
                properties.put("second_commodity", product?.secondAppCategoryName)       //商品二级分类，
                properties.put("third_commodity", product?.appCategoryName)
                properties.put("original_price", product?.marketPrice) //原价
                properties.put("present_price", product?.sellPrice)//现价


                properties.put("commodity_quantity", 1)    //商品数量
                properties.put("store_id", AppConfig.getShopId())//门店id

                properties.put("store_name", "")//门店名称
                properties.put("shoppingcart_entrance", "凑单页")//进入加购专区入口
                properties.put("operation_name", "")//添加的活动名称
                properties.put("operation_belong_area", "")//活动所属专区,来源

                sensorsDataAPI.track("addToShoppingcart", properties)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

    }

    fun initRefreshLayout() {
        swipeLayout.setRefreshHeader(
            MaterialHeader(_mActivity).setColorSchemeColors(
                ContextCompat.getColor(_mActivity, R.color.colorPrimary)
            )
        )
        swipeLayout.setOnRefreshListener { refreshLayout ->
            refresh()
            // The header is closed right after the request is issued, without waiting for
            // onCollectResult.
            refreshLayout.finishRefresh()
        }
        swipeLayout.autoRefresh()
    }

    /**
     * Dispatches on the tag given to load: REFRESH replaces the list, and any other tag appends to
     * it. A null body is ignored.
     */
    override fun onCollectResult(s: String?, type: String?) {
        if (s == null) {
            return
        }
        val productListDTOs: List<ProductListDTOs>?
        val collectBillsBean = JsonUtils.fromJson(s, CollectBillsBean::class.java)
        if (type == "REFRESH") {
            productListDTOs = collectBillsBean.pageData
            if (productListDTOs != null && productListDTOs.isNotEmpty()) {
                adapter?.setNewData(productListDTOs)
                // A single page means there is nothing more to load, so load-more is ended at
                // once.
                if (collectBillsBean.pageCount == 1) {
                    adapter?.loadMoreEnd()
                }
            } else {
                // An empty or missing first page clears the list and shows an empty view with an
                // image and a no-item message.
                adapter?.setNewData(ArrayList())
                val inflate = View.inflate(_mActivity, R.layout.emptyview, null)
                inflate.findViewById<ImageView>(R.id.iv_image_empty)
                    .setBackgroundResource(R.drawable.iv_empty_orderlist)
                inflate.findViewById<TextView>(R.id.tv_tips_empty).text =
                    getString(R.string.no_add_on_item)
                adapter?.setEmptyView(inflate)
            }
        } else {
            // Paging ends when the requested page equals pageCount. For example, with pageCount 3,
            // paging ends after the second loadMore, when pageIndex reaches 3.
            val isLastPage = collectBillsBean?.pageCount == pageIndex
            if (!isLastPage) {
                adapter?.loadMoreComplete()
            } else {
                adapter?.loadMoreEnd()
            }
            // Items are appended only when pageData is present; the load-more state above is set
            // either way.
            collectBillsBean?.pageData?.let { adapter?.addData(it) }
        }

    }

    override fun loadMoreComplete() {
        adapter?.loadMoreComplete()
    }

    fun loadMore() {
        pageIndex += 1
        CollectBillsPresenter(this, compositeDisposable).load(
            collectPro,
            collectSku,
            collectId,
            collectType,
            pageSize,
            pageIndex,
            "LOADMORE"
        )
    }

    fun refresh() {
        pageIndex = 1
        CollectBillsPresenter(this, compositeDisposable).load(
            collectPro,
            collectSku,
            collectId,
            collectType,
            pageSize,
            pageIndex,
            "REFRESH"
        )
    }

    /**
     * Only errors from the shopCartASActionJoinSKU action are handled, and only a message
     * containing 401 opens the login screen; all other errors are dropped.
     */
    override fun onApiError(apiName: String, s: String?) {
        when (apiName) {
            "shopCartASActionJoinSKU" -> if (s != null) {
                if (s.contains("401")) {
                    startActivity(Intent(_mActivity, LoginActivity::class.java))
                }
            }
        }
    }

    override fun onApiResult(s: String?, actionType: String) {
        // Reads returnCode from the JSON body: 200000 is success, 401 sends the user to log in,
        // and any other code shows the server message.
        when (JSONObject(s).optString("returnCode")) {
            "200000" -> {
                skuDialog?.dismiss()
                if (!TextUtils.isEmpty(JSONObject(s).optString("message")))
                    ToastUtils.showShort(JSONObject(s).optString("message"))
                // The new cart count from dataInfo is broadcast on RxBus under the CARTCOUNT
                // extra.
                val intent2 = Intent()
                intent2.putExtra(
                    "CARTCOUNT",
                    JSONObject(s).optString("dataInfo")
                )
                RxBus.instance.post(intent2)
            }

            "401" -> {
                startActivity(Intent(_mActivity, LoginActivity::class.java))
            }

            else -> {
                ToastUtils.showShort(JSONObject(s).optString("message"))
            }
        }
    }

    /**
     * Creates the SKU dialog for a product. It then either adds to the cart directly or shows the
     * dialog, depending on whether the specification has a name.
     */
    override fun onSkuAction(
        sku: SkuSpecifications, productId: String?, skuId: String?,
        actionType: String,
        resourceId: String, originPrice: String?, openCombination: String?
    ) {
        skuDialog = SkuSelectDialog(sku, productId, source = CollectBillsFragment::class.java.simpleName)
        skuDialog?.setOnButtonClickListener(object : SkuSelectDialog.OnButtonClickListener {
            override fun onAddToCart(skus: Skus, goodsNum: Int) {
                // Adds the chosen SKU with the picked quantity; the chosen skuId goes in the first
                // argument and resourceId is sent empty.
                CartPresenter(this@CollectBillsFragment, compositeDisposable).joinSku(
                    skus.skuId,
                    skuId,
                    goodsNum,
                    actionType,
                    "",
                    originPrice,
                    openCombination,
                    _mActivity
                )
            }

            override fun onBuyNow(
                list: ArrayList<ProductCanBuyBean>,
                deliveryEndTime: String
            ) {
                val instance = ConfirmOrderFragment.newInstance(
                    "AdvanceSaleFragment",
                    list,
                    deliveryEndTime
                )
                start(instance)
            }
        })
        // With no specification name there is nothing to choose, so one unit is added directly and
        // the dialog is never shown.
        if (TextUtils.isEmpty(sku.name)) {

            CartPresenter(this@CollectBillsFragment, compositeDisposable).joinSku(
                productId,
                skuId,
                1,
                actionType,
                resourceId,
                originPrice,
                openCombination,
                _mActivity
            )
        } else {
            skuDialog?.showDialog(childFragmentManager)
        }
    }

    companion object {
        /**
         * Builds the fragment with its five inputs stored under the same keys that initView reads
         * back.
         */
        fun newInstance(
            collectPro: String?,
            collectSku: String?,
            collectId: String?,
            collectType: String?,
            tips: String?
        ): CollectBillsFragment {
            return CollectBillsFragment().apply {
                arguments = Bundle().apply {
                    putString("collectPro", collectPro)
                    putString("collectSku", collectSku)
                    putString("collectId", collectId)
                    putString("collectType", collectType)
                    putString("tips", tips)

                }
            }
        }
    }
}
