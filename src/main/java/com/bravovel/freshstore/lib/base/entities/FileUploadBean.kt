package com.bravovel.freshstore.lib.base.entities

/** Where an uploaded file now lives: the file server's address and the file's path on it. */
data class FileUploadBean(val baseUrl: String? = null, val resource: String? = null)
