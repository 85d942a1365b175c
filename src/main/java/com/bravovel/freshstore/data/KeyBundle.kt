/*
 * Holds four shared string keys so every caller uses identical spellings.
 */
package com.bravovel.freshstore.data

object KeyBundle {
    const val ID = "id"
    const val TYPE = "type"
    const val ADDRESS_INFO = "addressInfo"
    const val DATA_INFO = "dataInfo"
}
