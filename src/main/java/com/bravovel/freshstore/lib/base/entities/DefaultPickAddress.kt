/*
 * Carries a DefaultPickAddressInfo payload as dataInfo alongside the inherited BaseResult fields.
 */
package com.bravovel.freshstore.lib.base.entities

data class DefaultPickAddress(
    val dataInfo: DefaultPickAddressInfo,
) : BaseResult()
