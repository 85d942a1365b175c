/*
 * Holds one product row of a category product list as a mutable data class that a multi-type list
 * adapter can show. Every row reports item type 0, so all rows share one layout. equals, hashCode
 * and toString are written out by hand over every constructor property. type and listTagsUrl have
 * no defaults, so callers must pass them, though listTagsUrl may be null. Because every property
 * is a var and feeds the hash, changing one while the row is a key in a hash-based set or map
 * leaves it stored under its old hash.
 */
package com.bravovel.freshstore.bean

import com.chad.library.adapter.base.entity.MultiItemEntity as ListItemEntity

//根据分类获取商品
data class ProductListDTOs (
    var tabId: Int = 0,
    var amount: String = "",
    var coverImage: String = "",
    var description: String = "",
    var firstAppCategoryId: String = "",
    var firstAppCategoryName: String = "",
    var appCategoryName: String = "",
    var id: String = "",
    var marketPrice: Long = 0,
    var name: String = "",
    var onShelfStatus: String = "",
    var secondAppCategoryId: String = "",
    var secondAppCategoryName: String = "",
    var type:String,
    var tagImg: String = "",
    var imgUrl: String = "",
    var sellNumber: String = "",
    var sellPrice: Long = 0,
    var status: String = "",
    var productLabels: MutableList<String>? = null,
    var sellPoint: String = "",
    var isPresell: String? = "",
    var productType: String = "",
    var field05: String = "",
    var virtualSales: String = "",
    var stock: String = "",
    var virtualInfo: VirtualInfo? = null,
    var stockProgress: Int = 0,
    var position: Int = 0,
    var tag: String? = "",
    var productId: String? = "",
    var categoryType: String? = "",
    var upperLeftTag: String? = "",
    var sellNumberTag: String? = "",
    var discount: String? = "",
    var tagName: String? = "",
    var tagImage: String? = "",
    var level: Float = 0f,
    var listTagsUrl: MutableList<String>?
): ListItemEntity {
    /**
     * Computed on each read rather than stored, so it plays no part in equals, hashCode or
     * toString.
     */
    override val itemType: Int
        get() = 0

    /**
     * This explicit override replaces the hash the data class would generate, and it uses every
     * property that equals compares.
     */
    override fun hashCode(): Int {
        // Objects.hash boxes each value and folds it in as 31 * result + hash, with null adding 0.
        // The two lists hash by their elements, matching how equals compares them.
        return java.util.Objects.hash(tabId, amount, coverImage, description, firstAppCategoryId, firstAppCategoryName, appCategoryName, id, marketPrice, name, onShelfStatus, secondAppCategoryId, secondAppCategoryName, type, tagImg, imgUrl, sellNumber, sellPrice, status, productLabels, sellPoint, isPresell, productType, field05, virtualSales, stock, virtualInfo, stockProgress, position, tag, productId, categoryType, upperLeftTag, sellNumberTag, discount, tagName, tagImage, level, listTagsUrl)
    }

    override fun equals(other: Any?): Boolean {
        // Identity shortcut: an object always equals itself without checking any properties.
        if (this === other) return true
        // The type check also rejects null. A data class is final, so no subclass instance can
        // reach the property checks.
        if (other !is ProductListDTOs) return false

        // Properties are checked in constructor order and the first mismatch returns false, so the
        // order affects only speed, not the result.
        if (tabId != other.tabId) return false
        if (amount != other.amount) return false
        if (coverImage != other.coverImage) return false
        if (description != other.description) return false
        if (firstAppCategoryId != other.firstAppCategoryId) return false
        if (firstAppCategoryName != other.firstAppCategoryName) return false
        if (appCategoryName != other.appCategoryName) return false
        if (id != other.id) return false
        if (marketPrice != other.marketPrice) return false
        if (name != other.name) return false
        if (onShelfStatus != other.onShelfStatus) return false
        if (secondAppCategoryId != other.secondAppCategoryId) return false
        if (secondAppCategoryName != other.secondAppCategoryName) return false
        if (type != other.type) return false
        if (tagImg != other.tagImg) return false
        if (imgUrl != other.imgUrl) return false
        if (sellNumber != other.sellNumber) return false
        if (sellPrice != other.sellPrice) return false
        if (status != other.status) return false
        // List equality is by content, so two separate lists holding the same strings in the same
        // order compare equal. A null list equals only another null.
        if (productLabels != other.productLabels) return false
        if (sellPoint != other.sellPoint) return false
        // For nullable strings that default to "", null and "" differ. A row whose value was set
        // to null is not equal to a default row.
        if (isPresell != other.isPresell) return false
        if (productType != other.productType) return false
        if (field05 != other.field05) return false
        if (virtualSales != other.virtualSales) return false
        if (stock != other.stock) return false
        if (virtualInfo != other.virtualInfo) return false
        if (stockProgress != other.stockProgress) return false
        if (position != other.position) return false
        if (tag != other.tag) return false
        if (productId != other.productId) return false
        if (categoryType != other.categoryType) return false
        if (upperLeftTag != other.upperLeftTag) return false
        if (sellNumberTag != other.sellNumberTag) return false
        if (discount != other.discount) return false
        if (tagName != other.tagName) return false
        if (tagImage != other.tagImage) return false
        // Float.compare counts NaN as equal to NaN and 0.0f as different from -0.0f, which matches
        // the boxed Float hash used in hashCode. For example, level 0f against -0f returns false.
        if (java.lang.Float.compare(level, other.level) != 0) return false
        if (listTagsUrl != other.listTagsUrl) return false

        // Reached only when every property matched.
        return true
    }

    override fun toString(): String {
        // Null properties print as "null", lists print as [a, b], and virtualInfo prints through
        // its own toString.
        return "ProductListDTOs(tabId=$tabId, amount=$amount, coverImage=$coverImage, description=$description, firstAppCategoryId=$firstAppCategoryId, firstAppCategoryName=$firstAppCategoryName, appCategoryName=$appCategoryName, id=$id, marketPrice=$marketPrice, name=$name, onShelfStatus=$onShelfStatus, secondAppCategoryId=$secondAppCategoryId, secondAppCategoryName=$secondAppCategoryName, type=$type, tagImg=$tagImg, imgUrl=$imgUrl, sellNumber=$sellNumber, sellPrice=$sellPrice, status=$status, productLabels=$productLabels, sellPoint=$sellPoint, isPresell=$isPresell, productType=$productType, field05=$field05, virtualSales=$virtualSales, stock=$stock, virtualInfo=$virtualInfo, stockProgress=$stockProgress, position=$position, tag=$tag, productId=$productId, categoryType=$categoryType, upperLeftTag=$upperLeftTag, sellNumberTag=$sellNumberTag, discount=$discount, tagName=$tagName, tagImage=$tagImage, level=$level, listTagsUrl=$listTagsUrl)"
    }


}
