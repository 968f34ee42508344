/*
 * Base phone asset that records a file's or Uri's path, name, type, album, dates, size and
 * selection state, and serves them through the PKAsset overrides. Either secondary constructor
 * fills the fields from a File or from a content Uri. Subclasses that use the no-argument
 * constructor must set every lateinit field before it is read. The content hash is SHA-1, computed
 * lazily from filePath and cached.
 */
package com.seltemex.picturekeeperlibrary.infrastructure

import android.content.Context
import android.net.Uri
import android.widget.ImageView

import com.seltemex.picturekeeperlibrary.PictureKeeperConnect
import com.seltemex.picturekeeperlibrary.R

import java.io.File
import java.io.FileInputStream
import java.math.BigInteger
import java.security.MessageDigest
import java.util.Date
import java.util.Locale

@Suppress("PrivatePropertyName")
open class PKPhoneAsset: PKAsset() {
	var wasAssetSuccessfullyCopied: Boolean = false
	var isAssetBackedUp: Boolean = false
	/**
	 * Child list used by directory subclasses; plain assets leave it empty and return null from
	 * listFiles.
	 */
	var assetChildren: ArrayList<PKAsset> = ArrayList()
	internal var parent: PKDirectoryPhoneAsset? = null
	internal var fileHash: String? = null
	internal var isDirectory: Boolean = false
	internal lateinit var assetType: PKAssetType
	internal lateinit var assetName: String
	internal var filePath: String = ""
	internal lateinit var createdDate: Date
	internal lateinit var modifiedDate: Date
	internal var isSelected: Boolean = false
	internal var fileSize: Long = 0
	internal lateinit var albumName: String
	var uri: Uri? = null

	fun setFileType(type: String) {
		// Appends with a dot, e.g. name "IMG_1" and type "jpg" give "IMG_1.jpg"; a second call
		// appends again.
		assetName += ".$type"
	}

	constructor(uri: Uri, assetType: PKAssetType, albumName: String, typeExtension: String) : this() {
		this.assetType = assetType
		this.filePath = uri.path ?: ""
		this.fileHash = null
		this.isDirectory = false
		this.isSelected = false
		this.albumName = albumName
		// No timestamps are read for a Uri, so both dates take the construction time.
		val now = Date()
		this.modifiedDate = now
		this.createdDate = now
		this.assetName = uri.lastPathSegment + "." + typeExtension
		this.fileSize = 0

		try{
			// Reads the size through the app's content resolver; if the context is unset or
			// opening fails, the size stays 0.
			val fileSize = PictureKeeperConnect.mContext?.contentResolver?.openAssetFileDescriptor(uri, "r")
			this.fileSize = fileSize?.length ?: 0

			fileSize?.close()
		}
		catch(e: Exception){

		}

		this.uri = uri
	}

	/**
	 * Returns the local path; PKGooglePhotosAsset overrides this to return the Uri string.
	 */
	override fun getUrl(): String {
		return getFilePath()
	}

	override val thumbnailResource: Int
		get() = 0
	override val smallThumbnailResource:Int
		get() = thumbnailResource

	override fun isDirectory(): Boolean {
		return this.isDirectory
	}

	override fun cancelVideoThumbnail() {

	}

	/**
	 * Loads a still bitmap from the local path into the view, showing the loading drawable until
	 * it is ready.
	 */
	override fun loadVideoThumbnail(imageView: ImageView, context: Context) {
		GlideApp.with(context)
			.asBitmap()
			.load(getFilePath())
			.placeholder(R.drawable.loading_animation)
			.into(imageView)
	}

	override fun getMediaType(): PKMediaType {
		return PKMediaType.kMediaLocal
	}

	@Throws(Exception::class)
	private fun createSha1(file: File): String {
		return try {
			// Streams the file in 8 KB chunks, so large files are hashed without loading them
			// whole.
			val digest = MessageDigest.getInstance("SHA-1")
			FileInputStream(file).use { stream ->
				val buffer = ByteArray(8192)
				var read = 0
				// read returns -1 at end of stream, which ends the loop; zero-length reads are
				// skipped.
				while (read != -1) {
					read = stream.read(buffer)
					if (read > 0) {
						digest.update(buffer, 0, read)
					}
				}
			}
			// Signum 1 keeps the value non-negative; toString(16) drops leading zeros, e.g. a
			// digest starting with byte 0x0F gives 39 digits.
			val hex = BigInteger(1, digest.digest()).toString(16)
			// Left-pad to 40 hex digits with zeros
			String.format("%40s", hex).replace(' ', '0').toUpperCase(Locale.getDefault())
		} catch (e: Exception){
            ""
        }
    }

	constructor(file: File, assetType: PKAssetType, albumName: String) : this() {
		this.assetType = assetType
		this.filePath = file.path
		this.fileHash = null
		this.assetName = file.name
		this.isDirectory = file.isDirectory
		this.isSelected = false
		this.fileSize = file.length()
		this.albumName = albumName
		// lastModified() is already in milliseconds; createdDate takes
		// the same value.
		this.modifiedDate = Date(file.lastModified())
		this.createdDate = this.modifiedDate
		this.isDirectory = file.isDirectory
		uri = Uri.fromFile(file)
	}

	override fun listFiles(): ArrayList<PKAsset>? {
		return null
	}

	open fun getFileHash(): String {
		val file = File(this.filePath)

		// Computed only once: a failed hash stores an empty string, which is non-null, so later
		// calls return it without retrying.
		if (this.fileHash == null)
		{
			try
			{
				this.fileHash = createSha1(file)
			}
			catch (e: Exception)
			{
				this.fileHash = ""
				e.printStackTrace()
			}

		}

		return if (this.fileHash != null) this.fileHash!! else ""
	}

	override fun setParent(parent: PKAsset) {
		// Callers must pass a PKDirectoryPhoneAsset; any other PKAsset makes the cast throw
		// ClassCastException.
		this.parent = parent as PKDirectoryPhoneAsset
	}

	override fun getParent(): PKAsset? {
		return this.parent
	}

	override fun getFilePath(): String {
		return this.filePath
	}

	override fun getAssetName(): String {
		return this.assetName
	}

	override fun getAssetType(): PKAssetType {
		return this.assetType
	}

	override fun getModifiedDate(): Date {
		return this.modifiedDate
	}

	override fun getCreatedDate(): Date {
		return this.createdDate
	}

	override fun getFileSize(): Long {
		return this.fileSize
	}

	override fun getAlbumName(): String {
		return this.albumName
	}

	override fun setSelected(selected: Boolean) {
		this.isSelected = selected
	}

	override fun getSelected(): Boolean {
		return this.isSelected
	}
}
