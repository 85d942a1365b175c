/*
 * Mutable holder whose fields all start null; stepList is a mutable list, so its steps can be
 * changed in place once set.
 */
package com.bravovel.freshstore.lib.base.entities

/** The texts of the home invite popup: titles, the gift picture, the button and the steps. */
class PopupMessage {
    var mainTitle: String? = null
    var mainTitle2: String? = null
    var viceTitle: String? = null
    var logoImage: String? = null
    var buttonTitle: String? = null
    var stepList: MutableList<String>? = null
}
