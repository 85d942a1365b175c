/*
 * Narrows TabLayout's listener to one abstract onSelected, which runs on each selection; unselect
 * and reselect do nothing.
 */
package unnamed

import com.google.android.material.tabs.TabLayout

/** A tab listener for pages that act only when a tab becomes selected. */
abstract class TabSelectedAdapter : TabLayout.OnTabSelectedListener {
    abstract fun onSelected(tab: TabLayout.Tab?)

    override fun onTabSelected(tab: TabLayout.Tab?) = onSelected(tab)

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    override fun onTabReselected(tab: TabLayout.Tab?) {}
}
