/*
 * Writes the app's diagnostic log to CSV files in an app-specific external folder, prunes and zips
 * those files for sending, and forwards error and analytics events to Firebase. startLogging
 * installs the disk adapter, and logMessage output reaches a file only after that.
 * getLoggingDirectory is shared by setup, pruning and zipping; when storage is not mounted it
 * alerts the user and returns null, and each caller then stops. getLogFiles orders files newest
 * first, which both cleanUpLogFiles and getLogFilesCompressed rely on when they cut from the end
 * of the list. Error handlers write to the session log and record a non-fatal Crashlytics
 * exception, while logAnalyticsEvent sends events with string parameters.
 */
package com.seltemex.picturekeeperlibrary.utils.logging

import android.content.Context
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.widget.Toast
import com.orhanobut.logger.CsvFormatStrategy
import com.orhanobut.logger.DiskLogAdapter
import com.orhanobut.logger.DiskLogStrategy
import com.orhanobut.logger.Logger
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.PREMATURE_DRIVE_DISCONNECT_TIME_IN_MILLIS
import com.seltemex.picturekeeperlibrary.utils.appIsInTestMode
import com.seltemex.picturekeeperlibrary.utils.isOutOfSpaceException
import com.seltemex.picturekeeperlibrary.utils.vibrateForSpecifiedTime
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/**
 * cleanUpLogFiles trims the folder to one fewer than this, and getLogFilesCompressed zips at most
 * this many of the newest files.
 */
private const val MAX_NUMBER_LOGGING_SESSION = 10
private const val LOGGING_DIRECTORY = "PKLog"
private const val EMAIL_LOG_ZIP_FILE_NAME = "pkc_android_log.zip"
/**
 * Chunk size in bytes for the buffered reader and for each read call in zip.
 */
private const val BUFFER_SIZE = 2048

// Events
const val EVENT_BUY_DRIVE_CLICKED = "buy_drive_clicked"
const val EVENT_SNAP_TO_DRIVE_CLICKED = "snap_to_drive_clicked"
const val EVENT_SHARE_FILES_CLICKED = "share_files_clicked"
const val EVENT_PHOTO_SCANNER_CLICKED = "photo_scanner_clicked"
const val EVENT_PHOTO_TOOL_USED = "photo_tool_used"
const val EVENT_REVIEW_PROMPT_CLICKED = "review_prompt_clicked"

const val EVENT_SCREEN_VIEW = "screen_view"
const val EVENT_DRIVE_DISCONNECTED_PREMATURELY = "drive_disconnected_prematurely"
const val EVENT_DRIVE_CAPACITY_CALCULATED = "drive_capacity_calculated"
const val EVENT_NEW_DRIVE_CONNECTED = "new_drive_connected"
const val EVENT_BACKUP_SEARCHER_START = "backup_searcher_start"
const val EVENT_BACKUP_SEARCHER_DONE = "backup_searcher_done"
const val EVENT_BACKUP_FAILED = "backup_failed"
const val EVENT_BACKUP_SUCCESSFUL = "backup_successful"
const val EVENT_RESTORE_SUCCESSFUL = "restore_successful"
const val EVENT_SAF_PERMISSION_GRANTED = "saf_permission_granted"
const val EVENT_SAF_PERMISSION_DENIED = "saf_permission_denied"
const val EVENT_FILES_DELETED = "files_deleted"
const val EVENT_RESET_STARTED = "reset_started"

//// Params

