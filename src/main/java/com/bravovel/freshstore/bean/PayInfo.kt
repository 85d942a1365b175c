/*
 * A PayInfoBean's dataInfo is a PayInfo; each list holds ChoosePayType rows, and each row names
 * the SubChannels it pays through.
 */
package com.bravovel.freshstore.bean

/**
 * The pay types offered for a new order (order/app/pay/info): the online ones, the others
 * (cash on delivery) under "more", and how long the order may still be paid, in milliseconds.
 */
class PayInfo {
    var choosePayType: List<ChoosePayType>? = null
    var otherPayType: List<ChoosePayType>? = null
    /**
     * In milliseconds: 1,800,000 is 30 minutes. It stays 0 when not given.
     */
    var orderExpireMillis: Long = 0
}

/**
 * One pay type: its code and name, whether it is ticked, whether its list starts unfolded, and
 * the payment channel it pays through.
 */
class ChoosePayType {
    var payType: String? = null
    var payTypeStr: String? = null
    /**
     * isCheck and isOpen start false, so no type is ticked or unfolded until one is set.
     */
    var isCheck: Boolean = false
    var isOpen: Boolean = false
    var channel: SubChannels? = null
}

/** The server's answer holding a PayInfo. */
class PayInfoBean : Response<PayInfo>()
