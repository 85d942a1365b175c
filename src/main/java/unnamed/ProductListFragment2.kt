/*
 * Shows a paged, staggered-grid product list for one pair of category ids, with pull-to-refresh
 * and load-more both feeding loadData. loadData posts the ids, page number, page size and shop id,
 * then fills the adapter. pageNumber is shared state: a refresh resets it to 1, page 1 replaces
 * the list, later pages append, and each parsed success moves it forward. Cart actions go through
 * a lazily built CartPresenter that has this fragment as its view. Its callbacks either add a SKU
 * directly or open a SKU dialog, and on success they animate into the parent's cart badge and
 * update it. View lookups go through a per-view cache that is emptied in onDestroyView.
 */
package unnamed

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.GoodsDetailProduct
import com.bravovel.freshstore.bean.ProductCanBuyBean
import com.bravovel.freshstore.bean.ProductListDTOs
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.bean.Skus
import com.bravovel.freshstore.cview.PlaceholderView
import com.bravovel.freshstore.lib.base.view.ShopCartPointView
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import org.json.JSONObject
import com.scwang.smart.refresh.layout.api.RefreshLayout
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import okhttp3.ResponseBody
import com.chad.library.adapter.base.BaseQuickAdapter
import unnamed.CommodityDetailFragment as CommodityDetailFragment2
import unnamed.HomeTabHost as GoodsDetailsFragment
import unnamed.DensityUtils as DisplayUtils
import unnamed.JsonUtils as JsonParser
import unnamed.ProductListAdapter as ProductAdapter
import unnamed.ToastHelper as ToastUtils2

class ProductListFragment2 : BaseFragment(),CartView {




    private var cartIcon: ImageView? = null
    /**
     * Filled by findCachedViewById and emptied in onDestroyView, so views from a destroyed
     * hierarchy are not reused.
     */
    private var viewCache: MutableMap<Int, View> = mutableMapOf()
    /**
     * Set by newInstance. initView prefers the argument value and falls back to this field.
     */
    private var firstCategoryId: String? = ""
    private var secondCategoryId: String? = ""

    /**
     * The next page to request. A value of 1 means the response replaces the list rather than
     * appending to it.
     */
    private var pageNumber = 1

    // 每页加载条目数
    private var pageSize = 20

    /**
     * Assigned in initView. onApiError reads its data, so cart callbacks must not arrive before
     * initView.
     */
    private lateinit var mAdapter: ProductAdapter

    /**
     * Holds the last dialog built by onSkuAction. onApiResult dismisses it after a successful
     * join-SKU response.
     */
    private var skuDialog: SkuSelectDialog? = null
    /**
     * Built on the first cart call and shares this fragment's compositeDisposable.
     */
    private val cartViewModel by lazy {
        CartPresenter(this, compositeDisposable)
    }


    companion object {

        /**
         * The ids are set on fields directly, and placed in fragment arguments for a recreated page.
         */
        fun newInstance(firstCategoryId: String?, secondCategoryId: String?): ProductListFragment2 {
            val fragment = ProductListFragment2()
            fragment.firstCategoryId = firstCategoryId
            fragment.secondCategoryId = secondCategoryId
            fragment.arguments = Bundle().apply {
                putString("firstCategoryId", firstCategoryId)
                putString("secondCategoryId", secondCategoryId)
            }
            return fragment
        }
    }



    /**
     *
     * 加入购物车的回调
     */
    override fun onSkuAction(sku: SkuSpecifications, skuId: String?, source: String?, actionType: String, resourceId: String, orderStatus: String?, pickupCode: String?) {
        // A new dialog replaces the stored one on every call, even when it ends up not being
        // shown.
        skuDialog = SkuSelectDialog(sku, skuId, fromFragment = ProductListFragment2::class.java.simpleName)
        skuDialog?.apply {
            setOnButtonClickListener(object : SkuSelectDialog.OnButtonClickListener {
                override fun onBuyNow(list: ArrayList<ProductCanBuyBean>, deliveryEndTime: String) {

                    var confirmDialog = ConfirmOrderFragment.newInstance("AdvanceSaleFragment", list, deliveryEndTime)
                    this@ProductListFragment2.startFragment(confirmDialog)

                }

                override fun onAddToCart(skus: Skus, value: Int) {
                    // Uses the quantity chosen in the dialog and an empty resource id, unlike the
                    // direct path below.
                    cartViewModel.addSkuToCart(skus.skuId, source, value, actionType, "", orderStatus, pickupCode, this@ProductListFragment2._mActivity)
                }

            })
        }
        // A sku with an empty name skips the dialog, and one unit of skuId is added with the given
        // resourceId.
        if (TextUtils.isEmpty(sku.name)) {

            cartViewModel.addSkuToCart(skuId, source, 1, actionType, resourceId, orderStatus, pickupCode, _mActivity)


        } else {
            skuDialog?.showDialog(childFragmentManager)
        }


    }

