package com.bravovel.freshstore.bean

/** Posted on RxBus when an address was chosen on a search page: the choose-address page closes. */
class SearchAddressChooseEvent
