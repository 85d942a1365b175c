/*
 * Four independent texts, all null until set: one picture and one text for each way of delivery.
 */
package com.bravovel.freshstore.bean

/** The two ways of delivery shown under the cart: self pick-up and express, each a picture and a text. */
class ShopCartLogisticDesc {
    var pickUpUrl: String? = null
    var pickUpContent: String? = null
    var expressUrl: String? = null
    var expressContent: String? = null
}
