package com.bravovel.freshstore.bean

/** One chosen reason sent with an order cancel: the reason's type and its text (typed in for the "other" reason). */
class CancelBean(var type: Int, var name: String?)
