/*
 * Wraps the reply and its UserInfo. Every field is nullable text, so sex and birthday must be
 * matched or parsed as strings.
 */
package com.bravovel.freshstore.bean

/** The server's answer with the logged-in user's profile. */
class UserInfoBean {
    var returnCode: String? = null
    var message: String? = null
    var dataInfo: UserInfo? = null

    class UserInfo {
        var id: String? = null
        var phoneNumber: String? = null
        var nickName: String? = null
        var portrait: String? = null

        /** "0" female, "1" male. */
        var sex: String? = null

        /** "dd-MM-yyyy". */
        var birthday: String? = null
    }
}
