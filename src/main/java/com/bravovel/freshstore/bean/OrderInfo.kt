package com.bravovel.freshstore.bean

import java.io.Serializable

/** One order as the order queries return it; its fields come with the screens that read them. */
class OrderInfo : Serializable
