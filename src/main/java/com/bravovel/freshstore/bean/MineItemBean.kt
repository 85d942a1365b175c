package com.bravovel.freshstore.bean

/**
 * A row of the mine page's list: icon and title, a subject shown as text (subjectType "1") or as a
 * right icon (subjectType "2"), and a red dot; the layout block it comes from says where a tap leads.
 */
class MineItemBean(
    var title: String? = null,
    var icon: String? = null,
    var subjectType: String? = null,
    var subject: String? = null,
    var showRedDot: Boolean = false,
    var info: HomeBeanDataInfo? = null
)
