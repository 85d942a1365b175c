/*
 * When invoked, casts the fragment's parent to MainFragment and starts a FragmentSelector there.
 */
package unnamed

internal class OpenMainFragmentAction(private val fragment: MineFragment) : () -> Unit {
    override fun invoke() {
        (fragment.parentFragment as MainFragment).startFragment(FragmentSelector())
    }
}
