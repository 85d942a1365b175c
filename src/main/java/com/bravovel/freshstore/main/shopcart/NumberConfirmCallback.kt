/*
 * Searches the products of every header group and takes the first line with this mixId. A null
 * count counts as 0, so null with 4 entered sends +4. Non-numeric text, no matching line or no
 * change sends nothing.
 */
package com.bravovel.freshstore.main.shopcart

/**
 * The quantity dialog's answer for one product line (mixId): the server changes a line by a
 * difference, so the line's count is moved from its current value to the entered one.
 */
class NumberConfirmCallback(private val fragment: ShopCartFragment, private val mixId: String?) : (String) -> Unit {
    override fun invoke(value: String) {
        val wanted = value.toIntOrNull() ?: return
        val line = fragment.cartAdapterHeader?.data?.flatMap { it.value.products }?.firstOrNull { it.mixId == mixId } ?: return
        val change = wanted - (line.num ?: 0)
        if (change != 0) {
            fragment.presenter?.changeNumber("", change, mixId, "2", "0")
        }
    }
}
