package com.bravovel.freshstore

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bravovel.freshstore.cview.TitleBarView
import com.google.gson.JsonObject
import com.ihidea.multilinechooselib.MultiLineChooseLayout
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import unnamed.ConfirmDialog
import unnamed.EvaluationCenterFragment
import unnamed.EvaluationFragment
import unnamed.EvaluationResultFragment
import unnamed.MainFragment
import unnamed.MineFragment
import unnamed.OrderTabFragment
import com.bravovel.freshstore.cview.BottomBar
import java.io.File

/** Reviews: a completed order reviewed from the orders page, listed in My reviews and under its products, and deleted. */
@RunWith(RobolectricTestRunner::class)
class ReviewsTest : LoggedInShopTest() {

    companion object {
        /** The review form of the seed order (completed), from its Review button on the orders page's all tab, once its tags have come. */
        fun reviewForm(main: MainActivity): EvaluationFragment {
            val row = OrderFlows.rowOf(OrderFlows.shownList(OrderFlows.openOrders(main)), "Review")
            texts(row).single { it.text.toString() == "Review" }.performClick()
            val form = OrderFlows.top(main, EvaluationFragment::class.java)
            assertTrue(OrderFlows.waitWithClock(10_000) { form.requireView().findViewById<ViewGroup>(R.id.flCommodityReason).childCount > 0 })
            return form
        }

        /** Taps the star of this rating (1-5) of a rating view. */
        fun rate(rating: View, stars: Int) {
            val list = rating.findViewById<RecyclerView>(R.id.rvStar)
            assertTrue(OrderFlows.waitWithClock(5_000) { list.findViewHolderForAdapterPosition(stars - 1) != null })
            list.findViewHolderForAdapterPosition(stars - 1)!!.itemView.performClick()
        }

        /** The text views in the view. */
        fun texts(view: View): List<TextView> = when (view) {
            is TextView -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }
    }

    private fun seed(): JsonObject = OrderFlows.order(server, "SO20261201001")

    private fun submit(form: EvaluationFragment) =
        form.requireView().findViewById<TitleBarView>(R.id.titleBarView).textRightView.performClick()

    /** Breaks if a completed order's review (stars, a tag, words, a photo) stops reaching the stand-in from the orders page, or My reviews and the product's details stop showing it, or its delete stops taking it away. */
    @Test
    fun aCompletedOrderIsReviewedWithAPhotoListedInMyReviewsAndUnderItsProductAndDeleted() {
        val main = AppHost.launchToMain() as MainActivity
        val form = reviewForm(main)
        val view = form.requireView()
        rate(view.findViewById(R.id.deliveryRating), 5)
        rate(view.findViewById(R.id.packageRating), 4)
        // a poor product score offers the product tags
        rate(view.findViewById(R.id.commodityRating), 2)
        val tags = view.findViewById<MultiLineChooseLayout>(R.id.flCommodityReason)
        assertTrue(tags.isShown)
        texts(tags).single { it.text.toString() == "Kurang segar" }.performClick()
        view.findViewById<EditText>(R.id.etCommodityReason).setText("Sayurnya layu")

        // the picture picker hands back a photo
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE, "android.permission.READ_MEDIA_IMAGES")
        view.findViewById<RecyclerView>(R.id.rvCommodityPhoto).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        val pick = shadowOf(main).nextStartedActivityForResult
        val photo = File(main.cacheDir, "review.png")
        photo.outputStream().use { Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val media = LocalMedia().apply { path = photo.path; mimeType = "image/png" }
        shadowOf(main).receiveResult(pick.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(arrayListOf(media)))
        submit(form)

        // the stand-in holds the review: the pick-up and packing parts, one product part per line with the tag, words and the uploaded photo
        assertTrue(OrderFlows.waitForState(server, 10_000) { reviewed(seed()) })
        val parts = seed().getAsJsonArray("comments").map { it.asJsonObject }
        assertEquals(listOf(3, 2, 1, 1, 1), parts.map { it["type"].asInt })
        assertEquals(listOf(5, 4, 2, 2, 2), parts.map { it["level"].asInt })
        val apple = parts.single { it["productId"]?.asString == "203" }
        assertEquals("4", apple["tags"].asString)
        assertEquals("Sayurnya layu", apple["comment"].asString)
        assertTrue(apple["photos"].asString.startsWith(server.baseUrl() + "files/"))
        val result = OrderFlows.top(main, EvaluationResultFragment::class.java)
        assertTrue(OrderFlows.texts(result.requireView()).containsAll(listOf("Review sent", "We are sorry it was not better. We will work on it.")))

        // the apples' details list it among their reviews
        result.pop()
        OrderFlows.top(main, OrderTabFragment::class.java).pop()
        main.findViewById<BottomBar>(R.id.bottomBar).getTab(0)!!.performClick()
        val details = DetailsTest.openApples(main).requireView()
        assertTrue(OrderFlows.waitWithClock(5_000) { details.findViewById<View>(R.id.moreReviewsTv).isShown })
        assertEquals("(1)", details.findViewById<TextView>(R.id.reviewsCountTv).text.toString())
        assertTrue(OrderFlows.texts(details).contains("Sayurnya layu"))
        main.onBackPressed()

        // My reviews: the order is under "Reviewed", with its mean stars and words
        main.findViewById<BottomBar>(R.id.bottomBar).getTab(3)!!.performClick()
        val mine = main.findFragment(MainFragment::class.java).childFragmentManager.findFragmentByTag("tab3") as MineFragment
        mine.requireView().findViewById<View>(R.id.tv_myEvaluation).performClick()
        val centre = OrderFlows.top(main, EvaluationCenterFragment::class.java)
        val pager = centre.requireView().findViewById<ViewPager>(R.id.mViewPager)
        pager.currentItem = 1
        val done = centre.childFragmentManager.fragments[1].requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        val row = OrderFlows.rowOf(done, "Sayurnya layu")
        assertTrue(OrderFlows.texts(row).contains("2.0"))

        // recreated by the system, the tab still lists it as reviewed
        val again = OrderFlows.top(AppHost.recreate(main) as MainActivity, EvaluationCenterFragment::class.java)
        val doneAgain = again.childFragmentManager.fragments[1].requireView().findViewById<RecyclerView>(R.id.mRecyclerView)
        val rowAgain = OrderFlows.rowOf(doneAgain, "Sayurnya layu")
        assertEquals(View.VISIBLE, rowAgain.findViewById<View>(R.id.llEvaluation).visibility)

        // deleted: the stand-in forgets it and the order is to be reviewed again
        rowAgain.findViewById<View>(R.id.llDelete).performClick()
        (ShadowDialog.getLatestDialog() as ConfirmDialog).findViewById<TextView>(R.id.tv_second).performClick()
        assertTrue(OrderFlows.waitForState(server, 10_000) { !reviewed(seed()) })
        assertFalse(seed().has("comments"))
        synchronized(server) { assertTrue(server.state().getAsJsonArray("comments").none { it.asJsonObject["productId"].asString == "203" }) }
        assertTrue(OrderFlows.waitWithClock(10_000) { OrderFlows.texts(doneAgain).none { it.contains("Sayurnya layu") } })
    }

    private fun reviewed(order: JsonObject) = order.has("reviewed") && order["reviewed"].asBoolean
}
