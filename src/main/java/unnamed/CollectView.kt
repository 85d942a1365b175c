package unnamed

/** The collect-bills page as its presenter sees it. */
interface CollectView {
    /** data is the page's dataInfo (a CollectBillsBean) as JSON text; type is "REFRESH" or "LOADMORE". */
    fun onCollectResult(data: String?, type: String?)

    /** A page could not be had: the list's load-more is made ready again. */
    fun loadMoreComplete()
}
