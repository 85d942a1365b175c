/*
 * Tests checkout rules on top of LoggedInShopTest, which provides the server and a logged-in user.
 * Each test may first edit the server state, then launches to the main screen and reaches the
 * order confirm page from the cart through OrderFlows. The first test traces the amount to pay as
 * a coupon and home delivery are chosen, then reads the same figures back from the stored order.
 * The second test goes through the invite popup and cash on delivery. The third leaves the payment
 * channel's page without paying and checks that the result page offers to pay again.
 */
package com.bravovel.freshstore

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.base.FragmentWrapperActivity
import com.bravovel.freshstore.ui.other.PayH5Activity
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import unnamed.CouponOrderFragment
import unnamed.PayMethodDialog
import unnamed.PayResultFragment
import unnamed.PriceFormatter

/** The checkout's rules: the coupon and the way of delivery in the amounts, cash on delivery, an order left unpaid. */
@RunWith(RobolectricTestRunner::class)
class CheckoutRulesTest : LoggedInShopTest() {
    /** Breaks if a chosen coupon or a delivery stops counting in the amount to pay, or the order stops taking them (and the coupon). */
    @Test
    fun aChosenCouponAndADeliveryChangeTheAmountAndTheOrderTakesThem() {
        // The user holds a coupon for orders from Rp50.000 and one for orders from Rp500.000.
        server.edit {
            // C1 needs an order of at least 50000 and takes 10000 off; C2 needs at least 500000.
            it.getAsJsonArray("users")[0].asJsonObject.add("coupons", JsonParser.parseString(
                """[{"id": "C1", "templateId": 1, "couponName": "Hemat 10rb", "value": 10000, "useThreshold": 50000, "state": "unused", "receivedAt": 0, "expireAt": 4102444800000},
                    {"id": "C2", "templateId": 1, "couponName": "Hemat 50rb", "value": 50000, "useThreshold": 500000, "state": "unused", "receivedAt": 0, "expireAt": 4102444800000}]""") as JsonArray)
        }
        val main = AppHost.launchToMain() as MainActivity
        val page = OrderFlows.confirmFromCart(main)
        // The selected lines come to Rp90.000 after promotions; picked up, without a coupon.
        assertEquals(PriceFormatter.format("90000"), OrderFlows.payment(page))
        // Worked number: 90000 clears C1's threshold of 50000 but not C2's threshold of 500000, so
        // exactly one coupon is usable and the other is listed as disabled.
        assertEquals("1 usable", page.requireView().findViewById<TextView>(R.id.tvConfirmCoupon).text.toString())

        page.requireView().findViewById<View>(R.id.llConfirmCoupon).performClick()
        val coupons = OrderFlows.top(main, CouponOrderFragment::class.java)
        val usable = coupons.requireView().findViewById<RecyclerView>(R.id.rvEnable)
        // The coupon list loads asynchronously; its first usable row is C1.
        assertTrue(OrderFlows.waitWithClock(5_000) { usable.findViewHolderForAdapterPosition(0) != null })
        assertEquals(1, coupons.requireView().findViewById<RecyclerView>(R.id.rvDisable).adapter!!.itemCount)
        usable.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Worked number: 90000 less C1's 10000 is 80000.
        assertTrue(OrderFlows.waitWithClock(10_000) { OrderFlows.payment(page) == PriceFormatter.format("80000") })

        // Delivered: under the free amount (Rp100.000), the fee (Rp10.000) comes on top.
        page.requireView().findViewById<View>(R.id.deliveryTypeLayout1).performClick()
        // Worked number: 80000 plus the 10000 fee is back to 90000, because the lines stay below
        // the free amount of 100000.
        assertEquals(PriceFormatter.format("90000"), OrderFlows.payment(page))
        // Submitting creates the order as unpaid; this test never picks a pay channel.
        OrderFlows.submit(page)
        // single() also asserts that no other stored order is unpaid.
        val order = OrderFlows.orders(server).single { it.get("status").asString == "unpaid" }
        assertEquals("2", order.get("logisticType").asString)
        assertEquals("C1", order.get("couponNo").asString)
        // The stored figures match the screen: 10000 off, a fee of 10000 and 90000 to pay.
        assertEquals(listOf(10000L, 10000L, 90000L), listOf("couponAmount", "freightAmount", "paymentAmount").map { order.get(it).asLong })
        assertEquals("Jl. Cikini Raya No. 40 Rumah 3, pagar hijau", order.get("receiverAddress").asString)
        // Submitting the order marks the chosen coupon as used in the server state.
        val c1 = server.state().getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("coupons")[0].asJsonObject
        assertEquals("used", c1.get("state").asString)
    }

