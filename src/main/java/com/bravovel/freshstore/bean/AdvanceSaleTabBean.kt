package com.bravovel.freshstore.bean

/** One date tab of the advance-sale page; select marks the tab shown. */
class AdvanceSaleTabBean(var textValue: String?, var select: Boolean)
