/*
 * Describes an uploading device by id, name, OS, OS version, maker and model.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.models

data class AwsUploadDevice(
    val id: String,
    val name: String,
    val os: String,
    val os_version: String,
    val maker: String,
    val model: String
)
