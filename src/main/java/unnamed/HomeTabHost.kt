/*
 * Shows the subcategories of one first-level category as a horizontal tab list, above a pager with
 * one product list page per tab. refresh starts every load: CartPresenter fetches the cart count,
 * which returns through onApiResult, and loadCategories fetches the category tree, keeps the
 * children of the current first category, and rebuilds both the tabs and the pages in one order.
 * The category ids and names live in fields, seeded by newInstance and re-read from arguments in
 * initView. Tab clicks, the layout toggle and the search button change this state or navigate, and
 * each reports an analytics event.
 */
package unnamed

import io.reactivex.schedulers.Schedulers
import io.reactivex.android.schedulers.AndroidSchedulers
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.blankj.utilcode.util.BarUtils
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CategoryBean
import com.bravovel.freshstore.bean.CategoryType
import com.bravovel.freshstore.bean.ProductListDTOs
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.cview.NoScrollViewPager
import com.bravovel.freshstore.cview.PlaceholderView
import com.bravovel.freshstore.data.CategoryEvent
import com.bravovel.freshstore.lib.base.view.ShopCartPointView
import com.bravovel.freshstore.login.LoginActivity
import com.bravovel.freshstore.main.shopcart.ShopCartActivity
import com.bravovel.freshstore.widget.round.RoundRelativeLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import org.json.JSONException
import org.json.JSONObject

/**
 * 二级分类页
 */
class HomeTabHost : BaseFragment(), ProductListView, CartView {

    /**
     * Holds the tab items; its selectCategory result is used as both the list scroll position and
     * the pager page.
     */
    private val categoryAdapter = CategoryAdapter()
    /**
     * loadCategories keeps only the response entry whose id, as a string, equals this value, so a
     * null id always yields no tabs and the empty state.
     */
    private var firstCategoryId: String? = null
    /**
     * The selected tab, set from arguments and on each tab click, and passed to selectCategory
     * after every reload.
     */
    private var secondCategoryId: String? = null
    private var firstName: String? = null
    private var secondCategoryName: String? = null
    /**
     * Starts false (list layout), and each toggle click flips it, so the grid and list icons
     * alternate.
     */
    private var isGridLayout = false

    /**
     * Created in initView before its closing refresh call, so the ?. in refresh does not skip the
     * cart count on the first load.
     */
    private var presenter: CartPresenter? = null

    override fun getLayoutId(): Int = R.layout.fragment_category_second

    override fun initView(view: View?, savedInstanceState: Bundle?) {
        // Arguments win, but a key that is absent or holds null keeps the field value, such as the
        // one newInstance already set.
        firstCategoryId = arguments?.getString("firstCategoryId") ?: firstCategoryId
        secondCategoryId = arguments?.getString("secondCategoryId") ?: secondCategoryId
        firstName = arguments?.getString("firstName") ?: firstName
        secondCategoryName = arguments?.getString("secondCategoryName") ?: secondCategoryName
        BarUtils.setStatusBarCustom(requireView().findViewById(R.id.stateBarView))

        // Shows loading until loadCategories replaces it with empty, content or error, and a retry
        // from the placeholder reruns refresh, so both the cart count and the categories load
        // again.
        requireView().findViewById<PlaceholderView>(R.id.mPlaceholderView).apply {
            showLoading()
            setOnPlaceholderListener {
                refresh()
            }
        }

        requireView().findViewById<ImageView>(R.id.backIv).setOnClickListener {
            _mActivity.onBackPressed()
        }

        // Sends a search analytics event first, then opens SearchFragment with the same resource
        // string as both arguments.
        requireView().findViewById<RoundRelativeLayout>(R.id.dlctv_search).setOnClickListener {
            val json = JSONObject().apply {
                put("screen_name", "CategorySecondFragment")
                put("title", "二级分类页")
            }
            SensorsDataAPI.sharedInstance().track("searchButtonClick", json)
            startFragment(
                SearchFragment.newInstance(
                    getString(R.string.category_input_goods),
                    getString(R.string.category_input_goods)
                )
            )
        }

        requireView().findViewById<ShopCartPointView>(R.id.iv_shopCart).setOnClickListener {
            startActivity(Intent(_mActivity, ShopCartActivity::class.java))
        }

        // The presenter is given this fragment as its callback view and shares the
        // compositeDisposable that loadCategories also adds to.
        presenter = CartPresenter(this, compositeDisposable)

        // The new layout flag is posted on RxBus before the icon swap and the analytics event, so
        // subscribers get the value that is then reported.
        requireView().findViewById<ImageView>(R.id.goodsChangeIv).setOnClickListener {
            isGridLayout = !isGridLayout
            RxBus.instance.post(CategoryEvent(isGridLayout))
            if (isGridLayout) {
                requireView().findViewById<ImageView>(R.id.goodsChangeIv)
                    .setImageResource(R.drawable.app_ic_home_floor_change)
            } else {
                requireView().findViewById<ImageView>(R.id.goodsChangeIv)
                    .setImageResource(R.drawable.app_ic_home_floor_more)
            }
            val json = JSONObject()
            json.put("first_commodity", firstName)
            json.put("second_commodity", secondCategoryName)
            // Reports 1 for grid and 2 for list, for example 1 after the first click from the
            // initial list layout.
            json.put("current_layout", if (isGridLayout) 1 else 2)
            SensorsDataAPI.sharedInstance().track("categoryLandingPageLayoutChange", json)
        }

        requireView().findViewById<RecyclerView>(R.id.categoryList).apply {
            layoutManager = LayoutManagers.createHorizontalListLayoutManager(this@HomeTabHost.context)
            adapter = categoryAdapter
        }

        // Tab position and pager page match because loadCategories builds the pages in the same
        // order as the tab list, so tab 2 shows page 2.
        categoryAdapter.setOnItemClickListener { _, _, position ->
            val item = categoryAdapter.getItem(position)
            // A null item sets all three fields to null, and the selection and tracking calls then
            // receive null.
            firstCategoryId = item?.firstCategoryId
            secondCategoryId = item?.secondCategoryId
            secondCategoryName = item?.secondCategoryName
            categoryAdapter.selectCategory(secondCategoryId)
            this.view?.findViewById<NoScrollViewPager>(R.id.mViewPager)
                ?.setCurrentItem(position)
            trackCategoryClick(item?.secondCategoryName, position)
        }

        refresh()
    }

