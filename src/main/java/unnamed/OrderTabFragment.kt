/*
 * Builds the orders screen: five list pages in a ViewPager linked to a TabLayout. The page opened
 * first comes from the KEY_TAB argument set by newInstance. A one-second ticker posts an
 * "intervalTime" Intent on RxBus only while this page is visible, so the lists can update their
 * countdowns. refreshTabs fetches the order counts and appends them to the titles, and backToHome
 * pops this page.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.bravovel.freshstore.R
import com.google.android.material.tabs.TabLayout
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.json.JSONObject
import java.util.concurrent.TimeUnit

/**
 * My orders: a list per order state under tabs, opened at the tab newInstance names: all
 * (CancelOrderListFragment, whose completed orders open their review), to pay (OrderListFragment),
 * in progress (OrderListFragment3), completed (OrderListFragment5) and closed (OrderListFragment2).
 * CancelOrderListFragment asks its host to recount the tabs (refreshTabs) and to go back to the
 * home page (backToHome); while shown the host ticks the unpaid orders' countdowns once a second
 * ("intervalTime").
 */
class OrderTabFragment : BaseFragment() {

    /**
     * Index i of titles, TYPES and the page list must describe the same tab; refreshTabs relies on
     * titles and TYPES sharing positions.
     */
    private val titles = listOf(R.string.order_tab_all, R.string.order_tab_wait_pay, R.string.order_tab_wait_order,
        R.string.order_tab_complete, R.string.order_tab_closed)

    override fun getLayoutId() = R.layout.fragment_order_tab

    override fun initView(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.iv_back).setOnClickListener { pop() }
        val pager = view.findViewById<ViewPager>(R.id.mViewPager)
        // With the limit set to all five pages, no list is destroyed when its tab is left, so
        // every list keeps what it loaded.
        pager.offscreenPageLimit = TYPES.size
        val lists = listOf(CancelOrderListFragment.newInstance(TYPES[0]), OrderListFragment.newInstance(), OrderListFragment3.newInstance(),
            OrderListFragment5.createInstance(), OrderListFragment2.newInstance())
        pager.adapter = FragmentAdapter(childFragmentManager, lists, titles.map { getString(it) })
        view.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(pager)
        // Missing arguments open tab 0, the all-orders tab.
        pager.currentItem = arguments?.getInt(KEY_TAB) ?: 0
        // Observable.interval ticks on a background scheduler, so each tick is moved to the main
        // thread before posting. The subscription joins compositeDisposable.
        compositeDisposable.add(Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe {
            if (isSupportVisible) RxBus.instance.post(Intent().putExtra("actionType", "intervalTime"))
        })
    }

    /** The tabs' titles with the number of orders in each state (order/app/queryOrderNumber). */
    fun refreshTabs() {
        ApiClient.getInstance().create(OrderService::class.java).queryOrderNumber().subscribeStringResult({ body ->
            val counts = body?.let { JSONObject(it).optJSONObject("dataInfo") } ?: return@subscribeStringResult
            val tabs = view?.findViewById<TabLayout>(R.id.tabLayout) ?: return@subscribeStringResult
            TYPES.forEachIndexed { index, type ->
                val count = counts.optInt(type.ifEmpty { "ALL" })
                tabs.getTabAt(index)?.text = getString(titles[index]) + if (count > 0) " ($count)" else ""
            }
        }, {}, compositeDisposable)
    }

    /** Leaves the orders for the main screen (whose home tab the list has asked for). */
    fun backToHome() {
        pop()
    }

    companion object {
        private const val KEY_TAB = "tab"

        /** The order types of the tabs, as the order queries take them ("" all). */
        val TYPES = listOf("", "WAIT_PAY", "WAIT_ORDER", "COMPLETE", "CLOSED")

        fun newInstance(tab: Int): OrderTabFragment = OrderTabFragment().apply {
            arguments = Bundle().apply { putInt(KEY_TAB, tab) }
        }
    }
}
