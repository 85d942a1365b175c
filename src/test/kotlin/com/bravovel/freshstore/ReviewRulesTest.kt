package com.bravovel.freshstore

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bravovel.freshstore.cview.TitleBarView
import com.bravovel.freshstore.ui.evaluation.EvaluationRatingView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.bravovel.freshstore.ReviewsTest.Companion.rate
import com.bravovel.freshstore.ReviewsTest.Companion.texts
import org.robolectric.RobolectricTestRunner
import com.google.gson.JsonParser
import unnamed.ConfirmOrderFragment
import unnamed.EvaluationResultFragment
import unnamed.SkuSelectDialog

/** The rules the review form rests on: the scores it needs before it sends, products reviewed on their own, the orders that offer a review. */
@RunWith(RobolectricTestRunner::class)
class ReviewRulesTest : LoggedInShopTest() {

    private fun sent() = server.requests().contains("POST order/app/comments/v2")

    /** Breaks if the form sends without the pick-up, packing and product scores, or a product reviewed on its own loses its own score and words to the order's. */
    @Test
    fun nothingIsSentWithoutTheScoresAndAProductReviewedOnItsOwnKeepsItsOwn() {
        val main = AppHost.launchToMain() as MainActivity
        val form = ReviewsTest.reviewForm(main)
        val view = form.requireView()
        val submit = view.findViewById<TitleBarView>(R.id.titleBarView).textRightView
        submit.performClick()
        assertTrue(view.findViewById<View>(R.id.tvServiceScoreTip).isShown)
        rate(view.findViewById<EvaluationRatingView>(R.id.deliveryRating), 4)
        rate(view.findViewById<EvaluationRatingView>(R.id.packageRating), 5)
        submit.performClick()
        assertTrue(view.findViewById<View>(R.id.tvCommoditySymbol).isShown)

        // a product can't be reviewed on its own before the order's product score
        val products = view.findViewById<RecyclerView>(R.id.rvEvaluation)
        val carrots = {
            assertTrue(OrderFlows.waitWithClock(5_000) { products.findViewHolderForAdapterPosition(2) != null })
            products.findViewHolderForAdapterPosition(2)!!.itemView
        }
        carrots().findViewById<View>(R.id.tvEditEvaluation).performClick()
        assertFalse(carrots().findViewById<View>(R.id.llEdit).isShown)
        rate(view.findViewById<EvaluationRatingView>(R.id.commodityRating), 5)
        carrots().findViewById<View>(R.id.tvEditEvaluation).performClick()
        assertTrue(OrderFlows.waitWithClock(5_000) { carrots().findViewById<View>(R.id.llEdit).isShown })
        rate(carrots().findViewById<EvaluationRatingView>(R.id.editRating), 1)
        carrots().findViewById<EditText>(R.id.etEvaluation).setText("Wortel lembek")
        assertFalse(sent())
        // the home layout that the result page reads now recommends Pisang Cavendish (201, two SKUs)
        server.edit { state -> state.getAsJsonArray("homeLayout").add(JsonParser.parseString(
            """{"id": 99, "typeNo": 12, "type": "Rekomendasi", "columnName": "review recommend", "productIds": ["201"]}""")) }
        submit.performClick()

        assertTrue(OrderFlows.waitForState(server, 10_000) { OrderFlows.order(server, "SO20261201001").has("comments") })
        val parts = OrderFlows.order(server, "SO20261201001").getAsJsonArray("comments").map { it.asJsonObject }
        assertEquals(listOf(4, 5, 5, 5, 1), parts.map { it["level"].asInt })
        assertEquals(listOf("Good products, I am satisfied.", "Good products, I am satisfied.", "Wortel lembek"),
            parts.filter { it["type"].asInt == 1 }.map { it["comment"].asString })
        // (5 + 5 + 1) / 3 products is 3 whole stars: the thanks of a good review
        assertTrue(OrderFlows.texts(OrderFlows.top(main, EvaluationResultFragment::class.java).requireView()).contains("Thank you for your review!"))
        // recreated by the system, the result page still thanks for the review sent
        val again = AppHost.recreate(main) as MainActivity
        val result = OrderFlows.top(again, EvaluationResultFragment::class.java)
        assertTrue(OrderFlows.texts(result.requireView()).contains("Thank you for your review!"))

        // the result page stands off the tabs: buy now in its recommended product's SKU choice still opens Confirm order
        val recommended = result.requireView().findViewById<RecyclerView>(R.id.rvRecommend)
        assertTrue(AppHost.waitFor(5_000) { recommended.findViewHolderForAdapterPosition(0) != null })
        recommended.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.iv_addCart).performClick()
        assertTrue(AppHost.waitFor(5_000) { result.childFragmentManager.findFragmentByTag("SkuSelectDialog")?.view != null })
        val dialog = result.childFragmentManager.findFragmentByTag("SkuSelectDialog") as SkuSelectDialog
        DetailsTest.label(dialog.requireView(), "2 sisir").performClick()
        dialog.requireView().findViewById<View>(R.id.promptlyBuyTv).performClick()
        assertTrue(AppHost.waitFor(5_000) { again.findFragment(ConfirmOrderFragment::class.java) != null })
    }

    /** Breaks if an order already reviewed still offers its review on the orders page. */
    @Test
    fun aReviewedOrderOffersNoReview() {
        server.edit { it.getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("orders")[0].asJsonObject.addProperty("reviewed", true) }
        val main = AppHost.launchToMain() as MainActivity
        val row = OrderFlows.rowOf(OrderFlows.shownList(OrderFlows.openOrders(main)), "Finished")
        assertTrue(OrderFlows.texts(row).contains("Buy again"))
        assertTrue(texts(row).none { it.text.toString() == "Review" && it.isShown })
    }
}
