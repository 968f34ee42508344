package com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri

import com.seltemex.picturekeeperlibrary.assets.GooglePhotosAsset
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi.GooglePhotosPickerNetwork
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import java.io.InputStream

import okhttp3.ResponseBody

import retrofit2.Response

object GooglePhotosTools {

	/**
	 * Tells backend service that original session is complete
	 */
	suspend fun deletePickerSession(sessionId: String) {
		try {
			// Set Google Photos Picker API session ID in network object to invalidate it
			GooglePhotosPickerNetwork.sessionId = null
			logMessage(TAG, "Deleting Google Photos Picker session with sessionId: $sessionId")
			GooglePhotosPickerNetwork.fetchGooglePhotosPickerService().deleteSession(sessionId)

		} catch (throwable: Throwable) {
			logMessage(TAG,
				"Failure occurred while deleting Google Photos Picker API session with " +
					"sessionId: $sessionId and stack trace: ${throwable.stackTraceToString()}")
		}
	}

	suspend fun fetchMediaFileInputStream(
		googlePhotosAsset: GooglePhotosAsset,
		isDownloadingAsset: Boolean,
		desiredMaxWidth: Int? = null,
		desiredMaxHeight: Int? = null

	): InputStream? {
		// Download URLs take the "=dv" suffix for videos and "=d" otherwise; display URLs take
		// "=w<width>-h<height>", e.g. "=w200-h300".
		val baseUrl: String = if (isDownloadingAsset) {
			// Download asset full quality
			val suffix = if (googlePhotosAsset.assetType == PKAssetType.VIDEO) "=dv" else "=d"
			"${googlePhotosAsset.baseUrl}$suffix"

		} else {
			// Display asset in dimensions of 'desiredMaxWidth' x 'desiredMaxHeight'
			val suffix = "=w$desiredMaxWidth-h$desiredMaxHeight"
			"${googlePhotosAsset.baseUrl}$suffix"
		}

		val response: Response<ResponseBody> = GooglePhotosPickerNetwork
				.fetchGooglePhotosPickerService().fetchMediaFileInputStream(baseUrl)

		// Extract file size information from response headers
		if (isDownloadingAsset) {
			// A missing or non-numeric Content-Length records a file size of 0, and the size is
			// set even when the response is unsuccessful.
			val fileSize = response.headers()["Content-Length"]?.toLongOrNull() ?: 0L
			googlePhotosAsset.apply {
				this.fileSize = fileSize
			}
		}

			return if (response.isSuccessful) {
				response.body()?.byteStream()
					?: {
						logMessage(
							TAG,
							"Download failed for Google Photos asset with filename: ${googlePhotosAsset.assetName}: Empty response body"
						)
						null
					}()
			} else {
				logMessage(
					TAG,
					"Download failed for Google Photos asset with filename: ${googlePhotosAsset.assetName} due to error: ${response.message()}"
				)
				null
			}
		}

	/**
	 * Returns true if some app handling the intent declares specific data authorities and paths,
	 * i.e. a specialized handler rather than a plain browser
	 */
	private fun hasSpecializedHandlerIntents(context: Context, intent: Intent): Boolean {
		try {
			val handlers = context.packageManager.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER)

			if (handlers.isEmpty()) {
				return false
			}

			for (resolveInfo in handlers) {
				val filter = resolveInfo.filter
				// Only filters that declare both data authorities and data paths count as a
				// specialized handler.
				if (filter == null || filter.countDataAuthorities() == 0) {
					continue
				}
				if (filter.countDataPaths() == 0) {
					continue
				}
				if (resolveInfo.activityInfo == null) {
					continue
				}
				return true
			}
		} catch (e: RuntimeException) {
			logMessage("Tools", "Runtime exception while getting specialized handlers: ${e.stackTraceToString()}")
		}

		return false
	}

	/**
	 * Returns the package name for opening the website in a chrome custom tab, if possible, or null if device is not set up for custom tabs
	 */
	fun getPackageNameForOpeningCustomTab(activity: Activity): String? {
		// Get default VIEW intent handler.
		val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"))
		val packageManager: PackageManager = activity.packageManager
		val defaultViewHandlerInfo = packageManager.resolveActivity(activityIntent, 0)
		val defaultViewHandlerPackageName = defaultViewHandlerInfo?.activityInfo?.packageName

		// Get all apps that can handle VIEW intents.
		val resolvedActivityList = packageManager.queryIntentActivities(activityIntent, 0)
		val packagesSupportingCustomTabs: MutableList<String> = ArrayList()

		for (info in resolvedActivityList) {
			val serviceIntent = Intent()
			serviceIntent.action = "android.support.customtabs.action.CustomTabsService"
			// Limits the service lookup to this package, so each candidate is checked separately.
			serviceIntent.setPackage(info.activityInfo.packageName)

			// Check if this package also resolves the Custom Tabs service.
			if (packageManager.resolveService(serviceIntent, 0) != null) {
				packagesSupportingCustomTabs.add(info.activityInfo.packageName)
			}
		}

		// Now packagesSupportingCustomTabs contains all apps that can handle both VIEW
		// intents and service calls. Next, check the three cases.
		return if (packagesSupportingCustomTabs.isEmpty()) {
			logMessage("Tools", "User has no browser installed that supports custom tabs")
			null
		} else if (packagesSupportingCustomTabs.size == 1) {
			logMessage("Tools", "Google Photos Picker displayed in custom tab in ${packagesSupportingCustomTabs[0]}")
			packagesSupportingCustomTabs[0]
		} else if (!defaultViewHandlerPackageName.isNullOrEmpty()
			&& !hasSpecializedHandlerIntents(activity, activityIntent)
			&& packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
			logMessage("Tools", "Google Photos Picker displayed in custom tab in $defaultViewHandlerPackageName")
			defaultViewHandlerPackageName
		} else {
			null
		}
	}
}
