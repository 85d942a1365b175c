/*
 * Drives the SKU selection dialog under Robolectric, once from a hand-built spec of product 203
 * and once through the product page of the launched app. Each test gets a fresh ShopServer in
 * setUp. tearDown finishes every activity, stops the server and resets AppHost.holdPosition to
 * false, so a test that turns it on does not carry it into the next. The first test reads the cart
 * button, counter and price views after each label click. The second checks that a quantity above
 * stock gets a toast with what is left, while the dialog stays open.
 */
package com.bravovel.freshstore

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bravovel.freshstore.DetailsTest.Companion.cartLine
import com.bravovel.freshstore.DetailsTest.Companion.label
import com.bravovel.freshstore.bean.ProductCanBuyBean
import com.bravovel.freshstore.bean.SkuItemValue
import com.bravovel.freshstore.bean.SkuSpecifications
import com.bravovel.freshstore.bean.SkuSpecificationsItem
import com.bravovel.freshstore.bean.Skus
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import shopserver.ShopServer
import unnamed.SkuSelectDialog

/** The SKU choice's rules: one value per header, what a value leaves enabled, the number, no SKU before every header has a value, and the stock's limit. */
@RunWith(RobolectricTestRunner::class)
class SkuRulesTest {
    private lateinit var server: ShopServer

    @Before
    fun setUp() {
        server = AppHost.startServer()
    }

    @After
    fun tearDown() {
        AppHost.finishAll()
        server.stop()
        // The second test sets this to true, so it is reset here for whichever test runs next.
        AppHost.holdPosition(false)
    }

    @Test
    fun aValuePerHeaderMakesTheSkuAndATakenBackOneLeavesNoNumberAndTheProductsPrice() {
        val added = mutableListOf<Pair<String, Int>>()
        // The dialog is fed apple() directly, so it needs no server request for its grid. The
        // listener only records add-to-cart calls as (skuId, count) pairs and ignores buy-now.
        val dialog = SkuSelectDialog(apple(), "203", source = "rules")
        dialog.setOnButtonClickListener(object : SkuSelectDialog.OnButtonClickListener {
            override fun onBuyNow(data: ArrayList<ProductCanBuyBean>, deliveryStartTime: String) {}
            override fun onAddToCart(sku: Skus, count: Int) { added += sku.skuId to count }
        })
        // A bare FragmentActivity hosts the dialog. Idling the main looper afterwards runs the
        // pending show, so requireView then has a view to return.
        dialog.showDialog(Robolectric.buildActivity(FragmentActivity::class.java).setup().get().supportFragmentManager)
        shadowOf(Looper.getMainLooper()).idle()
        val view = dialog.requireView()
        val add = view.findViewById<View>(R.id.addToShopCarTv)
        val count = view.findViewById<TextView>(R.id.sizeCountTv)
        val price = view.findViewById<TextView>(R.id.priceTv)

        // a size alone: both weights stay open (Sedang has no sold-out SKU), and no SKU goes to the cart
        label(view, "Sedang").performClick()
        assertTrue(label(view, "500g").isEnabled && label(view, "1kg").isEnabled)
        assertFalse(add.isEnabled)
        // performClick calls the listener even on a disabled view, so this checks that the dialog
        // itself adds nothing while only one header has a value.
        add.performClick()
        assertEquals(emptyList<Pair<String, Int>>(), added)

        // Sedang plus 500g is s203m with s203h, which matches SKU 203-1 at 24000. The count starts
        // at 1 once a SKU is complete.
        label(view, "500g").performClick()
        assertEquals("1", count.text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.promptlyBuyTv).visibility)
        assertEquals("24000", price.text.toString())
        // Minus at 1 leaves 1: while a SKU is chosen, the count does not drop below one.
        view.findViewById<View>(R.id.sizeSubTv).performClick()
        assertEquals("1", count.text.toString())
        // another weight takes the first one's place
        label(view, "1kg").performClick()
        // Sedang plus 1kg is s203m with s203k, so the SKU is 203-2 and the price is 45000.
        assertEquals("45000", price.text.toString())
        add.performClick()
        // One add gives exactly one pair: 203-2 with the count of 1 that is shown.
        assertEquals(listOf("203-2" to 1), added)

        // taking a value back: no number, the product's price, and Besar's sold-out 500g open again once Besar is taken back
        label(view, "1kg").performClick()
        assertEquals("0", count.text.toString())
        // 20000 is the product price given to apple(), not the price of any SKU.
        assertEquals("20000", price.text.toString())
        assertFalse(add.isEnabled)
        label(view, "Besar").performClick()
        // Besar with 500g would be 203-3, whose status "0" disables that value.
        assertFalse(label(view, "500g").isEnabled)
        label(view, "Besar").performClick()
        assertTrue(label(view, "500g").isEnabled)
    }

    @Test
    fun aNumberAboveTheSkusStockIsRefusedWithWhatIsLeftAndTheDialogStays() {
        // After a login and with the position held, the dialog comes from the launched main screen
        // via DetailsTest.openSkuChoice, so the add goes to the server's cart.
        AppHost.logIn()
        AppHost.holdPosition(true)
        val dialog = DetailsTest.openSkuChoice(AppHost.launchToMain() as MainActivity)
        val view = dialog.requireView()
        label(view, "Besar").performClick()
        label(view, "1kg").performClick()
        // 203-4 has 5 in stock: the dialog counts on to 6, the stand-in refuses
        repeat(5) { view.findViewById<View>(R.id.sizeAddTv).performClick() }
        view.findViewById<View>(R.id.addToShopCarTv).performClick()
        // the toast (blankj's ToastUtils) shows the text in its own view
        assertTrue(AppHost.waitFor(5_000) { ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text?.toString() == "Stok tinggal 5" })
        // No 203-4 line in the server's cart means the refused quantity was not stored.
        assertNull(server.cartLine("203-4"))
        // The dialog is still added: a refused add does not dismiss it.
        assertTrue(dialog.isAdded)
    }

    /** Product 203's 2x2 grid as the stand-in serves it (status "0": sold out), at a product price of its own. */
    private fun apple() = SkuSpecifications(
        "Apel Fuji", "", 20000, 28000,
        listOf(
            SkuSpecificationsItem("Ukuran", listOf(SkuItemValue("s203m", "Sedang"), SkuItemValue("s203l", "Besar"))),
            SkuSpecificationsItem("Berat", listOf(SkuItemValue("s203h", "500g"), SkuItemValue("s203k", "1kg"))),
        ),
        listOf(sku("203-1", 24000, "s203m", "s203h"), sku("203-2", 45000, "s203m", "s203k"), sku("203-3", 30000, "s203l", "s203h", "0"), sku("203-4", 56000, "s203l", "s203k")),
    )

    /**
     * Each SKU lists its size id, then its weight id, in header order, with price passed for both
     * price arguments. Status defaults to "1", and only 203-3 overrides it.
     */
    private fun sku(id: String, price: Long, size: String, weight: String, status: String = "1") =
        Skus(listOf(size, weight), false, "", 0, id, status, price, price, "")
}
