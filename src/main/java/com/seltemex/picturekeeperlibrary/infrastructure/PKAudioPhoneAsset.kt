/*
 * A file-backed phone asset that always shows the audio thumbnail drawable, at both full and small
 * size, whatever the file holds.
 */
package com.seltemex.picturekeeperlibrary.infrastructure

import com.seltemex.picturekeeperlibrary.R

import java.io.File

class PKAudioPhoneAsset(file: File, assetType: PKAsset.PKAssetType, albumName: String) : PKPhoneAsset(file, assetType, albumName) {
	override val thumbnailResource: Int
		get() = R.drawable.audio_thumbnail
	override val smallThumbnailResource:Int
		get() = thumbnailResource
}
