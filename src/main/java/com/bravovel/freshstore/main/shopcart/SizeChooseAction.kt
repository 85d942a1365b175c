/*
 * Converts typed text with toInt and asks the presenter to change this product's quantity;
 * non-numeric text throws.
 */
package com.bravovel.freshstore.main.shopcart

class SizeChooseAction(
    private val fragment: ShopCartFragment,
    private val productId: String
) : (String) -> Unit {

    override fun invoke(text: String) {
        chooseSize(text)
    }

    fun chooseSize(text: String) {
        fragment.presenter?.changeNumber("", text.toInt(), productId, "2", "1")
    }
}
