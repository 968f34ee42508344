package com.seltemex.picturekeeperlibrary.assets

import android.net.Uri

/**
 * A photo or video picked in Google Photos. It is fetched from baseUrl (with a size suffix) when
 * it is copied; its size is known only once the download starts. googlePhotosId identifies it in
 * the backup records.
 */
class GooglePhotosAsset(
    assetType: PKAssetType,
    albumName: String,
    assetName: String,
    val googlePhotosId: String,
    fileSize: Long,
    creationTimestamp: Long,
    val baseUrl: String
) : PhoneAsset(Uri.parse(baseUrl), assetName, assetName, albumName, assetType, fileSize, false, creationTimestamp, creationTimestamp)
