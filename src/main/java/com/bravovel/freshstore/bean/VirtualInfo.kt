package com.bravovel.freshstore.bean

/** A product's group-buy counts: how many were bought and how many remain. */
data class VirtualInfo(
    var purchased: Int = 0,
    var remain: Int = 0
)
