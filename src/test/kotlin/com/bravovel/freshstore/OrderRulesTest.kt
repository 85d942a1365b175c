package com.bravovel.freshstore

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import com.bravovel.freshstore.ui.order.UnPayOrderDetailsFragment
import unnamed.CommonDialog
import unnamed.LogisticsTrackFragment
import unnamed.OrderDetailFragment
import unnamed.ProductNavigator
import unnamed.TimePickerDialog

/** The orders' rules: cancelling with a reason (stock back, a paid order refunded), a cancel refused once the order is on its way, the delivery time, the parcels. */
@RunWith(RobolectricTestRunner::class)
class OrderRulesTest : LoggedInShopTest() {
    private fun stock(skuId: String): Int = server.state().getAsJsonArray("products").map { it.asJsonObject }
        .flatMap { it.getAsJsonArray("skus").map { s -> s.asJsonObject } }.single { it.get("skuId").asString == skuId }.get("stock").asInt

    /** The details of the added order (the first row, the newest), from the mine tab. */
    private fun details(main: MainActivity, status: String): OrderDetailFragment {
        val list = OrderFlows.shownList(OrderFlows.openOrders(main))
        OrderFlows.rowOf(list, status).performClick()
        val details = OrderFlows.top(main, OrderDetailFragment::class.java)
        assertTrue(OrderFlows.waitWithClock(10_000) { OrderFlows.texts(details.requireView()).contains("SO20991231001") })
        return details
    }

    /** Asks to cancel the order on the details page, with the first reason; the shop may act (before) before the user confirms. */
    private fun cancelWithFirstReason(details: OrderDetailFragment, before: () -> Unit = {}) {
        details.requireView().findViewById<View>(R.id.cancelOrderTv).performClick()
        assertTrue(OrderFlows.waitWithClock(10_000) { details.childFragmentManager.findFragmentByTag("CommonDialog")?.view != null })
        val dialog = details.childFragmentManager.findFragmentByTag("CommonDialog") as CommonDialog
        val reasons = dialog.requireView().findViewById<RecyclerView>(R.id.cancelList)
        assertTrue(OrderFlows.waitWithClock(5_000) { reasons.findViewHolderForAdapterPosition(0) != null })
        reasons.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        before()
        val buttons = dialog.requireView().findViewById<RecyclerView>(R.id.baseDialogList)
        buttons.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
    }

    private fun added(): JsonObject = OrderFlows.order(server, "SO20991231001")

    /** Breaks if a cancel stops taking its reason, giving the stock back, or refunding a paid order. */
    @Test
    fun aCancelledPaidOrderTakesItsReasonGivesTheStockBackAndIsRefunded() {
        OrderFlows.addOrder(server, "SO20991231001", "toSend")
        val stock = stock("101")
        val main = AppHost.launchToMain() as MainActivity
        cancelWithFirstReason(details(main, "Waiting to send"))
        assertTrue(OrderFlows.waitForState(server, 10_000) { added().get("status").asString == "cancelled" })
        assertEquals("Salah pilih barang", added().getAsJsonArray("cancelReasons")[0].asJsonObject.get("name").asString)
        assertEquals(stock + 1, stock("101"))
        val refund = added().getAsJsonArray("refunds")[0].asJsonObject
        assertEquals(50, refund.get("state").asInt)
        assertEquals(added().get("paymentAmount").asLong, refund.get("amount").asLong)
    }

    /** Breaks if the stand-in lets an order on its way be cancelled, or the details page leaves as if it had been. */
    @Test
    fun aCancelIsRefusedOnceTheShopHasSentTheOrder() {
        OrderFlows.addOrder(server, "SO20991231001", "toSend")
        val main = AppHost.launchToMain() as MainActivity
        val details = details(main, "Waiting to send")
        // The shop sends the order while the user is choosing the reason.
        cancelWithFirstReason(details) { server.edit { added().addProperty("status", "delivering") } }
        assertTrue(OrderFlows.waitWithClock(10_000) { server.requests().contains("POST order/app/cancleOrder") })
        OrderFlows.waitWithClock(1_000) { false }
        assertEquals("delivering", added().get("status").asString)
        assertTrue(added().getAsJsonArray("refunds").size() == 0 && !added().has("cancelReasons"))
        // The details page stays, as it does only when the cancel is refused.
        assertTrue(details.isAdded && !details.isRemoving)
    }

