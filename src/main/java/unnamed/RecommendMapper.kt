/*
 * Sorts products by status, highest first; compareValues places null statuses after all others.
 */
package unnamed

import com.bravovel.freshstore.bean.ProductListDTOs

class RecommendMapper<T> : Comparator<ProductListDTOs> {
    override fun compare(o1: ProductListDTOs, o2: ProductListDTOs): Int {
        return compareValues(o2.status, o1.status)
    }
}
