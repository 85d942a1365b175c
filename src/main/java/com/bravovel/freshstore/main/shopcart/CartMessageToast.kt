package com.bravovel.freshstore.main.shopcart

import unnamed.ToastUtils2

class CartMessageToast(
    private val fragment: ShopCartFragment
) : (String?) -> Unit {

    override fun invoke(message: String?) {
        showToast(message)
    }

    fun showToast(message: String?) {
        // A null message is shown as the text "null".
        ToastUtils2.showToast(fragment.supportActivity, message.toString())
    }
}
