package com.bravovel.freshstore.data

/** What a push message asks to open: the jump and the ids it needs. */
data class FCMBean(
    val jumpType: String?,
    val jumpUrl: String?,
    val param: String?,
    var jumpNo: String?,
    var jumpId: String?,
    val orderId: String?,
    val productId: String?,
    val msgId: String?,
    val items: String?,
)
