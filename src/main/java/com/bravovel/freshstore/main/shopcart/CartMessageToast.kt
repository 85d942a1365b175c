/*
 * Callback that shows the given message as a short toast; a null message is shown as the text
 * null.
 */
package com.bravovel.freshstore.main.shopcart

import com.blankj.utilcode.util.ToastUtils

class CartMessageToast(
    private val fragment: ShopCartFragment
) : (String?) -> Unit {

    override fun invoke(message: String?) {
        showToast(message)
    }

    fun showToast(message: String?) {
        ToastUtils.showShort(message.toString())
    }
}
