package com.bravovel.freshstore

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.cview.BottomBar
import com.bravovel.freshstore.ui.groupleadercenter.salescenter.CommissionDescriptionFragment
import com.bravovel.freshstore.ui.groupleadercenter.salescenter.SalesCenterListFragment
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.GroupLeaderFragment
import unnamed.GroupOrderListFragment
import unnamed.MainFragment
import unnamed.MineFragment
import unnamed.SalesDataFragment
import unnamed.UserListAdapter
import unnamed.UserListFragment
import unnamed.UserOrderFragment
import unnamed.getData

/** The group leader centre from the mine tab: the commission and sales of the led pick-up point, the members and their orders. */
@RunWith(RobolectricTestRunner::class)
class GroupLeaderTest : LoggedInShopTest() {

    /**
     * The seed user leads pick-up point p1001b (the seed order is at p1001a); member 1002 ordered there today (one order
     * completed, one waiting to be sent, one cancelled) and once at another point; a user who is
     * no member ordered there yesterday. Commission: 5%, 10% on product 202, 8% on product 301.
     */
    @Before
    override fun setUp() {
        super.setUp()
        val now = System.currentTimeMillis()
        server.edit { data ->
            val users = data.getAsJsonArray("users")
            users[0].asJsonObject.addProperty("leaderOf", "p1001b")
            users.add(user("1002", "81300000002", "u1", now - 3_600_000L, JsonArray().apply {
                add(order("SO-M1", "completed", "p1001b", now, "202" to 30000L, "101" to 10000L, "101" to 10000L))
                add(order("SO-M2", "toSend", "p1001b", now, "301" to 20000L))
                add(order("SO-M3", "cancelled", "p1001b", now, "202" to 30000L))
                add(order("SO-M4", "completed", "p1002a", now, "202" to 30000L))
            }))
            users.add(user("1003", "81300000003", null, now - DAY, JsonArray().apply {
                add(order("SO-N1", "completed", "p1001b", now - DAY, "101" to 10000L))
            }))
        }
    }

    /** Breaks if the centre stops showing the point's commission and today's sales, or the members and a member's orders stop reaching it. */
    @Test
    fun theCentreShowsTheLedPointsCommissionAndAMembersOrders() {
        val main = AppHost.launchToMain() as MainActivity
        val centre = openCentre(main)
        // this month: 3000 + 1000 on SO-M1 (completed, so it can be drawn), 1600 on SO-M2; 500 on SO-N1 (yesterday, when still this month)
        val month = if (sameMonth(System.currentTimeMillis() - DAY)) 500 else 0
        assertTrue(OrderFlows.waitWithClock(10_000) { text(centre, R.id.tv_order_num) == "2" })
        assertEquals("Rp${5600 + month}", text(centre, R.id.tv_commission_value))
        assertEquals("Rp${4000 + month}", text(centre, R.id.tv_withdrawable_value))
        assertEquals("Rp70000", text(centre, R.id.tv_order_amount))
        assertEquals("Rp5600", text(centre, R.id.tv_order_income))
        centre.findViewById<View>(R.id.tv_tab_yesterday).performClick()
        assertTrue(OrderFlows.waitWithClock(10_000) { text(centre, R.id.tv_order_num) == "1" })
        assertEquals("Rp10000", text(centre, R.id.tv_order_amount))

        // the members: 1002 only, with the two orders that count; its orders at the point, the cancelled one too
        centre.findViewById<View>(R.id.tv_my_users).performClick()
        val members = OrderFlows.top(main, UserListFragment::class.java).requireView()
        val list = members.findViewById<RecyclerView>(R.id.mRecyclerView)
        assertTrue(OrderFlows.waitWithClock(10_000) { (list.adapter as UserListAdapter).data.size == 1 && text(members, R.id.totalTv) == "1" })
        val row = OrderFlows.rowOf(list, "81300000002")
        assertEquals("Orders: 2", text(row, R.id.itemCountTv))
        assertEquals("Rp70000", text(row, R.id.itemTotalTv))
        row.findViewById<View>(R.id.itemMoreTv).performClick()
        val memberOrders = listOf("SO-M1", "SO-M2", "SO-M3")
        val orders = OrderFlows.top(main, UserOrderFragment::class.java)
        assertTrue(OrderFlows.waitWithClock(10_000) { listed(orders) == memberOrders })

        // recreated by the system, the page lists the same member's orders again, and only those (not SO-N1 too)
        val again = OrderFlows.top(AppHost.recreate(main) as MainActivity, UserOrderFragment::class.java)
        assertTrue(OrderFlows.waitWithClock(10_000) { listed(again) == memberOrders })
        assertFalse(OrderFlows.waitWithClock(3_000) { listed(again) != memberOrders })
    }

