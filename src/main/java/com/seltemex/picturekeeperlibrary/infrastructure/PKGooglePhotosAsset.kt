/*
 * Wraps a remote photo item given by Uri, keeping a preview URL and an id string beside the base
 * fields.
 */
package com.seltemex.picturekeeperlibrary.infrastructure

import android.net.Uri

@Suppress("PrivatePropertyName")
class PKGooglePhotosAsset(uri: Uri, assetType: PKAsset.PKAssetType, albumName: String, typeExtension: String, assetName: String, previewUrl: String, googlePhotosId: String)
	: PKPhoneAsset(uri, assetType, albumName, typeExtension) {
	val previewUrl:String
	val googlePhotosId: String

	override val smallThumbnailResource:Int
		get() = thumbnailResource

	init {
		this.previewUrl = previewUrl
		this.googlePhotosId = googlePhotosId
		// Replaces the lastPathSegment-plus-extension name set by the base Uri constructor.
		this.assetName = assetName
	}

	override fun getUrl(): String {
		return uri.toString()
	}
}
