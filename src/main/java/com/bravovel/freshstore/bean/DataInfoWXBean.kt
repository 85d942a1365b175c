/*
 * Serializable so it can be passed between screens; every field is nullable, so a missing token or
 * sex stays null.
 */
package com.bravovel.freshstore.bean

import java.io.Serializable

/** A WeChat login's account: its session when bound to a phone, else the profile to bind with. */
class DataInfoWXBean : Serializable {
    var token: String? = null
    var userId: String? = null
    var phoneNumber: String? = null
    var nickName: String? = null
    var protrait: String? = null
    var openId: String? = null
    var unionId: String? = null
    var sex: Int? = null
}
