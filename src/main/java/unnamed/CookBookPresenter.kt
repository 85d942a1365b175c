/*
 * Sends each cookbook request through deliver. deliver subscribes with disposables and reports the
 * body or failure text to callback under the tag the caller chose, so one callback can tell the
 * replies apart.
 */
package unnamed

import com.bravovel.freshstore.module.cookbook.ui.data.CookModel
import io.reactivex.disposables.CompositeDisposable

/**
 * The recipe page's requests. Each answer goes to the callback as JSON text with the request's
 * tag; a failure gives its message.
 */
class CookBookPresenter(private val callback: DataCallback, private val disposables: CompositeDisposable) {

    /**
     * Created again from ApiClient on every access.
     */
    private val api: CookbookApi
        get() = ApiClient.getInstance().create(CookbookApi::class.java)

    fun requestDetail(id: String?, tag: String) {
        api.getCookbookDetail(mapOf("cookBookId" to id)).deliver(tag)
    }

    fun checkCollection(id: String?, tag: String) {
        api.isCollection(mapOf("cookBookId" to id)).deliver(tag)
    }

    /**
     * status is sent as operateType unchanged, and pageSource is always "1".
     */
    fun setCollection(id: String?, secondaryId: String?, status: String, tag: String) {
        api.updateCollection(
            mapOf("cookBookId" to id, "secondaryId" to secondaryId, "operateType" to status, "pageSource" to "1")
        ).deliver(tag)
    }

    fun addBatchProducts(id: String?, products: List<CookModel.ProductCategoryDTOS>, tag: String) {
        // One map per ingredient with amount 1. An empty list sends an empty productList.
        val productList = products.map { mapOf("productId" to it.id, "amount" to 1) }
        api.addProductsToCart(mapOf("cookBookId" to id, "productList" to productList)).deliver(tag)
    }

    /**
     * Turns a null body or null failure message into "" so the callback always gets a non-null
     * string with the request's tag.
     */
    private fun io.reactivex.Observable<okhttp3.ResponseBody>.deliver(tag: String) {
        subscribeStringResult(
            { callback.onRequestSuccess(it ?: "", tag) },
            { callback.onRequestFailed(it ?: "", tag) },
            disposables
        )
    }
}
