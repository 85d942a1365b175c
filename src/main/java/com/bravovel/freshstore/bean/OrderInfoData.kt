package com.bravovel.freshstore.bean

/** The server's answer holding one order (returnCode, message, dataInfo). */
class OrderInfoData : Response<OrderInfo>()
