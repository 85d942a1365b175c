package unnamed

import com.bravovel.freshstore.bean.CutPriceReceivePopProductVos

/**
 * The type argument fixes the shape: a nullable ArrayList of nullable
 * CutPriceReceivePopProductVos.
 */
class CutPriceProductListToken : pc6<ArrayList<CutPriceReceivePopProductVos?>?>()
