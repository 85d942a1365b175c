package com.bravovel.freshstore.bean

/**
 * One cart line (or package) named by its mixId, with whether it is selected.
 */
class CheckList(val mixId: String?, val checked: Boolean?)
