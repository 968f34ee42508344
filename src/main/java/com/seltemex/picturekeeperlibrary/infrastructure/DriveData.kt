/*
 * Keeps running counts and byte totals for saved photos, videos and other files, and turns each
 * total into a whole-number percent of the drive's total space. One instance is shared through the
 * companion.
 */
package com.seltemex.picturekeeperlibrary.infrastructure

import com.seltemex.picturekeeperlibrary.drive.PKC_FileSystem

class DriveData {
	var filesSaved: Int = 0
	var photoSize: Long = 0
	var videoSize: Long = 0
	var otherSize: Long = 0

	private val percentFreeSpace:Int
		get() = (100 - getPercentFromValue(photoSize) - getPercentFromValue(videoSize) - getPercentFromValue(otherSize)).toInt()
	val percentUsedSpace:Int
		get() = 100 - this.percentFreeSpace
	val driveSize:Long
		get() = PKC_FileSystem.getFileSystem().getTotalSpace()

	/**
	 * Truncates each share before summing, so three sizes at 0.6% each count as 0 and
	 * percentUsedSpace reads 0 rather than 1.
	 */
	private fun getPercentFromValue(value: Long): Long {
		return ((value / this.driveSize.toFloat()) * 100).toInt().toLong()
	}

	fun resetData() {
		filesSaved = 0
		photoSize = 0
		videoSize = 0
		otherSize = 0
	}

	companion object {
		val instance: DriveData = DriveData()
	}
}
