/*
 * Three plain holders nested as the info, its one button and its list of lines. Every field is
 * mutable and starts null or 0 until it is filled.
 */
package com.bravovel.freshstore.lib.base.entities

/** The chat group the user is asked to join after paying: its title, join button and lines. */
class AddGroupBeanInfo {
    var title: String? = null
    var btton: AddGroupBeanButton? = null
    var context: List<AddGroupBeanContext>? = null
}

/** The join button; link is the group's invite address. */
class AddGroupBeanButton {
    var link: String? = null
}

/** One line of the join list: an icon, its text, and the text's size (sp, 0 = layout's) and colour. */
class AddGroupBeanContext {
    var image: String? = null
    var text: String? = null
    var fontSize: Float = 0f
    var color: String? = null
}
