package com.bravovel.freshstore.bean

/** A text block the server sends with a page: its title, its text and its kind (type; 5 the video dialog's text, 6 its terms). */
data class WenAn(
    var title: String? = null,
    var desc: String? = null,
    var type: Int = 0,
)
