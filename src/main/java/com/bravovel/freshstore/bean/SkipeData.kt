package com.bravovel.freshstore.bean

/** The flash-sale reply: returnCode, message and dataInfo (the sessions, as tabs). */
class SkipeData : Response<SkipeDataInfo>()
