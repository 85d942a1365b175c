package com.bravovel.freshstore.bean

/**
 * Posted on RxBus when the user chooses where to deliver: a pick-up point (isPickPoint, its id) or
 * an address, with the address text to show.
 */
class ChooseAddressEvent(val isPickPoint: Boolean, val pickPointId: String, val address: String?)
