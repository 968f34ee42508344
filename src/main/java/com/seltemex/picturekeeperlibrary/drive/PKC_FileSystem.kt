/*
 * Copies photo assets between the phone and a USB drive through an abstract drive layer; the
 * companion's fileSystem getter lazily picks the OTG or SAF subclass. Backups go under
 * Backups/<device name>. Google Photos assets are streamed from their URL into a "Google Photos"
 * subfolder. Each finished copy passes a tab-separated line to PKCONNECT.DAT under Picture
 * Keeper/Data. Directory setup runs the subclass's setupDirectoriesTask off the UI thread and
 * reports start, finish or failure through the shared listener, while every path lookup goes
 * through the getFileAtPath extension.
 */
package com.seltemex.picturekeeperlibrary.drive

import android.app.Activity
import com.jaredrummler.android.device.DeviceName
import com.seltemex.picturekeeperlibrary.PictureKeeperConnect
import com.seltemex.picturekeeperlibrary.infrastructure.PKGooglePhotosAsset
import com.seltemex.picturekeeperlibrary.infrastructure.PKPhoneAsset
import com.seltemex.picturekeeperlibrary.interfaces.WriteAssetInterface
import com.seltemex.picturekeeperlibrary.utils.Constants
import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.Tools
import com.seltemex.picturekeeperlibrary.utils.TAG
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

abstract class PKC_FileSystem {
	interface PKC_FileSystemInterface {
		fun usbDidStartReading()
		fun usbDidFinishReading()
		fun usbDidFailReading()
	}

	companion object {
		private var pkFileSystem: PKC_FileSystem? = null

		/**
		 * Shared by all instances and read on the UI thread when setup ends, so replacing it while
		 * a setup task runs changes which listener hears the result.
		 */
		protected var pkc_fileSystemInterface: PKC_FileSystemInterface? = null

		fun setDetectingUSBTypeInterface(usbTypeInterface: PKC_FileSystemInterface) {
			pkc_fileSystemInterface = usbTypeInterface
		}

		fun reset() {
			pkFileSystem = null
		}

		/**
		 * Reuses the current file system, or builds one first, and reruns directory setup
		 * asynchronously.
		 */
		fun restart() {
			fileSystem.setupDirectories()
		}

		/**
		 * Lazily chosen singleton: ChromeOS always gets SAF; elsewhere OTG is chosen when it is
		 * the default backup type or SAF is disabled. Off ChromeOS, PictureKeeperConnect.prefs
		 * must already be set or the !! throws. After reset() the next access chooses again.
		 */
		val fileSystem: PKC_FileSystem
			get() {
				if (pkFileSystem == null) {
					val initOTG = if (Tools.isChromeOS()) false else {
						val prefs = PictureKeeperConnect.prefs!!
						((prefs.defaultSupportedBackupType == Constants.DefaultSupportedBackupType.OTG) || !prefs.isSAFEnabled)
					}
					pkFileSystem = if (initOTG) PKC_OTG_FileSystem() else PKC_SAF_FileSystem()
				}
				return pkFileSystem!!
			}
	}

	abstract fun permissionsGranted()
	abstract fun getFreeSpace(): Long
	abstract fun getTotalSpace(): Long
	abstract fun getVolumeName(): String
	abstract fun hasDrivePermissions(activity: Activity): Boolean
	abstract fun getChunkSize(): Int

	protected abstract fun setupDirectoriesTask(): Boolean

