/*
 * Holders for the led pick-up point's orders: GroupOrderBean is the list reply, GroupOrderRecord
 * is one list row, and GroupOrderDetail with its GroupOrderDetailItem lines is an opened order.
 */
package com.bravovel.freshstore.bean

/** A page of the orders of the pick-up point the user leads: the records beside the reply's code. */
class GroupOrderBean : Response<Any?>() {
    /**
     * Starts as an empty list, so a reply without records gives an empty page rather than null.
     */
    val records: MutableList<GroupOrderRecord> = ArrayList()
}

/** One order of the led pick-up point: its id and number, the buyer, its state (0 to confirm, 21 on delivery, 40 done, 70 closed), time, amount and goods count. */
class GroupOrderRecord {
    var id: String? = null
    var orderNo: String? = null
    var buyerId: String? = null
    var buyerPhone: String? = null
    var orderStatus: Int = 0
    var postTime: Long = 0
    /**
     * Amounts (the Convert fields) arrive as ready-made display text rather than numbers, so they
     * are shown as given.
     */
    var paymentAmountConvert: String? = null
    var productNum: Int = 0
}

/** One order of the led pick-up point in full (GroupOrderApi.getGroupOrderDetail). */
class GroupOrderDetail {
    var orderNo: String? = null
    var orderStatus: Int = 0
    var postTime: Long = 0
    var receiverPhone: String? = null
    /**
     * The bounds of the delivery window are kept as strings, as sent.
     */
    var deliveryStartTime: String? = null
    var deliveryEndTime: String? = null
    var productAmountConvert: String? = null
    var discountAmountConvert: String? = null
    var freightFeeConvert: String? = null
    var paymentAmountConvert: String? = null
    var feeRule: String? = null
    var orderItemList: List<GroupOrderDetailItem>? = null
}

/** One line of a led pick-up point's order: name, price paid, how many, picture. */
class GroupOrderDetailItem {
    var productName: String? = null
    var promotionAmountConvert: String? = null
    var productNum: Int = 0
    var picPath: String? = null
}
