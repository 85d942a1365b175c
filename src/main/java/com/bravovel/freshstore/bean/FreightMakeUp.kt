/*
 * Read-only holder; products stays null when the group sends none.
 */
package com.bravovel.freshstore.bean

/** One group of add-on products offered to reach free delivery. */
class FreightMakeUp {
    val products: List<ProductListDTOs>? = null
}
