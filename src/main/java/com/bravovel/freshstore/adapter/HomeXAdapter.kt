/*
 * Binds every block of the home feed by view type: init maps each type id to a layout, and convert
 * fills that layout from the block's HomeXBean value, such as banners, icon pages, coupons, a
 * scrolling notice, countdown sales, ad pictures, tap-area pictures and nested product lists.
 * Every user action goes to the single clickListener lambda. The lambda receives an integer code
 * first, then the target id, presell flag, a view and the block's field02, field03, columnName,
 * rank and type. Many handlers also send an analytics event before or after that call. A host must
 * install the listener through setClickListener or setClickCallback, since the default drops every
 * click.
 */
package com.bravovel.freshstore.adapter

import android.util.ArrayMap
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.Area
import com.bravovel.freshstore.bean.HomeBeanDataInfo
import com.bravovel.freshstore.bean.HomeXBean
import com.bravovel.freshstore.bean.LayoutDetailBean
import com.bravovel.freshstore.bean.ProductListDTOs
import com.bravovel.freshstore.bean.TAbBean
import com.bravovel.freshstore.cview.CountDownView
import com.bravovel.freshstore.cview.GridViewPager
import com.bravovel.freshstore.widget.ClassifyView
import com.bravovel.freshstore.widget.ConsumerBenefitView
import com.sensorsdata.analytics.android.autotrack.aop.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.youth.banner.Banner
import org.json.JSONObject
import com.chad.library.adapter.base.BaseQuickAdapter as AddressListAdapter
import unnamed.AppConfig as AppConfig2
import unnamed.BaseAdapter2
import unnamed.BannerImageLoader
import unnamed.Analytics
import unnamed.CouponAdapter2
import unnamed.DensityUtils
import unnamed.DeviceUtils
import unnamed.ImageLoader2
import unnamed.ImageLoader2 as ImageLoadUtils
import unnamed.loadRoundedImage
import unnamed.LayoutManagers
import unnamed.NewProductAdapter
import unnamed.ProductListAdapter
import unnamed.SizeUtils
import unnamed.SpaceItemDecoration
import unnamed.StringChecks
import unnamed.makeGone
import unnamed.setRoundedCorners
import unnamed.toggleVisible
import unnamed.GridSpaceDecoration
import unnamed.ifFalse
import unnamed.ifTrue

/**
 * Starts with no data (null); rows arrive later through the base adapter's data methods, and each
 * row's view type comes from the delegate set in init.
 */
class HomeXAdapter : BaseAdapter2<HomeXBean, BaseViewHolder>(null) {
    /**
     * View type ids for blocks; ids 12 to 30 are registered and switched on as bare numbers
     * without named constants.
     */
    companion object {
        /**
         * No layout is registered under 0 in init, and convert binds nothing for it.
         */
        val TYPE_NONE: Int = 0;
        val TYPE_BANNER: Int = 2
        val TYPE_GRID: Int = 3
        val TYPE_COUPON: Int = 4
        val TYPE_NOTICE: Int = 5
        val TYPE_MS2: Int = 6
        val TYPE_1TO5: Int = 7
        val TYPE_ADVERTISEMENT: Int = 8
        val TYPE_DAILY_NEW: Int = 9
        val TYPE_HOT: Int = 10
        val TYPE_BEST_FOR_YOU: Int = 11
    }

    /**
     * Several ids share one layout: the empty layout serves 1, 12 to 14, 16 and 19 to 23; the
     * advertisement layout serves 8, 15 and 24; the ms2 layout serves 6 and 18. A type that
     * reaches convert gets bound only if its branch exists below, so 10 and the empty-layout ids
     * show their layout unfilled.
     */
    init {
        // The delegate has to be installed before getMultiTypeDelegate is called, because the
        // addItemType chain registers layouts on whatever delegate that call returns.
        setMultiTypeDelegate(ItemTypeResolver())
        getMultiTypeDelegate()
                .addItemType(1, R.layout.homexadapterempty)
                .addItemType(TYPE_BANNER, R.layout.homexadapterbanner)
                .addItemType(TYPE_GRID, R.layout.homexadaptergrid)
                .addItemType(TYPE_COUPON, R.layout.homexadaptercoupon)
                .addItemType(TYPE_NOTICE, R.layout.homexadapternotice)
                .addItemType(TYPE_MS2, R.layout.homexadapterms2)
                .addItemType(TYPE_1TO5, R.layout.homexadapter1to5)
                .addItemType(TYPE_ADVERTISEMENT, R.layout.homexadapteradvertisement)
                .addItemType(TYPE_DAILY_NEW, R.layout.homexadapterdailynew) // 每日新品
                .addItemType(TYPE_HOT, R.layout.homexadapterhot)
                .addItemType(TYPE_BEST_FOR_YOU, R.layout.homexadapterbestforyouviewholder) // 为你推荐
                .addItemType(12, R.layout.homexadapterempty)
                .addItemType(13, R.layout.homexadapterempty)
                .addItemType(14, R.layout.homexadapterempty)
                .addItemType(15, R.layout.homexadapteradvertisement)
                .addItemType(16, R.layout.homexadapterempty)
                .addItemType(17, R.layout.homexadapterpointxy)
                .addItemType(18, R.layout.homexadapterms2)
                .addItemType(19, R.layout.homexadapterempty)
                .addItemType(20, R.layout.homexadapterempty)
                .addItemType(21, R.layout.homexadapterempty)
                .addItemType(22, R.layout.homexadapterempty)
                .addItemType(23, R.layout.homexadapterempty)
                .addItemType(24, R.layout.homexadapteradvertisement)
                .addItemType(28, R.layout.home_layout_new_product) // 新品推荐
                .addItemType(29, R.layout.home_layout_clasify)
                .addItemType(30, R.layout.home_layout_consumer_benefit)
    }

    /**
     * Argument order used by every call site: code, jump number or second code, target id, presell
     * flag, anchor view, field02, field03, columnName, rank, type. The empty default means clicks
     * made before a host installs a listener are silently dropped.
     */
    private var clickListener: (Int?, Int?, String?, String?, View?, String?, String?, String?, Int?, String?) -> Unit =
        { _, _, _, _, _, _, _, _, _, _ -> }

    /**
     * Overwritten each time a type-30 row binds, so it holds the most recently bound benefit view,
     * or null if none has bound yet.
     */
    private var consumerBenefitView: ConsumerBenefitView? = null

