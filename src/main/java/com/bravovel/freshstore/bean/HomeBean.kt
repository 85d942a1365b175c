/*
 * The home reply and the rows built from it: HomeXBean pairs a block with its view type, while
 * CouponInfos and TAbBean are small cells inside blocks.
 */
package com.bravovel.freshstore.bean

/** The server's answer with the home page's layout: its blocks in display order. */
class HomeBean {
    var returnCode: String? = null
    var message: String? = null
    var dataInfo: MutableList<HomeBeanDataInfo>? = null
}

/** One row of the home list: the block and the view type it is shown with (its typeNo). */
class HomeXBean(val typeNo: Int?, val value: HomeBeanDataInfo?)

/** A coupon shown in the home page's coupon block: its picture, id and alias. */
class CouponInfos {
    var id: Int? = null
    var alias: String? = null
    var imgUrl: String? = null
}

/** A picture with its title, one cell of the home page's icon grid. */
class TAbBean(val imgUrl: String?, val textInfo: String?)
