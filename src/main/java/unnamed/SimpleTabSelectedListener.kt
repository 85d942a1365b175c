/*
 * Narrows TabLayout's three-callback listener to one abstract method: a subclass implements
 * onTabChosen, which runs on every selection, while unselect and reselect do nothing.
 */
package unnamed

import com.google.android.material.tabs.TabLayout

/** A tab listener that hears only the choice of a tab (onTabChosen); reselection and leaving are ignored. */
abstract class SimpleTabSelectedListener : TabLayout.OnTabSelectedListener {
    abstract fun onTabChosen(tab: TabLayout.Tab?)

    override fun onTabSelected(tab: TabLayout.Tab?) = onTabChosen(tab)

    override fun onTabUnselected(tab: TabLayout.Tab?) {}

    override fun onTabReselected(tab: TabLayout.Tab?) {}
}
