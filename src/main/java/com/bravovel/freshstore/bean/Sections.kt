/*
 * Holds two lists and returns them as given: the getters hand back the same list objects, not
 * copies.
 */
package com.bravovel.freshstore.bean

/** A category page's first answer split in two: its second-level categories and its products. */
class Sections(private val categoryType: MutableList<CategoryType>, private val listValue: MutableList<ProductListDTOs>) {
    fun getCategoryType(): MutableList<CategoryType> = categoryType

    fun getListValue(): MutableList<ProductListDTOs> = listValue
}