    /**
     * Only the two accessors below touch this set; setTrackedKeys swaps the whole reference rather
     * than copying the contents.
     */
    private var trackedKeys: kotlin.collections.HashSet<String> = kotlin.collections.HashSet<String>()

    /**
     * Runs on every bind, including rebinds of recycled holders. Each branch therefore resets what
     * it shows and replaces adapters and listeners on the holder's views instead of assuming a
     * fresh layout.
     */
    override fun convert(helper: BaseViewHolder, item: HomeXBean?) {
        // One-based rank reported to clicks and analytics: the row at adapter position 0 reports
        // 1. It is captured when the row binds, so listeners created here keep that value until
        // the row binds again.
        val realPosition = helper.adapterPosition + 1
        val itemType = helper.itemViewType
        when (itemType) {
            TYPE_NONE -> {
            }

            // Builds one URL per detail, turning a null detail or null imgUrl into "", so banner
            // page index i always matches layoutDetailBeans index i, which onBannerPageSelected
            // relies on.
            TYPE_BANNER -> {
                val bannerImages = mutableListOf<String?>()
                item?.value?.layoutDetailBeans?.forEach {
                    var imgUrl: String = it?.imgUrl ?: ""
                    bannerImages.add(imgUrl)
                }
                var bannerView = helper.getViewOrNull<View>(R.id.banner) as Banner<String?, BannerImageLoader>?
                val screenWidth = ScreenUtils.getScreenWidth()
                // Banner width is 93.6% of the screen: on a 1080 px wide screen, 1080 × 0.936 =
                // 1010.88, truncated to 1010 px.
                val scale = 0.936f
                val bannerWidth = (screenWidth * scale).toInt()
                bannerView?.layoutParams?.width = bannerWidth
                bannerView?.apply {
                    this.setRoundedCorners(12f)
                }
                // Installs a fresh image adapter on every bind, sets an 8000 ms loop and starts
                // auto-play before attaching the listener.
                bannerView?.run {
                    setAdapter(BannerImageLoader(false, null, null).apply { setDatas(bannerImages) })
                            ?.setLoopTime(8000)
                            ?.start()
                    // Banner 2.2.2 hands the listener only to an adapter already set.
                    setOnBannerListener { _, position ->
                        onBannerPageSelected(item, this@HomeXAdapter, realPosition, helper, position)
                    }
                }
            }

            // Each detail becomes one TAbBean holding its imgUrl and textInfo, in list order, so
            // grid positions line up with layoutDetailBeans.
            TYPE_GRID -> {
                val gridItems = ArrayList<TAbBean>()
                item?.value?.layoutDetailBeans?.forEach {
                    val bean = TAbBean(it?.imgUrl, it?.textInfo)
                    gridItems.add(bean)
                }
                val gridView = helper.getViewOrNull<GridViewPager>(R.id.mGridViewPager)
                // Pages hold ten cells each; the click callback's position is used by
                // onGridItemClick as a direct index into layoutDetailBeans, and the page number is
                // not used there.
                gridView?.setPageSize(10)?.setDataList(gridItems)?.setGridItemClickListener { page, position, id ->
                    onGridItemClick(item, this, realPosition, helper, page, position, id)
                }
            }

            // A new horizontal layout manager and CouponAdapter2 are created on every bind, so
            // scroll position inside the coupon strip restarts after a rebind.
            TYPE_COUPON -> {
                val itemView = helper.itemView
                val layoutManager = LinearLayoutManager(context)
                layoutManager.setOrientation(RecyclerView.HORIZONTAL)
                val newRecyclerView = itemView.findViewById<RecyclerView>(R.id.couponRecyclerView)
                newRecyclerView?.layoutManager = layoutManager
                val couponBeans = item?.value?.couponInfos
                val myAdapter = CouponAdapter2(couponBeans)
                val myRecyclerView = itemView.findViewById<RecyclerView>(R.id.couponRecyclerView)
                myRecyclerView?.adapter = myAdapter
                // The position given here indexes couponInfos in onCouponItemClick, since the
                // adapter was built from that same list.
                myAdapter.setOnItemClickListener { adapter, view, position ->
                    onCouponItemClick(item, realPosition, this, helper, adapter, view, position)
                }

            }

            // The notice always reads its text and icon from the first detail only; getOrNull
            // keeps an empty list from throwing.
            TYPE_NOTICE -> {
                val parent = helper.itemView
                val root = parent.findViewById<LinearLayout>(R.id.rootLayout)
                root?.apply {
                    this.makeGone()
                }
                val infos = item?.value?.layoutDetailBeans
                val info = infos?.getOrNull(0)
                // Repeats the first detail's textInfo five times, separated by long runs of
                // spaces, so a scrolling line keeps showing text as it wraps through.
                var currentTip: String = StringBuilder().append(info?.textInfo).append("                       ").append(info?.textInfo).append("                       ").append(info?.textInfo).append("                       ").append(info?.textInfo).append("                       ").append(info?.textInfo).toString()
                parent.findViewById<TextView>(R.id.tipsTv)?.apply {
                    text = currentTip
                }
                parent.findViewById<TextView>(R.id.tipsTv)?.apply {
                    // A TextView whose layout uses marquee ellipsizing only scrolls while it is
                    // selected, so this has to be set on each bind.
                    setSelected(true)
                }
                parent.findViewById<ImageView>(R.id.tipsIv)?.apply {
                    val url: String? = info?.imgUrl
                    // The bundled notify drawable shows while the remote icon loads or when no URL
                    // is given.
                    this.loadRoundedImage(url, placeholder = R.drawable.home_notify)
                }
            }

            // The row's root view itself is the CountDownView; the block is skipped when value is
            // null, leaving the recycled view as it was.
            TYPE_MS2 -> {
                val info = item?.value
                if (info != null) {
                    // Passes the 0-based adapterPosition, not realPosition, plus the shared
                    // clickListener so countdown items report through the same lambda.
                    helper.itemView.apply {
                        (this as CountDownView).bindData(
                            info.actionEndAt,
                            info,
                            clickListener,
                            context.getString(R.string.sailors_shop_discount_sec_kill),
                            helper.adapterPosition
                        )
                    }
                }
            }

            // Detail i is drawn into the i-th view of left, 1, 2, 3, 4 in that order, so the block
            // must carry at most five details; a sixth makes list[index] throw.
            TYPE_1TO5 -> {
                val view = helper.itemView
                val imageViews = mutableListOf<ImageView>()
                imageViews.add(view.findViewById<ImageView>(R.id.iv_left))
                imageViews.add(view.findViewById<ImageView>(R.id.iv_1))
                imageViews.add(view.findViewById<ImageView>(R.id.iv_2))
                imageViews.add(view.findViewById<ImageView>(R.id.iv_3))
                imageViews.add(view.findViewById<ImageView>(R.id.iv_4))
                val list = imageViews.toList()
                item?.value?.layoutDetailBeans?.forEachIndexed { index, layoutDetailBean ->
                    val imageView = list[index]
                    imageView.apply {
                        // A null detail or imgUrl is loaded as "".
                        ImageLoader2.loadImage(context, layoutDetailBean?.imgUrl ?: "", this)
                        setOnClickListener {
                            // The index passed on decides in onIconClick which analytics event
                            // fires: 0 and 1 to 4 take different paths.
                            onIconClick(index, layoutDetailBean, this@HomeXAdapter, item, realPosition, helper, it)
                        }
                    }
                }
            }

            // Shows the first detail's picture with 12 dp corners; a null list leaves url null,
            // but a present empty list makes get(0) throw, so the block needs at least one detail
            // when the list exists.
            TYPE_ADVERTISEMENT -> {
                val view = helper.itemView
                val advImageView = view.findViewById<ImageView>(R.id.iv_adv) as ImageView?
                advImageView?.apply {
                    val url: String? = item?.value?.layoutDetailBeans?.get(0)?.imgUrl
                    val radius: Float = SizeUtils.dpToPx(12f)
                    this.loadRoundedImage(url, radius)
                }
                // 点击事件
                advImageView?.apply {
                    this.setOnClickListener {
                        // onAdvClick reads layoutDetailBeans[0] again at click time, so the tapped
                        // picture and the reported target come from the same element.
                        onAdvClick(item, this@HomeXAdapter, realPosition, helper, it)
                    }
                }
            }

            // 每日新品
            TYPE_DAILY_NEW -> {
                // The whole branch is skipped for a null or empty product list, leaving whatever a
                // recycled holder showed before.
                val view = helper.itemView
                val productList = item?.value?.productListDTOs
                if (productList?.isNotEmpty() == true) {
                    val newProductRecyclerView = view.findViewById<RecyclerView>(R.id.mRecyclerView_XP)
                    // A horizontal-only manager, rebuilt each bind, keeps vertical drags for the
                    // outer feed.
                    newProductRecyclerView.layoutManager = object : LinearLayoutManager(view.context) {
                        override fun canScrollVertically(): Boolean = false
                        override fun canScrollHorizontally(): Boolean = true
                    }
                    // field04 为 "2" 时用图片作标题，否则显示文字标题
                    var daynew: String = item?.value?.field04 ?: ""
                    // Both branches set the visibility of both title views, so a recycled holder
                    // never keeps the title view left over from the other mode.
                    if ("2" == daynew) {
                        val ivDayNew = view.findViewById<ImageView>(R.id.iv_dayNew)
                        ivDayNew.visibility = View.VISIBLE
                        ImageLoadUtils.loadImage(context, item?.value?.bgimgUrl, ivDayNew)
                        ivDayNew.setRoundedCorners(12f)
                        view.findViewById<TextView>(R.id.tv_daynew).run {
                            visibility = View.GONE
                        }
                    } else {
                        view.findViewById<ImageView>(R.id.iv_dayNew).visibility = View.GONE
                        view.findViewById<TextView>(R.id.tv_daynew).apply {
                            visibility = View.VISIBLE
                            text = item?.value?.type
                        }
                    }

                    // The spacing decoration is added only when none is present; without this
                    // guard each rebind of a reused holder would stack one more decoration and
                    // widen the gaps.
                    if (view.findViewById<RecyclerView>(R.id.mRecyclerView_XP).itemDecorationCount == 0) {
                        view.findViewById<RecyclerView>(R.id.mRecyclerView_XP).addItemDecoration(
                            SpaceItemDecoration(
                                DensityUtils.dp2px(2f),
                                DensityUtils.dp2px(12f),
                                0
                            )
                        )
                    }

                    // The string array carries page and block context into the product adapter;
                    // its fourth entry is the 0-based adapterPosition, unlike the 1-based
                    // realPosition used for clicks.
                    val mDayNewAdapter = NewProductAdapter(
                        item?.value?.productListDTOs, arrayOf(
                            "home", "首页", item?.value?.columnName ?: "",
                            helper.adapterPosition.toString(), item?.value?.type ?: ""
                        )
                    )
                    view.findViewById<RecyclerView>(R.id.mRecyclerView_XP).adapter = mDayNewAdapter
                    // The lambda's view parameter shadows the row view; onDailyProductClick
                    // ignores it and anchors the callback on helper.itemView.
                    mDayNewAdapter.setOnItemClickListener { adapter, view, position ->
                        onDailyProductClick(this, mDayNewAdapter, helper, item, realPosition, view, position)
                    }
                    // 加购按钮点击事件
                    mDayNewAdapter.setOnItemChildClickListener { adapter, childView, position ->
                        onDailyProductChildClick(mDayNewAdapter, item, view, this, realPosition, adapter, childView, position)
                    }
                }

            }

            // Registered with its own layout in init, but nothing is bound for it.
            TYPE_HOT -> {
            }

            // 为你推荐
            TYPE_BEST_FOR_YOU -> {
                // A two-column grid with scrolling disabled in both directions, so drags inside
                // this block are left to the outer feed.
                val view = helper.itemView
                view.findViewById<RecyclerView>(R.id.mRecyclerViewBest)?.run {
                    layoutManager = object : GridLayoutManager(view.context, 2) {
                        override fun canScrollVertically(): Boolean = false
                        override fun canScrollHorizontally(): Boolean = false
                    }
                }

                // The decoration object is built on every bind but added only when the list has
                // none, for the same stacking reason as the daily block.
                val itemDecoration = GridSpaceDecoration(view.context, 10f, 2)
                if (view.findViewById<RecyclerView>(R.id.mRecyclerViewBest).itemDecorationCount == 0) {
                    view.findViewById<RecyclerView>(R.id.mRecyclerViewBest).addItemDecoration(itemDecoration)
                }
                // A null product list falls back to an empty list, so the adapter is always built
                // and replaces any previous one.
                val dataList: List<ProductListDTOs> = item?.value?.productListDTOs ?: ArrayList()
                //adapter
                val mProductListAdapter = ProductListAdapter(
                    dataList, arrayOf(
                        "home",
                        "首页",
                        item?.value?.columnName ?: "",
                        helper.adapterPosition.toString()
                    )
                )
                view.findViewById<RecyclerView>(R.id.mRecyclerViewBest).adapter = mProductListAdapter
                if (StringChecks.isNotEmpty(item?.value?.field03)) {
                    mProductListAdapter.updateExtraText(item?.value?.field03!!)
                }
                mProductListAdapter.setOnItemClickListener { adapter, view, position ->
                    onBestProductClick(this, mProductListAdapter, helper, item, realPosition, adapter, view, position)
                }
                // A promotional cell inside the grid reports code 50 with its id and a fixed "0"
                // presell flag, anchored on the whole row.
                mProductListAdapter.setOnAdvClickListener { id: String?, imageView: ImageView? ->
                    clickListener(
                        50, -1101, id,
                        "0", helper.itemView, item?.value?.field02, item?.value?.field03, item?.value?.columnName, realPosition, item?.value?.type
                    )
                }

                // 加购按钮点击事件
                mProductListAdapter.setOnCartClickListener { position: Int?, goodsId: String?, presell: String?, imageView: ImageView? ->
                    clickListener(
                        11, -1101, goodsId, presell, imageView, item?.value?.field02, item?.value?.field03, item?.value?.columnName, realPosition, item?.value?.type
                    )
                    // Runs after the cart click has already reached clickListener, so any failure
                    // in building or sending this event, such as a bad index, is printed and never
                    // stops the cart action. A null position falls back to the first product.
                    try {
                        val sensorData = JSONObject()
                        sensorData.put("commodity_id", goodsId)
                        sensorData.put("commodity_name", mProductListAdapter.data[position ?: 0]?.name)
                        sensorData.put("first_commodity", mProductListAdapter.data[position ?: 0]?.firstAppCategoryName)
                        sensorData.put("second_commodity", mProductListAdapter.data[position ?: 0]?.secondAppCategoryName)
                        sensorData.put("third_commodity", mProductListAdapter.data[position ?: 0]?.appCategoryName)
                        sensorData.put("original_price", mProductListAdapter.data[position ?: 0]?.marketPrice)
                        sensorData.put("present_price", mProductListAdapter.data[position ?: 0]?.sellPrice)
                        // Every cart tap is reported as quantity 1 with an empty store name.
                        sensorData.put("commodity_quantity", 1)
                        sensorData.put("store_id", AppConfig2.getShopId())
                        sensorData.put("store_name", "")
                        sensorData.put("shoppingcart_entrance", "首页")
                        sensorData.put("operation_name", item?.value?.field03)
                        sensorData.put("operation_belong_area", item?.value?.columnName)
                        SensorsDataAPI.sharedInstance().track("addToShoppingcart", sensorData)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                    }
                }
            }

            // Type 15 shows the block-level bgimgUrl rather than a detail picture, and its tap
            // reports the block's own jump fields.
            15 -> {
                val view = helper.itemView
                view.findViewById<ImageView>(R.id.iv_adv)?.apply {
                    ImageLoader2.loadImage(context, item?.value?.bgimgUrl, this)
                }
                view.findViewById<ImageView>(R.id.iv_adv)?.apply {
                    setOnClickListener {
                        onPointClick(item, helper, realPosition, it)
                    }
                }
            }

            // The image is forced visible and loaded from bgimgUrl. The areas list is created once
            // per bind and shared with the touch listener, which refills it on every finger lift.
            17 -> {
                val view = helper.itemView
                view.findViewById<ImageView>(R.id.iv_advpointxy)?.visibility = View.VISIBLE
                ImageLoadUtils.loadImage(context, item?.value?.bgimgUrl, view.findViewById<ImageView>(R.id.iv_advpointxy))
                val areas = ArrayList<Area>()
                view.findViewById<ImageView>(R.id.iv_advpointxy)?.apply {
                    // The handler always returns true, so this view consumes every touch sequence
                    // that starts on it.
                    setOnTouchListener { v, event ->
                        onTouchPointArea(areas, item, helper, realPosition, v, event)
                    }
                }
            }

            // Same binding as TYPE_MS2 but with a different heading string.
            18 -> {
                val info = item?.value
                if (info != null) {
                    (helper.itemView as CountDownView).bindData(
                        info.actionEndAt,
                        info,
                        clickListener,
                        context.getString(R.string.spike_discount),
                        helper.adapterPosition
                    )
                }
            }

            // Type 24 loads bgimgUrl into the shared advertisement layout and reports through
            // onAdvPointClick.
            24 -> {
                val view = helper.itemView
                ImageLoadUtils.loadImage(context, item?.value?.bgimgUrl, view.findViewById<ImageView>(R.id.iv_adv))
                view.findViewById<ImageView>(R.id.iv_adv)?.apply {
                    setOnClickListener {
                        onAdvPointClick(item, helper, realPosition, it)
                    }
                }
            }

            // New-product strip: a header with an optional picture and a more arrow, then a
            // horizontal product list with an optional footer that leads to more.
            28 -> {
                val view = helper.itemView
                val title = item?.value?.type
                helper.setText(R.id.productNameTv, title)
                val titleView = helper.getView<View>(R.id.newProductHead)
                val ivAdv = helper.getViewOrNull<ImageView>(R.id.productImageIv)
                val ivMore = helper.getViewOrNull<ImageView>(R.id.newProductMoreIv)
                // A non-empty bgimgUrl turns on the header picture and switches the title to white
                // over it; otherwise the title is dark.
                val isHead = StringChecks.isNotEmpty(item?.value?.bgimgUrl)
                isHead.apply { ivAdv.toggleVisible(this) }
                ((item?.value?.jumpNo ?: 0) > 0).apply {
                    ivMore.toggleVisible(this)
                }

                //设置图片
                ivAdv!!.let {
                    it.loadRoundedImage(item?.value?.bgimgUrl)
                    it.setRoundedCorners(12f)
                }
                isHead.ifTrue {
                    helper.setTextColor(R.id.productNameTv, DeviceUtils.getColor(R.color.white))
                }.ifFalse {
                    helper.setTextColor(R.id.productNameTv, DeviceUtils.getColor(R.color.text_2D311F))
                }

                // Same jumpNo test as the arrow, also reused for the footer and the scroll
                // listener.
                val mHasMore: Boolean = (item?.value?.jumpNo ?: 0) > 0
                // The header click reports exposure only when more content exists, but view-click
                // tracking runs either way.
                titleView.setOnClickListener { onNewProductHeadClick(mHasMore, helper, item, it) }
                //adapter
                val hAdapter = NewProductAdapter(
                    item?.value?.productListDTOs, arrayOf(
                        "home", "首页", item?.value?.columnName ?: "",
                        helper.adapterPosition.toString(), item?.value?.type ?: ""
                    )
                )
                // The layout manager is replaced on every bind with a horizontal one from
                // LayoutManagers.
                val mListView = view.findViewById<RecyclerView>(R.id.productListView)
                mListView?.apply {
                    layoutManager = LayoutManagers.createHorizontalListLayoutManager(view.context)
                }
                // Guard against stacking a spacing decoration on each rebind.
                if (view.findViewById<RecyclerView>(R.id.productListView).itemDecorationCount == 0) {
                    view.findViewById<RecyclerView>(R.id.productListView)?.apply {
                        addItemDecoration(SpaceItemDecoration(DensityUtils.dp2px(2f), DensityUtils.dp2px(12f), 0))
                    }
                }
                view.findViewById<RecyclerView>(R.id.productListView)?.apply {
                    adapter = hAdapter
                }
                // The footer is 20 dp wide and as tall as the list, and it is added to the freshly
                // built adapter, so it is never added twice to one adapter.
                if (mHasMore) {
                    val moreView = LayoutInflater.from(context).inflate(R.layout.footer_home_new_product, null)
                    moreView.layoutParams = FrameLayout.LayoutParams(DensityUtils.dp2px(20f), ViewGroup.LayoutParams.MATCH_PARENT)
                    moreView.setOnClickListener {
                        onNewProductMoreClick(helper, item, it)
                    }
                    hAdapter.addFooterView(moreView, 0, 0)
                }
                // Old listeners are cleared first because the holder is reused; otherwise each
                // rebind would add one more ScrollListener and a single idle event would report
                // exposure several times.
                view.findViewById<RecyclerView>(R.id.productListView)?.apply {
                    clearOnScrollListeners()
                    addOnScrollListener(ScrollListener(mHasMore, this@HomeXAdapter, helper, item))
                }

                // Product taps report code 9 with the tapped product's id and presell flag.
                hAdapter.setOnItemClickListener { adapter, itemView, idx ->
                    onProductItemClick(hAdapter, helper, item, realPosition, itemView, idx)
                }

                // Child taps, such as the add-to-cart button, go to onProductChildClick.
                hAdapter.setOnItemChildClickListener { adapter, childView, idx ->
                    onProductChildClick(hAdapter, item, view, this@HomeXAdapter, realPosition, adapter, childView, idx)
                }


            }

            // Hands the whole detail list to the category view, null included.
            29 -> {
                val classifyChild = helper.itemView.findViewById<ClassifyView>(R.id.mClassifyView)
                classifyChild.setClassifyList(item?.value?.layoutDetailBeans)
            }

            // Keeps a reference to the benefit view for getConsumerBenefitView, then binds the
            // block value with 0 as the second argument.
            30 -> {
                val view = helper.itemView
                consumerBenefitView = view.findViewById<ConsumerBenefitView>(R.id.mConsumerBenefitView)
                view.findViewById<ConsumerBenefitView>(R.id.mConsumerBenefitView).bindData(item?.value, 0)
            }
        }
    }

