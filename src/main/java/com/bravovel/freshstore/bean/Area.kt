package com.bravovel.freshstore.bean

/** A tappable rectangle on a picture, in pixels: start x/y (sw, sh) and end x/y (ew, eh). */
data class Area(
    var sw: Double,
    var sh: Double,
    var ew: Double,
    var eh: Double
)
