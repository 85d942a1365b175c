package com.bravovel.freshstore.bean

/**
 * A request, posted on the RxBus, to open the page a layout block points at: its jumpNo and
 * jumpId, and where the tap came from (sourceType, e.g. 13 for the cart's invite picture).
 */
class JumpEvent(val jumpNo: Int, val jumpId: String?, val sourceType: Int)
