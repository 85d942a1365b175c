/*
 * Each callback carries its request's tag, letting one page tell its calls apart.
 */
package unnamed

/** A page fed by FocusQueryPresenter: raw JSON replies and failures, with the request's tag. */
interface ShopCartView {
    fun onResponse(response: String?, actionType: String?)

    fun onError(response: String?, actionType: String?)
}
