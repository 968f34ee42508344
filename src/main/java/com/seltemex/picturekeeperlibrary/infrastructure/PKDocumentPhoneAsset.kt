/*
 * A file-backed phone asset for documents that picks its thumbnail from the kind of file its name
 * indicates.
 */
package com.seltemex.picturekeeperlibrary.infrastructure

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.utils.Tools

import java.io.File

class PKDocumentPhoneAsset(file: File, assetType: PKAsset.PKAssetType, albumName: String) : PKPhoneAsset(file, assetType, albumName) {
	init {
		// Replaces whatever type the caller passed, so each instance reports itself as a document.
		this.assetType = PKAssetType.kAssetDocument
	}

	override val thumbnailResource: Int
		get() = when {
            Tools.isXlsFile(assetName) -> R.drawable.xls_thumbnail
            Tools.isPdfFile(assetName) -> R.drawable.pdf_thumbnail
            Tools.isPptFile(assetName) -> R.drawable.ppt_thumbnail
            Tools.isDocFile(assetName) -> R.drawable.doc_thumbnail
            else -> R.drawable.txt_thumbnail
        }

	override val smallThumbnailResource:Int
		get() = thumbnailResource
}
