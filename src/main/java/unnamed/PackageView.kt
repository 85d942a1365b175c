package unnamed

/** The discount packages page, as its presenter reports to it. */
interface PackageView {
    /** result is the raw JSON reply; actionType is "REFRESH" or "LOADMORE". */
    fun onPackagesLoaded(result: String?, actionType: String?)

    /** The request failed: the page may ask again. */
    fun onRetry()
}
