/*
 * Creates the order list fragment for a tab index through OrderTabFragment.newInstance.
 */
package unnamed

/** My orders, opened at a tab (0 all, 1 to pay, 2 in progress, 3 completed, 4 closed). */
object TabFragmentFactory {
    fun create(tab: Int): OrderTabFragment = OrderTabFragment.newInstance(tab)
}