    /**
     * Returns the live set, not a copy.
     */
    fun getTrackedKeys(): HashSet<String> = trackedKeys

    fun setTrackedKeys(value: HashSet<String>) {
        trackedKeys = value
    }

    /**
     * Returns the current listener, which is the empty default until a host installs one.
     */
    fun getClickListener(): (Int?, Int?, String?, String?, View?, String?, String?, String?, Int?, String?) -> Unit = clickListener

    /**
     * setClickListener and setClickCallback both replace the same field, so whichever is called
     * last wins.
     */
    fun setClickListener(value: (Int?, Int?, String?, String?, View?, String?, String?, String?, Int?, String?) -> Unit) {
        clickListener = value
    }

    fun setClickCallback(listener: (Int?, Int?, String?, String?, View?, String?, String?, String?, Int?, String?) -> Unit) {
        clickListener = listener
    }

    /**
     * Null until a type-30 row has bound.
     */
    fun getConsumerBenefitView(): ConsumerBenefitView? = consumerBenefitView

    fun setConsumerBenefitView(view: ConsumerBenefitView?) {
        consumerBenefitView = view
    }

    /**
     * Maps a banner page index back to its detail, which works because the banner list was built
     * one entry per detail in order.
     */
    private fun onBannerPageSelected(
        item: HomeXBean?,
        self: HomeXAdapter,
        realPosition: Int,
        helper: BaseViewHolder,
        position: Int
    ) {
        // Throws if layoutDetailBeans is null; a null element at that index ends the click with no
        // tracking and no callback.
        val layoutDetail = item?.value?.layoutDetailBeans!!.get(position)
        if (layoutDetail == null) {
            return
        }
        // Tracking uses the detail's own type, falling back to "", while the callback below also
        // sends the detail's type.
        trackLayoutClick(layoutDetail, item!!.value!!.columnName, "首页", realPosition, layoutDetail.type ?: "")
        // Code 2; the second argument carries the detail's jumpNo, and field02 and field03 come
        // from the detail rather than the block.
        self.clickListener(2, layoutDetail.jumpNo, resolveJumpTarget(layoutDetail), layoutDetail.isPresell, helper.itemView, layoutDetail.field02, layoutDetail.field03, item.value!!.columnName, realPosition, layoutDetail.type)
    }

