/*
 * Wraps one nullable, mutable text value as a list item.
 */
package com.bravovel.freshstore.bean

import com.chad.library.adapter.base.entity.MultiItemEntity as ListItemEntity

data class TextItemEntity(
    var value: String?
) : ListItemEntity {
    /**
     * Every instance reports item type 1.
     */
    override val itemType: Int
        get() = 1
}
