package com.bravovel.freshstore.bean

/**
 * Body of a remove-products request: who asks, the lines to remove, and the shop.
 */
class ProductCartReqs(val userId: String?, val mixList: List<CheckList>, val shopId: String?)
