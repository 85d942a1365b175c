package com.bravovel.freshstore.bean

/** A second-level category in the category list: its name, under its section (categoryType). */
data class RightBean(var name: String? = null, var categoryType: String? = null)
