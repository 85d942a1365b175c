/*
 * Wraps a nullable string as a list entry whose item type is always 2.
 */
package com.bravovel.freshstore.bean

import com.chad.library.adapter.base.entity.MultiItemEntity as ListItemEntity

data class FeedBackItemEntity(var value: String?) : ListItemEntity {
    override val itemType: Int
        get() = 2
}
