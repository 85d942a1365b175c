/*
 * Nests three levels: TimeBean's dataInfo lists days (LeftBean2), and each day lists its slots
 * (DeliveryTimeSlot). The same name, storeDeliveryTimes, is used at both list levels.
 */
package com.bravovel.freshstore.bean

/** The delivery times an order may choose (order/app/v1/selectDeliveryTime): a list per day. */
class TimeBean : Response<TimeBean.DataInfo>() {
    class DataInfo {
        var storeDeliveryTimes: List<LeftBean2> = emptyList()
    }
}

/** One day of delivery times: its name and its time slots. */
class LeftBean2 {
    var dateText: String? = null
    /**
     * Starts empty, so a day with no slots yields no rows.
     */
    var storeDeliveryTimes: List<DeliveryTimeSlot> = emptyList()
}

/** One delivery time slot: start and end (epoch milliseconds as text), as shown, a remark ("fastest"), and its tick. */
class DeliveryTimeSlot {
    var startTime: String? = null
    var endTime: String? = null
    var timeText: String? = null
    var remark: String? = null
    var check: Boolean = false
}