    /**
     * Picks the block-level jump target: field04 when jumpNo is 10, otherwise jumpId as text. For
     * example jumpNo 10 with field04 "a1" gives "a1", and jumpNo 3 with jumpId 42 gives "42".
     * Kotlin's toString on a null receiver gives the text "null", so a null data or a null jumpId
     * returns "null", not null.
     */
    fun resolveJumpTarget(data: HomeBeanDataInfo?): String? {
        if (data != null && data.jumpNo == 10) {
            return data.field04
        }
        return data?.jumpId.toString()
    }

    /** The same target for one picture of a block: field04 when its jumpNo is 10, else its jumpId. */
    fun resolveJumpTarget(data: LayoutDetailBean): String? = if (data.jumpNo == 10) data.field04 else data.jumpId

    /**
     * Throws if layoutDetailBeans is null or position is beyond its end; a null element ends the
     * click with nothing reported.
     */
    private fun onGridItemClick(item: HomeXBean?, self: HomeXAdapter, realPosition: Int, helper: BaseViewHolder, page: Int, position: Int, id: String?) {
        val layout = item?.value?.layoutDetailBeans
        val layoutDetail = layout!!.get(position)
        if (layoutDetail == null) {
            return
        }
        // Reports the block's type, unlike the banner, which reports the detail's type.
        trackLayoutClick(layoutDetail, item?.value?.columnName, "首页", realPosition, item!!.value!!.type)
        // Re-reads the same element with getOrNull; field02 is taken from the block while jumpNo,
        // presell and field03 come from the tapped element.
        val selected = item.value!!.layoutDetailBeans?.getOrNull(position)
        self.clickListener(3, selected?.jumpNo, resolveJumpTarget(layoutDetail), selected?.isPresell, helper.itemView, item.value!!.field02, selected?.field03, item.value!!.columnName, realPosition, item.value!!.type)
    }

