/*
 * Uses each HomeXBean's typeNo as its item type, and 0 when the item is null.
 */
package com.bravovel.freshstore.adapter

import com.bravovel.freshstore.bean.HomeXBean

import unnamed.MultiTypeResolver

class ItemTypeResolver : MultiTypeResolver<HomeXBean>() {
    override fun getItemType(item: HomeXBean?): Int = item?.typeNo ?: 0
}
