package com.bravovel.freshstore.bean

/** The reply of the product details query. */
data class QueryInfoModel(
    var returnCode: String? = null,
    var message: String? = null,
    var dataInfo: DataInfo? = null
) {
    /**
     * One product: names, prices, categories, its shop, presell data (isPresell "2" presell, "3"
     * special), status "0" sold out, field05 set for staff-only products, bundle products and
     * pictures.
     */
    data class DataInfo(
        var id: String? = null,
        var name: String? = null,
        var sellPoint: String? = null,
        var sellPrice: Double? = null,
        var marketPrice: Double? = null,
        var firstAppCategoryName: String? = null,
        var secondAppCategoryName: String? = null,
        var appCategoryName: String? = null,
        var shopId: String? = null,
        var shopName: String? = null,
        var field05: String? = null,
        var isPresell: String? = null,
        var status: String? = null,
        var tagImg: String? = null,
        var presellProductDTO: PresellProductDTO? = null,
        var productDTOS: List<CombineProductDTOS>? = null,
        var productImageDtoList: List<DetailImageDTO>? = null
    )

    /** A presell's sale end (time and text), delivery end text, description and countdown label. */
    data class PresellProductDTO(
        var sellEndTime: Long? = null,
        var sellEndstr: String? = null,
        var deliveryEndStr: String? = null,
        var preSellDesc: String? = null,
        var activeLabel: String? = null
    )
}
