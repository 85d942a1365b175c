package com.bravovel.freshstore.bean

import com.bravovel.freshstore.module.cookbook.ui.data.CookModel

/** The recipes recommended for a product. */
data class CookRecommendModel(
    var returnCode: String? = null,
    var message: String? = null,
    val dataInfo: List<CookModel.DataInfo>? = null
)
