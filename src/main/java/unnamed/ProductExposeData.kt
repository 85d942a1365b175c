/*
 * Carries an exposure event's id, group and properties. create builds one for a product in a list,
 * mapping its arguments to the property names the analytics events use.
 */
package unnamed

import org.json.JSONObject

/**
 * What an ExposeView reports once it comes into sight: the exposure id, its group and the
 * properties of the event (null: nothing to report).
 */
class ProductExposeData(val exposeId: String?, val groupId: String?, val properties: JSONObject?) {

    companion object {
        /**
         * Exposure of one product in a list. title is the list's label and rank (or the row), page
         * and pageName name the page, area the section, extra a keyword or column, type the product
         * type. Null values are left out of the properties.
         */
        @JvmStatic
        fun create(
            title: Any?, page: String?, productId: String?, productName: String?,
            firstCategory: String?, secondCategory: String?, thirdCategory: String?,
            pageName: String?, area: String?, extra: String?, type: String? = null
        ): ProductExposeData {
            val properties = JSONObject()
            // JSONObject.put with a null value removes the key, which is how null arguments are
            // left out.
            properties.put("commodity_id", productId)
            properties.put("commodity_name", productName)
            properties.put("first_commodity", firstCategory)
            properties.put("second_commodity", secondCategory)
            properties.put("third_commodity", thirdCategory)
            properties.put("page_type", pageName)
            properties.put("operation_belong_area", area)
            properties.put("operation_name", extra)
            // The rank goes through toString: 3 becomes "3", and null is left out.
            properties.put("operation_rank", title?.toString())
            properties.put("column_name", type)
            // productId doubles as exposeId and page becomes groupId; page itself is not among the
            // properties.
            return ProductExposeData(productId, page, properties)
        }
    }
}
