/*
 * Shows six list pages under tabs backed by one ViewPager, each page a SalesCenterListFragment
 * built for a 1-based range number, and opens on the tab passed through newInstance's arguments.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.bravovel.freshstore.R
import com.bravovel.freshstore.ui.groupleadercenter.salescenter.SalesCenterListFragment
import com.google.android.material.tabs.TabLayout

/**
 * The sales centre: a SalesCenterListFragment per date range under tabs (1 today, 2 yesterday, 3
 * the last 7 days, 4 this week, 5 this month, 6 last month), opened at the range newInstance names.
 */
class SalesDataFragment : BaseFragment() {

    /**
     * Order matters: index i becomes tab i and range number i + 1, so reordering this list changes
     * which range each tab loads.
     */
    private val titles = listOf(R.string.sailors_shop_foreman_today, R.string.sailors_shop_foreman_yesterday,
        R.string.sailors_shop_foreman_nearly_7_days, R.string.sale_center_order_this_week,
        R.string.sailors_shop_foreman_this_mounth, R.string.sailors_shop_foreman_last_mounth)

    override fun getLayoutId() = R.layout.fragment_sales_data

    override fun initView(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.iv_back).setOnClickListener { pop() }
        val pager = view.findViewById<ViewPager>(R.id.mViewPager)
        // A limit equal to the page count keeps all six pages created while the fragment shows, so
        // switching tabs doesn't rebuild them.
        pager.offscreenPageLimit = titles.size
        pager.adapter = FragmentAdapter(childFragmentManager, titles.indices.map { SalesCenterListFragment.newInstance(it + 1) },
            titles.map { getString(it) })
        view.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(pager)
        // KEY_TAB is 1-based and is shifted to the pager's 0-based index, so newInstance(3)
        // selects index 2; with no arguments the first tab opens.
        pager.currentItem = (arguments?.getInt(KEY_TAB) ?: 1) - 1
    }

    companion object {
        private const val KEY_TAB = "tab"

        fun newInstance(tab: Int): SalesDataFragment = SalesDataFragment().apply {
            arguments = Bundle().apply { putInt(KEY_TAB, tab) }
        }
    }
}
