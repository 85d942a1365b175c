/*
 * Row model of the cancel dialog: the server's reason plus a local isSelect flag that stays false
 * until the user ticks the row.
 */
package com.bravovel.freshstore.bean

/**
 * One reason offered for cancelling an order; type 2 is the "other" reason the user types in.
 * isSelect is the row's tick in the cancel dialog.
 */
class CancelOrderItem {
    var name: String? = null
    var type: Int = 0
    var isSelect: Boolean = false
}
