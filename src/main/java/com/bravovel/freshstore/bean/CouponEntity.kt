/*
 * Read-only vals filled by a JSON parser; the shop notice comes as a list of Word objects, each
 * holding one piece of text.
 */
package com.bravovel.freshstore.bean

/**
 * The answer to receiving a coupon: returnCode "200000" on success; thisShopUse "2" when the coupon
 * is not usable in the current shop, with shopNotUsePopUp the words of the notice to show.
 */
class CouponEntity {
    val returnCode: String? = null
    val message: String? = null
    val dataInfo: DataInfo? = null

    class DataInfo {
        val thisShopUse: String? = null
        val shopNotUsePopUp: List<Word>? = null
    }

    class Word {
        val word: String? = null
    }
}
