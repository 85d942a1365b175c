/*
 * Shows a flash-sale screen that, 300 ms after setup, asks the cart presenter for the cart count
 * and requests tab data from SpikeApi. It then builds one SpikeGoodsFragment page and one custom
 * TabLayout tab per returned tab. Selecting a tab moves the pager, refreshes the banner from the
 * stored spikeInfo, shrinks the selected tab view and restarts the countdown toward that tab's
 * start or end time. The cart badge is set both from Intent events on RxBus and from the
 * presenter's onApiResult callback. Every view lookup goes through v(), which caches views by id
 * until onDestroyView clears the cache.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ScreenUtils
import com.google.android.material.tabs.TabLayout
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.SkipeData
import com.bravovel.freshstore.bean.SkipeDataInfo
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.cview.NoScrollViewPager
import com.bravovel.freshstore.cview.PlaceholderView
import com.bravovel.freshstore.lib.base.view.ShopCartPointView
import com.bravovel.freshstore.lib.base.view.CountDownView
import com.bravovel.freshstore.main.shopcart.ShopCartActivity
import com.bravovel.freshstore.widget.round.RoundLinearLayout
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI
import io.reactivex.android.schedulers.AndroidSchedulers as MainScheduler
import io.reactivex.schedulers.Schedulers as IoScheduler
import okhttp3.ResponseBody as ApiResponse
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * 限时抢购
 */
@Route(path = "/commodity/spike")
class SpikeFragment : BaseFragment(), CartView {

    /**
     * Last parsed dataInfo from the tab request, stored even when returnCode is not 200000;
     * showBanner and the tab listener read it.
     */
    private var spikeInfo: SkipeDataInfo? = null
    /**
     * Read from the fragment arguments, sent as a request parameter and handed to every
     * SpikeGoodsFragment.
     */
    private var jumpId: String? = null
    /**
     * Used both as the pager page and as an index into spikeInfo.tabs, so pages and tabs must stay
     * in the order loadSpikeTabs builds them.
     */
    private var selectedIndex: Int = 0

    //按 id 缓存查找到的视图
    private val viewCache = mutableMapOf<Int, View>()

