/*
 * Shows a paged product list for a pair of category IDs and lets the user add items to the cart
 * from it. initView reads the IDs, creates the two presenters, wires pull-to-refresh, load-more
 * and retry, and requests page 1. The product presenter calls back into onProductsLoaded or
 * showErrorMessage, and renderProducts either rebuilds the adapter and layout (page 1) or appends
 * (later pages), then advances the shared page counter. A CategoryEvent on RxBus switches between
 * the two layouts by going back to page 1. Cart clicks go through the cart presenter, whose
 * onApiResult closes the SKU dialog, plays the fly-to-cart animation and posts the new cart count
 * on RxBus; a 401 on that action opens login.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.ProductCanBuyBean
import com.bravovel.freshstore.bean.ProductListDTOs
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.bean.Skus
import com.bravovel.freshstore.cview.PlaceholderView
import com.bravovel.freshstore.lib.base.view.ShopCartPointView
import com.bravovel.freshstore.data.CategoryEvent
import com.bravovel.freshstore.login.LoginActivity
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.footer.ClassicsFooter
import org.json.JSONObject

/**
 * 商品列表页
 * 职责：
 * 1. 根据分类 ID 加载商品列表
 * 2. 支持横向/纵向布局切换
 * 3. 支持错误状态展示和重试
 * 4. 支持 SKU 选择和加入购物车
 */
