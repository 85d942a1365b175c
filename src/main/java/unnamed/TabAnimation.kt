/*
 * Resizes tab titles when tabs are chosen or left, by setting every TextView among the tab view's
 * direct children; the two extensions attach it to a TabLayout and link the tabs to a ViewPager.
 */
package unnamed

import android.content.Context
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout

/** Tabs whose chosen title is larger: 16sp, the others 14sp. */
class TabAnimation(@Suppress("UNUSED_PARAMETER") context: Context?) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab) = size(tab, 16f)

    override fun onTabUnselected(tab: TabLayout.Tab) = size(tab, 14f)

    override fun onTabReselected(tab: TabLayout.Tab) {}

    /**
     * textSize with a plain Float is in sp; text nested below a direct child keeps its size.
     */
    private fun size(tab: TabLayout.Tab, sp: Float) {
        (0 until tab.view.childCount).map { tab.view.getChildAt(it) }.filterIsInstance<TextView>().forEach { it.textSize = sp }
    }
}

/** The tabs follow this animation's sizes. */
fun TabLayout.setTabAnimation(animation: TabAnimation) = addOnTabSelectedListener(animation)

/** One tab per page of the pager, titled by its adapter (setupWithViewPager). */
fun TabLayout.setViewPager(pager: ViewPager?) = setupWithViewPager(pager)