// Firebase Analytics specs dictate custom parameter names can't exceed 40 characters, nor contain
// any whitespace characters.
const val PARAM_SCREEN_NAME = "screen_name"
const val PARAM_PHOTO_TOOL_USED_NAME = "photo_tool_used_name"
const val PARAM_DRIVE_CAPACITY_IN_GB = "drive_capacity"
const val PARAM_BACKUP_SEARCHER_START_BACKUP_TYPE = "backup_searcher_start_backup_type"
const val PARAM_BACKUP_SEARCHER_START_IS_CONTACTS_ENABLED = "backup_searcher_start_contacts_enabled"
const val PARAM_BACKUP_SEARCHER_START_IS_DOCUMENTS_ENABLED = "backup_searcher_start_documents_enabled"
const val PARAM_BACKUP_FAILED_REASON = "backup_failed_reason"
const val PARAM_VALID_DRIVES_DETECTED_COUNT = "valid_drives_detected_count"
const val PARAM_URI_OF_WRONG_FOLDER_SELECTED = "uri_of_wrong_folder_selected"
const val PARAM_WRONG_FOLDER_SELECTED = "wrong_folder_selected"
const val PARAM_BACKUP_SEARCHER_DONE_BACKUP_SIZE_IN_GB = "backup_searcher_done_backup_size"
const val PARAM_BACKUP_SEARCHER_DONE_DRIVE_FREE_SPACE_IN_GB = "backup_searcher_done_drive_free_space"
const val PARAM_BACKUP_SEARCHER_DONE_PHOTOS_SIZE_IN_GB = "backup_searcher_done_photos_size"
const val PARAM_BACKUP_SEARCHER_DONE_VIDEOS_SIZE_IN_GB = "backup_searcher_done_videos_size"
const val PARAM_BACKUP_SEARCHER_DONE_AUDIOS_SIZE_IN_GB = "backup_searcher_done_audios_size"
const val PARAM_BACKUP_SEARCHER_DONE_ALL_OTHERS_SIZE_IN_GB = "backup_searcher_done_all_others_size"
const val PARAM_BACKUP_SEARCHER_DONE_PHOTOS_FOUND = "backup_searcher_done_photos_found"
const val PARAM_BACKUP_SEARCHER_DONE_VIDEOS_FOUND = "backup_searcher_done_videos_found"
const val PARAM_BACKUP_SEARCHER_DONE_AUDIOS_FOUND = "backup_searcher_done_audios_found"
const val PARAM_BACKUP_SEARCHER_DONE_CONTACTS_FOUND = "backup_searcher_done_contacts_found"
const val PARAM_BACKUP_SEARCHER_DONE_ALL_OTHERS_FOUND = "backup_searcher_done_all_others_found"
const val PARAM_BACKUP_SEARCHER_DONE_FILES_SKIPPED = "backup_searcher_done_files_skipped"
const val PARAM_BACKUP_NUMBER_WHEN_BACKUP_FAILED = "backup_failed_backup_number"
const val PARAM_BACKUP_NUMBER_WHEN_BACKUP_SUCCESSFUL = "backup_successful_backup_number"
const val PARAM_DRIVE_SALES_CHANNEL = "drive_sales_channel"
const val PARAM_BACKUP_SUCCESSFUL_IS_GOOGLE_PHOTOS_ENABLED = "backup_successful_ggl_photos_enabled"
const val PARAM_BACKUP_SUCCESSFUL_DRIVE_FREE_SPACE_IN_GB = "backup_successful_drive_free_space"

fun logMessage(tag: String, message: String) {
	// Logcat output is limited to test mode; the Logger call below runs in every mode.
	if (appIsInTestMode) {
		Log.d(tag, message)
	}

	// The tag is folded into the message text, so tag "LogTools" and message "x" give "LogTools,
	// x".
	Logger.i("$tag, $message")
}

/**
 * Without a distinct JVM name, this extension and the two-String function above would compile to
 * the same static signature in one file class and clash. The receiver becomes the tag.
 */
@JvmName("logMessageWithTag")
fun String.logMessage(message: String) = logMessage(this, message)

fun startLogging(context: Context) {
	// Without a usable directory no adapter is installed, and Logger keeps whatever adapters it
	// already had.
	val logFileDirectory = getLoggingDirectory(context) ?: return

	// Logger keeps every adapter added, so clearing first stops a second call from writing each
	// line twice.
	Logger.clearLogAdapters()
	// Each line is formatted as CSV under the fixed tag and passed to DiskLogHandler with the
	// folder path, the package name and 5 * 1024 * 1024 = 5,242,880 as its last argument.
	val formatStrategy = CsvFormatStrategy.newBuilder()
		.tag("PKCONNECT")
		.logStrategy(
			DiskLogStrategy(
				DiskLogHandler(
					context,
					logFileDirectory.absolutePath,
					App.appContext.packageName,
					5 * 1024 * 1024
				)
			)
		)
		.build()

	Logger.addLogAdapter(object : DiskLogAdapter(formatStrategy) {
		// Returning true for every priority and tag sends all Logger output to disk.
		override fun isLoggable(priority: Int, tag: String?): Boolean {
			return true
		}
	})
}

