/*
 * The pick-up side (chooseSelfPick*) and the express side (chooseExpress*) mirror each other field
 * for field: each has goods, fee, channels and amount.
 */
package com.bravovel.freshstore.bean

import java.io.Serializable

/**
 * The order confirmation's two ways of getting the goods, side by side: picked up at the pick-up
 * point or delivered (express), each with its goods, delivery fee, pay channels and amount to pay;
 * the goods that can only be picked up, and the goods totals.
 */
class LogisticsProductGroupDTO : Serializable {
    /**
     * Pick-up goods are a nullable list of groups, while express goods are one group that starts
     * non-null. Declared val, so Kotlin code cannot reassign it.
     */
    val chooseSelfPickProducts: List<ConfirmOrderCommodityDelivery>? = null
    var chooseSelfPickFreightInfo: FreightInfo? = null
    var chooseSelfPickPayChannels: List<PayChannels>? = null
    /**
     * Both amounts are text and start as "0", so an absent amount reads as zero, not null.
     */
    var chooseSelfPickPaymentAmount: String = "0"

    var chooseExpressProducts: ConfirmOrderCommodityDelivery = ConfirmOrderCommodityDelivery()
    var chooseExpressFreightInfo: FreightInfo? = null
    var chooseExpressPayChannels: List<PayChannels>? = null
    var chooseExpressPaymentAmount: String = "0"

    val selfPickProducts: List<ConfirmOrderCommodityDelivery>? = null
    var pickAndExpressProductAmount: String? = null
    var pickProductAmount: String? = null
}
