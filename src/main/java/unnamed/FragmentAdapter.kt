/*
 * Serves pages from a fixed list: the page count is the number of fragments, and titles are looked
 * up by index. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the visible page; the others
 * stay started.
 */
package unnamed

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

/** Pages of a ViewPager, one fragment each, with an optional title per page. */
class FragmentAdapter @JvmOverloads constructor(
    fm: FragmentManager,
    private val fragments: List<Fragment>,
    private val titles: List<String> = ArrayList()
) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

    /** Titles given as an array. */
    constructor(fm: FragmentManager, fragments: List<Fragment>, titles: Array<String>) : this(fm, fragments, titles.toList())

    /**
     * The pager asks for this only when it has no fragment for the page yet; after that it reuses
     * the stored one.
     */
    override fun getItem(position: Int): Fragment = fragments[position]

    override fun getCount(): Int = fragments.size

    /**
     * A missing or shorter titles list gives null titles instead of failing.
     */
    override fun getPageTitle(position: Int): CharSequence? = titles.getOrNull(position)
}
