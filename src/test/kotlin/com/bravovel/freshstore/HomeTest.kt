package com.bravovel.freshstore

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.base.FragmentWrapperActivity
import com.bravovel.freshstore.bean.LoginUserInfo
import com.bravovel.freshstore.cview.BottomBar
import com.bravovel.freshstore.lib.base.RouteInfo
import com.google.gson.JsonArray
import com.youth.banner.Banner
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import shopserver.ShopServer
import unnamed.AppConfig
import unnamed.CategoryFragment
import unnamed.CommodityDetailFragment
import unnamed.CouponDialog
import unnamed.FragmentSelector
import unnamed.HomeFragment
import unnamed.LoginChecker
import unnamed.MainFragment
import unnamed.PromotionDialog

/** The home tab from the launcher: the stand-in's products, add to cart and the cart badge; the stand-in's popup. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppHost.startServer()
        AppHost.logIn()
        AppHost.holdPosition(true)
    }

    @After
    fun tearDown() {
        AppHost.finishAll()
        server.stop()
        AppHost.holdPosition(false)
    }

    @Test
    fun homeShowsTheStandInsProductsAndAddToCartReachesTheCartAndTheBadge() {
        val main = AppHost.launchToMain() as MainActivity
        val home = main.findFragment(MainFragment::class.java).childFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
        val list = home.requireView().findViewById<RecyclerView>(R.id.homeRecyclerView)
        // the daily-new row (typeNo 9) holds 203, 102, 303: its second product, Kangkung (one SKU), goes to the cart
        val row = 7
        var products: RecyclerView? = null
        assertTrue(AppHost.waitFor(10_000) {
            list.scrollToPosition(row)
            products = list.findViewHolderForAdapterPosition(row)?.itemView?.findViewById(R.id.mRecyclerView_XP)
            products?.findViewHolderForAdapterPosition(1) != null
        })
        assertTrue(AppHost.screen(main).contains("Kangkung 250g"))
        assertEquals("Pick up at Warung Bu Sri", home.requireView().findViewById<TextView>(R.id.locationTv).text.toString())
        products!!.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(R.id.iv_addCart).performClick()

        val cartTab = main.findViewById<BottomBar>(R.id.bottomBar).getTab(2)!!
        assertTrue(AppHost.waitFor(5_000) { cartTab.getUnreadCount() == 12 })
        val cart = server.state().getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("cart")
        assertTrue(cart.any { it.asJsonObject["skuId"]?.asString == "102" && it.asJsonObject["num"].asInt == 1 })
        assertEquals(12, cart.sumOf { it.asJsonObject["num"].asInt })
    }
    @Test
    fun aFlashSaleProductsPlusAddsItToTheCart() {
        val main = AppHost.launchToMain() as MainActivity
        // the flash-sale block (typeNo 6, row 4) holds 202 and 301: the + of Mangga (202, one SKU, 1 in the cart)
        val products = blockList(main, 4, R.id.mRecyclerView_MS)
        products.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_addCart).performClick()

        val cartTab = main.findViewById<BottomBar>(R.id.bottomBar).getTab(2)!!
        assertTrue(AppHost.waitFor(5_000) { cartTab.getUnreadCount() == 12 })
        val cart = server.state().getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("cart")
        assertTrue(cart.any { it.asJsonObject["skuId"]?.asString == "202" && it.asJsonObject["num"].asInt == 2 })
    }

    @Test
    fun aFlashSaleProductItsHeaderAnIconAndABannerOpenWhatTheyPointAt() {
        val main = AppHost.launchToMain() as MainActivity
        // the header of the flash-sale block (jumpId 11) opens the flash sale page
        val products = blockList(main, 4, R.id.mRecyclerView_MS)
        blockRow(main, 4).findViewById<View>(R.id.rl_msHead).performClick()
        // (the splash's own 5-second start of the main screen may come in between)
        val page = AppHost.started(1, 2_000).single { it.component!!.className == FragmentWrapperActivity::class.java.name }
        val route = page.getParcelableExtra<RouteInfo>("route")!!
        assertEquals("/commodity/spike", route.path)
        assertEquals("11", route.bundle.getString("jumpId"))

        // a product of the block opens its details
        products.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        assertEquals("202", openedDetails(main))
        main.findFragment(CommodityDetailFragment::class.java).pop()

        // the "Pilihan" block's second icon points at Bayam (101)
        val icons = blockRow(main, 5)
        icons.findViewById<View>(R.id.iv_1).performClick()
        assertEquals("101", openedDetails(main))
        main.findFragment(CommodityDetailFragment::class.java).pop()

        // the banner's shown page, the first, opens its jump: the H5 page of jumpNo 6, jumpId 21
        val banner = blockRow(main, 0).findViewById<Banner<*, *>>(R.id.banner)
        val pages = banner.viewPager2.getChildAt(0) as RecyclerView
        pages.findViewHolderForAdapterPosition(banner.viewPager2.currentItem)!!.itemView.performClick()
        val opened = AppHost.nextStarted(2_000)!!.getParcelableExtra<RouteInfo>("route")!!
        assertEquals("/main/h5", opened.path)
        assertEquals("21", opened.bundle.getString("jumpId"))

        // the advertisement (row 6) opens its picture's own jump, the H5 page 21
        blockRow(main, 6).findViewById<View>(R.id.iv_adv).performClick()
        assertEquals("21", AppHost.nextStarted(2_000)!!.getParcelableExtra<RouteInfo>("route")!!.bundle.getString("jumpId"))
    }

    @Test
    fun theStandInsActivityPopupShowsAndItsCategoryOpensTheCategoryTab() {
        server.edit { it.getAsJsonObject("validPopup").addProperty("enabled", true) }
        // a login kept from an earlier run (as login keeps it), then a new start: the popup is reported as that user's
        LoginChecker.saveLoginInfo(LoginUserInfo.DataInfo().apply { token = "test-token"; userId = "u1" })
        AppConfig.userId = ""
        RuntimeEnvironment.getApplication().onCreate()
        val main = AppHost.launchToMain() as MainActivity
        // the activity popup (type 1): its first hot spot points at the category Buah (jumpNo 3, jumpId 2)
        var spots: ViewGroup? = null
        assertTrue(AppHost.waitFor(10_000) {
            spots = ShadowDialog.getShownDialogs().filterIsInstance<PromotionDialog>().lastOrNull()?.findViewById(R.id.imageLayout)
            (spots?.childCount ?: 0) == 3
        })
        assertTrue(AppHost.waitFor(5_000) { synchronized(server) { server.state().getAsJsonArray("users")[0].asJsonObject["shownPopups"]?.toString() == "[\"41\"]" } })
        spots!!.getChildAt(1).performClick()
        assertFalse(ShadowDialog.getShownDialogs().single { it is PromotionDialog }.isShowing)
        val category = main.findFragment(MainFragment::class.java).childFragmentManager.fragments.filterIsInstance<CategoryFragment>().single()
        assertTrue(AppHost.waitFor(10_000) { category.view?.findViewById<ViewPager>(R.id.mViewPager)?.currentItem == 1 })
        assertEquals(1, main.findViewById<BottomBar>(R.id.bottomBar).currentPosition)
    }

    @Test
    fun theStandInsCouponsPopupShowsItsCouponsAndItsButtonOpensMyCoupons() {
        server.edit { it.getAsJsonObject("validPopup").apply { addProperty("enabled", true); addProperty("type", 2) } }
        val main = AppHost.launchToMain() as MainActivity
        var popup: CouponDialog? = null
        assertTrue(AppHost.waitFor(10_000) { popup = ShadowDialog.getShownDialogs().filterIsInstance<CouponDialog>().lastOrNull(); popup != null })
        assertEquals("Kupon pengguna baru: Hemat Rp10.000 dan Gratis Ongkir", popup!!.findViewById<TextView>(R.id.title_tv).text.toString())
        popup!!.findViewById<View>(R.id.eventView).performClick()
        assertTrue(AppHost.waitFor(5_000) { main.findFragment(FragmentSelector::class.java)?.isAdded == true })
    }

    /** Breaks if a coupons popup with no new-user coupons hides the week's coupons that it came for. */
    @Test
    fun aCouponsPopupWithoutNewUserCouponsShowsTheWeeksCoupons() {
        server.edit { state ->
            state.getAsJsonObject("validPopup").apply { addProperty("enabled", true); addProperty("type", 2) }
                .getAsJsonObject("coupon").getAsJsonObject("registerCoupon").add("couponIds", JsonArray())
        }
        AppHost.launchToMain()
        var popup: CouponDialog? = null
        assertTrue(AppHost.waitFor(10_000) { popup = ShadowDialog.getShownDialogs().filterIsInstance<CouponDialog>().lastOrNull(); popup != null })
        assertEquals("Kupon minggu ini", popup!!.findViewById<TextView>(R.id.title_tv).text.toString())
    }

    /** The product id of the details page the home opened. */
    private fun openedDetails(main: MainActivity): String? {
        assertTrue(AppHost.waitFor(5_000) { main.findFragment(CommodityDetailFragment::class.java)?.isAdded == true })
        return main.findFragment(CommodityDetailFragment::class.java).arguments?.getString("productId")
    }

    companion object {
        /** The home list's row at this position, once it is shown. */
        fun blockRow(main: MainActivity, row: Int): View {
            val home = main.findFragment(MainFragment::class.java).childFragmentManager.fragments.filterIsInstance<HomeFragment>().single()
            val list = home.requireView().findViewById<RecyclerView>(R.id.homeRecyclerView)
            var view: View? = null
            assertTrue(AppHost.waitFor(10_000) {
                list.scrollToPosition(row)
                view = list.findViewHolderForAdapterPosition(row)?.itemView
                view != null
            })
            return view!!
        }

        /** The product list (listId) of the home row at this position, once its first product is shown. */
        fun blockList(main: MainActivity, row: Int, listId: Int): RecyclerView {
            var products: RecyclerView? = null
            assertTrue(AppHost.waitFor(10_000) {
                products = blockRow(main, row).findViewById(listId)
                products?.findViewHolderForAdapterPosition(0) != null
            })
            return products!!
        }
    }
}
