/*
 * Gson TypeToken that captures a nullable list of nullable ProductCanBuyBean elements for generic
 * deserialization.
 */
package unnamed

import com.bravovel.freshstore.bean.ProductCanBuyBean as CutPriceReceivePopProductVos
import com.google.gson.reflect.TypeToken

class CutPriceProductListToken : TypeToken<ArrayList<CutPriceReceivePopProductVos?>?>()
