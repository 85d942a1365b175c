/*
 * list is a val that starts null, so Kotlin code can only read it.
 */
package com.bravovel.freshstore.bean

/** One page of orders to rate (or already rated). */
class OrderEvaluationListBean {
    val list: List<OrderInfo>? = null
}
