/*
 * Parses the dialog text, finds the header group whose mixId matches and asks the presenter for
 * the difference. For example, a group at 3 with 5 entered sends +2, while non-numeric text, no
 * matching group or an unchanged count sends nothing.
 */
package com.bravovel.freshstore.main.shopcart

/**
 * The quantity dialog's answer for a package bought as one (group mixId): the group's count is
 * moved from its current value to the entered one, by the difference the server expects.
 */
class ComboNumberConfirmCallback(private val fragment: ShopCartFragment, private val mixId: String?) : (String) -> Unit {
    override fun invoke(value: String) {
        val wanted = value.toIntOrNull() ?: return
        val group = fragment.cartAdapterHeader?.data?.firstOrNull { it.value.mixId == mixId }?.value ?: return
        val change = wanted - (group.num ?: 0)
        if (change != 0) {
            fragment.presenter?.changeNumber("", change, mixId, "2", "0")
        }
    }
}
