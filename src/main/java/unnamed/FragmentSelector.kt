/*
 * Sets up a pager with three coupon fragments and their tab titles, and links a TabLayout to it;
 * back pops this fragment. jumpType is only stored and read back here.
 */
package unnamed

import android.os.Bundle
import android.view.View
import androidx.viewpager.widget.ViewPager
import com.bravovel.freshstore.R
import com.google.android.material.tabs.TabLayout

/**
 * My coupons: a page per coupon state (unused, used, expired) under tabs. A push message's
 * jumpType (setJumpType) is kept with the page.
 */
class FragmentSelector : BaseFragment() {

    private var jumpType: String? = null

    fun setJumpType(jumpType: String?) {
        this.jumpType = jumpType
    }

    fun getJumpType(): String? = jumpType

    override fun getLayoutId() = R.layout.fragment_selector

    override fun initView(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.iv_back).setOnClickListener { pop() }
        val pager = view.findViewById<ViewPager>(R.id.mViewPager)
        // Uses childFragmentManager because the pages live inside this fragment and must be
        // removed together with it.
        pager.adapter = FragmentAdapter(childFragmentManager,
            listOf(CouponFragment.create(), CouponFragment2.newInstance(), CouponFragment3.newInstance()),
            listOf(getString(R.string.coupon_tab_unused), getString(R.string.coupon_tab_used), getString(R.string.coupon_tab_expired)))
        // One tab is made per page from getPageTitle, so the titles must stay in the same order as
        // the fragments.
        view.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(pager)
    }
}