    /**
     * Wires the listeners first; the data load is deferred by postDelayed below, and the
     * placeholder's retry listener calls loadSpikeTabs again.
     */
    override fun initView(view: View?, savedInstanceState: Bundle?) {
        v<View>(R.id.stateBar)?.let { BarUtils.setStatusBarCustom(it) }
        LogUtils.e("spike")
        jumpId = arguments?.getString("jumpId")

        val source = arguments?.getString("source")
        v<PlaceholderView>(R.id.mPlaceholder)?.run {
            showLoading()
            setOnPlaceholderListener {
                loadSpikeTabs()
            }
        }

        v<ImageButton>(R.id.iv_back)?.run {
            setOnClickListener {
                _mActivity.onBackPressed()
            }
        }

        val pro = JSONObject()
        // ConditionUtils.ifValue gets whether source is null or empty, the fallback "1" and the
        // raw source, for the skillPageView event.
        pro.put("source", ConditionUtils.ifValue(source.isNullOrEmpty(), "1", source))
        SensorsDataAPI.sharedInstance()
            .track("skillPageView", pro)

        //统计购物车红色数量
        compositeDisposable.add(RxBus.instance.ofType(Intent::class.java).subscribe { it ->
            it?.run {
                // Every Intent on the bus is treated as a cart update; a missing CARTCOUNT extra
                // sets the badge to 0.
                getShopCartView()?.run {
                    setUnreadCount(getStringExtra("CARTCOUNT")?.toInt() ?: 0)
                }
            }
        })
        //筛选
        (v<TabLayout>(R.id.tabLayout))!!.addOnTabSelectedListener(object :
            TabSelectedAdapter() {
            // A null tab falls back to position 0.
            override fun onSelected(tab: TabLayout.Tab?) {
                selectedIndex = tab?.position ?: 0

                v<NoScrollViewPager>(R.id.mViewPager)?.run {
                    currentItem = selectedIndex
                }
                showBanner()

                // Walks every tab so each custom view gets its scale reset; only the selected
                // position continues past the return below.
                spikeInfo?.run {
                    (tabs)?.forEachIndexed { pos, tag ->
                        (v<TabLayout>(R.id.tabLayout))!!.getTabAt(pos)?.customView?.run {
                            if (selectedIndex == pos) {
                                animate().scaleX(0.96f).scaleY(0.96f).start()
                            } else {
                                animate().scaleX(1f).scaleY(1f).start()
                            }
                        }
                        if (selectedIndex != pos) return@forEachIndexed
                        val startAt = tag.startAt
                        val endAt = tag.expireAt
                        val now = System.currentTimeMillis()
                        // True when the tab has not started or is already over; e.g. startAt
                        // 10:00, expireAt 12:00, now 9:00 gives true, while now 11:00 gives false.
                        val sub = startAt > now || now > endAt

                        var time = tag.expireAt
                        v<TextView>(R.id.spikeTimeHintTv)?.run {
                            if (sub) {
                                text = getString(R.string.sailors_shop_promotion_how_many_time_right)
                            } else text =
                                getString(R.string.sailors_shop_promotion_how_many_time_left)
                        }
                        // A tab that has not started, or has ended, counts toward startAt instead
                        // of expireAt.
                        if (sub) {
                            time = tag.startAt
                        }

                        // 0 means running and 1 not running; 2 overrides both when the target time
                        // has passed, e.g. an ended tab whose startAt is hours ago gives a
                        // negative diff.
                        var currentStatus = if (sub) 1 else 0
                        // Timestamps are epoch milliseconds, so dividing by 1000 gives seconds.
                        val diff = (time - System.currentTimeMillis()) / 1000
                        if (diff <= 0) {
                            currentStatus = 2
                        }
                        (v<RoundLinearLayout>(R.id.hintLayout)).toggleVisible(startAt <= now && now <= endAt)

                        // The countdown gets the absolute target timestamp chosen above, not the
                        // diff.
                        v<CountDownView>(R.id.countDownView)?.run {
                            setLayoutRes(R.layout.layout_time_count_down)
                            startCountDown(time)
                        }

                        // Shadows the outer pro; this event carries only the selected tab's
                        // status.
                        val pro = JSONObject()
                        pro.put("current_tab_status", currentStatus)
                        SensorsDataAPI.sharedInstance()
                            .track("tabClickSecKillPage", pro)
                    }
                }
            }


        })

        //进入购物车
        getShopCartView()?.run {
            setOnClickListener {
                startActivity(Intent(_mActivity, ShopCartActivity::class.java))
            }
        }

        // The first load waits 300 ms after initView.
        ConditionUtils.postDelayedWithHandle(300L) {
            loadSpikeTabs()
        }
    }

    /**
     * Can return null when the fragment has no view or the id is not found.
     */
    fun getShopCartView() = v<ShopCartPointView>(R.id.iv_shopCart)

