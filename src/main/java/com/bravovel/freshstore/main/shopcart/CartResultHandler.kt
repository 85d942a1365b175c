/*
 * Reads the server reply after cart checkout and picks the next step. A reply counts only when it
 * is non-empty, contains the text 200000 and holds a dataInfo object; anything else does nothing.
 * A new-user reply with an order id offers that order's detail page. Otherwise a true
 * gift-shortage flag shows GiftShortageDialog or goes straight to ConfirmOrderFragment. A false or
 * null flag only shows a toast. Every page change goes through MainFragment when it is the parent
 * and through the fragment's own start otherwise.
 */
package com.bravovel.freshstore.main.shopcart

import android.app.AlertDialog
import android.text.TextUtils
import android.view.View
import com.bravovel.freshstore.R
import com.bravovel.freshstore.bean.ProductCart
import org.json.JSONObject
import unnamed.ConfirmOrderFragment
import unnamed.DialogFactory
import unnamed.MainFragment
import unnamed.GiftShortageDialog
import unnamed.OrderDetailFragment
import com.blankj.utilcode.util.ToastUtils

class CartResultHandler(
    private val fragment: ShopCartFragment,
    private val giftShortage: Boolean?,
    private val cartList: ArrayList<ProductCart>
) : (String?) -> Unit {

    override fun invoke(data: String?) {
        handleCartResponse(data)
    }

    fun handleCartResponse(data: String?) {
        // The 200000 test is a substring check on the whole body. A body that passes it but is not
        // valid JSON makes JSONObject throw out of this method.
        if (!TextUtils.isEmpty(data) && data?.contains("200000") == true) {
            val dataInfo = JSONObject(data).optJSONObject("dataInfo")
            if (dataInfo != null) {
                val desc = dataInfo.optString("desc")
                val newUser = dataInfo.optString("newUser")
                val orderId = dataInfo.optString("orderId")

                // optString gives an empty string for a missing key and the text "null" for a JSON
                // null, so both fall to the else branch. Example:
                // {"newUser":"true","orderId":"A7"} shows the dialog, while
                // {"newUser":"true","orderId":null} does not.
                if ("true" == newUser && !TextUtils.isEmpty(orderId) && "null" != orderId) {
                    DialogFactory.create(fragment.requireActivity())
                        .showConfirmDialog(
                            null,
                            desc,
                            fragment.getString(R.string.message_hint_look),
                            "",
                            { dialog, view -> onGiftDialogConfirm(fragment, orderId, dialog, view) },
                            ::onGiftDialogCancel
                        )
                } else {
                    // A null giftShortage is treated like false and ends in the toast.
                    if (giftShortage == true) {
                        // The dialog needs both prompt records and a non-empty prompt title;
                        // without them the order page opens at once.
                        if (fragment.promptRecords != null && !TextUtils.isEmpty(fragment.promptTitle)) {
                            val dialogFragment =
                                GiftShortageDialog.newInstance(fragment.promptRecords, fragment.promptTitle)
                            dialogFragment.show(fragment.childFragmentManager, "GiftShortageDialogFragment")
                            dialogFragment.setPayListener(NavigateToCartAction(fragment, cartList))
                            dialogFragment.setCancelListener(NoopAction)
                        } else {
                            val parent = fragment.parentFragment
                            // Inside MainFragment the parent pushes the page. Otherwise this
                            // fragment starts it with 1 as the second argument.
                            if (parent is MainFragment) {
                                parent.startFragment(
                                    ConfirmOrderFragment.newInstance(
                                        cartList,
                                        fragment.totalMoney,
                                        fragment.discountTotalMoney
                                    )
                                )
                            } else {
                                fragment.start(
                                    ConfirmOrderFragment.newInstance(
                                        cartList,
                                        fragment.totalMoney,
                                        fragment.discountTotalMoney
                                    ),
                                    1
                                )
                            }
                        }
                    } else {
                        ToastUtils.showShort(fragment.getString(R.string.shop_car_hint_seven))
                    }
                }
            }
        }
    }

    /**
     * Reads totalMoney and discountTotalMoney when it runs, so the page gets the amounts current
     * at the moment the user taps pay, not those from when the dialog was built.
     */
    class NavigateToCartAction(
        private val fragment: ShopCartFragment,
        private val cartList: ArrayList<ProductCart>
    ) : () -> Unit {

        override fun invoke() {
            val parent = fragment.parentFragment
            if (parent is MainFragment) {
                parent.startFragment(
                    ConfirmOrderFragment.newInstance(
                        cartList,
                        fragment.totalMoney,
                        fragment.discountTotalMoney
                    )
                )
            } else {
                fragment.start(
                    ConfirmOrderFragment.newInstance(
                        cartList,
                        fragment.totalMoney,
                        fragment.discountTotalMoney
                    ),
                    1
                )
            }
        }
    }

    /**
     * Serves as the gift-shortage cancel listener and runs nothing.
     */
    object NoopAction : () -> Unit {
        override fun invoke() {}
    }

    companion object {
        /**
         * Has the dialog listener's shape and opens the order detail for orderId, using the same
         * parent check as the cart navigation.
         */
        @JvmStatic
        fun onGiftDialogConfirm(fragment: ShopCartFragment, orderId: String, dialog: AlertDialog, v: View) {
            val parent = fragment.parentFragment
            if (parent is MainFragment) {
                parent.startFragment(OrderDetailFragment.newInstance(orderId))
            } else {
                fragment.start(OrderDetailFragment.newInstance(orderId), 1)
            }
        }

        /**
         * Empty body, so cancelling the new-user dialog runs nothing from this class.
         */
        @JvmStatic
        fun onGiftDialogCancel(dialog: AlertDialog, v: View) {}
    }
}
