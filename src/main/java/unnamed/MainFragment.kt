/*
 * Sets up the bottom bar from tabPages and adds every tab page to one container once. Tabs switch
 * by show and hide, so each page keeps its state while hidden. After setup, the page listens on
 * the RxBus for tab requests, cart counts and layout jumps, and opens the page of a tapped push
 * message once. Other pages reach the tabs through the public methods and the companion's
 * positions. initView must run first, because bottomBar and pages are empty until then.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.bravovel.freshstore.R
import com.bravovel.freshstore.cview.BottomBar
import com.bravovel.freshstore.bean.JumpEvent
import com.bravovel.freshstore.base.FragmentWrapperActivity
import com.bravovel.freshstore.data.FCMBean
import com.bravovel.freshstore.lib.base.RouteInfo
import com.bravovel.freshstore.cview.BottomBarTab
import com.bravovel.freshstore.main.shopcart.ShopCartFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import me.yokeyword.fragmentation.SupportFragment

/**
 * The main screen's page: the tab pages over the bottom bar. A page opened from a tab starts
 * above this page (startFragment), so the bar stays beneath it.
 */
class MainFragment : BaseFragment() {

    /** The tab pages in bar order: icon, title and the page. */
    private val tabPages: List<Triple<Int, Int, () -> SupportFragment>> = listOf(
        Triple(R.drawable.tab_home, R.string.tab_home) { HomeFragment() },
        Triple(R.drawable.tab_category, R.string.tab_category) { CategoryFragment.newInstance(0) },
        Triple(R.drawable.tab_cart, R.string.tab_cart) { ShopCartFragment() },
        Triple(R.drawable.tab_mine, R.string.tab_mine) { MineFragment() }
    )

    /**
     * Null until initView runs; until then the methods that use it do nothing.
     */
    private var bottomBar: BottomBar? = null

    /**
     * Empty before initView. Afterwards it holds one page per tab in bar order, so a bar position
     * indexes it directly.
     */
    private var pages: List<SupportFragment> = listOf()