    /** Breaks if the invite popup after an order stops coming first, or cash on delivery stops booking the order without the channel, or its result stops saying so. */
    @Test
    fun cashOnDeliveryBooksTheOrderAndItsResultSaysPayOnDelivery() {
        // The shop runs an invite campaign shown after an order, with a gift product.
        server.edit {
            // There is one reward SKU id, so the popup's product list holds exactly one row.
            it.add("invitePopup", JsonParser.parseString(
                """{"logoImage": "", "mainTitle": "Pesanan dibuat!", "viceTitle": "Ajak teman belanja", "mainTitle2": "Rp10.000", "rewardSkuIds": ["101"]}"""))
        }
        val main = AppHost.launchToMain() as MainActivity
        val page = OrderFlows.confirmFromCart(main)
        page.requireView().findViewById<View>(R.id.tvConfirmSubmit).performClick()
        // The invite dialog is added as a child fragment of the confirm page; its view must exist
        // before the popup can be read.
        assertTrue(OrderFlows.waitWithClock(10_000) { page.childFragmentManager.findFragmentByTag("InviteAfterOrderDialog")?.view != null })
        val invite = page.childFragmentManager.findFragmentByTag("InviteAfterOrderDialog")!!.requireView()
        assertEquals("Pesanan dibuat!", invite.findViewById<TextView>(R.id.titleTv).text.toString())
        assertEquals(1, invite.findViewById<RecyclerView>(R.id.mRecyclerView).adapter!!.itemCount)
        // The invite comes first, and the pay method dialog is taken only after the invite is
        // closed.
        invite.findViewById<View>(R.id.closeIv).performClick()
        val dialog = OrderFlows.submitted(page)
        // Cash on delivery is among the other pay types, folded away.
        dialog.requireView().findViewById<View>(R.id.moreIv).performClick()
        val other = dialog.requireView().findViewById<RecyclerView>(R.id.payTypeList2)
        assertTrue(OrderFlows.waitWithClock(5_000) { other.findViewHolderForAdapterPosition(0) != null })
        // The first entry of the unfolded list is cash on delivery.
        other.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        dialog.requireView().findViewById<View>(R.id.affirmButton).performClick()

        OrderFlows.top(main, PayResultFragment::class.java)
        assertTrue(OrderFlows.waitWithClock(15_000) { AppHost.screen(main).contains("Order placed, pay on delivery") })
        // Leaving out completed orders leaves only the new one; it reaches toSend without any
        // channel payment, and its payType is stored as 0.
        val order = OrderFlows.orders(server).single { it.get("status").asString != "completed" }
        assertEquals("toSend", order.get("status").asString)
        assertEquals("0", order.get("payType").asString)
    }

    /** Breaks if an order the channel has not paid shows as paid, or its result loses the way to pay again. */
    @Test
    fun anOrderTheChannelHasNotPaidStaysUnpaidAndCanBePaidAgain() {
        val main = AppHost.launchToMain() as MainActivity
        val dialog = OrderFlows.submit(OrderFlows.confirmFromCart(main))
        // Picks the first online channel, which makes the app ask to start PayH5Activity.
        dialog.requireView().findViewById<RecyclerView>(R.id.payTypeList1).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        dialog.requireView().findViewById<View>(R.id.affirmButton).performClick()
        // OrderFlows.started gives the intent the app asked to start, and AppHost.start then
        // launches it.
        val pay = AppHost.start<PayH5Activity>(OrderFlows.started(PayH5Activity::class.java))
        // The user leaves the channel's page without paying.
        pay.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        val result = AppHost.start<FragmentWrapperActivity>(OrderFlows.started(FragmentWrapperActivity::class.java))
        assertTrue(OrderFlows.waitWithClock(15_000) { AppHost.screen(result).contains("Payment not completed") })
        // Even after the result page has shown, the server still holds the order as unpaid.
        assertEquals("unpaid", OrderFlows.orders(server).single { it.get("status").asString != "completed" }.get("status").asString)

        val resultPage = result.supportFragmentManager.fragments.filterIsInstance<PayResultFragment>().single()
        val again = OrderFlows.texts(resultPage.requireView()).contains("Pay again")
        assertTrue(again)
        // The option button opens the pay method dialog again, as a child fragment of the result
        // page.
        resultPage.requireView().findViewById<View>(R.id.optButton).performClick()
        assertTrue(OrderFlows.waitWithClock(10_000) { resultPage.childFragmentManager.fragments.any { it is PayMethodDialog } })
    }
}
