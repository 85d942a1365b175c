package unnamed

import com.bravovel.freshstore.lib.base.entities.QueryPromotionResult

/** The product details page and what its presenters report back to it. */
interface DetailContract {

    /** The details page: cart replies (as CartView) plus the product's own queries. */
    interface CartCallback : CartView {
        /** dataInfo is the raw JSON reply; type names the query ("queryProductInfo", "queryImage"). */
        fun onQueryResult(dataInfo: String?, type: String)

        /** The product's promotions (coupons, discounts, packages, countdown), null on failure. */
        fun onPromotionLoaded(result: QueryPromotionResult?)
    }
}
