/*
 * Represents a contact reached through a content Uri as a phone asset with a fixed type, album
 * name and zero size, shown with the contact drawables.
 */
package com.seltemex.picturekeeperlibrary.infrastructure

import android.net.Uri

import com.seltemex.picturekeeperlibrary.R

import java.util.Date

@Suppress("PrivatePropertyName")
class PKContactPhoneAsset(uri: Uri, assetName: String, createdDate: Date, modifiedDate: Date) : PKPhoneAsset() {
	init {
		this.uri = uri
		this.assetType = PKAssetType.kAssetContact
		this.filePath = uri.path ?: ""
		// Left null so getFileHash hashes the file at filePath on first call; an unreadable path
		// caches an empty string.
		this.fileHash = null
		this.isDirectory = false
		this.isSelected = false
		this.fileSize = 0
		this.albumName = "Contacts"
		this.assetName = assetName
		this.createdDate = createdDate
		this.modifiedDate = modifiedDate
	}

	override val thumbnailResource: Int
		get() = R.drawable.contacts_thumbnail
	override val smallThumbnailResource:Int
		get() = R.drawable.contact_icon
}
