/*
 * Gives Gson the full ArrayList element type, which survives at runtime only through this
 * TypeToken subclass.
 */
package unnamed

import com.google.gson.reflect.TypeToken
import com.bravovel.freshstore.bean.ProductCanBuyBean as CutPriceReceivePopProductVos
import java.util.ArrayList

class CutPriceListType : TypeToken<ArrayList<CutPriceReceivePopProductVos>>()
