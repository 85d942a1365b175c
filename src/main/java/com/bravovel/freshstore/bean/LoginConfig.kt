/*
 * channels is null when the reply sends none; order matters, because the first channel is used
 * first.
 */
package com.bravovel.freshstore.bean

/** The login page's configuration (auth/login/config): the channels a verification code may be sent by, the first the one it goes by first. */
class LoginConfig {
    var channels: List<LoginConfigChannel>? = null
}