    /**
     * Reports a tab click with the zero-based adapter position, and third_commodity is always an
     * empty string.
     */
    fun trackCategoryClick(categoryName: String?, position: Int) {
        val json = JSONObject().apply {
            put("title", "二级分类页")
            put("screen_name", "CategoryFragment")
            put("second_commodity", categoryName)
            put("third_commodity", "")
            put("position_number", position)
        }
        SensorsDataAPI.sharedInstance().track("gategoriesClick", json)
    }

    /**
     * Requests the level "1" tree for the configured shop, switches to the main thread, then
     * parses and applies it there. For example, with entries 5 and 7 in the response and
     * firstCategoryId "7", only entry 7's children become tabs.
     */
    fun loadCategories() {
        val params = ArrayMap<String, String>().apply {
            put("level", "1")
            put("shopid", AppConfig.getShopId())
        }
        compositeDisposable.add(
            ApiClient.getInstance().create(HomeApi::class.java)
                .params(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ responseBodyResponse ->
                    try {
                        // A failure to parse, or any exception below it, is caught further down
                        // and shows the error placeholder.
                        val result =
                            JsonUtils.fromJson(
                                responseBodyResponse.string(),
                                CategoryBean::class.java
                            )
                        if (result.isSuccess) {
                            val data = result.dataInfo
                            // A null dataInfo gives an empty list, which leads to the empty state
                            // rather than the error state.
                            val mCategories =
                                if (data != null) {
                                    val categories = mutableListOf<CategoryType>()
                                    for (datum in data) {
                                        // Each entry whose id matches appends its children, so
                                        // duplicate ids in the response give tabs from all of
                                        // them.
                                        if (datum.id.toString() == firstCategoryId) {
                                            // The index restarts at 0 for each matching entry and
                                            // is stored with each child as its order.
                                            datum.childList?.forEachIndexed { index, bean ->
                                                categories.add(
                                                    CategoryType(
                                                        datum.id.toString(),
                                                        bean.id,
                                                        bean.name,
                                                        bean.image,
                                                        index
                                                    )
                                                )
                                            }
                                        }
                                    }
                                    categories
                                } else {
                                    mutableListOf()
                                }
                            // The new list must be set before selectCategory, so that the id is
                            // looked up among the new items.
                            categoryAdapter.setList(mCategories)
                            // The returned position goes both to scrollToPosition on the list and to the pager,
                            // so the selected tab and the visible page line up.
                            val position = categoryAdapter.selectCategory(secondCategoryId)
                            view?.findViewById<RecyclerView>(R.id.categoryList)
                                ?.scrollToPosition(position)

                            // With no tabs the empty state shows, and otherwise the placeholder is
                            // hidden to reveal the list and pager.
                            if (mCategories.isEmpty()) {
                                view?.findViewById<PlaceholderView>(R.id.mPlaceholderView)
                                    ?.showEmpty()
                            } else {
                                view?.findViewById<PlaceholderView>(R.id.mPlaceholderView)
                                    ?.hideAll()
                            }

                            // One ProductListFragment per tab, in tab order, each given that tab's
                            // first and second category ids.
                            val fragments = mutableListOf<Fragment>()
                            mCategories.forEach {
                                fragments.add(
                                    ProductListFragment.newInstance(
                                        it.firstCategoryId,
                                        it.secondCategoryId
                                    )
                                )
                            }
                            // Each load replaces the pager adapter with a new one over
                            // childFragmentManager and the new fragment list.
                            view?.findViewById<NoScrollViewPager>(R.id.mViewPager)
                                ?.adapter = FragmentAdapter(childFragmentManager, fragments)
                            // Must come after the adapter is assigned, so the page at this
                            // position exists.
                            view?.findViewById<NoScrollViewPager>(R.id.mViewPager)
                                ?.setCurrentItem(
                                    position
                                )
                        } else {
                            // A response that is not a success shows the error state, and its
                            // retry reruns refresh.
                            view?.findViewById<PlaceholderView>(R.id.mPlaceholderView)
                                ?.showError()
                        }
                    } catch (e: Exception) {
                        view?.findViewById<PlaceholderView>(R.id.mPlaceholderView)
                            ?.showError()
                        e.printStackTrace()
                    }
                }, {
                    // A failed request, such as a network error, also shows the error state, but
                    // the throwable is not printed.
                    view?.findViewById<PlaceholderView>(R.id.mPlaceholderView)
                        ?.showError()
                })
        )
    }

    /**
     * Only a 401 in the message for the add-to-cart API opens login, and all other errors are
     * ignored here.
     */
    override fun onApiError(apiName: String, errorMessage: String?) {
            if (errorMessage?.contains("401") == true && "shopCartASActionJoinSKU" == apiName) {
                navigateToLogin()
            }
    }

    /**
     * Only a getCartProductNum result with returnCode "200000" updates the badge, using dataInfo
     * as an integer, and optInt gives 0 when that value is missing or not numeric.
     */
    override fun onApiResult(result: String?, actionType: String) {
        if (result != null) {
            val json = JSONObject(result)

            if (json.optString("returnCode") == "200000"
                && actionType == "getCartProductNum"
            ) {
                try {
                    val json1 = JSONObject(result)
                    if ("200000" == json1.optString("returnCode")) {
                        view?.findViewById<ShopCartPointView>(R.id.iv_shopCart)
                            ?.setUnreadCount(json1.optInt("dataInfo"))
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
    }

    override fun showErrorMessage(message: String?) {

    }

    override fun onProductsLoaded(
        productList: List<ProductListDTOs>?,
        message: String?,
    ) {

    }

    /**
     * Fetches the cart count first, then the categories, and is called from initView and from the
     * placeholder retry.
     */
    fun refresh() {
        presenter?.getCartProductNum()
        loadCategories()
    }

    /**
     * Opens login with source "2", the path used when adding to cart returns 401.
     */
    fun navigateToLogin() {
        val intent = Intent(_mActivity, LoginActivity::class.java)
        intent.putExtra("key_login_source", "2")
        startActivity(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Returns null when the fragment has no view, for example before initView or after
     * onDestroyView.
     */
    fun getShopCartView(): ShopCartPointView? {
        return view?.findViewById<ShopCartPointView?>(R.id.iv_shopCart)
    }

    override fun onSkuAction(
        sku: SkuSpecifications,
        fromWhere: String?,
        specGroupId: String?,
        actionType: String,
        resourceId: String,
        goodsLink: String?,
        goodsName: String?
    ) {

    }

    /**
     * Arguments are assigned straight to fields of the new instance, before initView reads them.
     * They also go into its arguments Bundle, whence initView reads them back for a recreated one.
     */
    companion object Factory {
        fun newInstance(
            firstAppCategoryId: String?,
            secondAppCategoryId: String?,
            firstName: String?,
            secondCategoryName: String?,
        ): HomeTabHost = HomeTabHost().apply {
            this.firstCategoryId = firstAppCategoryId
            this.secondCategoryId = secondAppCategoryId
            this.firstName = firstName
            this.secondCategoryName = secondCategoryName
            // Null values are stored too, and initView then keeps the matching field for them.
            arguments = Bundle().apply {
                putString("firstCategoryId", firstAppCategoryId)
                putString("secondCategoryId", secondAppCategoryId)
                putString("firstName", firstName)
                putString("secondCategoryName", secondCategoryName)
            }
        }
    }
}
