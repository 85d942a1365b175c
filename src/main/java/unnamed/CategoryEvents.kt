/*
 * Small shared types: marker events for the RxBus, a snap-to-top scroller, a process-wide holder,
 * and the category page's host contract.
 */
package unnamed

import android.content.Context
import androidx.recyclerview.widget.LinearSmoothScroller
import com.bravovel.freshstore.bean.HomeBeanDataInfo
import com.bravovel.freshstore.bean.SimpleCart
import me.yokeyword.fragmentation.ISupportFragment

/** Posted on the RxBus when a product flies into the cart: the category page's cart bar hides. */
class CartAnimEvent

/** Posted on the RxBus with the short cart after it changed. */
class SimpleCartChangeEvent(val simpleCart: SimpleCart)

/** Scrolls a list smoothly until the target row sits at the top. */
class SmoothLinearScroller(context: Context?) : LinearSmoothScroller(context) {
    /**
     * Smooth scrolls with this scroller end with the target row's top at the list's top, instead
     * of at the nearest edge.
     */
    override fun getVerticalSnapPreference(): Int = SNAP_TO_START
}

/** What the screens share for this run: the tips block of the last home layout. */
object AppState {
    /**
     * Held only in memory, so the value lasts until the process ends, and every screen sees the
     * last one set.
     */
    private var tips: HomeBeanDataInfo? = null

    @JvmStatic
    fun getTips(): HomeBeanDataInfo? = tips

    @JvmStatic
    fun setTips(tips: HomeBeanDataInfo?) {
        this.tips = tips
    }
}

/** The category page as its product pages' host: it opens pages and adds to the cart for them. */
interface CategoryCallback {
    /**
     * May be null, so callers have to check before adding to the cart through it.
     */
    val cartPresenter: CartPresenter?

    fun navigateTo(targetFragment: ISupportFragment)
}
