package unnamed

import android.os.Bundle
import android.view.View
import com.bravovel.freshstore.R
import com.bravovel.freshstore.cview.BottomBar
import com.bravovel.freshstore.cview.BottomBarTab
import me.yokeyword.fragmentation.SupportFragment

/**
 * The main screen's page: the tab pages over the bottom bar. A page opened from a tab starts
 * above this page (startFragment), so the bar stays beneath it.
 */
class MainFragment : BaseFragment() {

    /** The tab pages in bar order: icon, title and the page. */
    private val tabPages: List<Triple<Int, Int, () -> SupportFragment>> = listOf()

    private var bottomBar: BottomBar? = null

    override fun getLayoutId() = R.layout.fragment_main

    override fun initView(view: View, savedInstanceState: Bundle?) {
        val bar = view.findViewById<BottomBar>(R.id.bottomBar)
        bottomBar = bar
        val pages = tabPages.mapIndexed { index, (icon, title, page) ->
            bar.addTab(BottomBarTab(requireContext(), icon, getString(title)))
            childFragmentManager.findFragmentByTag("tab$index") as SupportFragment? ?: page()
        }
        if (pages.isNotEmpty() && childFragmentManager.findFragmentByTag("tab0") == null) {
            val transaction = childFragmentManager.beginTransaction()
            pages.forEachIndexed { index, page ->
                transaction.add(R.id.fl_tab_container, page, "tab$index")
                if (index > 0) transaction.hide(page)
            }
            transaction.commitNow()
        }
        bar.setListener(object : BottomBar.OnTabSelectedListener {
            override fun onTabSelected(position: Int, prePosition: Int) {
                childFragmentManager.beginTransaction().show(pages[position]).hide(pages[prePosition]).commitNow()
            }

            override fun onTabUnselected(position: Int) {}

            override fun onTabReselected(position: Int, rocketVisible: Boolean) {}
        }, requireActivity())
    }

    fun getBottomBar(): BottomBar? = bottomBar

    companion object {
        /** The tabs' places in the bar. */
        const val cookBookPosition = 2
        private const val CART_POSITION = 3

        @JvmStatic
        fun newInstance() = MainFragment()

        @JvmStatic
        fun cartTabIndex() = CART_POSITION
    }
}