fun cleanUpLogFiles(context: Context) {
	// A null list (no folder) skips cleanup. The list is newest first, so the last element is the
	// oldest; deleting until the size is below the cap leaves at most 9, e.g. 12 files lose their
	// 3 oldest. An existing zip counts like any other file.
	getLogFiles(context)?.let { files ->
		while (files.size >= MAX_NUMBER_LOGGING_SESSION) {
			files.last().delete()
			// The entry is removed too so the loop condition sees the smaller count; otherwise the
			// same file would be picked again and the loop would not end.
			files.removeAt(files.lastIndex)
		}
	}
}

private fun getLogFiles(context: Context): ArrayList<File>? {
	val fileArrayList = ArrayList<File>()

	// A null folder, or a null from listFiles when the folder can't be read, makes the function
	// return null; an empty folder gives an empty list.
	getLoggingDirectory(context)?.listFiles()?.let { files ->
		files.forEach { fileArrayList.add(it) }

		if (fileArrayList.size > 1) {
			fileArrayList.sortBy { it.lastModified() }
		}
	} ?: return null

	// Ascending by lastModified and then reversed gives newest first: times 1, 3, 2 sort to 1, 2,
	// 3 and end as 3, 2, 1.
	fileArrayList.reverse()

	return fileArrayList
}

fun getLoggingDirectory(context: Context): File? {
	// Each call made while storage isn't mounted vibrates, reports the state, shows a toast and
	// returns null, so frequent callers repeat these alerts.
	if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
		vibrateForSpecifiedTime(100)
		logDeviceStorageInaccessibleEvent("Device's storage is inaccessible, with Environment.getExternalStorageState(): ${Environment.getExternalStorageState()}")
		Toast.makeText(
			context,
			"Your device's storage is inaccessible. Try restarting your phone.",
			Toast.LENGTH_LONG
		).show()

		return null
	}

	// Returns null without an alert when the app-specific external folder isn't available.
	val appSpecificDirectory = context.getExternalFilesDir(null) ?: return null

	val loggingDirectory = File(appSpecificDirectory.absolutePath + File.separator + LOGGING_DIRECTORY)

	// Created on first use so listFiles and log writes have a folder.
	if (!loggingDirectory.exists()) {
		loggingDirectory.mkdirs()
	}

	return loggingDirectory
}

@Throws(IOException::class)
fun getLogFilesCompressed(context: Context): File? {
	// Only the in-memory list is trimmed, and older files stay on disk: with 13 files, the 10
	// newest are kept for zipping.
	getLogFiles(context)?.let { files ->
		synchronized(files) {
			while (files.size > MAX_NUMBER_LOGGING_SESSION) {
				files.removeAt(files.lastIndex)
			}

			// With nothing to send, null is returned instead of an empty archive.
			if (files.size == 0) {
				return null
			}

			val filePaths = ArrayList<String>().apply {
				files.forEach {
					// The previous archive sits in the same folder, so it is left out by name
					// rather than zipped into its replacement.
					if (it.name != EMAIL_LOG_ZIP_FILE_NAME) {
						add(it.path)
					}
				}
			}

			// The fixed name means each new archive replaces the last one.
			val zipFile = File(getLoggingDirectory(context), EMAIL_LOG_ZIP_FILE_NAME)

			// Errors inside zip after its output opens are logged there, not thrown, so the file
			// is returned either way.
			zip(context, filePaths, zipFile.absolutePath)

			return zipFile
		}

	} ?: return null
}

