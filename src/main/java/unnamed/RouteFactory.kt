/*
 * Fragment that lists discount packages for one product, with pull-to-refresh and paged load-more,
 * and can add a package to the cart or open its details. initView reads the arguments stored by
 * newInstance, wires the back and cart buttons, creates a cart presenter and a package presenter,
 * and starts an automatic refresh. Package pages return through onPackagesLoaded and cart replies
 * through onApiResult. Views are found through a per-id cache that is emptied in onDestroyView.
 */
package unnamed

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.DiscountPackageModel
import com.bravovel.freshstore.bean.PackageDataInfo
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.lib.base.view.ShopCartPointView
import com.bravovel.freshstore.login.LoginActivity
import com.bravovel.freshstore.main.shopcart.ShopCartActivity
import com.scwang.smartrefresh.header.MaterialHeader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import unnamed.CartView as CartActionView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import org.json.JSONException
import org.json.JSONObject

class RouteFactory : BaseFragment(), PackageView, CartActionView {


    var packagePresenter: DiscountPackagePresenter? = null
    var adapter: DiscountPackageAdapter? = null

    var flyImage: ImageView? = null
    var productId: String? = null
    var chooseId: String? = null
    val packages: ArrayList<PackageDataInfo> = ArrayList<PackageDataInfo>()
    /**
     * Sent with every page request and compared with a returned page's size to decide whether more
     * pages may follow.
     */
    val pageSize = 10
    /**
     * 1-based page index: refreshPackages resets it to 1 and loadMorePackages increments it before
     * requesting, so the first load-more asks for page 2.
     */
    var pageNumber = 1
    private val viewCache: MutableMap<Int, View> = LinkedHashMap()