    /**
     * Public pass-through so every block reports layout clicks the same way through Analytics.
     */
    fun trackLayoutClick(data: LayoutDetailBean, columnName: String?, eventName: String?, rank: Int, type: String?) {
        Analytics.trackLayoutClick(data, columnName, eventName, rank, type)
    }

    /**
     * Sends a coupon analytics event first, with an empty current_url, and prints and ignores any
     * failure so the callback below still runs.
     */
    private fun onCouponItemClick(
        item: HomeXBean?, realPosition: Int, self: HomeXAdapter, helper: BaseViewHolder,
        adapter: AddressListAdapter<*, *>?,
        view: View?, position: Int
    ) {
        try {
            val props = ArrayMap<String, Any?>()
            props["page_type"] = "首页"
            props["operation_belong_area"] = item?.value?.columnName
            props["operation_name"] = item?.value?.field03
            props["operation_id"] = item?.value?.jumpId
            props["operation_rank"] = realPosition
            props["current_url"] = ""
            Analytics.track(props)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Code 4; the coupon id goes in the jump-number slot and its alias in the target slot,
        // with an empty presell flag. A null coupon list passes nulls.
        self.clickListener(4, item?.value?.couponInfos?.get(position)?.id, item?.value?.couponInfos?.get(position)?.alias, "", helper.itemView, item?.value?.field02, item?.value?.field03, item?.value?.columnName, realPosition, item?.value?.type)
    }

    @SensorsDataInstrumented
    private fun onNewProductHeadClick(hasMore: Boolean, helper: BaseViewHolder, item: HomeXBean?, v: View) {
        if (hasMore) {
            reportExposure(helper, item, 0)
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }
    @SensorsDataInstrumented
    private fun onNewProductMoreClick(helper: BaseViewHolder, item: HomeXBean?, v: View) {
        reportExposure(helper, item, 0)
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Code 9 with second code 90085 and the tapped product; index must be inside adapter.data or
     * the lookup throws.
     */
    private fun onProductItemClick(adapter: NewProductAdapter, helper: BaseViewHolder, item: HomeXBean?, realPosition: Int,
                                   view: View, index: Int) {
        this.clickListener(9, 90085, adapter.data[index]?.id, adapter.data[index]?.isPresell, helper.itemView, item?.value?.field02, item?.value?.field03, item?.value?.columnName, realPosition, item?.value?.type)
    }

    /**
     * Add-to-cart tap on a new-product card: sends the cart analytics event, then reports code 9
     * with second code 90086.
     */
    private fun onProductChildClick(adapter: NewProductAdapter, item: HomeXBean?, view: View, self: HomeXAdapter,
                                    realPosition: Int, adapter2: AddressListAdapter<*, *>?, itemView: View?, index: Int) {
        try {
            val sensorData = JSONObject()
            sensorData.put("commodity_id", adapter.data[index]?.id)
            sensorData.put("commodity_name", adapter.data[index]?.name)
            sensorData.put("first_commodity", adapter.data[index]?.firstAppCategoryName)
            sensorData.put("second_commodity", adapter.data[index]?.secondAppCategoryName)
            sensorData.put("third_commodity", adapter.data[index]?.appCategoryName)
            sensorData.put("original_price", adapter.data[index]?.marketPrice)
            sensorData.put("present_price", adapter.data[index]?.sellPrice)
            sensorData.put("commodity_quantity", 1)
            sensorData.put("store_id", AppConfig2.getShopId())
            sensorData.put("store_name", "")
            sensorData.put("shoppingcart_entrance", "首页")
            sensorData.put("operation_name", item?.value?.field03)
            sensorData.put("operation_belong_area", item?.value?.columnName)
            SensorsDataAPI.sharedInstance().track("addToShoppingcart", sensorData)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // The anchor view is the card's product picture, which is null when that row has no bound
        // view or the view is not an ImageView.
        var addView = adapter.getViewByPosition(index, R.id.iv_productImage) as? ImageView
        self.clickListener(9, 90086, adapter.data[index]?.id, adapter.data[index]?.isPresell, addView, item?.value?.field02, item?.value?.field03, item?.value?.columnName, realPosition, item?.value?.type)
    }


    /** 每日新品 */
    private fun onDailyProductClick(self: HomeXAdapter, adapter: NewProductAdapter, helper: BaseViewHolder,
                                    item: HomeXBean?, realPosition: Int,
                                    view: View, index: Int) {
        // Same code and second code as a new-product card tap, anchored on the whole row.
        self.clickListener(9, 90085, adapter.data[index]?.id, adapter.data[index]?.isPresell, helper.itemView, item?.value?.field02, item?.value?.field03, item?.value?.columnName, realPosition, item?.value?.type)
    }

    /**
     * Builds the same cart event as onProductChildClick and reports the same codes, for the
     * daily-new block.
     */
    private fun onDailyProductChildClick(adapter: NewProductAdapter, item: HomeXBean?, view: View, self: HomeXAdapter,
                                         realPosition: Int, adapter2: AddressListAdapter<*, *>?, itemView: View?, index: Int) {
        try {
            val sensorData = JSONObject()
            sensorData.put("commodity_id", adapter.data[index]?.id)
            sensorData.put("commodity_name", adapter.data[index]?.name)
            sensorData.put("first_commodity", adapter.data[index]?.firstAppCategoryName)
            sensorData.put("second_commodity", adapter.data[index]?.secondAppCategoryName)
            sensorData.put("third_commodity", adapter.data[index]?.appCategoryName)
            sensorData.put("original_price", adapter.data[index]?.marketPrice)
            sensorData.put("present_price", adapter.data[index]?.sellPrice)
            sensorData.put("commodity_quantity", 1)
            sensorData.put("store_id", AppConfig2.getShopId())
            sensorData.put("store_name", "")
            sensorData.put("shoppingcart_entrance", "首页")
            sensorData.put("operation_name", item?.value?.field03)
            sensorData.put("operation_belong_area", item?.value?.columnName)
            SensorsDataAPI.sharedInstance().track("addToShoppingcart", sensorData)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        // The anchor view is the card's product image, or null if it cannot be found.
        var addView = adapter.getViewByPosition(index, R.id.iv_productImage) as? ImageView
        self.clickListener(9, 90086, adapter.data[index]?.id, adapter.data[index]?.isPresell, addView, item?.value?.field02, item?.value?.field03, item?.value?.columnName, realPosition, item?.value?.type)
    }

    /** 为你推荐 */
    private fun onBestProductClick(
        self: HomeXAdapter,
        mProductListAdapter: ProductListAdapter,
        helper: BaseViewHolder,
        item: HomeXBean?,
        realPosition: Int,
        adapter: AddressListAdapter<*, *>?,
        view: View?,
        index: Int
    ) {
        // Code 11 with second code -1100 for a card tap; the cart button on this grid uses -1101.
        self.clickListener(11, -1100, mProductListAdapter.data[index]?.id, mProductListAdapter.data[index]?.isPresell, helper.itemView, item?.value?.field02, item?.value?.field03, item?.value?.columnName, realPosition, item?.value?.type)
    }

    /**
     * Fires the more-exposure report when a horizontal list comes to rest at its end. It holds the
     * holder, block and hasMore flag from the bind that created it, which is why convert clears
     * old listeners before adding a new one.
     */
    private class ScrollListener : RecyclerView.OnScrollListener {
        private var hasMore: Boolean
        private var self: HomeXAdapter
        private var helper: BaseViewHolder
        private var item: HomeXBean?

        constructor(hasMore: Boolean, self: HomeXAdapter, helper: BaseViewHolder, item: HomeXBean?): super() {
            this.hasMore = hasMore
            this.self = self
            this.helper = helper
            this.item = item

        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // Stays 0 when the layout manager is not a LinearLayoutManager, so the end test below
            // can then only match a one-row list.
            var lastVisibleItemPosition: Int = 0

            val layoutManager: RecyclerView.LayoutManager? = recyclerView.layoutManager
            if (layoutManager is LinearLayoutManager) {
                //获取最后一个可见item
                lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition()

            }
            // Only the settle to idle counts, not every scroll frame. itemCount includes any
            // footer row, so with 8 products and the footer, itemCount is 9 and the report fires
            // when position 8 is the last one visible.
            if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                // 滑到列表末尾时进入更多
                if (hasMore && lastVisibleItemPosition == (layoutManager?.itemCount ?: 0) - 1) {
                    self.reportExposure(helper, item, 0)
                }
            }
        }
    }

    /**
     * Sends code 28 with the block's own jump fields and the given rank i (every call site here
     * passes 0), then an analytics event whose rank is the holder's 1-based position. A detached
     * holder has adapterPosition -1, which gives rank 0.
     */
    fun reportExposure(holder: BaseViewHolder, item: HomeXBean?, i: Int) {
        val realPosition = holder.adapterPosition + 1
        clickListener( 28, item?.value?.jumpNo, resolveJumpTarget(item?.value), item?.value?.isPresell, holder.itemView, item?.value?.field02,
            item?.value?.field03, item?.value?.columnName, i, item?.value?.type)
        try {
            var props = ArrayMap<String, Any?>()
            props["page_type"] = "首页"
            props["operation_belong_area"] = item?.value?.columnName
            props["operation_name"] = item?.value?.field03
            props["operation_id"] = item?.value?.jumpId
            props["operation_rank"] = realPosition
            props.put("column_name", item?.value?.type)
            // Builds the page URL from the base plus jumpNo, jumpId and shop id. For example,
            // jumpNo 5, jumpId 7 and shop 3 give base?jumpNo=5&jumpId=7&shopId=3.
            props["current_url"] = StringBuilder().apply {
                append(AppConfig2.H5_BASE_URL)
                append("?jumpNo=")
                append(item?.value?.jumpNo)
                append("&jumpId=")
                append(item?.value?.jumpId)
                append("&shopId=")
                append(AppConfig2.getShopId())
            }.toString()
            Analytics.track(props)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Code 15 with block-level jump fields, then the same analytics shape as reportExposure but
     * without column_name; any analytics failure is printed and skipped before the view-click
     * tracking.
     */
    @SensorsDataInstrumented
    private fun onPointClick(item: HomeXBean?, helper: BaseViewHolder, realPosition: Int, v: View) {
        clickListener(15, item?.value?.jumpNo, resolveJumpTarget(item?.value), item?.value?.isPresell, helper.itemView, item?.value?.field02, item?.value?.field03, item?.value?.columnName, realPosition, item?.value?.type)
        try {
            var props = ArrayMap<String, Any?>()
            props["page_type"] = "首页"
            props["operation_belong_area"] = item?.value?.columnName
            props["operation_name"] = item?.value?.field03
            props["operation_id"] = item?.value?.jumpId
            props["operation_rank"] = realPosition
            props["current_url"] = StringBuilder().apply {
                append(AppConfig2.H5_BASE_URL)
                append("?jumpNo=")
                append(item?.value?.jumpNo)
                append("&jumpId=")
                append(item?.value?.jumpId)
                append("&shopId=")
                append(AppConfig2.getShopId())
            }.toString()
            Analytics.track(props)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v)
    }

    /**
     * Hit-tests a tap against rectangles described by each detail's textInfo JSON and reports
     * every rectangle that contains the lift point.
     */
    private fun onTouchPointArea(listreal: ArrayList<Area>, item: HomeXBean?, helper: BaseViewHolder, realPosition: Int,
                                 view: View, event: MotionEvent): Boolean {
        when (event.getAction()) {
            // Only sets the pressed look; the press coordinates are not used for the hit test.
            MotionEvent.ACTION_DOWN -> {
                view.isPressed = true
                var downx: Float = event.getX()
                var downy: Float = event.getY()
                var sb = StringBuilder().apply {
                    append("downx：")
                    append(downx)
                    append("()downy:")
                    append(downy)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                var moveX: Float = event.getX()
                var moveY: Float = event.getY()
            }
            // Rectangles are rebuilt from the view's current size on each lift, so they follow any
            // resize. textInfo must be a JSON object string, or the JSONObject constructor throws
            // out of this handler.
            MotionEvent.ACTION_UP -> {
                view.performClick()
                listreal.clear() // 清空列表
                item?.value?.layoutDetailBeans?.forEach {
                    // Each value is a fraction of the view size. For example, width 1000, height
                    // 400, leftPer 0.1, widthPer 0.3, topPer 0.25 and heightPer 0.5 give x 100 to
                    // 400 and y 100 to 300. A missing key makes optDouble return NaN, and that
                    // rectangle never matches.
                    val sw = JSONObject(it?.textInfo).optDouble("leftPer") * view.width
                    val sh = view.height * (JSONObject(it?.textInfo).optDouble("topPer"))
                    val ew = view.width * (JSONObject(it?.textInfo).optDouble("leftPer") + JSONObject(it?.textInfo).optDouble("widthPer"))
                    val eh = (JSONObject(it?.textInfo).optDouble("topPer") + JSONObject(it?.textInfo).optDouble("heightPer")) * view.height
                    listreal.add(Area(sw, sh, ew, eh))
                }
                // Edges use strict comparisons, so a tap exactly on a border misses. Overlapping
                // rectangles each fire their own callback and tracking, in list order.
                listreal.forEachIndexed { index, area ->
                    if (event.getX() > area.sw && event.getX() < area.ew && event.getY() > area.sh && event.getY() < area.eh) {
                        // Code 17. The target follows the same rule as resolveJumpTarget: field04
                        // when jumpNo is 10, otherwise jumpId as text.
                        this.clickListener(17, item?.value?.layoutDetailBeans?.get(index)?.jumpNo,
                                if (item?.value?.layoutDetailBeans?.get(index)?.jumpNo != 10) {
                                    item?.value?.layoutDetailBeans?.get(index)?.jumpId.toString()
                                } else {
                                    item.value?.layoutDetailBeans?.get(index)?.field04
                                }, item?.value?.layoutDetailBeans?.get(index)?.isPresell, helper.itemView,
                                item?.value?.field02, item?.value?.layoutDetailBeans?.get(index)?.field03,
                                item?.value?.columnName, realPosition, item?.value?.type)
                        item?.value?.layoutDetailBeans?.get(index)?.let { trackLayoutClick(it, item.value?.columnName, "首页", realPosition, item.value?.type) }
                    }
                }
            }
            MotionEvent.ACTION_CANCEL -> {
                view.setPressed(false)
            }
        }
        // Returning true for every action keeps the whole gesture on this view, including the
        // ACTION_UP that does the hit test.
        return true
    }

    /**
     * Code 24 with block-level jump fields, then the same analytics event as onPointClick and
     * view-click tracking.
     */
    @SensorsDataInstrumented
    private fun onAdvPointClick(item: HomeXBean?, helper: BaseViewHolder, realPosition: Int, view: View) {
        clickListener(24, item?.value?.jumpNo, resolveJumpTarget(item?.value), item?.value?.isPresell, helper.itemView, item?.value?.field02, item?.value?.field03, item?.value?.columnName, realPosition, item?.value?.type)
        try {
            var props = ArrayMap<String, Any?>()
            props["page_type"] = "首页"
            props["operation_belong_area"] = item?.value?.columnName
            props["operation_name"] = item?.value?.field03
            props["operation_id"] = item?.value?.jumpId
            props["operation_rank"] = realPosition
            props["current_url"] = StringBuilder().apply {
                append(AppConfig2.H5_BASE_URL)
                append("?jumpNo=")
                append(item?.value?.jumpNo)
                append("&jumpId=")
                append(item?.value?.jumpId)
                append("&shopId=")
                append(AppConfig2.getShopId())
            }.toString()
            Analytics.track(props)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Reports a click on one of the five pictures of a 1-to-5 block; view-click tracking runs last
     * in every case where item is non-null.
     */
    @Suppress("UNUSED_PARAMETER")
    @SensorsDataInstrumented
    private fun onIconClick(index: Int, layout: LayoutDetailBean, self: HomeXAdapter, item: HomeXBean?,
                                 realPosition: Int, helper: BaseViewHolder, view: View) {
        // The first picture sends a separate analytics event, with the event name spelled exactly
        // as here, instead of a layout click.
        index.takeIf { it == 0 }?.let {
            val sensorData = JSONObject()
            sensorData.put("source_type", "页面入口")
            SensorsDataAPI.sharedInstance().track("newcomerExclusiveViwe", sensorData)
        }
        // Pictures 1 to 4 write their index into the shared bean's layoutId before tracking, so
        // the bean keeps that value after the click.
        index.takeIf { it == 1 || it == 2 || it == 3 || it == 4 }?.let {
            layout.layoutId = it
            this.trackLayoutClick(layout, item?.value?.columnName, "首页", realPosition, item!!.value!!.type)
        }
        // Code 7 with the picture's own jump fields; this throws if item is null.
        this.clickListener(7, layout.jumpNo, resolveJumpTarget(layout), layout.isPresell, helper.itemView, layout.field02, layout.field03, item!!.value?.columnName, realPosition, item.value?.type)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }

    /**
     * Handles a tap on the single advertisement picture of a TYPE_ADVERTISEMENT block.
     */
    @SensorsDataInstrumented
    private fun onAdvClick(item: HomeXBean?, self: HomeXAdapter, realPosition: Int, helper: BaseViewHolder, view: View) {
        // Throws if the detail list is null or empty. A null first element still records the view
        // click but reports nothing else.
        var model: LayoutDetailBean? = item?.value?.layoutDetailBeans!!.get(0)
        if (model == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(view)
            return
        }
        this.trackLayoutClick(model, item?.value?.columnName, "首页", realPosition, item!!.value!!.type)

        // Re-reads element 0, the same element as above, and reports code 8 with its jump target,
        // presell flag and field03 alongside the block's field02.
        model = item.value!!.layoutDetailBeans?.getOrNull(0)
        this.clickListener(8, model?.jumpNo, model?.let { resolveJumpTarget(it) }, model?.isPresell,
                helper.itemView, item.value!!.field02, model?.field03, item.value!!.columnName, realPosition, item.value!!.type)
        SensorsDataAutoTrackHelper.trackViewOnClick(view)
    }
}