    /**
     * Each call creates a new CartPresenter whose result comes back through onApiResult as
     * "getCartProductNum"; the tab request asks for page 1 with 10 items.
     */
    private fun loadSpikeTabs() {
        val cartPresenter = CartPresenter(this, compositeDisposable)
        cartPresenter.getCartProductNum()
        val params = ArrayMap<String, String?>()
        params["pageNumber"] = "1"
        params["pageSize"] = "10"
        params["jumpId"] = jumpId
        params["shopId"] = AppConfig.shopId
        ApiClient.getInstance().create(SpikeApi::class.java).params(params)
            .subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread())
            .subscribe(object : JsonObserver<ApiResponse>(compositeDisposable) {
                override fun onSuccess(s: String?) {
                    // A null body returns early and leaves the placeholder as it was.
                    s ?: return
                    val response = JsonUtils.DEFAULT.fromJson(s, SkipeData::class.java)
                    spikeInfo = response.dataInfo
                    if (response.returnCode == 200000) {
                        val dataInfo = response.dataInfo
                        // A missing tab list shows the empty state and ends the callback.
                        val tabs = dataInfo?.tabs ?: run {
                            v<PlaceholderView>(R.id.mPlaceholder)?.showEmpty()
                            return
                        }
                        //tabs 长度
                        val size = tabs.size
                        // Clearing first keeps a retry from appending duplicate tabs.
                        v<TabLayout>(R.id.tabLayout)?.run {
                            //重置tablayout刷新
                            removeAllTabs()
                        }
                        (v<TabLayout>(R.id.tabLayout)).toggleVisible(size > 1)
                        val fragments = mutableListOf<Fragment>()
                        val columnName = arguments?.getString("column_name")
                        // Each tab's fragment and custom view are created in the same loop, so
                        // pager pages and tabs share positions.
                        tabs.forEachIndexed { position, data ->
                            val spikeGoodsFragment =
                                SpikeGoodsFragment.create(jumpId, data, columnName)
                            fragments.add(spikeGoodsFragment)
                            val view = v<TabLayout>(R.id.tabLayout)
                            val tabAt = view?.newTab()
                            val tabV =
                                View.inflate(_mActivity, R.layout.customtablayout, null)
                            val contentLayout = tabV.findViewById<View>(R.id.contentLayout)
                            // Each tab is a third of the screen plus 10dp; with exactly two tabs
                            // the second becomes 2W/3 + 2p - 3p, so both fill the width: on a
                            // 1080px screen with p = 30px, 390 + 690 = 1080.
                            var tabWidth = ScreenUtils.getScreenWidth()
                            var padding = DensityUtils.dp2px(10f)
                            tabWidth = tabWidth / 3 + padding
                            if (size == 2 && position == 1) {
                                tabWidth = tabWidth * 2 - padding * 3
                            }
                            val lp = FrameLayout.LayoutParams(tabWidth, -1)
                            tabV.layoutParams = lp

                            val tv1 = tabV.findViewById<TextView>(R.id.tv_1)
                            val tv2 = tabV.findViewById<TextView>(R.id.tv_2)
                            // Every branch below replaces both texts, so these starting values
                            // never show.
                            tv1?.text = DateFormatter.DateFormat(data.expireAt.toString(), "HH:mm")
                            tv2?.text = this@SpikeFragment.getString(R.string.spike_begin_quickly)

                            //到时间了
                            val now = System.currentTimeMillis()
                            // Running tabs get the solid color and the rush-buying text; others
                            // get the lighter color, with a tomorrow prefix or, once expired, grey
                            // and the ended text.
                            if (data.startAt <= now && now <= data.expireAt) {
                                contentLayout.setBackgroundColor(DeviceUtils.getColor(R.color.color_FF553B))
                                tv1?.text = DateFormatter.DateFormat(data.startAt.toString(), "HH:mm")
                                tv2?.text = this@SpikeFragment.getString(R.string.spike_rush_buying)
                            } else {
                                contentLayout?.setBackgroundColor(DeviceUtils.getColor(R.color.color_80FF553B))
                                if (TimeUtils.isTomorrow(data.startAt)) {
                                    tv1?.text = this@SpikeFragment.getString(R.string.spike_tomorrow) + DateFormatter.DateFormat(data.startAt.toString(), "HH:mm")
                                    tv2?.text = this@SpikeFragment.getString(R.string.spike_begin_quickly)
                                } else {
                                    tv1?.text = DateFormatter.DateFormat(data.startAt.toString(), "HH:mm")
                                    if (System.currentTimeMillis() > data.expireAt) {
                                        tv2.text = "Sudah Berakhir"
                                        contentLayout?.setBackgroundColor(DeviceUtils.getColor(R.color.color_999999))
                                    } else {
                                        tv2?.text = this@SpikeFragment.getString(R.string.spike_begin_quickly)
                                    }
                                }
                            }
                            tabAt?.customView = tabV
                            tabAt?.let { view?.addTab(it) }
                        }

                        v<NoScrollViewPager>(R.id.mViewPager)?.run {
                            // The adapter is replaced on each load, so a retry rebuilds the pages.
                            adapter = FragmentAdapter(childFragmentManager, fragments)
                        }
                        v<NoScrollViewPager>(R.id.mViewPager)?.run {
                            // Keeps every page alive, so switching tabs does not rebuild them.
                            offscreenPageLimit = fragments.size
                        }
                        // A non-null but empty list still ends in the empty state.
                        if (tabs.isEmpty()) {
                            v<PlaceholderView>(R.id.mPlaceholder)?.showEmpty()
                        } else {
                            v<PlaceholderView>(R.id.mPlaceholder)?.hideAll()
                        }
                    } else v<PlaceholderView>(R.id.mPlaceholder)?.showError()
                }

                override fun onFailed(e: Throwable?, code: String?) {
                    // The error state's retry goes back through loadSpikeTabs.
                    v<PlaceholderView>(R.id.mPlaceholder)?.showError()
                }
            })
    }

    /**
     * An index outside tabs gives a null tag, which skips the image setup and hides the banner.
     */
    private fun showBanner() {
        val tag = spikeInfo?.tabs?.getOrNull(selectedIndex)
        tag?.run {

            v<ImageView>(R.id.spikeImageIv)?.run {
                loadRoundedImage(tag.banner)
            }
            v<ImageView>(R.id.spikeImageIv)?.run {
                setOnClickListener {
                    // Navigates with the jumpNo and jumpId of the tab that was selected when
                    // showBanner ran.
                    Navigator.navigate(this@SpikeFragment, tag.jumpNo, tag.jumpId)
                }
            }
        }
        val url = tag?.banner
        (v<ImageView>(R.id.spikeImageIv)).toggleVisible(url != null && isNotEmptyText(url))
    }

    /**
     * Only "getCartProductNum" is handled; other action types and returnCodes other than "200000"
     * leave the badge unchanged.
     */
    override fun onApiResult(data: String?, actionType: String) {
        data ?: return
        when (actionType) {
            "getCartProductNum" -> {
                try {
                    if ("200000" == JSONObject(data).optString("returnCode")) {
                        // Parses the body a second time; the count is read as an int from
                        // dataInfo.
                        val unreadCount = JSONObject(data).optInt("dataInfo")
                        getShopCartView()?.setUnreadCount(unreadCount)
                    }
                } catch (e1: JSONException) {
                    // Malformed JSON is only printed, leaving the badge as it was.
                    e1.printStackTrace()
                }
            }
        }
    }

    override fun onSkuAction(
        sku: SkuSpecifications,
        tagSkuId: String?,
        parentSkuId: String?,
        actionType: String,
        resourceId: String,
        source: String?,
        skuImage: String?
    ) {
    }

    override fun onApiError(apiName: String, data: String?) {
    }

    /**
     * Supplies the layout whose ids v() looks up.
     */
    override fun getLayoutId() = R.layout.spikefragment

    /**
     * Cached views belong to one view hierarchy, so the cache must be emptied whenever that
     * hierarchy goes away.
     */
    fun clearViewCache() {
        viewCache.clear()
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> v(id: Int): T? {
        var view = viewCache[id]
        if (view == null) {
            // A miss is not cached, so a missing id is searched again on each call.
            view = getView()?.findViewById<View>(id) ?: return null
            viewCache[id] = view
        }
        return view as T
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears after super so a recreated view never receives views from the destroyed
        // hierarchy.
        clearViewCache()
    }

}
