package com.bravovel.freshstore

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.cview.BottomBar
import com.bravovel.freshstore.cview.TitleBarView
import com.bravovel.freshstore.cview.ToggleButton
import com.bravovel.freshstore.main.SelfPickView
import com.bravovel.freshstore.ui.address.AddressADUActivity
import com.bravovel.freshstore.ui.address.SelectMapActivity
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import unnamed.AddressSelectFragment2
import unnamed.AppConfig
import unnamed.ColonelSelectFragment
import unnamed.DefaultAddressFragment
import unnamed.HomeFragment
import unnamed.MainFragment
import unnamed.MitraSelectFragment
import unnamed.MineFragment
import unnamed.PickPointAdapter

/**
 * From the mine tab: my addresses (a new one with its location and region, the default
 * chosen, one deleted) and my pick-up point; the rules they rest on: a default address only where
 * a store delivers, one default at a time, a pick-up point only while in service.
 */
@RunWith(RobolectricTestRunner::class)
class AddressTest {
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
        AppHost.holdPosition(false)
        server.stop()
    }

    /** Breaks if a new address no longer reaches the stand-in with the location and region chosen on the map page, or the list misses it. */
    @Test
    fun aNewAddressFromMyAddressesIsSavedWithItsLocationRegionAndStore() {
        val main = AppHost.launchToMain() as MainActivity
        val list = openAddresses(main)
        list.requireView().findViewById<TitleBarView>(R.id.addressTitleBar).getTextRightView().performClick()
        val page = AppHost.start<AddressADUActivity>(nextPage())

        page.findViewById<View>(R.id.iv_toMap).performClick()
        val mapRequest = shadowOf(page).nextStartedActivityForResult
        var map = AppHost.start<SelectMapActivity>(mapRequest.intent)
        map.findViewById<View>(R.id.mapRegionTv).performClick()
        pickRegion(map, "DKI Jakarta")
        // recreated by the system, the picker goes on from the level it showed
        map = AppHost.recreate(map) as SelectMapActivity
        listOf("Jakarta Pusat", "Menteng").forEach { pickRegion(map, it) }
        assertTrue(AppHost.waitFor(5_000) { map.findViewById<TextView>(R.id.mapRegionTv).text.toString() == "DKI Jakarta Jakarta Pusat Menteng" })
        assertTrue(AppHost.waitFor(5_000) { map.supportFragmentManager.fragments.none { it is AddressSelectFragment2 } })
        map.findViewById<EditText>(R.id.mapStreetEt).setText("Jl. Cikini Raya No. 12")
        map.findViewById<View>(R.id.mapConfirmTv).performClick()
        shadowOf(page).receiveResult(mapRequest.intent, shadowOf(map).resultCode, shadowOf(map).resultIntent)

        assertEquals("Jl. Cikini Raya No. 12", page.findViewById<TextView>(R.id.et_details).text.toString())
        page.findViewById<EditText>(R.id.et_receiveName).setText("Sari")
        page.findViewById<EditText>(R.id.et_receivePhone).setText("13800138000")
        page.findViewById<EditText>(R.id.et_address).setText("Lantai 2")
        page.findViewById<View>(R.id.mb_adu).performClick()
        assertTrue(AppHost.waitFor(5_000) { page.isFinishing })

        val saved = addresses().last().asJsonObject
        assertEquals(2, addresses().size())
        assertEquals("Sari", saved["receiveName"].asString)
        assertEquals("Menteng", saved["area"].asString)
        assertEquals(-6.1936, saved["latitude"].asDouble, 1e-9)
        assertEquals("1001", saved["shopId"].asString)
        AppHost.returnTo(main)
        assertTrue(AppHost.waitFor(5_000) { rows(list).adapter!!.itemCount == 2 })
        assertTrue(AppHost.screen(main).contains("Jl. Cikini Raya No. 12 Lantai 2"))
    }

    /** Breaks if a number that is no phone number reaches the stand-in, or a default address is saved where no store delivers, or not saved where one does. */
    @Test
    fun aDefaultAddressIsSavedOnlyWhereAStoreDelivers() {
        val main = AppHost.launchToMain() as MainActivity
        val list = openAddresses(main)
        rowView(list, 0).findViewById<View>(R.id.addressEditTv).performClick()
        val page = AppHost.start<AddressADUActivity>(nextPage())
        assertTrue(page.findViewById<ToggleButton>(R.id.toggle).isOpen)

        // The seed's number is no phone number by the app's rule: refused before any request.
        page.findViewById<View>(R.id.mb_adu).performClick()
        assertEquals(page.getString(R.string.address_input_four), ShadowToast.getTextOfLatestToast())
        page.findViewById<EditText>(R.id.et_receivePhone).setText("13800138000")

        // Moved to Bandung, where no store delivers: the lookup says no, nothing is saved, the page stays.
        moveOnMap(page, "107.6191", "-6.9175", "Jl. Asia Afrika No. 8")
        page.findViewById<View>(R.id.mb_adu).performClick()
        assertTrue(AppHost.waitFor(5_000) { server.requests().contains("POST store/shop/match") })
        AppHost.waitFor(1_000) { false }
        assertFalse(server.requests().contains("POST user/useraddr/updateAndUse"))
        assertFalse(page.isFinishing)
        assertEquals("81234567890", addresses()[0].asJsonObject["receivePhone"].asString)

        // Moved next to shop 1002: saved, with that store.
        moveOnMap(page, "106.803", "-6.242", "Jl. Wijaya I No. 5")
        page.findViewById<View>(R.id.mb_adu).performClick()
        assertTrue(AppHost.waitFor(5_000) { page.isFinishing })
        val a1 = addresses()[0].asJsonObject
        assertEquals("13800138000", a1["receivePhone"].asString)
        assertEquals("1002", a1["shopId"].asString)
        assertEquals("1002", AppConfig.shopId)
    }

    /** Breaks if choosing a default address no longer asks for its store first, or two addresses stay default, or the shop in use does not follow. */
    @Test
    fun aNewDefaultTakesTheDefaultAndItsStoreUnlessNoStoreDeliversThere() {
        server.edit { seedUser(it).getAsJsonArray("addresses").apply {
            add(address("a2", "Dewi", 106.803, -6.242))
            add(address("a3", "Agus", 107.6191, -6.9175))
        } }
        val main = AppHost.launchToMain() as MainActivity
        val list = openAddresses(main)
        assertTrue(AppHost.waitFor(5_000) { rows(list).adapter!!.itemCount == 3 })

        rowView(list, 2).findViewById<View>(R.id.addressDefaultTv).performClick()
        assertTrue(AppHost.waitFor(5_000) { ShadowToast.getTextOfLatestToast() == main.getString(R.string.home_hint_seven) })
        assertEquals(1, statusOf("a1"))
        assertEquals(0, statusOf("a3"))

        rowView(list, 1).findViewById<View>(R.id.addressDefaultTv).performClick()
        assertTrue(AppHost.waitFor(5_000) { statusOf("a2") == 1 })
        assertEquals(0, statusOf("a1"))
        assertEquals("1002", AppConfig.shopId)
        assertTrue(AppHost.waitFor(5_000) { rowView(list, 0).findViewById<TextView>(R.id.addressNameTv).text.toString() == "Dewi" })
    }

    /** Breaks if a deleted address stays at the stand-in or in the list, or the one left is not the default. */
    @Test
    fun aDeletedAddressLeavesAndTheOneLeftIsTheDefault() {
        server.edit { seedUser(it).getAsJsonArray("addresses").add(address("a2", "Dewi", 106.803, -6.242)) }
        val main = AppHost.launchToMain() as MainActivity
        val list = openAddresses(main)
        assertTrue(AppHost.waitFor(5_000) { rows(list).adapter!!.itemCount == 2 })

        rowView(list, 0).findViewById<View>(R.id.addressDeleteTv).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.detailOkTv).performClick()
        assertTrue(AppHost.waitFor(5_000) { rows(list).adapter!!.itemCount == 1 })
        assertEquals(1, addresses().size())
        assertEquals(1, statusOf("a2"))
    }

    /** Breaks if a chosen group leader's point is not bound at the stand-in and shown on the home page, or one out of service is taken. */
    @Test
    fun myPickUpPointBindsTheChosenPointButNotOneOutOfService() {
        server.edit { pickPoint(it, "p1001b").addProperty("enable", false) }
        val main = AppHost.launchToMain() as MainActivity
        val mine = openMine(main)
        mine.requireView().findViewById<View>(R.id.tv_myPickPoint).performClick()
        assertTrue(AppHost.waitFor(5_000) { main.findFragment(ColonelSelectFragment::class.java)?.view != null })
        val page = main.findFragment(ColonelSelectFragment::class.java)!!
        val points = page.requireView().findViewById<RecyclerView>(R.id.recycler_view_list)
        // Row 0 is the group-leader link; the points follow, nearest first.
        assertTrue(AppHost.waitFor(5_000) { points.adapter!!.itemCount == 5 })

        pointRow(points, "Kios Pak Darto").performClick()
        assertTrue(AppHost.waitFor(5_000) { server.requests().contains("POST address/bindPickPoint") })
        AppHost.waitFor(1_000) { false }
        assertFalse(seedUser(server.state()).has("pickPointId"))
        assertTrue(page.isAdded)

        pointRow(points, "Toko Ibu Ani").performClick()
        assertTrue(AppHost.waitFor(5_000) { !page.isAdded })
        assertEquals("p1002a", seedUser(server.state())["pickPointId"].asString)
        val home = main.findFragment(MainFragment::class.java).childFragmentManager.findFragmentByTag("tab0") as HomeFragment
        assertTrue(AppHost.waitFor(5_000) {
            home.requireView().findViewById<SelfPickView>(R.id.selfPickView).findViewById<TextView>(R.id.locationTv).text.contains("Toko Ibu Ani")
        })
        // the home's address line opens the pick-up point choice, with its map
        home.requireView().findViewById<TextView>(R.id.locationTv).performClick()
        assertTrue(AppHost.waitFor(5_000) { main.findFragment(MitraSelectFragment::class.java)?.view != null })
    }

    private fun openMine(main: MainActivity): MineFragment {
        main.findViewById<BottomBar>(R.id.bottomBar).getTab(3)!!.performClick()
        return main.findFragment(MainFragment::class.java).childFragmentManager.findFragmentByTag("tab3") as MineFragment
    }

    private fun openAddresses(main: MainActivity): DefaultAddressFragment {
        openMine(main).requireView().findViewById<View>(R.id.tv_myAddress).performClick()
        assertTrue(AppHost.waitFor(5_000) { main.findFragment(DefaultAddressFragment::class.java)?.view != null })
        val list = main.findFragment(DefaultAddressFragment::class.java)!!
        assertTrue(AppHost.waitFor(5_000) { rows(list).adapter!!.itemCount > 0 && rows(list).findViewHolderForAdapterPosition(0) != null })
        return list
    }

    private fun rows(list: DefaultAddressFragment) = list.requireView().findViewById<RecyclerView>(R.id.addressRv)

    private fun rowView(list: DefaultAddressFragment, position: Int): View {
        AppHost.waitFor(2_000) { rows(list).findViewHolderForAdapterPosition(position) != null }
        return rows(list).findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The next page the app starts, past the splash's second start of the main screen. */
    private fun nextPage(): Intent =
        generateSequence { AppHost.nextStarted(5_000) }.first { it.component?.className != MainActivity::class.java.name }

    /** Chooses the region row named name on the region picker's top level. */
    private fun pickRegion(map: SelectMapActivity, name: String) {
        var row: View? = null
        assertTrue(AppHost.waitFor(5_000) {
            val level = map.supportFragmentManager.fragments.filterIsInstance<AddressSelectFragment2>().lastOrNull { it.isVisible }
            val list = level?.view?.findViewById<RecyclerView>(R.id.recyclerView)
            row = (0 until (list?.childCount ?: 0)).map { list!!.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.addressTv).text.toString() == name }
            row != null
        })
        row!!.performClick()
    }

    /** Opens the map page from the address page and confirms the position the app now holds there, with the street typed. */
    private fun moveOnMap(page: AddressADUActivity, longitude: String, latitude: String, street: String) {
        AppConfig.longitudeText = longitude
        AppConfig.latitudeText = latitude
        page.findViewById<View>(R.id.iv_toMap).performClick()
        val request = shadowOf(page).nextStartedActivityForResult
        val map = AppHost.start<SelectMapActivity>(request.intent)
        map.findViewById<EditText>(R.id.mapStreetEt).setText(street)
        map.findViewById<View>(R.id.mapConfirmTv).performClick()
        shadowOf(page).receiveResult(request.intent, shadowOf(map).resultCode, shadowOf(map).resultIntent)
    }

    /** The row of the point named name, scrolled into view (the link row comes first). */
    private fun pointRow(points: RecyclerView, name: String): View {
        val position = 1 + (points.adapter as PickPointAdapter).data.indexOfFirst { it.pickName == name }
        points.scrollToPosition(position)
        assertTrue(AppHost.waitFor(2_000) { points.findViewHolderForAdapterPosition(position) != null })
        return points.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun seedUser(state: JsonObject) = state.getAsJsonArray("users")[0].asJsonObject

    private fun addresses(): JsonArray = seedUser(server.state()).getAsJsonArray("addresses")

    private fun statusOf(id: String) = addresses().map { it.asJsonObject }.first { it["id"].asString == id }["status"].asInt

    private fun address(id: String, name: String, longitude: Double, latitude: Double) = JsonObject().apply {
        addProperty("id", id)
        addProperty("receiveName", name)
        addProperty("receivePhone", "13800138000")
        addProperty("street", "Jl. $name")
        addProperty("addrDetail", "No. 1")
        addProperty("longitude", longitude)
        addProperty("latitude", latitude)
        addProperty("status", 0)
    }

    private fun pickPoint(state: JsonObject, id: String): JsonObject = state.getAsJsonArray("shops")
        .flatMap { it.asJsonObject.getAsJsonArray("pickPoints") }.map { it.asJsonObject }.first { it["pickPointId"].asString == id }
}
