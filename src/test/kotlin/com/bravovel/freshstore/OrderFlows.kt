/*
 * Shared steps for the order tests. Some walk the UI as a user would and wait for the result: cart
 * to confirmation to pay types, or mine tab to order list to one row. Others read or edit the
 * ShopServer's JSON state directly. The waiting helpers idle Robolectric's main looper while
 * moving its clock on, because the order pages hold work in delayed posts that a real-time wait
 * alone would never run. LoggedInShopTest gives each test a fresh server, a logged-in user and a
 * held position, and releases them in tearDown.
 */
package com.bravovel.freshstore

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.bravovel.freshstore.cview.BottomBar
import com.google.gson.JsonObject
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import shopserver.ShopServer
import unnamed.ConfirmOrderFragment
import unnamed.MainFragment
import unnamed.MineFragment
import unnamed.OrderTabFragment
import unnamed.PayTypeDialog
import java.time.Duration

/** The ways into checkout and the orders that the order tests share, as the user takes them. */
object OrderFlows {

    /**
     * Idles the main looper and moves its clock on (the pages wait on delayed posts) until done()
     * holds or timeoutMillis (real time) pass.
     */
    fun waitWithClock(timeoutMillis: Long, done: () -> Boolean): Boolean {
        // Real time bounds the loop, while each pass moves the looper's clock by 100 ms. With 20
        // ms sleeps a pass takes at least 20 ms of real time, so one real second can move the
        // clock up to 5 seconds.
        val end = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (done()) return true
            // The sleep lets other threads run between passes.
            Thread.sleep(20)
        }
        // One last check after time runs out, so a condition met during the final pass still
        // counts.
        return done()
    }

    /**
     * As waitWithClock, with done() read under the stand-in's lock: once it holds, the request
     * that made it so has been handled in full.
     */
    fun waitForState(server: ShopServer, timeoutMillis: Long, done: () -> Boolean): Boolean =
        waitWithClock(timeoutMillis) { synchronized(server) { done() } }

    /** The cart tab's checkout, up to the order confirmation with its amounts. */
    fun confirmFromCart(main: MainActivity): ConfirmOrderFragment {
        // mb_buy is the cart tab's checkout button.
        CartTest.openCartTab(main)
        main.findViewById<View>(R.id.mb_buy).performClick()
        // Not asserted, because single() below fails anyway if the confirmation never appears.
        AppHost.waitFor(5_000) { main.supportFragmentManager.fragments.any { it is ConfirmOrderFragment } }
        val page = main.supportFragmentManager.fragments.filterIsInstance<ConfirmOrderFragment>().single()
        // An amount starting with Rp shows the totals have been computed and drawn. payment()
        // gives empty text while the view is missing.
        assertTrue(AppHost.waitFor(10_000) { payment(page).startsWith("Rp") })
        return page
    }

    /**
     * orEmpty turns a missing view or text into empty text, so callers can use startsWith without
     * null checks.
     */
    fun payment(page: ConfirmOrderFragment): String =
        page.view?.findViewById<TextView>(R.id.tvConfirmPaymentAmount)?.text?.toString().orEmpty()

    /** Submits the order; its pay types are offered. */
    fun submit(page: ConfirmOrderFragment): PayTypeDialog {
        page.requireView().findViewById<View>(R.id.tvConfirmSubmit).performClick()
        return submitted(page)
    }

    /** The pay types of the order just made. */
    fun submitted(page: ConfirmOrderFragment): PayTypeDialog {
        // The dialog is found by its tag among the page's child fragments. Waiting for its view
        // means it has been laid out, not just added.
        assertTrue(AppHost.waitFor(10_000) { page.childFragmentManager.findFragmentByTag("PayTypeDialog")?.view != null })
        return page.childFragmentManager.findFragmentByTag("PayTypeDialog") as PayTypeDialog
    }

    /** The mine tab's "my orders", opened at its first tab (all orders). */
    fun openOrders(main: MainActivity): OrderTabFragment {
        main.findViewById<BottomBar>(R.id.bottomBar).getTab(3)!!.performClick()
        val mine = main.findFragment(MainFragment::class.java).childFragmentManager.findFragmentByTag("tab3") as MineFragment
        mine.requireView().findViewById<View>(R.id.tv_myOrders).performClick()
        // Waits until the orders page has a view, not just until it has been added.
        assertTrue(AppHost.waitFor(5_000) { main.supportFragmentManager.fragments.any { it is OrderTabFragment && it.view != null } })
        return main.supportFragmentManager.fragments.filterIsInstance<OrderTabFragment>().single()
    }

    /** The list of the orders page's shown tab (its pager's page), once it holds rows. */
    fun shownList(tabs: OrderTabFragment): RecyclerView {
        val pager = tabs.requireView().findViewById<ViewPager>(R.id.mViewPager)
        var list: RecyclerView? = null
        assertTrue(waitWithClock(10_000) {
            // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so
            // this finds the fragment at the pager's current position.
            val page = tabs.childFragmentManager.findFragmentByTag("android:switcher:${pager.id}:${pager.currentItem}")
            list = page?.view?.findViewById(R.id.mRecyclerView)
            (list?.adapter?.itemCount ?: 0) > 0
        })
        // list is set inside the lambda; the assert above guarantees it is non-null by this point.
        return list!!
    }

    /** The row of the list that shows this order number. */
    fun rowOf(list: RecyclerView, text: String): View {
        var row: View? = null
        assertTrue(waitWithClock(5_000) {
            // Only bound rows have view holders, so a row off screen is never found. The match is
            // a substring over every text in the row.
            row = (0 until (list.adapter?.itemCount ?: 0)).mapNotNull { list.findViewHolderForAdapterPosition(it)?.itemView }
                .firstOrNull { texts(it).any { t -> t.contains(text) } }
            row != null
        })
        return row!!
    }

    /** The texts the view and its children show. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** The page of this class on top of the main screen's stack, once shown. */
    fun <T : Fragment> top(main: MainActivity, type: Class<T>): T {
        // lastOrNull takes the last fragment of that class in the manager's list, and waits until
        // it has a view.
        assertTrue(waitWithClock(10_000) { main.supportFragmentManager.fragments.lastOrNull { type.isInstance(it) }?.view != null })
        return type.cast(main.supportFragmentManager.fragments.last { type.isInstance(it) })
    }

    /** The next activity of this class the app starts (the splash's fallback start of MainActivity is skipped). */
    fun started(type: Class<out Activity>): Intent {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        var found: Intent? = null
        assertTrue(waitWithClock(10_000) {
            // nextStartedActivity removes each intent as it is read, so intents of other classes
            // passed over here are gone for good.
            found = generateSequence { app.nextStartedActivity }.firstOrNull { it.component?.className == type.name }
            found != null
        })
        return found!!
    }

    /** The seed user's orders, as the stand-in holds them. */
    fun orders(server: ShopServer): List<JsonObject> =
        server.state().getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("orders").map { it.asJsonObject }

    /**
     * The seed user's cart items, as the server holds them.
     */
    fun cart(server: ShopServer): List<JsonObject> =
        server.state().getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("cart").map { it.asJsonObject }

    /** The seed user's order with this number. */
    fun order(server: ShopServer, orderNo: String): JsonObject = orders(server).single { it.get("orderNo").asString == orderNo }

    /** Adds an order like the seed's completed one, with this number, status and payment; the stand-in holds it as if the user had placed it. */
    fun addOrder(server: ShopServer, orderNo: String, status: String, payType: String = "3") {
        server.edit {
            val orders = it.getAsJsonArray("users")[0].asJsonObject.getAsJsonArray("orders")
            // Copies the first order, so the seed must hold at least one. deepCopy leaves the
            // seed's order unchanged.
            val o = orders[0].asJsonObject.deepCopy()
            val now = System.currentTimeMillis()
            o.addProperty("orderId", orderNo)
            o.addProperty("orderNo", orderNo)
            o.addProperty("status", status)
            o.addProperty("payType", payType)
            o.addProperty("postTime", now)
            // Expires 15 minutes from now: 15 * 60_000 is 900_000 ms.
            o.addProperty("expiredTime", now + 15 * 60_000L)
            // The delivery window runs from 24 hours ahead (86_400_000 ms) to 25 hours ahead
            // (90_000_000 ms).
            o.addProperty("deliveryStartTime", now + 86_400_000L)
            o.addProperty("deliveryEndTime", now + 90_000_000L)
            // An unpaid order has no payTime; any other status gets one set to now.
            if (status == "unpaid") o.remove("payTime") else o.addProperty("payTime", now)
            // Clears successTime, so no added order carries the seed's completion time.
            o.remove("successTime")
            orders.add(o)
        }
    }
}

/** The order tests' start and end: a fresh stand-in, a logged-in user and a held position. */
abstract class LoggedInShopTest {
    protected lateinit var server: ShopServer

    /**
     * open so subclasses can add to the start. An override must call super, or server is never
     * set.
     */
    @Before
    open fun setUp() {
        server = AppHost.startServer()
        AppHost.logIn()
        AppHost.holdPosition(true)
    }

    @After
    fun tearDown() {
        AppHost.finishAll()
        server.stop()
        // Released after the server stops, undoing the hold taken in setUp.
        AppHost.holdPosition(false)
    }
}
