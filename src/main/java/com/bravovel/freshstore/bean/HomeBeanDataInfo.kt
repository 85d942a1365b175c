package com.bravovel.freshstore.bean

/**
 * One block of the home page layout: its kind, the products or pictures it shows, where a tap
 * leads, and when it is shown (epoch milliseconds).
 */
data class HomeBeanDataInfo(
    var type: String = "",
    var typeNo: Int = 0,
    var id: Long = 0,
    var columnName: String = "",
    var bgimgUrl: String? = null,
    var jumpId: String? = null,
    var isPresell: String? = null,
    var field02: String? = null,
    var field03: String? = null,
    var showStartAt: Long = 0,
    var showEndAt: Long = 0,
    var productListDTOs: MutableList<ProductListDTOs> = ArrayList(),
    var layoutDetailBeans: MutableList<LayoutDetailBean>? = null,
    var jumpNo: Int = 0,
    var field04: String? = null,
    var actionEndAt: Long = 0,
    var couponInfos: MutableList<CouponInfos>? = null
)