@Throws(IOException::class)
private fun zip(context: Context, files: ArrayList<String>, zipFile: String) {
	// Opening the output outside the try lets a failure to create the archive propagate as the
	// declared IOException. FileOutputStream truncates an existing file.
	val zip = ZipOutputStream(BufferedOutputStream(FileOutputStream(zipFile)))

	try {
		var origin: BufferedInputStream
		val data = ByteArray(BUFFER_SIZE)

		for (i in files) {
			val fi = FileInputStream(i)
			origin = BufferedInputStream(fi, BUFFER_SIZE)

			try {
				// The entry name is the part of the path after the last '/'.
				val entry = ZipEntry(i.substring(i.lastIndexOf("/") + 1))

				zip.putNextEntry(entry)

				// read returns -1 at end of file; a 5000-byte file is copied as 2048, 2048 and 904
				// bytes.
				var count: Int = origin.read(data, 0, BUFFER_SIZE)

				while (count != -1) {
					zip.write(data, 0, count)
					count = origin.read(data, 0, BUFFER_SIZE)
				}
			} catch (e: IOException) {
				// An IOException ends only the current entry and the loop moves on; the toast and
				// vibration appear only when it is judged an out-of-space error.
				if (isOutOfSpaceException("LogTools", e)) {
					Toast.makeText(
						context,
						"Error: Android device is out of space.",
						Toast.LENGTH_LONG
					).show()
					vibrateForSpecifiedTime(100)
				}
			} finally {
				// Closing the buffered stream also closes fi beneath it.
				origin.close()
			}
		}
	} catch (e: Exception) {
		// Any other exception skips the remaining files and is written to the log.
		logMessage("LogTools", e.stackTraceToString())
	} finally {
		// Closing writes the archive's trailing directory, which readers need to open the zip.
		zip.close()
	}
}

//region Firebase Error Event Handlers

fun logSharingProblemInDriveFileFragmentEventToFirebase(errorMessage: String) {
	// Logs the text, then records it as a non-fatal exception; App.crashlytics is nullable, so the
	// report is skipped when it is null. Most handlers below repeat this pair.
	logMessage("LogTools", errorMessage)
	App.crashlytics?.recordException(Exception(errorMessage))
}

fun logPrematureDriveDisconnectEventToFirebase(connectionTimestamp: Long, mountTimestamp: Long) {
	// Nothing to report when no connection timestamp was recorded.
	if (connectionTimestamp == -1L) {
		return
	}

	val disconnectTimestamp = System.currentTimeMillis()
	// Integer division truncates, so 1999 ms gives 1 second.
	val secondsConnected = (disconnectTimestamp - connectionTimestamp) / 1000

	// Only disconnects within PREMATURE_DRIVE_DISCONNECT_TIME_IN_MILLIS of connection are
	// reported; longer sessions produce nothing.
	if (disconnectTimestamp - connectionTimestamp <= PREMATURE_DRIVE_DISCONNECT_TIME_IN_MILLIS) {
		// Example: connection at 0, mount at 3000 and disconnect at 10000 ms give 10 s connected,
		// 3 s to mount and 7 s from mount to disconnect. When mountTimestamp is -1 these values
		// are computed but unused.
		val secondsConnectToMount = (mountTimestamp - connectionTimestamp) / 1000
		val secondsMountToDisconnect = (disconnectTimestamp - mountTimestamp) / 1000
		var message = "Drive disconnected prematurely: $secondsConnected seconds from connection to disconnection. "

		message += if (mountTimestamp == -1L) {
			"Drive failed to mount before disconnecting."
		} else {
			"$secondsConnectToMount seconds from connection to mount. " +
				"$secondsMountToDisconnect seconds from mount to disconnect."
		}

		// The prefs counter grows by one for each reported disconnect.
		prefs.prematureDriveDisconnectCount += 1

		logMessage("LogTools", message)
		App.crashlytics?.recordException(Exception(message))
		// The same event also goes to Analytics, with no parameters.
		logAnalyticsEvent(EVENT_DRIVE_DISCONNECTED_PREMATURELY)
	}
}