    /** The order numbers that a member's orders page lists, sorted. */
    private fun listed(page: UserOrderFragment) =
        page.childFragmentManager.fragments.filterIsInstance<GroupOrderListFragment>().firstOrNull()?.adapter?.getData()
            ?.mapNotNull { it.orderNo }?.sorted()

    /** Breaks if the sales centre's range or the commission description's ratios go wrong: each product at its own ratio, the rest at the shop's. */
    @Test
    fun theSalesCentreListsTheRangeAndTheCommissionTakesEachProductsRatio() {
        val main = AppHost.launchToMain() as MainActivity
        openCentre(main).findViewById<View>(R.id.tv_sale_data).performClick()
        val sales = OrderFlows.top(main, SalesDataFragment::class.java)
        // the last 7 days: today's two orders and yesterday's one, a row a day
        sales.requireView().findViewById<com.google.android.material.tabs.TabLayout>(R.id.tabLayout).getTabAt(2)!!.select()
        var page: View? = null
        assertTrue(OrderFlows.waitWithClock(10_000) {
            page = sales.childFragmentManager.fragments.filterIsInstance<SalesCenterListFragment>().firstOrNull { it.position == 3 }?.view
            page?.let { text(it, R.id.tv_order_num_value_total) } == "3"
        })
        // new buyers: one of member 1002's first two orders and SO-N1
        assertEquals(listOf("2", "1"), listOf(R.id.tv_order_num_value_new_user, R.id.tv_order_amount_value_old_user).map { text(page!!, it) })
        assertEquals(2, page!!.findViewById<RecyclerView>(R.id.bottom_recyclerView).adapter!!.itemCount)

        page!!.findViewById<View>(R.id.tv_commission_description).performClick()
        val description = OrderFlows.top(main, CommissionDescriptionFragment::class.java).requireView()
        assertTrue(OrderFlows.waitWithClock(10_000) { text(description, R.id.tv_income_total) == "Rp6100" })
        assertEquals(listOf("Rp30000", "5%", "Rp1500"), listOf(R.id.tv_sale_amount, R.id.tv_sale_ratio, R.id.tv_sale_income).map { text(description, it) })
        val specials = description.findViewById<RecyclerView>(R.id.bottom_recyclerView)
        assertEquals(setOf("Mangga Harum Manis 1kg Rp30000 10% Rp3000", "Dada Ayam Fillet 500g Rp20000 8% Rp1600"),
            (0 until specials.childCount).map { OrderFlows.texts(specials.getChildAt(it)).joinToString(" ") }.toSet())
    }

    /** The mine tab's "Group leader centre", once shown. */
    private fun openCentre(main: MainActivity): View {
        main.findViewById<BottomBar>(R.id.bottomBar).getTab(3)!!.performClick()
        (main.findFragment(MainFragment::class.java).childFragmentManager.findFragmentByTag("tab3") as MineFragment)
            .requireView().findViewById<View>(R.id.tv_groupLeader).performClick()
        return OrderFlows.top(main, GroupLeaderFragment::class.java).requireView()
    }

    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    private fun sameMonth(millis: Long): Boolean {
        val a = java.util.Calendar.getInstance()
        val b = java.util.Calendar.getInstance().apply { timeInMillis = millis }
        return a.get(java.util.Calendar.MONTH) == b.get(java.util.Calendar.MONTH)
    }

    private fun user(id: String, phone: String, leaderId: String?, joined: Long, orders: JsonArray) = JsonObject().apply {
        addProperty("userId", id)
        addProperty("token", "token-$id")
        addProperty("phone", phone)
        leaderId?.let { addProperty("leaderId", it) }
        addProperty("joinTime", joined)
        add("orders", orders)
    }

    /** An order at pick-up point point, of one piece of each (productId, price) line. */
    private fun order(no: String, status: String, point: String, postTime: Long, vararg lines: Pair<String, Long>) = JsonObject().apply {
        addProperty("orderId", no)
        addProperty("orderNo", no)
        addProperty("status", status)
        addProperty("logisticType", "1")
        addProperty("pickPointId", point)
        addProperty("postTime", postTime)
        addProperty("expiredTime", postTime + 15 * 60_000L)
        if (status != "unpaid") addProperty("payTime", postTime)
        addProperty("paymentAmount", lines.sumOf { it.second })
        add("items", JsonArray().apply {
            lines.forEach { (id, price) ->
                add(JsonObject().apply {
                    addProperty("productId", id)
                    addProperty("skuId", id)
                    addProperty("name", NAMES[id])
                    addProperty("num", 1)
                    addProperty("price", price)
                })
            }
        })
    }

    companion object {
        private const val DAY = 24 * 3600_000L
        private val NAMES = mapOf("101" to "Bayam Hijau 250g", "202" to "Mangga Harum Manis 1kg", "301" to "Dada Ayam Fillet 500g")
    }
}
