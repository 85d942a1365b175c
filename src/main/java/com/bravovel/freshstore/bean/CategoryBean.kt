/*
 * Top-level reply whose dataInfo rows are CategoryDataInfo; the nested Category is a lower node
 * that can hold children of its own.
 */
package com.bravovel.freshstore.bean

/** The shop's category tree as the server sends it: top-level categories with their children. */
class CategoryBean {
    var returnCode: String? = null
    var message: String? = null
    var dataInfo: List<CategoryDataInfo>? = null

    /**
     * Any other code, null included, counts as failure.
     */
    val isSuccess: Boolean
        get() = returnCode == "200000"

    /** A category; status "2" marks one that is not to be selected. */
    class Category {
        var id: String? = null
        var name: String? = null
        var image: String? = null
        var status: String? = null
        var childList: List<Category>? = null
    }
}
