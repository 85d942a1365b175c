/*
 * dataInfo starts as an empty DataInfoWXBean, so it is non-null by type.
 */
package com.bravovel.freshstore.bean

/** The reply of auth/login/wechart. */
class LoginWXBean {
    var returnCode: Int = 0
    var message: String? = null
    var dataInfo: DataInfoWXBean = DataInfoWXBean()
}
