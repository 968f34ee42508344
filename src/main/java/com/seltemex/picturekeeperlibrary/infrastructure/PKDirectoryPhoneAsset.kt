/*
 * Models an album folder as a tree node. Constructing it with a parent appends it to that parent's
 * children, and the two counts walk the subtree recursively.
 */
package com.seltemex.picturekeeperlibrary.infrastructure

import java.io.Serializable

@Suppress("PrivatePropertyName")
class PKDirectoryPhoneAsset(albumName: String, parentDirectory: PKDirectoryPhoneAsset?): PKPhoneAsset(), Serializable {
	private var parentDirectory: PKDirectoryPhoneAsset?

	val selectedCount: Int
		get() {
			var count = 0

			for(file in assetChildren!!)
				// Subdirectories add their own recursive totals but are never counted themselves,
				// so a folder with two selected files and an empty subfolder gives 2.
				count += if(file is PKDirectoryPhoneAsset) file.selectedCount else if(file.getSelected()) 1 else 0

			return count
		}

	val fileCount: Int
		get() {
			var count = 0

			for(file in assetChildren!!)
				count += if(file is PKDirectoryPhoneAsset) file.fileCount else 1

			return count
		}

	init {
		this.albumName = albumName
		this.parentDirectory = parentDirectory

		if(parentDirectory != null) {
			parentDirectory.assetChildren?.add(this)
		}

		this.fileHash = ""
		this.fileSize = 0
		this.assetType = PKAssetType.kAssetDirectory
		this.isSelected = false
		this.isDirectory = true
		this.assetName = albumName
	}

	override fun listFiles(): ArrayList<PKAsset>? {
		return assetChildren
	}
}
