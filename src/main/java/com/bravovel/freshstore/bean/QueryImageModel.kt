/*
 * A data class, so equality and copy come from its fields; the pictures sit at
 * dataInfo.detailImageDTOList.
 */
package com.bravovel.freshstore.bean

/** The reply of the product detail pictures query. */
data class QueryImageModel(
    var returnCode: String? = null,
    var message: String? = null,
    var dataInfo: DataInfo? = null
) {
    data class DataInfo(var detailImageDTOList: List<DetailImageDTO>? = null)
}
