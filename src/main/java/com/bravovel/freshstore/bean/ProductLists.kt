package com.bravovel.freshstore.bean

import java.io.Serializable

/**
 * A product in a list the server sends (for example the gifts that ran short): name and cover.
 */
class ProductLists : Serializable {
    var name: String? = null
    var coverImage: String? = null
}
