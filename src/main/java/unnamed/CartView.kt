/*
 * Callback interface that receives API results with an action type, API errors by API name, and
 * SKU actions carrying product details.
 */
package unnamed

import com.bravovel.freshstore.bean.SkuSpecifications

interface CartView {
    fun onApiResult(result: String?, actionType: String)
    fun onApiError(apiName: String, message: String?)
    fun onSkuAction(specifications: SkuSpecifications, action: String?, skuNo: String?, skuName: String, shelfLife: String, skuImg: String?, warehouseNo: String?)
}
