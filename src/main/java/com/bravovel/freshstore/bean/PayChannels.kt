/*
 * Serializable together with its subChannels list; expanded starts false, so every group starts
 * with its channels hidden.
 */
package com.bravovel.freshstore.bean

import java.io.Serializable

/** A group of payment channels (e.g. bank transfer, e-wallet) and the channels in it. */
class PayChannels : Serializable {
    var name: String? = null
    var icon: String? = null
    var subChannels: List<SubChannels>? = null

    /** Whether the group shows its channels. */
    var expanded: Boolean = false
}
