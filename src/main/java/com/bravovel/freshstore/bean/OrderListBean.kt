/*
 * Response supplies the envelope; DataInfo's list is mutable, and total starts at 0.
 */
package com.bravovel.freshstore.bean

/** A page of the user's orders (order/app/queryOrderListInfo). */
class OrderListBean : Response<OrderListBean.DataInfo>() {
    class DataInfo {
        var list: MutableList<OrderInfo>? = null
        var total: Int = 0
    }
}
