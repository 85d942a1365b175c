/*
 * dataInfo defaults to an empty DataInfo, so readers get an object even when the reply has none;
 * its token and userId then stay null.
 */
package com.bravovel.freshstore.bean

/** The reply of login by code (auth/login/verifycode) and of binding a phone (auth/login/bindphone). */
class LoginUserInfo {
    var returnCode: Int = 0
    var message: String? = null
    var dataInfo: DataInfo = DataInfo()

    /** The logged-in user and its session; on a refused code (401099) the limit and reject message. */
    class DataInfo {
        var token: String? = null
        var userId: String? = null
        var phoneNumber: String? = null
        var nickName: String? = null
        var protrait: String? = null
        /** True when this login made a new account. */
        var register: Boolean = false
        var rejectMsg: String? = null
        // code and maxVerifyTimes default to 0 when the reply leaves them out.
        var code: Int = 0
        var maxVerifyTimes: Int = 0
    }
}
