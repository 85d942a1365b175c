/*
 * Shows one category's products as a paged list, with a grid of its subcategories above them.
 * initView shows the loading placeholder and creates the presenter. onSupportVisible then asks for
 * page 1, and the presenter answers through onProductsLoaded or showErrorMessage. Page 1 is merged
 * and deduplicated on an IO thread before the product adapter and subcategory grid are rebuilt,
 * while later pages are appended. The mutable page counter is shared by requesting, rendering and
 * error rollback, so it must already hold the page being requested when a result arrives.
 */
package unnamed

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.CategoryDataInfo
import com.bravovel.freshstore.bean.CategoryType
import com.bravovel.freshstore.bean.ProductListDTOs
import com.bravovel.freshstore.bean.Sections
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import kotlinx.android.synthetic.main.layout_category_right.*
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import me.yokeyword.fragmentation.ISupportFragment
import org.json.JSONObject

class CategoryRightFragment : BaseFragment(), ProductListView {
    
    private var categoryInfo: CategoryDataInfo? = null
    /**
     * Expected size of a full page; a page with fewer items is treated as the last.
     */
    val pageSize = 20
    /**
     * One-based page number: loadMore raises it before a request, a failed later page lowers it
     * again, and a layout toggle resets it to 1.
     */
    var page = 1
    private var rightAdapter: ProductListAdapter? = null
    private val categoryAdapter = CategoryAdapter()
    /**
     * Also picks the item layout, spacing and layout manager each time the adapter is rebuilt on
     * page 1.
     */
    private var horizontalLayout = false  // Controls grid/list layout
    var currentImage: ImageView? = null
    private var loader: CategoryPresenter? = null
    private var pendingList: MutableList<ProductListDTOs>? = null  // Buffer for the next render
    
    companion object {
        fun newInstance(data: CategoryDataInfo?): CategoryRightFragment {
            return CategoryRightFragment().apply { categoryInfo = data }
        }
    }
    
    /**
     * Parent fragment, if it implements the callback.
     */
    private val parentCallback: CategoryCallback?
        get() = parentFragment as? CategoryCallback
    
    override fun getLayoutId(): Int = R.layout.layout_category_right
    
