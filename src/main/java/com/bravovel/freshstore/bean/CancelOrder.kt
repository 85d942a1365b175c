package com.bravovel.freshstore.bean

/** The server's answer listing the reasons an order may be cancelled for. */
class CancelOrder : Response<List<CancelOrderItem>>()
