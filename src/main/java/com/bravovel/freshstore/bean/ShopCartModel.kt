/*
 * Models the cart reply as nested mutable holders: ShopCartModel wraps ShopCartDataInfo, which
 * carries the groups plus optional FreightInfo, BarInfo and PromptInfo parts. Everything but
 * returnCode and the booleans starts null, counts included, so readers must check each part before
 * use. Only FreightInfo is Serializable among these classes.
 */
package com.bravovel.freshstore.bean

import java.io.Serializable

/** The cart as the server returns it (cart details): the reply code, its message and the cart. */
class ShopCartModel {
    var returnCode: Int = 0
    var message: String? = null
    var dataInfo: ShopCartDataInfo? = null
}

/**
 * The cart: its groups (mixList), counts and totals, the freight state ("1" when the free-delivery
 * threshold is not reached yet, with freightInfo's warning and rule), the top bar and the gift
 * shortage prompt.
 */
class ShopCartDataInfo {
    var mixList: List<ShopCartMixBean>? = null
    var totalCount: Int? = null
    var settlementCount: Int? = null
    var totalMoney: String? = null
    var discountTotalMoney: String? = null
    /**
     * Private with no setter, so outside code reads it only through isFreight(), which returns the
     * text flag, not a Boolean.
     */
    private var isFreight: String? = null
    var freightInfo: FreightInfo? = null
    var barInfo: BarInfo? = null
    var promptInfo: PromptInfo? = null

    fun isFreight(): String? = isFreight
}

/** The freight warning shown above the cart ("warn") and the fee rule ("feeRule"). */
class FreightInfo : Serializable {
    var warn: String? = null
    var feeRule: String? = null
    /** True when the add-on (freight make-up) entry is to be shown. */
    var showSupplementOrder: Boolean = false
    /** The fee now ("0" when delivery is free), the amount that makes it free and what is still missing. */
    var freightFee: String? = null
    var freightAmount: String? = null
    var subAmount: String? = null
    /** The fee as shown (a plain number as text). */
    var freightFeeConvert: String? = null
}

/** The notice bar over the cart; a tap opens its H5 page (jumpNo, jumpId). */
class BarInfo {
    /**
     * Starts false, so the bar stays hidden unless set true.
     */
    var doShow: Boolean = false
    var desc: String? = null
    var jumpNo: String? = null
    var jumpId: String? = null
}

/** The gifts that ran short: the dialog's title and its rows. */
class PromptInfo {
    var title: String? = null
    var records: ArrayList<ProductLists>? = null
}