    /**
     * The error placeholder appears only when the list is empty, so already loaded products stay
     * visible.
     */
    override fun onApiError(apiName: String, msg: String?) {
        var placeholderView = findCachedViewById(R.id.mPlaceholderView) as PlaceholderView?
        if (mAdapter.data.isEmpty()) {
            placeholderView?.showError()
        }

    }

    override fun getLayoutId(): Int = R.layout.list_fragment
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Arguments take priority because a recreated fragment gets default field values. The
        // fields only fill in ids that are missing from the arguments.
        firstCategoryId = arguments?.getString("firstCategoryId") ?: firstCategoryId
        secondCategoryId = arguments?.getString("secondCategoryId") ?: secondCategoryId
        var placeholderView = findCachedViewById(R.id.mPlaceholderView) as PlaceholderView?
        placeholderView?.showLoading()

        // There is no explicit first load here, because setupSwipeLayout ends with autoRefresh,
        // which runs handleRefresh.
        setupSwipeLayout()
        mAdapter = ProductAdapter(arrayListOf(), arrayOf("goodsDetailsItem", "商品详情", "Rekomendasi Panas"))
        (findCachedViewById(R.id.mRecyclerView) as RecyclerView).apply {
            layoutManager = LayoutManagers.createStaggeredGridLayoutManager()
            // Passes a 7dp spacing, converted to pixels, and asks the decoration to add top
            // padding.
            addItemDecoration(StaggeredGridDividerDecoration(DisplayUtils.dp2px(7.0f), needPaddingTop = true))
            adapter = mAdapter
        }
        mAdapter.setOnItemClickListener(this::handleItemClick)

