package com.bravovel.freshstore.bean

/**
 * One flash-sale session: it runs from startAt to expireAt (epoch ms), shows banner (which jumps
 * by jumpNo/jumpId), sells productList and, in its prefecture (titled prefecturePrefix +
 * prefectureSuffix), prefectureProductList.
 */
class PageDataSpikeckill(
    var seckillId: String? = null,
    var startAt: Long = 0,
    var expireAt: Long = 0,
    var banner: String? = null,
    var jumpNo: Int = 0,
    var jumpId: String? = null,
    var prefecturePrefix: String = "",
    var prefectureSuffix: String = "",
    var productList: List<ProductListDTOs>? = null,
    var prefectureProductList: List<ProductListDTOs>? = null
)
