/*
 * Callbacks of BuyPresenter. response, productId and message may be null, and the prices are Long
 * values.
 */
package unnamed

/**
 * What BuyPresenter reports back: a reply (with the tag and ids of the request it answers) or an
 * error message to show.
 */
interface ProductBuyView {
    fun onResponse(response: String?, type: String, position: Int, productId: String?, sellPrice: Long, originPrice: Long, isPresale: Boolean)
    fun showToast(message: String?)
}