    companion object {
        // Values go into the fragment arguments under the keys initView reads back, so they are
        // kept when the fragment is re-created.
        fun newInstance(productId: String?, chooseId: String?): RouteFactory {
            return RouteFactory().apply {
                arguments = Bundle().apply {
                    putString("productId", productId)
                    putString("chooseId", chooseId)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.discountpackagefragment
    }

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        LogUtils.e("discountPackage")
        productId = arguments?.getString("productId")
        chooseId = arguments?.getString("chooseId")

        (findCachedViewById(R.id.iv_back) as ImageButton?)?.setOnClickListener {
            onBackClick(it)
        }

        // Kept as a local and captured by the image-action listener below, which adds to the cart
        // through it.
        val presenter = CartPresenter(this, compositeDisposable)
        // The cart count is requested only when a login token is present.
        if (!TextUtils.isEmpty(LoginChecker.getToken())) {
            presenter.getCartProductNum()
        }

        (findCachedViewById(R.id.iv_shopCart) as ShopCartPointView?)?.setOnClickListener {
            onCartClick(it)
        }
        packagePresenter = DiscountPackagePresenter(this, compositeDisposable)
        // Must follow the packagePresenter assignment: the refresh it starts reaches the presenter
        // through a safe call, which would skip the request while the presenter is null.
        initRefreshLayout()

        (findCachedViewById(R.id.mRecyclerView) as RecyclerView?)
            ?.layoutManager = LinearLayoutManager(_mActivity)
        adapter = DiscountPackageAdapter(packages)
        (findCachedViewById(R.id.mRecyclerView) as RecyclerView?)?.adapter = adapter
        adapter?.loadMoreModule?.setOnLoadMoreListener { onLoadMore() }
        adapter?.setOnItemClickListener { adapter, view, position ->
            onItemClick(
                adapter,
                view,
                position
            )
        }
        // add2Cart adds the package id to the cart, details opens the detail fragment for that id,
        // and other types do nothing.
        adapter?.setOnImageActionListener { type, id, view ->
            if ("add2Cart" == type) {
                // Read by onApiResult, which animates this image toward the cart icon once the add
                // succeeds.
                this@RouteFactory.flyImage = view
                presenter.addCombine("", 1, id, "1", "0")
            } else if ("details" == type) {
                start(
                    CommodityDetailFragment.newInstance(id, "6")
                )
            }
        }
    }


    /**
     * Handles refresh and load-more replies alike. A null result returns at once, and a reply that
     * fails to parse or whose returnCode is not 200000 ends load-more. REFRESH replaces the list;
     * any other tag appends the page.
     */
    override fun onPackagesLoaded(result: String?, actionType: String?) {
        result?: return
        val discountPackage =
            JsonUtils.fromJson(result, DiscountPackageModel::class.java)
        discountPackage?.takeIf { it.returnCode == 200000 }?.let { model ->
            if ("REFRESH" == (actionType)) {
                adapter?.setList(model.pageData)
            } else {
                adapter?.addData(model.pageData)
                // A full page means more may follow: with pageSize 10, a page of 10 items calls
                // loadMoreComplete and a page of 7 calls loadMoreEnd.
                if (model.pageData.size == pageSize) {
                    adapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    adapter?.loadMoreModule?.loadMoreEnd()
                }
            }
        } ?: adapter?.loadMoreModule?.loadMoreEnd()
    }

    fun loadMorePackages() {
        pageNumber++
        packagePresenter?.requestPackages(
            productId,
            productId,
            "",
            "5",
            pageSize,
            pageNumber,
            "LOADMORE"
        )
    }

    fun refreshPackages() {
        pageNumber = 1
        packagePresenter?.requestPackages(
            productId,
            productId,
            "",
            "5",
            pageSize,
            pageNumber,
            "REFRESH"
        )
    }

    private fun onBackClick(view: View) {
        _mActivity.onBackPressed()
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onCartClick(view: View) {
        startActivity(Intent(_mActivity, ShopCartActivity::class.java))
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    private fun onLoadMore() {
        loadMorePackages()
    }

    /**
     * finishRefresh is called as soon as requestPackages returns, not from onPackagesLoaded.
     */
    private fun onRefresh(refreshLayout: RefreshLayout) {
        refreshPackages()
        refreshLayout.finishRefresh()
    }

    /**
     * Passed to CartAnimator as its callback. The badge shows dataInfo parsed as an Int, with 0
     * when it is missing or not numeric ("12" gives 12, "abc" gives 0), and the raw dataInfo
     * string is posted on RxBus under CARTCOUNT.
     */
    private fun updateCartBadge(result: String?, animator: Animator?) {
        (findCachedViewById(R.id.iv_shopCart) as ShopCartPointView?)?.visibility =
            View.VISIBLE
        (findCachedViewById(R.id.iv_shopCart) as ShopCartPointView?)?.setUnreadCount(
            JSONObject(result).optString("dataInfo", "0").toIntOrNull() ?: 0
        )
        val intent = Intent().apply {
            putExtra("CARTCOUNT", JSONObject(result).optString("dataInfo", "0"))
        }
        RxBus.instance.post(intent)
    }

    /**
     * The swipeLayout lookups use non-null casts, so this must run while the root view exists. The
     * autoRefresh at the end triggers the refresh listener, which loads the first page.
     */
    fun initRefreshLayout() {
        (findCachedViewById(R.id.swipeLayout) as SmartRefreshLayout)
            .setRefreshHeader(
                MaterialHeader(_mActivity).setColorSchemeColors(
                    ContextCompat.getColor(
                        _mActivity,
                        R.color.colorPrimary
                    )
                )
            )
        (findCachedViewById(R.id.swipeLayout) as SmartRefreshLayout)
            .setOnRefreshListener {
                onRefresh(it)
            }
        (findCachedViewById(R.id.swipeLayout) as SmartRefreshLayout?)?.autoRefresh()
    }

    private fun onItemClick(adapter: com.chad.library.adapter.base.BaseQuickAdapter<*, *>, view: View, position: Int) {
    }

    /**
     * action separates the cart-count reply from add-to-cart replies; every other action is
     * handled as an add.
     */
    override fun onApiResult(result: String?, action: String) {
        if ("getCartProductNum" == action) {
            try {
                // Only returnCode 200000 updates the badge; JSON errors in this branch are caught
                // and printed.
                if ("200000" == JSONObject(result).optString("returnCode")) {
                    if ((findCachedViewById(R.id.iv_shopCart) as ShopCartPointView?) != null) {
                        (findCachedViewById(R.id.iv_shopCart) as ShopCartPointView?)
                            ?.setUnreadCount(JSONObject(result).optInt("dataInfo"))
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        } else {
            // On success the server message is shown, flyImage is animated to the cart icon, and
            // the badge is then updated from this same result.
            if ("200000" == JSONObject(result).optString("returnCode")) {
                ToastUtils.showShort(JSONObject(result).optString("message"))
                CartAnimator.animateToCart(
                    _mActivity,
                    flyImage,
                    findCachedViewById(R.id.iv_shopCart) as ShopCartPointView?
                ) { animator: Animator? -> updateCartBadge(result, animator) }
            } else if ("401" == (JSONObject(result).optString("returnCode"))) {
                // returnCode 401 opens the login screen; other codes only show the message.
                startActivity(Intent(_mActivity, LoginActivity::class.java))
            } else {
                showToastIfNotBlank(JSONObject(result).optString("message"))
            }
        }
    }

    override fun onApiError(apiName: String, errorMsg: String?) {
    }

    override fun onRetry() {

    }

    override fun onSkuAction(
        sku: SkuSpecifications,
        productId: String?,
        type: String?,
        actionType: String,
        resourceId: String,
        name: String?,
        imageUrl: String?
    ) {

    }

    fun clearFindViewByIdCache() {
        viewCache.clear()
    }

    // Looks the view up in the fragment's root once and caches it; null while there is no root view.
    fun findCachedViewById(id: Int): View? {
        viewCache[id]?.let { return it }
        // A miss is not cached, so a lookup made before the view exists is retried on the next
        // call.
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the next view hierarchy is looked up afresh instead of reusing views from the
        // destroyed one.
        clearFindViewByIdCache()
    }
}