    @SuppressLint("CheckResult")
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        view?.setBackgroundColor(Color.TRANSPARENT)
        // Starting from page 1 makes the first result go through the section-building branch of
        // onProductsLoaded.
        page = 1
        placeholderView.showLoading()
        // The retry action re-requests whatever page is current, normally page 1.
        placeholderView.setOnPlaceholderListener {
            requestPage()
        }
        loader = CategoryPresenter(this, compositeDisposable)
    }
    
    override fun onSupportVisible() {
        super.onSupportVisible()
        // rightAdapter stays null until the first render, so this fetches on first display and
        // after an empty result, but not when a loaded list becomes visible again.
        if (rightAdapter?.data.isNullOrEmpty()) {
            requestPage()
        }
    }
    
    private fun requestPage() {
        loader?.loadCategories(categoryInfo?.id.toString(), "", true, page, pageSize, "REFRESH")
    }
    
    /**
     * On page 1, products and subcategories are merged on an IO thread and results return on the
     * main thread; any other page goes straight to appending.
     */
    override fun onProductsLoaded(b: List<ProductListDTOs>?, message: String?) {
        if (page == 1) {
            val disposable = Observable.just(b.orEmpty())
                .flatMap { products ->
                    val allProducts = mutableListOf<ProductListDTOs>()
                    // Every product adds one entry for each child whose status is not "2", so 2
                    // children and 3 products give 6 entries, and the distinctBy step below
                    // reduces them to 2. With no products no entries are made, and the subcategory
                    // grid stays empty.
                    val categoryTypes = mutableListOf<CategoryType>()
                    allProducts.addAll(products)
                    categoryInfo?.childList?.let { children ->
                        val filteredChildren = children.filter { it.status != "2" }
                        // index is the child's position among the filtered children, not in the
                        // original childList.
                        filteredChildren.forEachIndexed { index, child ->
                            products.forEach { product ->
                                categoryTypes.add(
                                    CategoryType(
                                        categoryInfo?.id.toString(),
                                        child.id, child.name, child.image, index
                                    )
                                )
                                allProducts.add(product)
                            }
                        }
                    }
                    // Deduplicate categories by secondCategoryId
                    val uniqueCategories = categoryTypes
                        .distinctBy { it.secondCategoryId }
                        .toMutableList()
                    // Deduplicate products by id
                    val uniqueProducts = allProducts
                        .distinctBy { it.id }
                        .toMutableList()
                    Observable.just(Sections(uniqueCategories, uniqueProducts))
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { sections ->
                        pendingList = sections.getListValue()
                        showPendingItems()
                        renderCategories(sections.getCategoryType())
                    },
                    { placeholderView?.showError() }
                )
            // Kept in the same compositeDisposable handed to the presenter.
            compositeDisposable.add(disposable)
        } else {
            // A null result yields an empty append, and renderList then ends load-more because 0
            // is below pageSize.
            pendingList = b?.toMutableList()
            showPendingItems()
        }
    }
    
    private fun renderCategories(categories: MutableList<CategoryType>?) {
        // The title shows only when at least one subcategory remains after deduplication.
        titleTv.toggleVisible(categories != null && categories.isNotEmpty())
        goodsChangeIv?.setOnClickListener {
            // Flipping the mode and reloading page 1 makes renderList build a new adapter with the
            // other item layout. The analytics event reports 1 for the horizontal layout and 2 for
            // the grid.
            horizontalLayout = !horizontalLayout
            if (horizontalLayout) {
                // Grid mode (default) → list mode
                goodsChangeIv.setImageResource(R.drawable.app_ic_home_floor_change)
            } else {
                // List mode → grid mode
                goodsChangeIv.setImageResource(R.drawable.app_ic_home_floor_more)
            }
            page = 1
            requestPage()
            val p = JSONObject()
            p.put("first_commodity", categoryInfo?.name)
            val currentLayout = if (horizontalLayout) 1 else 2
            p.put("current_layout", currentLayout)
            SensorsDataAPI.sharedInstance().track("categoryRecommendLayoutChange", p)
        }
        categoryList?.isNestedScrollingEnabled = false
        // Subcategories appear in three columns; nested scrolling is switched off for this inner
        // list.
        categoryList?.layoutManager = LayoutManagers.createGridLayoutManager(context, 3)
        categoryList?.adapter = categoryAdapter
        categoryAdapter.setList(categories)
        categoryAdapter.setOnItemClickListener { adapter, view1, position ->
            val item = categoryAdapter.getItem(position)
            // Tapping a subcategory opens a HomeTabHost for that first and second category through
            // the parent.
            if (item != null) {
                val homeTabHost = HomeTabHost.newInstance(
                    item.firstCategoryId,
                    item.secondCategoryId,
                    categoryInfo?.name,
                    item.secondCategoryName
                )
                dispatchEvent(homeTabHost)
            }
        }
    }
    
    fun dispatchEvent(clazz: ISupportFragment) {
        // Does nothing when the parent fragment does not implement CategoryCallback.
        parentCallback?.navigateTo(clazz)
    }
    
    /**
     * Page 1 request errors show the empty placeholder. Failures while building page 1 sections show the
     * error placeholder.
     */
    override fun showErrorMessage(message: String?) {
        // Going back one page makes the next load-more request the same page again.
        if (page > 1) {
            page--
            rightAdapter?.loadMoreFail()
            return
        }
        placeholderView?.showEmpty()
    }
    
    fun loadMore() {
        val preSize = rightAdapter?.data?.size ?: 0
        // A further page is asked for only if every page so far was full. For example, with page 1
        // and 20 items, 20 >= 20 requests page 2, but 15 items ends loading.
        if (preSize >= pageSize * page) {
            page++
            requestPage()
        } else {
            rightAdapter?.loadMoreEnd()
        }
    }
    
    private fun showPendingItems() {
        try {
            // The adapter gets a fresh copy instead of pendingList itself, and errors while
            // rendering are only printed.
            val displayList = mutableListOf<ProductListDTOs>()
            pendingList?.let { displayList.addAll(it) }
            renderList(displayList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    
    private fun renderList(dataList: MutableList<ProductListDTOs>?) {
        // Page 1 always replaces the adapter, so a layout toggle or reload drops the items
        // appended before.
        if (page == 1) {
            rightAdapter = ProductListAdapter(
                mutableListOf<ProductListDTOs>(),
                arrayOf("home", "分类页", "", ""),
                if (horizontalLayout) R.layout.homeadapter_horizontal else R.layout.homeadapter,
                if (horizontalLayout) 0 else 2
            )
            rightAdapter!!.setOnItemClickListener { _, _, position ->
                    val productLists = rightAdapter?.data?.get(position) as ProductListDTOs
                    val clazz = CommodityDetailFragment.newInstance(productLists.id, "2")
                    dispatchEvent(clazz)
            }
            rightAdapter!!.setOnLoadMoreListener({
                loadMore()
            }, right_menu)
            // Adds to the cart only when an image view is passed, and keeps that view in
            // currentImage.
            rightAdapter!!.setOnCartClickListener { _, productId, img, iv ->
                if (iv != null) {
                    currentImage = iv
                    parentCallback?.cartPresenter?.addToCart(
                        AppConfig.deviceIdFallback, productId, AppConfig.shopId,
                        1, "shopCartASActionJoinSKU", "", "0",
                        img, _mActivity
                    )
                }
            }
            val decompressCount = right_menu?.itemDecorationCount ?: 0
            for (i in 0 until decompressCount) {
                right_menu?.removeItemDecorationAt(i)
            }
            // The horizontal layout uses 5 dp spacing on each side in a vertical list, while the
            // default uses a 7 dp staggered-grid divider with top padding.
            if (horizontalLayout) {
                val spaceSize = DensityUtils.dp2px(5f)
                right_menu?.addItemDecoration(
                    RectSpacingDecoration(spaceSize, spaceSize, spaceSize, spaceSize)
                )
            } else {
                val spaceSize = DensityUtils.dp2px(7f)
                right_menu?.addItemDecoration(
                    StaggeredGridDividerDecoration(spaceSize, needPaddingTop = true)
                )
            }
            if (horizontalLayout) {
                right_menu?.layoutManager =
                    LayoutManagers.createVerticalListLayoutManager(context)
            } else {
                right_menu?.layoutManager =
                    LayoutManagers.createStaggeredGridLayoutManager()
            }
            right_menu?.adapter = rightAdapter
            // An empty first page shows the empty placeholder instead of a blank list.
            if (dataList.isNullOrEmpty()) {
                placeholderView?.showEmpty()
            } else {
                placeholderView?.hideAll()
            }
            rightAdapter?.setList(dataList)
            rightAdapter?.loadMoreComplete()
        } else {
            if (!dataList.isNullOrEmpty()) {
                rightAdapter?.addData(dataList)
            }
            // An appended page of at least pageSize items keeps load-more active, and a shorter
            // one marks the end.
            if ((dataList?.size ?: 0) >= pageSize) {
                rightAdapter?.loadMoreComplete()
            } else {
                rightAdapter?.loadMoreEnd()
            }
        }
    }
    
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