	/**
	 * Returns true only when the copy loop ends and every stream closes. It returns false if the
	 * target folder can't be found or made, if the source stream is null, or on any Exception.
	 * Other Throwables close the streams and are rethrown.
	 */
	fun copyAssetToUsbDrive(asset: PKPhoneAsset, writeAssetInterface: WriteAssetInterface?): Boolean {
		var inStream: InputStream? = null
		var writeStream: OutputStream? = null
		var usbAsset: PKC_USBAsset? = null
		try {
			var usbRelPath = "Backups" + File.separator + DeviceName.getDeviceName()

			if (asset is PKGooglePhotosAsset) {
				usbRelPath += File.separator + "Google Photos"
				// A size of 0 is taken as unknown, so the server is asked for the length; it stays
				// 0 if the server gives none.
				if (asset.fileSize == 0L)
					asset.fileSize = getFileSizeOfUrl(asset.getUrl())
			}

			val dcimDirectory = this.getFileAtPath(usbRelPath, true) ?: return false

			LogTools.logMessage(this@PKC_FileSystem.TAG, "Creating album directory " + asset.albumName)

			// A null directory makes the !! throw, which the Exception catch turns into a false
			// result.
			val albumDirectory = dcimDirectory.createDirectory(asset.albumName)!!
			usbAsset = albumDirectory.createFile(Tools.getFileName(asset.assetName))

			inStream = if (asset is PKGooglePhotosAsset)
				URL(asset.getUri()!!.toString()).openStream()
			else PictureKeeperConnect.mContext.contentResolver.openInputStream(asset.getUri()!!)
			if (inStream == null) {
				this.closeStreams(inStream, writeStream, usbAsset, asset)
				return false
			}

			writeStream = usbAsset!!.getOutputStream()
			val assetSize = asset.fileSize

			LogTools.logMessage(this@PKC_FileSystem.TAG, "Estimated file size " + inStream.available())
			LogTools.logMessage(this@PKC_FileSystem.TAG, "Backing up file with size $assetSize")

			// Only OTG-backed assets get their length preset to the expected size before writing.
			val usbFile = usbAsset.otgFile
			if (usbFile != null)
				usbFile.length = asset.fileSize

			val buff = ByteArray(usbAsset.getChunkSize())
			var totalWrittenBytes: Long = 0
			var readBytes = inStream.read(buff)
			var lastOverallProgress = 0.0f
			while (readBytes > 0) {
				writeStream.write(buff, 0, readBytes)
				totalWrittenBytes += readBytes

				// Progress is measured against the expected size: a 2 MB asset copied in 512 KB
				// chunks reports 0.25, 0.5, 0.75 and 1.0. The callback fires only when progress
				// rises past the last reported value.
				val overallProgress = totalWrittenBytes.toDouble() / assetSize.toDouble()

				if (overallProgress > lastOverallProgress) {
					lastOverallProgress = overallProgress.toFloat()
					writeAssetInterface?.didWriteToAsset(lastOverallProgress, asset)
				}

				readBytes = inStream.read(buff)
			}

			// The record is written before the streams close, so a later close failure leaves the
			// record in place but still returns false.
			writeBackupRecord(asset, usbAsset.filePath)

			return this.closeStreams(inStream, writeStream, usbAsset, asset)
		} catch (e: Exception) {
			LogTools.logMessage(this@PKC_FileSystem.TAG, "Copying asset to USB drive failed " + asset.assetName)
			LogTools.logMessage(this@PKC_FileSystem.TAG, e.toString())

			this.closeStreams(inStream, writeStream, usbAsset, asset)

			return false
		} catch (t: Throwable) {
			this.closeStreams(inStream, writeStream, usbAsset, asset)
			throw t
		}
	}

	/**
	 * Returns the length the server reports, or 0 when it is unknown or the connection fails. On
	 * API 24+ contentLengthLong is clamped at 0 because it gives -1 when unknown; older versions
	 * parse the content-length header. Only HTTP connections are disconnected.
	 */
	private fun getFileSizeOfUrl(url: String): Long {
		var result: Long = 0

		var urlConn: URLConnection? = null
		try {
			urlConn = URL(url).openConnection()
			urlConn.connect()

			if (android.os.Build.VERSION.SDK_INT >= 24)
				result = maxOf(urlConn.contentLengthLong, 0L)
			else {
				val contentLength = urlConn.getHeaderField("content-length")
				if (!contentLength.isNullOrEmpty())
					result = contentLength.toLong()
			}
		} catch (e: java.lang.Exception) {
			return 0
		} finally {
			if (urlConn is HttpURLConnection) {
				urlConn.disconnect()
			}
		}
		return result
	}

