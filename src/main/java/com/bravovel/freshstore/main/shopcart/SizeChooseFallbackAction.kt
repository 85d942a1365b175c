/*
 * Same quantity change as SizeChooseAction; a null presenter skips the call.
 */
package com.bravovel.freshstore.main.shopcart

class SizeChooseFallbackAction(
    private val fragment: ShopCartFragment,
    private val productId: String
) : (String) -> Unit {
    override fun invoke(text: String) {
        fragment.presenter?.changeNumber("", text.toInt(), productId, "2", "1")
    }
}
