package com.bravovel.freshstore.bean

import unnamed.ListItemEntity

/**
 * Every instance reports item type 2, whatever its value.
 */
data class FeedBackItemEntity(var value: String?) : ListItemEntity {
    override fun getItemType(): Int {
        return 2
    }
}
