/*
 * A single result callback: a page of products with the server's message, or an error message.
 */
package unnamed

import com.bravovel.freshstore.bean.ProductListDTOs

/** A screen that shows one page of a category's products. */
interface ProductListView {
    fun onProductsLoaded(productList: List<ProductListDTOs>?, message: String?)

    fun showErrorMessage(message: String?)
}
