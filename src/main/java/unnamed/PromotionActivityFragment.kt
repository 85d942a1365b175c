package unnamed

/**
 * The promotion products page that the cart, product details and web pages open is the
 * collect-bills page: the same five values (product, SKU, promotion id, promotion type, tips).
 */
typealias PromotionActivityFragment = CollectBillsFragment
