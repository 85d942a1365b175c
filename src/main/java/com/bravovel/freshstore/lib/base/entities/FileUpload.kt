/*
 * Carries a FileUploadBean payload as dataInfo alongside the inherited BaseResult fields.
 */
package com.bravovel.freshstore.lib.base.entities

data class FileUpload(
    val dataInfo: FileUploadBean,
) : BaseResult()
