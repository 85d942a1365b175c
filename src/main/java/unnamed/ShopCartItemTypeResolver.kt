/*
 * Gives each cart bean its typeNo as the view type, or -1 when missing.
 */
package unnamed

import com.bravovel.freshstore.bean.ShopCartXBean

class ShopCartItemTypeResolver : MultiTypeResolver<ShopCartXBean>() {

    override fun getItemType(data: ShopCartXBean?): Int {

        return data?.typeNo ?: -1
    }
}
