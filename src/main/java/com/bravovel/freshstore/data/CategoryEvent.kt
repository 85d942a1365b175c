package com.bravovel.freshstore.data

/** Tells the category product lists to switch layout: true for the grid, false for the list. */
class CategoryEvent(val isHorizontal: Boolean)