        // A retry reloads the current pageNumber without resetting it.
        placeholderView?.setOnPlaceholderListener{
              loadData()
          }
        // Stores the tapped icon as the start point of the animation in onApiResult. It then adds
        // one unit with action "shopCartASActionJoinSKU", the only action onApiResult reacts to.
        mAdapter.setItemListener { _, goodsId, skuId,carIcon ->
            cartIcon=carIcon
            cartViewModel.addGoodsToCart(AppConfig.deviceIdFallback, goodsId, AppConfig.userId, 1, "shopCartASActionJoinSKU", "", "0", skuId, _mActivity)
        }
    }

    private fun handleItemClick(adapter: BaseQuickAdapter<*, *>, view: View, pos: Int) {
        // The cast is nullable, so a missing item passes a null id to the detail page.
        val generalDetailBean = mAdapter.getItem(pos) as ProductListDTOs?

        openDetailFragment(CommodityDetailFragment2.newInstance(generalDetailBean?.id))

    }

    /**
     * Returns null when the parent is not a GoodsDetailsFragment, and the callers then skip the
     * badge.
     */
    fun getShopCartPointView(): ShopCartPointView? = (parentFragment as? GoodsDetailsFragment)?.getShopCartView()

    private fun setupSwipeLayout() {
        val swipeLayout = findCachedViewById(R.id.swipeLayout) as SmartRefreshLayout?
        swipeLayout?.setRefreshHeader(MaterialHeader(_mActivity).setColorSchemeColors(ContextCompat.getColor(_mActivity, R.color.colorPrimary)))
        swipeLayout?.setOnRefreshListener(this::handleRefresh)
        swipeLayout?.setOnLoadMoreListener(this::handleLoadMore)
        swipeLayout?.setRefreshFooter(ClassicsFooter(context))


        // Plays the refresh header and fires the refresh listener, which loads the first page.
        swipeLayout?.autoRefresh()
    }

    private fun handleRefresh(refreshLayout: RefreshLayout) {
        // Resetting the page first makes onSuccess replace the list instead of appending to it.
        pageNumber = 1
        loadData()
        // Closes the header right after sending the request, without waiting for the response.
        var swipeLayout = findCachedViewById(R.id.swipeLayout) as SmartRefreshLayout?
        swipeLayout?.finishRefresh()
    }

    private fun handleLoadMore(refreshLayout: RefreshLayout) {
        // Requests whatever page the last success left in pageNumber. A failed load does not
        // advance it, so the same page is tried again.
        loadData()
    }

    private fun loadData() {

        val params = ArrayMap<String, Any?>()
        params["firstCategoryId"] = firstCategoryId
        params["secondCategoryId"] = secondCategoryId
        params["pageNumber"] = pageNumber.toString()
        params["pageSize"] = pageSize.toString()
        params["shopId"] = AppConfig.shopId
        // Work runs on the io scheduler and results arrive on the main thread, so the callbacks
        // can touch views.
        var apiCall = ApiClient.getInstance().create(ProductApi::class.java).queryProductList(params).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        apiCall.subscribe(object : JsonObserver<ResponseBody>(compositeDisposable) {
            // Shows the error placeholder even when earlier pages are listed, and marks the
            // load-more attempt as failed.
            override fun onError(e: Throwable?, msg: String?) {
                var placeholderView = findCachedViewById(R.id.mPlaceholderView) as PlaceholderView?
                placeholderView?.showError()
                (findCachedViewById(R.id.swipeLayout) as SmartRefreshLayout?)?.finishLoadMore(false)

            }

            override fun onSuccess(response: String?) {
                // A null body leaves everything unchanged, including the unfinished load-more
                // footer.
                if (response == null)
                    return

                try {
                    // A parse failure is caught below, so pageNumber stays the same and the footer
                    // is not finished.
                    var pagingInfo = JsonParser.DEFAULT.fromJson(response, GoodsDetailProduct::class.java)
                    // Page 1 replaces the list even when records is null, while later pages append
                    // only non-null records.
                    if (pageNumber == 1) {
                        mAdapter.setList(pagingInfo.records)
                    } else {
                        pagingInfo.records?.let {
                            mAdapter.addData(it)
                        }
                    }


                    var placeholderView = findCachedViewById(R.id.mPlaceholderView) as PlaceholderView?
                    if (mAdapter.data.isEmpty()) {
                        placeholderView?.showEmpty()
                    } else {
                        placeholderView?.hideAll()
                    }

                    var swipeLayout = findCachedViewById(R.id.swipeLayout) as SmartRefreshLayout?
                    if (mAdapter.data.size < pagingInfo.total) {
                        swipeLayout?.finishLoadMore()
                    } else {
                        swipeLayout?.finishLoadMoreWithNoMoreData()
                    }

                    // The page moves forward only after a fully handled response.
                    pageNumber += 1
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        })

    }
    private fun openDetailFragment(detailFragment:BaseFragment) {

        // Requires the parent to be a GoodsDetailsFragment, because the detail page is started
        // through it.
        val fragment: GoodsDetailsFragment =  this.parentFragment as GoodsDetailsFragment
        fragment.startFragment(detailFragment)


    }

    /**
     * Finds a view of this fragment by id, caching found views until the view is destroyed.
     */
    fun findCachedViewById(id: Int): View? {
        // Misses are not cached, so a view that appears later can still be found. Before the view
        // exists, this returns null.
        var cachedView = viewCache[id]
        if (cachedView == null) {
            cachedView = view?.findViewById<View>(id)
            if (cachedView != null) {
                viewCache[id] = cachedView
            }
        }
        return cachedView
    }

    fun clearFindViewByIdCache() {
        viewCache.clear()
    }


    override fun onDestroyView() {

        super.onDestroyView()
        // Clearing after super ensures no cached view outlives the destroyed hierarchy.
        clearFindViewByIdCache()

    }

    /**
     * 更新购物车数量
     */
    private fun updateCartCount(s: String?, animator: Animator) {
          getShopCartPointView()?.visibility= View.VISIBLE

        getShopCartPointView()?.apply {
            // Reads the count from "dataInfo", defaulting to "0". For example, {"dataInfo":"3"}
            // shows 3, but a non-numeric value throws in toInt.
            var quality = JSONObject(s).optString("dataInfo", "0")
            this.setUnreadCount(quality.toInt())
        }

        val intent = Intent()
        // Posts the same count as a string under "CARTCOUNT" to RxBus subscribers.
        intent.putExtra("CARTCOUNT", JSONObject(s).optString("dataInfo", "0"))
        RxBus.getInstance().post(intent)
    }

    override fun onApiResult(response: String?, actionType: String) {
        if (response == null)
            return

      when {
            // Handles only a join-SKU action that returns code "200000". Every other result is
            // ignored.
            JSONObject(response).optString("returnCode") == "200000" && actionType == "shopCartASActionJoinSKU" -> {
                skuDialog?.dismiss()

                if (!TextUtils.isEmpty(JSONObject(response).optString("message"))) {
                    ToastUtils2.show(_mActivity, JSONObject(response).optString("message"))
                }
                // Animates from the icon recorded by the item listener and updates the badge count
                // when the animation callback runs.
                CartAnimator.startAnimation(_mActivity, cartIcon, getShopCartPointView()) {
                  updateCartCount(response, it)
                }
            }


        }
    }

}
