package com.bravovel.freshstore.bean

/**
 * A product's specifications: its name, SPU price and cover, each specification header with its
 * values, and the SKUs that combine those values.
 */
class SkuSpecifications(
    val name: String?,
    val coverImage: String?,
    val sellPrice: Long,
    val marketPrice: Long,
    val specifications: List<SkuSpecificationsItem>?,
    val skus: List<Skus>?
)

/** One specification header (for example "Size") and the values to pick from. */
class SkuSpecificationsItem(
    val header: String,
    val values: List<SkuItemValue>?
)

/** One value of a specification; isCheck is the dialog's selection state. */
class SkuItemValue(
    val specId: String,
    val value: String?,
    var isCheck: Boolean = false
)

/** The server's reply to a specifications request. */
class SkuSpecificationsBean : Response<SkuSpecifications>()