    override fun getLayoutId() = R.layout.fragment_main

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val bar = view.findViewById<BottomBar>(R.id.bottomBar)
        bottomBar = bar
        // For each tab, adds it to the bar and reuses the page the fragment manager restored under
        // the tag "tab<index>" (for example after the activity is recreated), else builds a new
        // one. This keeps restored pages from being duplicated.
        pages = tabPages.mapIndexed { index, (icon, title, page) ->
            bar.addTab(BottomBarTab(requireContext(), icon, getString(title)))
            childFragmentManager.findFragmentByTag("tab$index") as SupportFragment? ?: page()
        }
        // Pages are added only when "tab0" is absent, so a restore does not add them a second
        // time. Every page but the first starts hidden.
        if (pages.isNotEmpty() && childFragmentManager.findFragmentByTag("tab0") == null) {
            val transaction = childFragmentManager.beginTransaction()
            pages.forEachIndexed { index, page ->
                transaction.add(R.id.fl_tab_container, page, "tab$index")
                if (index > 0) transaction.hide(page)
            }
            // commitNow runs the adds at once, so the pages exist before the bar's listener can
            // switch between them.
            transaction.commitNow()
        }
        bar.setListener(object : BottomBar.OnTabSelectedListener {
            override fun onTabSelected(position: Int, prePosition: Int) {
                // Only the new and the previous page change visibility, and neither is recreated.
                // position and prePosition index pages, so the bar must hold exactly these four
                // tabs.
                childFragmentManager.beginTransaction().show(pages[position]).hide(pages[prePosition]).commitNow()
            }

            override fun onTabUnselected(position: Int) {}

            override fun onTabReselected(position: Int, rocketVisible: Boolean) {
                // The home tab's rocket takes the home list back to its top.
                if (rocketVisible) (pages[position] as? HomeFragment)?.scrollToTop()
            }
        }, requireActivity())
        // Pages anywhere ask for a tab through the bus: an Intent naming the tab's page, or
        // CARTCOUNT with the cart's new number of items for the cart tab's badge.
        compositeDisposable.add(RxBus.instance.ofType(Intent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { intent -> onBusIntent(intent) })
        // A layout entry anywhere (category icons, consumer benefits, the cart's invite picture)
        // asks for the page it points at.
        compositeDisposable.add(RxBus.instance.ofType(JumpEvent::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { HomeLayoutJumper.jumpToH5(it.jumpNo, it.jumpId, it.sourceType) })
        // A tapped push message's page (the splash keeps what it names in AppConfig.fcmConfig)
        // opens above the main screen, once for each tap.
        val push = AppConfig.fcmConfig
        // openedPush lives in the companion, so it outlives this fragment. Comparing by identity
        // opens a given push object's page only once, even if MainFragment is built again, while
        // the object of a new tap opens again.
        if (push != null && push !== openedPush) {
            openedPush = push
            // The page opens once the current setup has finished and the view is attached.
            view.post { openPushPage(push) }
        }
    }

    /** The page a push message names, by its jumpType, as the message centre opens a message's. */
    private fun openPushPage(push: FCMBean) {
        // A page named by a route path opens in FragmentWrapperActivity with a RouteInfo, and the
        // push's jumpType goes along with it.
        fun route(path: String, args: Bundle) = startActivity(Intent(context, FragmentWrapperActivity::class.java)
            .putExtra("route", RouteInfo(path, args)).putExtra("jumpType", push.jumpType))
        // An unknown jumpType opens nothing, as do "1" with no URL and "11" to "13" with no order
        // id.
        when (push.jumpType) {
            "1" -> if (!push.jumpUrl.isNullOrEmpty()) route("/main/h5", Bundle().apply { putString("URL", push.jumpUrl) })
            "2" -> bottomBar?.setCurrentItem(HOME_POSITION)
            "3" -> route("/main/h5", Bundle().apply { putString("jumpNo", push.jumpNo); putString("jumpId", push.jumpId) })
            // a missing jumpNo is 6, a missing jumpId 1
            "4" -> route("/main/h5", Bundle().apply {
                putString("jumpNo", push.jumpNo.takeUnless { it.isNullOrEmpty() } ?: "6")
                putString("jumpId", push.jumpId.takeUnless { it.isNullOrEmpty() } ?: "1")
            })
            "5" -> startFragment(SearchFragment.newInstance(push.param, "首页", true))
            "6" -> bottomBar?.setCurrentItem(MINE_POSITION)
            "7" -> startFragment(LimitDiscountsFragment.newInstance(1, "", "", push.jumpType))
            "8", "9" -> startFragment(FragmentSelector().apply { setJumpType(push.jumpType) })
            "10" -> selectCartTab()
            "11", "12", "13" -> if (!push.orderId.isNullOrEmpty()) startFragment(OrderDetailFragment.newInstance(push.orderId))
            "14" -> route("/commodity/detail", Bundle().apply { putString("productId", push.productId) })
            "15" -> route("/commodity/spike", Bundle().apply { putString("jumpId", push.jumpId) })
            "19" -> HomeLayoutJumper.jumpToH5(19, "0", 19)
        }
    }

    private fun onBusIntent(intent: Intent) {
        // Before initView the bar is null, so bus intents are ignored.
        val bar = bottomBar ?: return
        // The checks run in this order and only the first matching extra counts. For example, an
        // intent with both CARTCOUNT and HomeFragment only updates the badge.
        when {
            intent.hasExtra("CARTCOUNT") ->
                bar.getTab(CART_POSITION)?.setUnreadCount(NumberUtils.parseIntSafe(intent.getStringExtra("CARTCOUNT")))
            intent.hasExtra("HomeFragment") -> bar.setCurrentItem(HOME_POSITION)
            intent.hasExtra("ShopCartFragment") -> selectCartTab()
            intent.hasExtra("MineFragment") -> bar.setCurrentItem(MINE_POSITION)
            intent.hasExtra("MainH5Fragment") ->
                setJumpCategoryId(intent.getIntExtra("categoryPosition", 0).toLong())
            // my coupons' use of a coupon for the whole shop: shopping goes on in the category
            // tab; the cart's zero-price purchase outside this page does as the cart tab's does
            intent.hasExtra("Coupon2Fragment") ->
                if ("ShopCartFragment" == intent.getStringExtra("typeNumber")) {
                    // fromZeroBuy stays true until a caller sets it back through setFromZeroBuy.
                    setJumpCategoryId(0L)
                    setFromZeroBuy(true)
                } else bar.setCurrentItem(CATEGORY_POSITION)
        }
    }

    /**
     * Null until initView runs.
     */
    fun getBottomBar(): BottomBar? = bottomBar

    fun selectCartTab() {
        bottomBar?.setCurrentItem(CART_POSITION)
    }

    /** Opens the category tab at the category with this id. */
    fun setJumpCategoryId(categoryId: Long) {
        (pages.getOrNull(CATEGORY_POSITION) as? CategoryFragment)?.selectCategory(categoryId, true)
        // The category is selected before the tab shows, so the tab opens at it. The selection is
        // skipped when the category tab's page is not a CategoryFragment.
        bottomBar?.setCurrentItem(CATEGORY_POSITION)
    }

    /** Whether the category tab was opened from the cart's zero-price purchase title. */
    private var fromZeroBuy = false

    fun isFromZeroBuy() = fromZeroBuy

    fun setFromZeroBuy(fromZeroBuy: Boolean) {
        this.fromZeroBuy = fromZeroBuy
    }

    companion object {
        /**
         * The tabs' places in the bar. cookBookPosition is the place BottomBar's cookbook login
         * check names; no cookbook tab page stands in the bar and nothing sets its cookBook flag.
         */
        const val cookBookPosition = 2
        /**
         * These must match the order of tabPages; the cart and cookBookPosition share place 2.
         */
        private const val HOME_POSITION = 0
        private const val CATEGORY_POSITION = 1
        private const val CART_POSITION = 2
        private const val MINE_POSITION = 3

        /** The push message whose page has been opened (AppConfig.fcmConfig stays for the tracking). */
        private var openedPush: FCMBean? = null

        @JvmStatic
        fun newInstance() = MainFragment()

        /**
         * Lets Java code read the cart tab's place, since the constant itself is private.
         */
        @JvmStatic
        fun cartTabIndex() = CART_POSITION
    }
}
