/*
 * Carries an AddGroupBeanInfo payload as dataInfo alongside the inherited BaseResult fields.
 */
package com.bravovel.freshstore.lib.base.entities

data class AddGroupBean(
    val dataInfo: AddGroupBeanInfo,
) : BaseResult()