class ProductListFragment : BaseFragment(),
    ProductListView, CartView {


    companion object {
        /**
         * 创建 ProductListFragment 实例
         * @param firstAppCategoryId 一级分类ID
         * @param secondAppCategoryId 二级分类ID
         */
        fun newInstance(firstAppCategoryId: String?, secondAppCategoryId: String?): ProductListFragment {
            // The IDs are kept in fields (and the arguments) and passed on every request. Either may
            // be null.
            val fragment = ProductListFragment()
            fragment.firstCategoryId = firstAppCategoryId
            fragment.secondCategoryId = secondAppCategoryId
            fragment.arguments = Bundle().apply {
                putString("firstCategoryId", firstAppCategoryId)
                putString("secondCategoryId", secondAppCategoryId)
            }
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_recycler_view
    private var firstCategoryId: String? = null
    private var secondCategoryId: String? = null


    // ========== Presenter 层 ==========

    private var productPresenter: CategoryPresenter? = null

    private var cartPresenter: CartPresenter? = null

    // ========== 数据层 ==========

    private var products: List<ProductListDTOs>? = null

    /**
     * Replaced with a new instance on every page-1 render; later pages append into the current
     * one.
     */
    private var adapter: ProductListAdapter? = null


    // ========== SKU 对话框 ==========

    private var skuDialog: SkuSelectDialog? = null

    // ========== 是否使用横向 ==========
    private var horizontal: Boolean = false

    /**
     * Card image from the last cart click; the success animation in onApiResult moves it toward
     * the cart badge.
     */
    private var animImageView: ImageView? = null

    /**
     * Next page to request. renderProducts increments it after each render, and resetPage and
     * pull-to-refresh set it back to 1.
     */
    private var page = 1

    /**
     * Sent with every request and also used to decide whether more pages remain.
     */
    private val pageSize = 20
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // A missing or null argument leaves the value set by newInstance in place, so either ID
        // may still be null when requested.
        firstCategoryId = arguments?.getString("firstCategoryId") ?: firstCategoryId
        secondCategoryId = arguments?.getString("secondCategoryId") ?: secondCategoryId
        view?.setBackgroundColor(DeviceUtils.getColor(R.color.color_F2F2F2))
        // The event's flag picks the item layout, decoration and layout manager; resetting to page
        // 1 makes the next renderProducts rebuild the adapter instead of appending.
        compositeDisposable.add(RxBus.instance.ofType(CategoryEvent::class.java).subscribe {
            this.horizontal = it.isHorizontal
            resetPage()
            requestProducts()
        })
        // Loading stays shown until a response reaches showProducts, renderProducts or
        // showErrorMessage.
        requireView().findViewById<PlaceholderView>(R.id.mPlaceholderView)
            ?.showLoading()
        // 设置重试监听
        requireView().findViewById<PlaceholderView>(R.id.mPlaceholderView)
            ?.setOnPlaceholderListener {
                // Retry requests the current value of page without resetting it; after a failed
                // first load page is still 1, since only renderProducts advances it.
                requestProducts()
            }
        // Both presenters share the fragment's compositeDisposable and report back through the
        // ProductListView and CartView callbacks on this fragment.
        productPresenter = CategoryPresenter(this, compositeDisposable)
        cartPresenter = CartPresenter(this, compositeDisposable)
        initRefreshLayout()
        resetPage()
        requestProducts()
    }

    /**
     * A null list shows the empty placeholder; a non-null one, even an empty one, goes on to
     * renderProducts.
     */
    override fun onProductsLoaded(
        productList: List<ProductListDTOs>?,
        message: String?,
    ) {
        this.products = productList
        showProducts()
    }


    /**
     * Navigation and the cart badge go through the parent only when it implements HomeTabHost;
     * otherwise this is null, item clicks and buy-now do nothing, and cartPointView is null.
     */
    private val parentCallback: HomeTabHost?
        get() {
            val parent = parentFragment
            return if (parent is HomeTabHost) parent else null
        }

    private val cartPointView: ShopCartPointView?
        get() = parentCallback?.getShopCartView()

    // ========== 内部方法 ==========

    private fun showProducts() {
        // Any exception thrown while copying or rendering the list switches the placeholder to its
        // error state instead of propagating.
        try {
            if (products != null) {
                // The elements are copied into a new list, so the adapter does not hold the list
                // object the presenter delivered.
                val pps = mutableListOf<ProductListDTOs>()
                products?.let {
                    pps.addAll(it)
                }
                renderProducts(pps)
            } else {
                view?.findViewById<PlaceholderView>(R.id.mPlaceholderView)
                    ?.showEmpty()
            }
        } catch (e: Exception) {
            view?.findViewById<PlaceholderView>(R.id.mPlaceholderView)
                ?.showError()
            e.printStackTrace()
        }
    }

    private fun resetPage() {
        this.page = 1
    }

    private fun initRefreshLayout() {
        view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
            ?.setRefreshHeader(
                MaterialHeader(_mActivity).setColorSchemeColors(
                    ContextCompat.getColor(
                        _mActivity,
                        R.color.colorPrimary
                    )
                )
            )
        view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.setOnRefreshListener {
            // Pull-to-refresh restarts at page 1, so the result replaces the list and rebuilds the
            // adapter.
            this.page = 1
            requestProducts()
        }
        view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
            ?.setOnLoadMoreListener {
                // Load-more asks for the page renderProducts advanced to after the last render:
                // once page 1 has rendered, page is 2.
                requestProducts()
            }
        view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
            ?.setRefreshFooter(ClassicsFooter(context))
    }

    private fun requestProducts() {
        // Every request, first page or later, sends loadType "REFRESH"; whether the result
        // replaces or appends is decided only by page in renderProducts.
        productPresenter?.loadCategories(
            firstAppCategoryId = firstCategoryId,
            secondAppCategoryId = secondCategoryId,
            recommend = false,
            pageNumber = page,
            pageSize = pageSize,
            loadType = "REFRESH"
        )
    }

    /**
     * 显示错误信息并清空列表
     */
    override fun showErrorMessage(message: String?) {
        // Clearing the adapter and finishing both refresh and load-more leaves no spinner running;
        // page is not changed, so a retry asks for the same page again.
        view?.findViewById<PlaceholderView>(R.id.mPlaceholderView)
            ?.showError(message)
        adapter?.setList(ArrayList())
        view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)?.run { finishRefresh(); finishLoadMore() }
    }

    // ========== CartActionView 回调 ==========

    override fun onApiResult(foodId: String?, actionType: String) {
        // The first parameter carries the raw JSON response text; a null response is ignored.
        val response = foodId ?: return
        // 解析响应，判断是否成功
        if (JSONObject(response).optString("returnCode") == "200000") {
            // The list card's add-to-cart click always uses this action string; an SKU add reaches
            // here with whatever action type was passed to onSkuAction.
            if (actionType == "shopCartASActionJoinSKU") {

                // Closes the SKU dialog opened by onSkuAction, if there is one.
                skuDialog?.dismiss()
                // 显示成功提示
                if (!TextUtils.isEmpty(JSONObject(response).optString("message"))) {
                    ToastHelper.show(_mActivity, JSONObject(response).optString("message"))
                }
                // 播放加入购物车动画
                CartAnimator.animateToCart(_mActivity, animImageView, cartPointView) {
                    // 动画完成后更新购物车图标未读消息数
                    cartPointView?.visibility = View.VISIBLE
                    // dataInfo holds the cart count; a missing key reads as "0", so the badge then
                    // shows 0.
                    cartPointView?.let { view ->
                        val cartCount = JSONObject(response).
                        optString("dataInfo", "0").toInt()
                        view.setUnreadCount(cartCount)
                    }
                    // The same count is broadcast as a String extra under CARTCOUNT to other RxBus
                    // listeners.
                    val intent = Intent()
                    intent.putExtra("CARTCOUNT", JSONObject(response).optString("dataInfo", "0"));
                    RxBus.instance.post(
                        intent
                    )
                }
            }
        }
    }

    override fun onApiError(apiName: String, errorMessage: String?) {
        // Only an error message containing "401" for the add-to-cart action leads to login; every
        // other error is dropped here.
        if (errorMessage?.contains("401") == true) {
            when (apiName) {
                "shopCartASActionJoinSKU" -> {
                    navigateToLogin()
                }
            }
        }
    }

    // ========== 列表渲染 ==========

    /**
     * 渲染商品列表
     */
    private fun renderProducts(productList: List<ProductListDTOs>?) {
        // Page 1 (first load, pull-to-refresh, layout switch) builds a new adapter and
        // RecyclerView setup; any later page only appends.
        if (page == 1) {
            val dataList = mutableListOf<ProductListDTOs>()
            // The adapter starts with an empty list and is filled by setList at the end of this
            // branch, after the placeholder state has been set.
            adapter = ProductListAdapter(
                dataList,
                arrayOf("home", "分类页二级", "", ""),
                if (horizontal) {
                    R.layout.homeadapter_horizontal
                } else {
                    R.layout.homeadapter
                },
                tagSpanCount = 3
            )
            // The item is looked up in the adapter field's data at the clicked position and opened
            // in the detail screen through the parent.
            adapter?.setOnItemClickListener { adapter, view, position ->
                parentCallback?.start(
                    CommodityDetailFragment.newInstance(
                        this.adapter?.data?.get(position)!!.id, "2"
                    )
                )
            }
            // Without a selected view the click is ignored; the view is kept in animImageView for
            // the animation in onApiResult.
            adapter?.setOnCartClickListener { position, target, id, selectView ->
                if (selectView != null) {
                    animImageView = selectView
                    // The action string must match the one onApiResult and onApiError test for.
                    cartPresenter?.addToCart(
                        userId = AppConfig.deviceIdFallback,
                        productId = target,
                        shopId = AppConfig.shopId,
                        num = 1,
                        actionType = "shopCartASActionJoinSKU",
                        "",
                        purchaseCase = "0",
                        purchaseType = id,
                        _mActivity
                    )
                }
            }
            // Each page-1 render adds one decoration, so those left by the previous render are
            // taken off before a new one is added.
            val itemDecorationCount =
                view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.itemDecorationCount
            if (itemDecorationCount != null) {
                for (i in 0 until itemDecorationCount) {
                    view?.findViewById<RecyclerView>(R.id.mRecyclerView)
                        ?.removeItemDecorationAt(
                            i
                        )
                }
            }
            // horizontal uses the horizontal item layout in a vertical single-column list with 5
            // dp on every side; otherwise a staggered grid with a 7 dp divider is used.
            if (horizontal) {
                var space = DensityUtils.dp2px(5f)
                view?.findViewById<RecyclerView>(R.id.mRecyclerView)
                    ?.addItemDecoration(
                        RectSpacingDecoration(space, space, space, space)
                    )
            } else {
                view?.findViewById<RecyclerView>(R.id.mRecyclerView)
                    ?.addItemDecoration(
                        StaggeredGridDividerDecoration(
                            DensityUtils.dp2px(7f)
                        )
                    )
            }
            if (horizontal) {
                view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager =
                    LayoutManagers.createVerticalListLayoutManager(context)
            } else {
                view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.layoutManager =
                    LayoutManagers.createStaggeredGridLayoutManager()
            }
            view?.findViewById<RecyclerView>(R.id.mRecyclerView)?.adapter = adapter
            if (productList.isNullOrEmpty()) {
                view?.findViewById<PlaceholderView>(R.id.mPlaceholderView)
                    ?.showEmpty()
            } else {
                view?.findViewById<PlaceholderView>(R.id.mPlaceholderView)
                    ?.hideAll()
            }
            view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
                ?.finishRefresh()

            // page is still 1 here; it becomes 2 at the end of this method.
            adapter?.setList(productList)
        } else {
            val size = productList?.size ?: 0
            // A full page means more may exist: with pageSize 20, a page of 20 items finishes
            // load-more normally, while 7 items marks no more data.
            if (size >= pageSize) {
                view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
                    ?.finishLoadMore()
            } else {
                view?.findViewById<SmartRefreshLayout>(R.id.mSmartRefreshLayout)
                    ?.finishLoadMoreWithNoMoreData()
            }
            if (!productList.isNullOrEmpty()) {
                adapter?.addData(productList)
            }
        }
        // Advanced after every render, so the next load-more asks for the following page; a null
        // or short page still advances it.
        this.page++
    }

    // ========== 显示 SKU 对话框 ==========

    override fun onSkuAction(
        sku: SkuSpecifications,
        commodityId: String?,
        pageFrom: String?,
        actionType: String,
        resourceId: String,
        equipmentType: String?,
        extendField1: String?,
    ) {
        // Kept in skuDialog so that a successful add reported to onApiResult can dismiss it.
        skuDialog = SkuSelectDialog(sku, commodityId, source = ProductListFragment::class.java.simpleName)
        skuDialog?.setOnButtonClickListener(object : SkuSelectDialog.OnButtonClickListener {
            override fun onAddToCart(skus: Skus, quantity: Int) {
                // The actionType given here comes back in onApiResult; the dialog closes there
                // only if it equals shopCartASActionJoinSKU.
                cartPresenter?.addSkuToCart(
                    skus.skuId,
                    pageFrom,
                    quantity,
                    actionType,
                    "",
                    equipmentType,
                    extendField1,
                    _mActivity
                )
            }

            override fun onBuyNow(list: java.util.ArrayList<ProductCanBuyBean>, deliveryEndTime: String) {
                // Buy-now skips the cart and opens order confirmation through the parent, with
                // "AdvanceSaleFragment" as the source tag.
                parentCallback?.start(
                    ConfirmOrderFragment.newInstance(
                        "AdvanceSaleFragment",
                        list,
                        deliveryEndTime
                    )
                )
            }
        })
        skuDialog?.showDialog(childFragmentManager)
    }

    // ========== 错误处理方法 ==========

    /**
     * 跳转到登录页
     */
    private fun navigateToLogin() {
        val loginIntent = Intent(_mActivity, LoginActivity::class.java)
        // "2" is passed as the login source value.
        loginIntent.putExtra("key_login_source", "2")
        startActivity(loginIntent)
    }


    /**
     * Adds nothing beyond the base class.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
