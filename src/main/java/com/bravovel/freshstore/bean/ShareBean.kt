package com.bravovel.freshstore.bean

/** A share target in the share dialog: its name, the app's package and its icon. */
data class ShareBean(val platform: String, val packageName: String, val icon: Int)