	/**
	 * Replaces any file already at filepath and creates missing parent folders, then copies chunk
	 * by chunk. Both streams are closed in finally whatever the outcome, and any Exception gives
	 * false.
	 */
	fun copyAssetToPhone(asset: PKC_USBAsset, filepath: String): Boolean {
		var inputStream: InputStream? = null
		var outputStream: OutputStream? = null

		try {
			val outputFile = File(filepath)

			if (outputFile.exists())
				outputFile.delete()

			outputFile.parentFile.mkdirs()
			outputFile.createNewFile()

			inputStream = asset.inputStream
			outputStream = FileOutputStream(outputFile)

			val buff = ByteArray(asset.getChunkSize())

			var readBytes = inputStream.read(buff)
			while (readBytes > 0) {
				outputStream.write(buff, 0, readBytes)
				readBytes = inputStream.read(buff)
			}

			return true
		} catch (e: Exception) {
			LogTools.logMessage(this@PKC_FileSystem.TAG, "Copying asset to phone failed " + asset.assetName)
			LogTools.logMessage(this@PKC_FileSystem.TAG, e.toString())

			return false
		} finally {
			inputStream?.close()
			outputStream?.close()
		}
	}

	/**
	 * Deletes this device's backup folder if it exists, and writes the reset record only if that
	 * delete succeeded. It returns true in every case.
	 */
	fun resetDrive(): Boolean {
		val usbPath = "Backups" + File.separator + DeviceName.getDeviceName()

		val usbFile = this.getFileAtPath(usbPath, false)

		if (usbFile != null) {
			if (usbFile.delete())
				writeResetRecord()
		}

		return true
	}

	private fun writeBackupRecord(asset: PKPhoneAsset, drivePath: String) {
		// The dot in the last segment makes getFileAtPath treat it as a file and create it on
		// first use.
		val recordFile = this.getFileAtPath("Picture Keeper" + File.separator + "Data" + File.separator + "PKCONNECT.DAT", true)
		recordFile?.writeData(this.getAssetStringForBackupRecord(asset, drivePath))
	}

	protected fun writeDriveRecord() {
		val recordFile = this.getFileAtPath("Picture Keeper" + File.separator + "Data" + File.separator + "PKCONNECT.DID", true)
		recordFile?.writeData(PKC_Drive.instance.getDeviceID())
	}

	protected fun writeResetRecord() {
		// Stores the device folder with leading and trailing slashes, e.g. /Backups/<device
		// name>/.
		val usbPath = "/Backups/" + DeviceName.getDeviceName() + "/"
		val resetFile = this.getFileAtPath("Picture Keeper" + File.separator + "Data" + File.separator + "PKCONNECT.RST", true)
		resetFile?.writeData(usbPath)
	}

	private fun getAssetStringForBackupRecord(asset: PKPhoneAsset, drivePath: String): String {
		// One line per asset: "/" + drive path, hash, size, created date and modified date,
		// separated by tabs and ending in a newline.
		return "/" + drivePath + "\t" + asset.fileHash + "\t" + asset.fileSize + "\t" + Tools.getFormattedStringFromDate(asset.createdDate) + "\t" + Tools.getFormattedStringFromDate(asset.modifiedDate) + "\n"
	}

	// Returns false when closing any of the streams failed
	private fun closeStreams(inputStream: InputStream?, outputStream: OutputStream?, usbFile: PKC_USBAsset?, asset: PKPhoneAsset): Boolean {
		// Closes the output, then the input, then the OTG file; the first failure skips the closes
		// after it.
		try {
			outputStream?.close()
			inputStream?.close()
			usbFile?.otgFile?.close()
		} catch (e: Exception) {
			LogTools.logMessage(this@PKC_FileSystem.TAG, "Copying asset to USB drive failed " + asset.assetName)
			LogTools.logMessage(this@PKC_FileSystem.TAG, e.toString())
			return false
		}
		return true
	}

	/**
	 * The start callback runs on the caller's thread, the task on a background thread, and the
	 * result on the UI thread. Nothing is reported if no listener is set.
	 */
	protected fun setupDirectories() {
		pkc_fileSystemInterface?.usbDidStartReading()
		doAsync {
			val success = this@PKC_FileSystem.setupDirectoriesTask()

			uiThread {
				if (pkc_fileSystemInterface != null && success) {
					LogTools.logMessage(this.TAG, "Setting up common directories task succeeded")
					pkc_fileSystemInterface!!.usbDidFinishReading()
				} else if (pkc_fileSystemInterface != null && !success) {
					LogTools.logMessage(this.TAG, "Setting up common directories task failed")
					pkc_fileSystemInterface!!.usbDidFailReading()
				}
			}
		}
	}
}
