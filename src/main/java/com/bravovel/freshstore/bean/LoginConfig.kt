package com.bravovel.freshstore.bean

/** The login page's configuration (auth/login/config); no caller reads its members. */
class LoginConfig