fun logConcurrencyBugEventToFirebase(errorMessage: String) {
	// In test mode with a drive connected, a 2000 ms vibration comes before the usual log and
	// Crashlytics report.
	if (appIsInTestMode && PKDrive.instance.isDriveConnected()) {
		vibrateForSpecifiedTime(2000)
	}

	logMessage("LogTools", errorMessage)
	App.crashlytics?.recordException(Exception(errorMessage))
}

fun logScanStartedWithWrongDriveStateEventToFirebase(errorMessage: String) {
	logMessage("LogTools", errorMessage)
	App.crashlytics?.recordException(Exception(errorMessage))

}

fun logRedundantDirectoryDeletedEvent(errorMessage: String) {
	logMessage("LogTools", errorMessage)
	App.crashlytics?.recordException(Exception(errorMessage))
}

fun logUserFailedSafPermissionGrantEvent(errorMessage: String) {
	logMessage("LogTools", errorMessage)
	App.crashlytics?.recordException(Exception(errorMessage))
}

fun logPersistedUriIsWrongEvent(errorMessage: String) {
	logMessage("LogTools", errorMessage)
	App.crashlytics?.recordException(Exception(errorMessage))
}

fun logDriveSpaceCalculationTookTooLongEvent(errorMessage: String) {
	logMessage("LogTools", errorMessage)
	App.crashlytics?.recordException(Exception(errorMessage))
}

fun logNonMatchingAssetEvent(errorMessage: String) {
	logMessage("LogTools", errorMessage)
	App.crashlytics?.recordException(Exception(errorMessage))
}

fun logPopAllBackStackExceptionEvent(errorMessage: String) {
	logMessage("LogTools", errorMessage)
	App.crashlytics?.recordException(Exception(errorMessage))
}

fun logPopBackStackImmediateExceptionEvent(errorMessage: String) {
	logMessage("LogTools", errorMessage)
	App.crashlytics?.recordException(Exception(errorMessage))
}

fun logSpanSizeLookupExceptionEvent(errorMessage: String) {
	logMessage("LogTools", errorMessage)
	App.crashlytics?.recordException(Exception(errorMessage))
}

fun logCantAccessDeviceNameDirectoryEvent(errorMessage: String) {
	logMessage("LogTools", errorMessage)
	App.crashlytics?.recordException(Exception(errorMessage))
}

fun logGooglePhotosApiExceptionEvent(errorMessage: String) {
	logMessage("LogTools", errorMessage)
	App.crashlytics?.recordException(Exception(errorMessage))
}

fun logBackupCopierTimeoutEvent(errorMessage: String) {
	logMessage("LogTools", errorMessage)
	App.crashlytics?.recordException(Exception(errorMessage))
}

fun logDeviceStorageInaccessibleEvent(errorMessage: String) {
	// getLoggingDirectory calls this with the current storage state in the text.
	logMessage("LogTools", errorMessage)
	App.crashlytics?.recordException(Exception(errorMessage))
}

fun logExifParseFailedEvent(errorMessage: String) {
	logMessage("LogTools", errorMessage)
	App.crashlytics?.recordException(Exception(errorMessage))
}

fun logUserAccountDeletionEventToFirebase(errorMessage: String) {
	logMessage("LogTools", errorMessage)
	App.crashlytics?.recordException(Exception(errorMessage))
}

fun logLargePhotoEventToFirebase(errorMessage: String) {
	logMessage("LogTools", errorMessage)
	App.crashlytics?.recordException(Exception(errorMessage))
}

//endregion Firebase Error Event Handlers

//region Firebase Analytics Event Handlers

fun logAnalyticsEvent(eventName: String, paramList: List<Pair<String, String>>? = null) {
	// Without parameters the event is sent with a null bundle.
	if (paramList == null) {
		App.firebaseAnalytics?.logEvent(eventName, null)
		return
	}

	// Every value is stored as a string, and a repeated key keeps its last value because putString
	// overwrites.
	val bundle = Bundle().apply {
		for (param in paramList) {
			putString(param.first, param.second)
		}
	}

	// Nothing is sent while App.firebaseAnalytics is null.
	App.firebaseAnalytics?.logEvent(eventName, bundle)
}

//endregion Firebase Analytics Event Handlers
