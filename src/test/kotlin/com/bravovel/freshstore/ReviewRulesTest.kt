/*
 * Opens the review form of the seed's finished order through ReviewsTest.reviewForm and taps the
 * submit text in its title bar. It first checks that missing scores block sending, then reads what
 * the server stored. Whether anything was sent comes from the server's request log, and the stored
 * comments come from the order in the server state. The second test edits the first order before
 * launch and checks its row on the orders page.
 */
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
import unnamed.EvaluationResultFragment

/** The rules the review form rests on: the scores it needs before it sends, products reviewed on their own, the orders that offer a review. */
@RunWith(RobolectricTestRunner::class)
class ReviewRulesTest : LoggedInShopTest() {

    /**
     * True once the form has posted its comments to the server.
     */
    private fun sent() = server.requests().contains("POST order/app/comments/v2")

    /** Breaks if the form sends without the pick-up, packing and product scores, or a product reviewed on its own loses its own score and words to the order's. */
    @Test
    fun nothingIsSentWithoutTheScoresAndAProductReviewedOnItsOwnKeepsItsOwn() {
        val main = AppHost.launchToMain() as MainActivity
        val form = ReviewsTest.reviewForm(main)
        val view = form.requireView()
        val submit = view.findViewById<TitleBarView>(R.id.titleBarView).textRightView
        submit.performClick()
        // The first submit, with no scores given, shows the service-score tip.
        assertTrue(view.findViewById<View>(R.id.tvServiceScoreTip).isShown)
        rate(view.findViewById<EvaluationRatingView>(R.id.deliveryRating), 4)
        rate(view.findViewById<EvaluationRatingView>(R.id.packageRating), 5)
        submit.performClick()
        // With pick-up and packing rated, the next missing piece is the product score, which is
        // marked by its symbol.
        assertTrue(view.findViewById<View>(R.id.tvCommoditySymbol).isShown)

        // a product can't be reviewed on its own before the order's product score
        val products = view.findViewById<RecyclerView>(R.id.rvEvaluation)
        // The list's third row, looked up again on each call after waiting for its layout.
        val carrots = {
            assertTrue(OrderFlows.waitWithClock(5_000) { products.findViewHolderForAdapterPosition(2) != null })
            products.findViewHolderForAdapterPosition(2)!!.itemView
        }
        carrots().findViewById<View>(R.id.tvEditEvaluation).performClick()
        // Tapping edit before the product score is given leaves the row's edit area hidden.
        assertFalse(carrots().findViewById<View>(R.id.llEdit).isShown)
        rate(view.findViewById<EvaluationRatingView>(R.id.commodityRating), 5)
        carrots().findViewById<View>(R.id.tvEditEvaluation).performClick()
        assertTrue(OrderFlows.waitWithClock(5_000) { carrots().findViewById<View>(R.id.llEdit).isShown })
        rate(carrots().findViewById<EvaluationRatingView>(R.id.editRating), 1)
        carrots().findViewById<EditText>(R.id.etEvaluation).setText("Wortel lembek")
        // Every submit so far was refused, so nothing has reached the server yet.
        assertFalse(sent())
        submit.performClick()

        assertTrue(OrderFlows.waitForState(server, 10_000) { OrderFlows.order(server, "SO20261201001").has("comments") })
        val parts = OrderFlows.order(server, "SO20261201001").getAsJsonArray("comments").map { it.asJsonObject }
        // Levels in the stored order: pick-up 4, packing 5, then one per product, where two take
        // the order's 5 and the edited product keeps its own 1.
        assertEquals(listOf(4, 5, 5, 5, 1), parts.map { it["level"].asInt })
        // Type 1 marks product comments; the two products that were not edited carry the form's
        // standard wording.
        assertEquals(listOf("Good products, I am satisfied.", "Good products, I am satisfied.", "Wortel lembek"),
            parts.filter { it["type"].asInt == 1 }.map { it["comment"].asString })
        // (5 + 5 + 1) / 3 products is 3 whole stars: the thanks of a good review
        val result = OrderFlows.top(main, EvaluationResultFragment::class.java)
        assertTrue(OrderFlows.texts(result.requireView()).contains("Thank you for your review!"))
    }

    /** Breaks if an order already reviewed still offers its review on the orders page. */
    @Test
    fun aReviewedOrderOffersNoReview() {
        // The first order is marked reviewed before launch, so the app's first load of the orders
        // already sees it.
        server.edit { it.getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("orders")[0].asJsonObject.addProperty("reviewed", true) }
        val main = AppHost.launchToMain() as MainActivity
        val row = OrderFlows.rowOf(OrderFlows.shownList(OrderFlows.openOrders(main)), "Finished")
        assertTrue(OrderFlows.texts(row).contains("Buy again"))
        // ReviewsTest's texts gives the TextViews themselves, so their visibility can be checked;
        // a hidden Review button passes.
        assertTrue(texts(row).none { it.text.toString() == "Review" && it.isShown })
    }
}
