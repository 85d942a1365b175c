package com.bravovel.freshstore.bean

/** The data of a sent verification code's reply (auth/login/sendverifycode); its callers read only the envelope's code and message. */
class LoginVerification
