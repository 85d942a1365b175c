/*
 * Follows one purchase from the cart through order confirmation, the payment channel's web page
 * and the result page. It uses the server from LoggedInShopTest and the helpers in OrderFlows. The
 * amount shown before submitting is kept and later compared with the stored order. The server is
 * told that the channel has paid before the web page reports success, so the result page reads an
 * order that is already paid. The private helpers only forward to OrderFlows.
 */
package com.bravovel.freshstore

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.base.FragmentWrapperActivity
import com.bravovel.freshstore.ui.other.PayH5Activity
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import unnamed.PriceFormatter

/** From the cart to an order, its payment through the channel's page and the pay result. */
@RunWith(RobolectricTestRunner::class)
class CheckoutTest : LoggedInShopTest() {
    /** Breaks if checkout stops making an order of the cart's selected lines, or a paid order's result no longer shows as paid. */
    @Test
    fun theCartsSelectedLinesBecomeAnOrderThatThePaymentChannelPays() {
        val main = AppHost.launchToMain() as MainActivity
        val page = OrderFlows.confirmFromCart(main)
        // Kept so that it can be compared with the stored order's paymentAmount below.
        val payment = page.requireView().findViewById<TextView>(R.id.tvConfirmPaymentAmount).text.toString()
        val dialog = OrderFlows.submit(page)
        // The first online channel (a bank's virtual account) opens the channel's page.
        dialog.requireView().findViewById<RecyclerView>(R.id.payTypeList1).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        dialog.requireView().findViewById<View>(R.id.affirmButton).performClick()
        // Only the intent is captured here; the activity is started after the server has recorded
        // the payment.
        val payPage = started(PayH5Activity::class.java)

        // The order holds the selected lines in stock (m1, m2, m3 and the package m6), which left the cart, unpaid.
        val order = orders().single { it.get("status").asString != "completed" }
        assertEquals("unpaid", order.get("status").asString)
        // Each item is named by its skuId or, for a package, by its comboId.
        assertEquals(listOf("101", "202", "201-1", "K1"), order.getAsJsonArray("items").map { it.asJsonObject.let { i -> (i.get("skuId") ?: i.get("comboId")).asString } })
        // The ordered lines leave the cart; only the unselected m4 and m5 remain.
        assertEquals(listOf("m4", "m5"), cart().map { it.get("mixId").asString })
        // Formatting the stored amount the way the app does lets it be compared with the confirm
        // page's text.
        assertEquals(payment, PriceFormatter.format(order.get("paymentAmount").asString))

        // The channel takes the payment, and its page returns to the app's result address.
        assertTrue(server.payByChannel(order.get("orderNo").asString))
        val pay = AppHost.start<PayH5Activity>(payPage)
        val web = pay.findViewById<WebView>(R.id.wv_agreement)
        // Simulates the channel's page loading the app's result address with status SUCCESS, which
        // leads the app to start the result activity.
        shadowOf(web).webViewClient.onPageStarted(web, payPage.getStringExtra("url") + "/mine/paymentResult?status=SUCCESS", null)
        val result = AppHost.start<FragmentWrapperActivity>(started(FragmentWrapperActivity::class.java))
        assertTrue(OrderFlows.waitWithClock(15_000) { AppHost.screen(result).contains("Payment successful") })
        // Matching the orderNo elements finds the same order, which is now toSend.
        assertEquals("toSend", orders().single { it.get("orderNo") == order.get("orderNo") }.get("status").asString)
    }

    private fun orders(): List<JsonObject> = OrderFlows.orders(server)

    private fun cart(): List<JsonObject> = OrderFlows.cart(server)

    private fun started(type: Class<out Activity>): Intent = OrderFlows.started(type)
}
