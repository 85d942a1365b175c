/*
 * Shows one flash-sale session as a staggered product grid that is loaded page by page from
 * SpikeApi, keeping only the tab whose seckillId matches pageData. Outside prefecture mode it also
 * adds a horizontal header strip of prefecture products, and tapping its title opens
 * SpikePrefectureFragment. Card taps open product details, and child taps either load
 * specifications or add the item to the cart. Cart results return through the CartView callbacks
 * onApiResult and onApiError, which animate the product image to the parent's cart badge and
 * broadcast the new count. Navigation and the badge are reached only through a
 * SpikePrefectureFragment or SpikeFragment parent, and pageNumber is shared by loadPage,
 * bindProducts and the refresh handlers.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.PageDataSpikeckill
import com.bravovel.freshstore.bean.ProductCanBuyBean
import com.bravovel.freshstore.bean.ProductListDTOs
import com.bravovel.freshstore.bean.SkipeData
import com.bravovel.freshstore.bean.SkipeDataInfo
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.bean.Skus
import com.bravovel.freshstore.lib.base.view.ShopCartPointView
import com.bravovel.freshstore.login.LoginActivity
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import kotlinx.android.synthetic.main.fragment_recycler_view.*
import io.reactivex.android.schedulers.AndroidSchedulers as AndroidScheduler
import io.reactivex.schedulers.Schedulers as IoScheduler
import me.yokeyword.fragmentation.ISupportFragment as Route2
import okhttp3.ResponseBody as ApiResponse
import com.blankj.utilcode.util.ToastUtils
import org.json.JSONException
import org.json.JSONObject

class SpikeGoodsFragment : BaseFragment(), CartView {
    /**
     * Session data set by create: its seckillId picks the tab out of each response, and its
     * startAt and expireAt decide whether the cart buttons are enabled.
     */
    private var pageData: PageDataSpikeckill? = null
    private var jumpId:String? = null
    private var columnName: String? = null
    private var skuDialog: SkuSelectDialog? = null
    private var productImage: ImageView? = null
    private var isPrefecture: Boolean = false
    /**
     * Built on first access, so columnName must already be set by create before initView runs;
     * changing columnName afterwards does not reach the adapter.
     */
    val productAdapter by lazy { SpikeProductAdapter(columnName) }
    /**
     * Next page to request: it starts at 1, onRefresh resets it, and it is incremented only after
     * a response with returnCode 200000.
     */
    private var pageNumber = 1
    private var pageSize = 10
    /**
     * Backs the horizontal list inside the header view: page 1 replaces its items and later pages
     * append to them.
     */
    val headerAdapter = HeaderGoodsAdapter()
    companion object {
        // Assigns the fields directly on the new instance; with the default isPrefecture false,
        // the grid shows productList and the header shows prefectureProductList.
        fun create(
            jumpId: String?,
            pageData: PageDataSpikeckill?,
            columnName: String?,
            isPrefecture: Boolean = false
        ): SpikeGoodsFragment {
            val instance = SpikeGoodsFragment()
            instance.pageData = pageData
            instance.jumpId = jumpId
            instance.columnName = columnName
            instance.isPrefecture = isPrefecture
            return instance
        }
    }
    /**
     * dataInfo must be a numeric string, because toInt throws otherwise; for {"dataInfo":"5"} the
     * badge shows 5 and "5" is posted as CARTCOUNT over RxBus.
     */
    private fun onCartAnimEnd(it: String) {
        getCartBadge()?.visibility = View.VISIBLE
        getCartBadge()?.setUnreadCount(JSONObject(it).optString("dataInfo","0").toInt())
        RxBus.instance.post(Intent().apply {
            putExtra("CARTCOUNT",JSONObject(it).optString("dataInfo", "0"))
        })
    }
    /**
     * The header is inflated only once, because headerLayoutCount must be 0, and only outside
     * prefecture mode when the prefecture list is non-empty; the title highlights
     * prefectureSuffix.
     */
    private fun bindProducts(panicBuyPageDataSpikeckill: PageDataSpikeckill?, prefectureProductList: List<ProductListDTOs>?) {
        //头部秒杀专场
        if (productAdapter.headerLayoutCount == 0 && !isPrefecture && !prefectureProductList.isNullOrEmpty()) {
            val inflate = View.inflate(context, R.layout.head_layout_spike_goods, null)
            val goodsList = inflate.findViewById<RecyclerView>(R.id.goodsList)
            val titleTv = inflate.findViewById<TextView>(R.id.titleTv)
            goodsList.layoutManager = LayoutManagers.createHorizontalListLayoutManager(context)
            goodsList.adapter = headerAdapter
            productAdapter.addHeaderView(inflate)
                panicBuyPageDataSpikeckill?.let { pageData ->
                    titleTv.text = "${pageData.prefecturePrefix} ${pageData.prefectureSuffix}".
                        highlightSpans(value = arrayOf(pageData.prefectureSuffix),color = R.color.color_FF760D)
                    titleTv.setOnClickListener {
                        navigate(SpikePrefectureFragment.newInstance(pageData.jumpId, this.pageData, columnName))
                    }
                }

        }

        //子列表
        if (pageNumber == 1) {
            // On the first page the grid decoration is rebuilt with the current header count, so
            // that the spacing allows for the header row.
            for (i in 0 until (mRecyclerView?.itemDecorationCount ?: 0)){
                mRecyclerView?.removeItemDecorationAt(i)
            }
            mRecyclerView?.addItemDecoration(StaggeredGridDividerDecoration(7f.dp, productAdapter.headerLayoutCount))
            // This runs before loadPage increments pageNumber, so it sees the page that was just
            // loaded.
            headerAdapter.setList(prefectureProductList)
        } else {
            prefectureProductList?.let { headerAdapter.addData(it) }
        }
    }

    /**
     * Any other parent yields null, and every caller uses ?. so badge updates are then skipped.
     */
    private fun getCartBadge(): ShopCartPointView? {
        val parent = this.parentFragment
        return when (parent) {
            is SpikePrefectureFragment -> parent.getShopCartView()
            is SpikeFragment -> parent.getShopCartView()
            else -> null
        }
    }

    /**
     * Does nothing unless the parent is one of the two spike fragments.
     */
    private fun navigate(pf: Route2) {
        val parent = this.parentFragment
        when (parent) {
            is SpikePrefectureFragment -> parent.startFragment(pf)
            is SpikeFragment -> parent.startFragment(pf)
        }
    }

    /**
     * A SKU with an empty name is added directly with count 1, and usedOfferId is used as the
     * skuId; otherwise the selection dialog decides the SKU and quantity.
     */
    override fun onSkuAction(
        sku: SkuSpecifications,
        usedOfferId: String?,
        usedBeginAt: String?,
        actionType: String,
        resourceId: String,
        offerName: String?,
        scoreMultiTaskId: String?
    ) {
        // Kept in a field so that onApiResult can dismiss the dialog after a successful cart call.
        skuDialog = SkuSelectDialog(
            sku,
            usedOfferId,
            false,
            SpikeGoodsFragment::class.java.simpleName
        )
            .apply {
                setOnButtonClickListener(object : SkuSelectDialog.OnButtonClickListener {
                    // Passes the literal source tag "AdvanceSaleFragment" on to the order
                    // confirmation screen.
                    override fun onBuyNow(
                        list: ArrayList<ProductCanBuyBean>,
                        deliveryEndTime: String
                    ) {
                        //跳到订单确认
                        navigate(
                            ConfirmOrderFragment.newInstance(
                                "AdvanceSaleFragment",
                                list,
                                deliveryEndTime
                            )
                        )

                    }

                    // Uses the SKU and count chosen in the dialog and sends an empty resourceId,
                    // unlike the direct path below, which forwards resourceId.
                    override fun onAddToCart(skus: Skus, count: Int) {
                        // 加入购物车
                        CartPresenter(this@SpikeGoodsFragment, compositeDisposable).joinSku(
                            skuId = skus.skuId,
                            shopId = usedBeginAt,
                            joinCount = count,
                            actionType = actionType,
                            resourceId = "",
                            channelId = offerName,
                            channelVersion = scoreMultiTaskId,
                            _mActivity
                        )
                    }

                })
            }
        if (TextUtils.isEmpty(sku.name))
            CartPresenter(this, compositeDisposable).joinSku(
                skuId = usedOfferId,
                shopId = usedBeginAt,
                joinCount = 1,
                actionType = actionType,
                resourceId = resourceId,
                channelId = offerName,
                channelVersion = scoreMultiTaskId,
                _mActivity
            )
        else
            skuDialog?.showDialog(childFragmentManager)
    }

    /**
     * Marks the login source with "2" in the key_login_source extra.
     */
    private fun openLogin() {
        val intent = Intent(_mActivity, LoginActivity::class.java)
        intent.putExtra("key_login_source", "2")
        startActivity(intent)
    }

    /**
     * A message containing "401" opens login only for shopCartASActionJoinSKU, and a 401 from any
     * other API is ignored; every other error is toasted.
     */
    override fun onApiError(apiName: String, message: String?) {
        if (message?.contains("401") == true)
            if ("shopCartASActionJoinSKU" == apiName)
                openLogin()
            else {}
        else {
            ToastUtils.showShort(message)
        }
    }
    /**
     * Order matters: the adapter and decoration are set first, then the listeners, and only then
     * the loading placeholder, the refresh setup and the first loadPage.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        view?.setBackgroundColor(DeviceUtils.instance.getColor(R.color.color_F2F2F2))
        mRecyclerView?.layoutManager =
            LayoutManagers.createStaggeredGridLayoutManager()

        mRecyclerView?.adapter = productAdapter
        mRecyclerView?.addItemDecoration(
            StaggeredGridDividerDecoration(
                7f.dp
            )
        )
        // Example: with startAt 1000 and expireAt 2000, a time of 1500 enables the cart and 2500
        // disables it; this is checked once here and not as time passes.
        pageData?.apply {
            val startAt = this.startAt
            val cartButtonUpDto = this.expireAt
            val currentTimeMillis: Long = System.currentTimeMillis()
            productAdapter.cartEnabled =
                (startAt <= currentTimeMillis) && (currentTimeMillis <= cartButtonUpDto)
        }
        val cartPresenter = CartPresenter(this, compositeDisposable)
        // Opens the detail page for the tapped product, passing the literal "11".
        productAdapter.setOnItemClickListener { adapter, view, position ->
            navigate(
                CommodityDetailFragment.newInstance(
                    productAdapter.data[position]?.id,
                    "11"
                )
            )
        }
        // The analytics event is tracked first, and its exceptions are caught so that a tracking
        // failure does not stop the add-to-cart below.
        productAdapter.setOnItemChildClickListener { adapter, view, position ->
            try {
                JSONObject().apply {
                    put("commodity_id", productAdapter.data[position]?.id)
                    put("commodity_name", productAdapter.data[position]?.name)
                    put("first_commodity", productAdapter.data[position]?.firstAppCategoryName)
                    put("second_commodity", productAdapter.data[position]?.secondAppCategoryName)
                    put("third_commodity", productAdapter.data[position]?.appCategoryName)
                    put("original_price", productAdapter.data[position]?.marketPrice)
                    put("present_price", productAdapter.data[position]?.sellPrice)
                    put("commodity_quantity", 1)
                    put("store_id", AppConfig.shopId)
                    put("store_name", "")
                    put("shoppingcart_entrance", "限时秒杀")
                    put("operation_name","")
                    put("operation_belong_area","")
                }.also {
                    SensorsDataAPI.sharedInstance().track("addToShoppingcart", it)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // position indexes data, but getViewByPosition needs an adapter position, so the
            // header count is added: with one header, item 0 is at adapter position 1.
            val viewByPosition = productAdapter.getViewByPosition(
                position + productAdapter.headerLayoutCount,
                R.id.iv_productImage
            )
            // Saved for the fly-to-cart animation in onApiResult; it is null if the view is
            // missing or not an ImageView.
            productImage = viewByPosition as? ImageView
            // Only "3" is forwarded as is, and any other value, including null, is sent as "0".
            var isPresell = "0"
            if (productAdapter.data[position]?.isPresell == "3")
                isPresell = "3"
            // isPresell "2" loads specifications instead of adding to the cart.
            when (productAdapter.data[position]?.isPresell) {

                "2" -> cartPresenter.loadSpecifications(
                    productAdapter.data[position]?.id,
                    null
                )
                else -> {
                    // The action type "shopCartASActionJoinSKU" is the one onApiError checks
                    // before it opens login.
                    cartPresenter.addToCart(
                        userId = AppConfig.deviceIdFallback,
                        productId = productAdapter.data[position]?.id,
                        shopId = AppConfig.shopId,
                        num = 1,
                        "shopCartASActionJoinSKU",
                        resourceId = "",
                        "0",
                        isPresell,
                        _mActivity
                    )
                }
            }

        }

        // onSuccess hides the loading placeholder and onFailed replaces it with the error view.
        mPlaceholderView?.showLoading()
        initRefresh()
        loadPage()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_recycler_view
    }

    fun initRefresh() {
        mSmartRefreshLayout?.let { it.setRefreshHeader(MaterialHeader(_mActivity).setColorSchemeColors(ContextCompat.getColor(_mActivity,R.color.colorPrimary))) }
        mSmartRefreshLayout?.setOnRefreshListener { onRefresh(it) }
        mSmartRefreshLayout?.setOnLoadMoreListener { onLoadMore(it) }
        mSmartRefreshLayout?.let {
            it.setRefreshFooter(
                ClassicsFooter(
                    context
                )
            )
        }
    }

    /**
     * Resetting to 1 makes loadPage replace the grid and header items instead of appending to
     * them.
     */
    private fun onRefresh(refreshLayout: RefreshLayout) {
        pageNumber = 1
        loadPage()
    }

    /**
     * pageNumber already points at the next page after the last success, so no increment happens
     * here.
     */
    private fun onLoadMore(it: RefreshLayout) {
        loadPage()

    }

    /**
     * On returnCode 200000 the dialog is dismissed. getCartProductNum only updates the badge, and
     * other actions toast any message and then animate. A 401 opens login, 400021 is silent, and
     * other codes toast the message.
     */
    override fun onApiResult(shopCartOptResult: String?, actionType: String) {
        shopCartOptResult ?: return
        if (JSONObject(shopCartOptResult).optString("returnCode") == "200000") {
            skuDialog?.dismiss()
            if (actionType == "getCartProductNum") {

                try {
                    // optInt returns 0 when dataInfo is missing or not a number, so the badge then
                    // shows 0.
                    if ("200000" == JSONObject(shopCartOptResult).optString("returnCode")) {
                        getCartBadge()?.setUnreadCount(
                            JSONObject(shopCartOptResult).optInt("dataInfo")
                        )

                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                return
            }
            if (!TextUtils.isEmpty(JSONObject(shopCartOptResult).optString("message"))){
                ToastUtils.showShort(JSONObject(shopCartOptResult).optString("message"))
            }
            // The badge count and the RxBus broadcast are updated only after the animation ends,
            // through the callback.
            CartAnimator.animateToCart(
                _mActivity,
                productImage,
                getCartBadge()
            ) {
               onCartAnimEnd(shopCartOptResult)

            }
        } else if (JSONObject(shopCartOptResult).optString("returnCode") == "401")
            openLogin()
        else if (JSONObject(shopCartOptResult).optString("returnCode") != "400021") {
            ToastUtils.showShort(JSONObject(shopCartOptResult).optString("message"))
        }
    }

    /**
     * id is both sent as seckillId and used to pick the matching tab; it becomes the string "null"
     * when pageData or its seckillId is null.
     */
    fun loadPage() {
        val id = pageData?.seckillId?.toString() ?: "null"
        val buildHashMap = ArrayMap<String, String?>()
        buildHashMap["pageNumber"] = pageNumber.toString()
        buildHashMap["pageSize"] = pageSize.toString()
        buildHashMap["jumpId"] = jumpId
        buildHashMap["seckillId"] = id
        buildHashMap["shopId"] = AppConfig.shopId
        ApiClient.getInstance().create(SpikeApi::class.java).getSeckillGoods(buildHashMap)
            .subscribeOn(IoScheduler.io()).observeOn(AndroidScheduler.mainThread())
            .subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {
                override fun onSuccess(data: String?) {
                    mPlaceholderView?.hideAll()
                    data ?: return
                    val fromJson = JsonUtils.DEFAULT.fromJson(
                        data,
                        SkipeData::class.java
                    )
                    // dataInfo is cast to SkipeDataInfo, and only tabs whose seckillId string
                    // equals id add products to this page.
                    if (fromJson.returnCode == 200000) {
                        val arrayList = arrayListOf<ProductListDTOs>()
                        //获取秒杀专场
                        val tabs = (fromJson.dataInfo as SkipeDataInfo).tabs
                        tabs?.forEach {
                            if (id == it.seckillId.toString()) {
                                // In prefecture mode the prefecture products fill the main grid;
                                // otherwise productList fills the grid and the prefecture list
                                // goes to the header through bindProducts.
                                if (isPrefecture){
                                    arrayList.addAll(it.prefectureProductList.orEmpty())
                                }else{
                                    arrayList.addAll(it.productList.orEmpty())
                                    bindProducts(it, it.prefectureProductList)
                                }
                            }
                        }
                        // Page 1 replaces the data and shows the empty view when nothing came
                        // back. Later pages append, and fewer than pageSize items ends paging:
                        // with pageSize 10, 7 items calls finishLoadMoreWithNoMoreData.
                        if (pageNumber == 1) {
                            productAdapter.setNewData(arrayList)
                            mSmartRefreshLayout?.finishRefresh()
                            if (arrayList.isEmpty()) {
                                mPlaceholderView?.showEmpty()
                            }
                        } else {
                            productAdapter.addData(arrayList)
                            if (arrayList.size < pageSize) {
                                mSmartRefreshLayout?.finishLoadMoreWithNoMoreData()
                            } else {
                                mSmartRefreshLayout?.finishLoadMore()
                            }
                        }
                        // This increments after every successful response, including one with no
                        // items.
                        pageNumber++
                    } else {
                        // A non-success code stops both indicators but leaves pageNumber unchanged
                        // and shows no error, since the placeholder is already hidden.
                        mSmartRefreshLayout?.finishRefresh()
                        mSmartRefreshLayout?.finishLoadMore()
                    }
                }

                override fun onFailed(e: Throwable?, message: String?) {
                    // pageNumber is not changed here, so the next refresh or load-more requests
                    // the same page again.
                    mPlaceholderView?.showError()
                    mSmartRefreshLayout?.finishRefresh()
                    mSmartRefreshLayout?.finishLoadMore()

                }
            })

    }
}
