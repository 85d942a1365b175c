/*
 * dataInfo starts as an empty list, so a reply with no groups gives no tabs rather than a null;
 * returnCode is text, not a number.
 */
package com.bravovel.freshstore.bean

/** The reply of the add-on query (index/index/Layout/queryFreightCollectPage): groups by focus. */
class DistribuModel {
    var returnCode: String? = null
    var message: String? = null
    var dataInfo: List<FocusGroup> = ArrayList()

    /** One group of add-on products, named by its focus (a category), shown as a tab. */
    class FocusGroup {
        var focusName: String? = null
        var products: List<ProductListDTOs>? = null
    }
}