    /** Breaks if an unpaid order's new delivery time no longer reaches the stand-in. */
    @Test
    fun anUnpaidOrdersDeliveryTimeMovesToTheChosenSlot() {
        val main = AppHost.launchToMain() as MainActivity
        val dialog = OrderFlows.submit(OrderFlows.confirmFromCart(main))
        // Closing the pay types leaves the order unpaid and opens its details.
        dialog.requireView().findViewById<View>(R.id.closeIv).performClick()
        val details = OrderFlows.top(main, UnPayOrderDetailsFragment::class.java)
        assertTrue(OrderFlows.waitWithClock(10_000) { details.deliveryTimeList != null })
        details.requireView().findViewById<View>(R.id.delivery_time_rl).performClick()
        val picker = ShadowDialog.getLatestDialog() as TimePickerDialog
        val slots = picker.findViewById<RecyclerView>(R.id.rv_slots)
        assertTrue(OrderFlows.waitWithClock(5_000) { slots.findViewHolderForAdapterPosition(1) != null })
        val slot = details.deliveryTimeList!![0].storeDeliveryTimes[1]
        slots.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val order = { OrderFlows.orders(server).single { it.get("status").asString == "unpaid" } }
        assertTrue(OrderFlows.waitForState(server, 10_000) { order().get("deliveryStartTime").asString == slot.startTime })
        assertEquals(slot.endTime, order().get("deliveryEndTime").asString)
    }

    /** Breaks if a sent order's parcel no longer reaches its logistics page, or back there stops returning to the order. */
    @Test
    fun aPaidOrdersLogisticsShowItsParcel() {
        OrderFlows.addOrder(server, "SO20991231001", "toSend")
        val main = AppHost.launchToMain() as MainActivity
        val details = details(main, "Waiting to send")
        details.requireView().findViewById<View>(R.id.orderButton2).performClick()
        val logistics = OrderFlows.top(main, ProductNavigator::class.java)
        // A pick-up order: its pick-up point, and one parcel (a page of its track).
        val parcels = logistics.requireView().findViewById<androidx.viewpager.widget.ViewPager>(R.id.vpContent)
        assertTrue(OrderFlows.waitWithClock(10_000) { parcels.adapter?.count == 1 })
        assertEquals("Warung Bu Sri", logistics.requireView().findViewById<android.widget.TextView>(R.id.tvMitraName).text.toString())
        // back leaves the logistics page (its parcels are the pager's, not pages) for the order
        main.onBackPressed()
        assertTrue(OrderFlows.waitWithClock(5_000) { !logistics.isAdded && details.isVisible })
        assertTrue(!main.isFinishing)

        // recreated by the system, the logistics page asks for its order again, and the pick-up parcel still shows no courier
        details.requireView().findViewById<View>(R.id.orderButton2).performClick()
        OrderFlows.top(main, ProductNavigator::class.java)
        val again = AppHost.recreate(main) as MainActivity
        val restored = OrderFlows.top(again, ProductNavigator::class.java)
        val pages = restored.requireView().findViewById<androidx.viewpager.widget.ViewPager>(R.id.vpContent)
        assertTrue(OrderFlows.waitWithClock(10_000) { pages.adapter?.count == 1 })
        val parcel = { again.supportFragmentManager.fragments.filterIsInstance<LogisticsTrackFragment>().lastOrNull { it.view != null }?.view }
        assertTrue(OrderFlows.waitWithClock(5_000) { parcel() != null })
        assertEquals(View.GONE, parcel()!!.findViewById<View>(R.id.llExpressDeliveryInfo).visibility)
    }
}
