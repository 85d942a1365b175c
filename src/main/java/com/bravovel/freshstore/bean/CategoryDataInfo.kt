/*
 * Serializable so the tree can pass between screens. Unlike CategoryBean.Category, its id is a
 * number, and check is local state that starts false.
 */
package com.bravovel.freshstore.bean

import java.io.Serializable

/**
 * A first-level category of the category tree with its second-level ones (childList); status "2"
 * marks one that is not to be selected, check the row chosen in the left menu.
 */
class CategoryDataInfo : Serializable {
    var id: Long = 0
    var name: String? = null
    var image: String? = null
    var status: String? = null
    var check: Boolean = false
    var childList: List<CategoryBean.Category>? = null
}
