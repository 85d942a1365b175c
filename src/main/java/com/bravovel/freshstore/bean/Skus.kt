/*
 * Holds one SKU: its spec IDs, presale flag, delivery fields, status, two Long prices and cover
 * image.
 */
package com.bravovel.freshstore.bean

data class Skus(
        val specIds: List<String>,
        val presell: Boolean,
        val deliveryTimeStr: String,
        val deliveryStartTime: Long,
        val skuId: String,
        val status: String,
        val sellPrice: Long,
        val marketPrice: Long,
        val coverImage: String
)
