/*
 * Uploads the photos, videos and contacts selected in BackupData to Amazon S3, one asset at a
 * time. startBackup initializes AWSMobileClient and asks the PictureKeeper API for a transfer
 * record and bucket config through startUpload. On success it builds a TransferUtility and fills a
 * queue whose head is always the asset in flight. Each TransferListener callback records the
 * uploaded key, advances the queue through uploadNextAsset and checks the shared BackupData
 * counters to decide when the backup is finished. Uploaded names are batched and sent back to the
 * API every 30 uploads, on cancel and on completion, and isManualBackupInProgress stops the queue
 * once a cancel has happened.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.models

import android.os.Build
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.UserStateDetails
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.Region
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.google.api.gax.rpc.ApiException
import com.google.api.gax.rpc.UnauthenticatedException
import com.seltemex.picturekeeperlibrary.assets.GooglePhotosAsset
import com.seltemex.picturekeeperlibrary.assets.PKAsset
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.network.pkcApi.ApiService
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker.GooglePhotosTools
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.fetchDeviceId
import com.seltemex.picturekeeperlibrary.utils.isOutOfSpaceException
import com.seltemex.picturekeeperlibrary.utils.logging.logGooglePhotosApiExceptionEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Passes the fragment, activity and listener to BackupCopier; because backupCopierInterface is
 * nullable, per-asset UI callbacks are simply skipped when it is null.
 */
class BackupCopierAWS(fragment: BaseFragment, activity: BaseActivity, private val backupCopierInterface: BackupCopierInterface?) :
    BackupCopier(fragment, activity, backupCopierInterface) {
    /**
     * Sums the fraction reported by every progress callback across all assets; it only grows
     * during a backup.
     */
    private var currentOverallProgress = 0f
    /**
     * Grows by the number of queued assets when uploading starts.
     */
    private var totalOverallProgress = 0f
    /**
     * Cleared by the cancel methods so that late API responses and finished transfers do not start
     * further uploads.
     */
    private var isManualBackupInProgress = true
    private val apiService: ApiService = ApiService.createRxJavaApiService()
    private var awsConfig: AwsConfig? = null
    private var awsTransferData: AwsTransferData? = null
    private var transferUtility: TransferUtility? = null
    /**
     * FIFO queue of photos, then videos, then contacts; index 0 is the asset currently uploading
     * and is removed only when uploadNextAsset runs.
     */
    private val assetsToUpload = mutableListOf<PKAsset>()
    /**
     * Counts assets that reached COMPLETED or FAILED and drives the batched reports.
     */
    private var currentAssetUploadCount = 0
    /**
     * Object keys without the config prefix, collected until reportUploadDataToPictureKeeperApi
     * sends and clears them.
     */
    val uploadedPhotos = ArrayList<String>()
    val uploadedVideos = ArrayList<String>()
    val uploadedContacts = ArrayList<String>()
    /**
     * Only the startBackup coroutine is held here, so cancelling it leaves the Rx subscription
     * alive and the in-progress flag must still be checked.
     */
    private var manualBackupCoroutineJob: Job? = null

    override fun startBackup() {
        logMessage(TAG,"Starting manual backup")
        // The attempt is counted before any network work, so failed and cancelled backups are
        // included.
        prefs.backupsAttemptedCount = prefs.backupsAttemptedCount + 1

        manualBackupCoroutineJob = fragment.lifecycleScope.launch(Dispatchers.Default) {
            // Set up device transfer credentials
            setupAWS()

            logMessage(TAG,"deviceID: ${fetchDeviceId()}")

            // The request carries device details and the selection counts; the response's transfer
            // id later tags every upload report.
            apiService.startUpload(
                StartUploadRequest(
                    fetchDeviceId(),
                    App.deviceName,
                    "Android",
                    Build.VERSION.RELEASE,
                    android.os.Build.MANUFACTURER,
                    App.deviceName,
                    activity.packageManager.getPackageInfo(activity.packageName, 0).versionName!!,
                    BackupData.instance.backupPhotos.size,
                    BackupData.instance.backupVideos.size,
                    BackupData.instance.backupContacts.size,
                    prefs.userToken
                )
            )
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response: AwsTransferResponse? ->
                        response?.let {
                            // A response that arrives after the user cancelled is ignored, so no
                            // TransferUtility is built.
                            if (!isManualBackupInProgress) return@let
                            // The comparison ignores case, so "SUCCESS" passes too. If transfer or
                            // config is missing, nothing further happens and the backup neither
                            // starts nor fails.
                            if (it.status.equals("success", true)) {
                                it.transfer?.let { transfer ->
                                    it.config?.let { config ->
                                        awsConfig = config
                                        awsTransferData = transfer

                                        // Uploads go to the bucket named in the server config,
                                        // using AWSMobileClient as credentials provider and
                                        // Regions.DEFAULT_REGION.
                                        transferUtility = TransferUtility.builder()
                                            .context(activity)
                                            .defaultBucket(awsConfig!!.bucket)
                                            .awsConfiguration(AWSMobileClient.getInstance().configuration)
                                            .s3Client( AmazonS3Client( AWSMobileClient.getInstance(), Region.getRegion( Regions.DEFAULT_REGION )) )
                                            .build()

                                        startUploadingAssets()
                                    }
                                }
                            } else {
                                // Display error to user
                                logMessage(TAG,"Upload request error ${it.message}")

                                Toast.makeText(
                                    activity,
                                    "Error ${it.message}",
                                    Toast.LENGTH_SHORT
                                ).show()
                                // A non-success status ends the backup before any asset is queued.
                                backupFailed()
                            }
                        }
                    }
                ) { e: Throwable ->
                    logMessage(TAG,e.message ?: "unknown error")
                    Toast.makeText(activity, e.localizedMessage, Toast.LENGTH_LONG).show()
                    // A network or parse error from startUpload also ends the backup as failed.
                    backupFailed()
                }
        }
    }

    /**
     * Runs on the lifecycle scope's main dispatcher, so the queue is filled on the same thread
     * that later reads it from callbacks.
     */
    private fun startUploadingAssets() {
        fragment.lifecycleScope.launch {
            assetsToUpload.addAll(BackupData.instance.backupPhotos)
            assetsToUpload.addAll(BackupData.instance.backupVideos)
            assetsToUpload.addAll(BackupData.instance.backupContacts)
            totalOverallProgress += assetsToUpload.size

            // An empty selection skips uploading and completes at once, which still sends a "done"
            // report.
            if (assetsToUpload.isEmpty()) {
                completeBackup()
                return@launch
            }

            // Every queued asset must be a PhoneAsset; the cast throws otherwise.
            currentPhoneAsset = assetsToUpload.first() as PhoneAsset
            uploadAssetWithTransferUtility(assetsToUpload.first() as PhoneAsset)
        }
    }

    /**
     * Drops the finished head and starts the new head unless cancelled. Since this is the only
     * place the queue shrinks, calling it twice for one asset would skip the next one. An empty
     * queue makes it a no-op.
     */
    fun uploadNextAsset() {
        if (assetsToUpload.size > 0) {
            assetsToUpload.removeAt(0)

            if (assetsToUpload.size > 0 && isManualBackupInProgress) {
                currentPhoneAsset = assetsToUpload.first() as PhoneAsset
                uploadAssetWithTransferUtility(assetsToUpload.first() as PhoneAsset)
            }
        }
    }

    /**
     * A failed initialization both cancels and fails the backup through the BackupCopier hooks.
     */
    private fun setupAWS() {
        AWSMobileClient.getInstance().initialize(activity, object : Callback<UserStateDetails> {
            override fun onResult(result: UserStateDetails) {
                logMessage(TAG, "AWSMobileClient initialized. User State is " + result.userState)
            }

            override fun onError(e: Exception) {
                backupCancelled()
                backupFailed()
                logMessage(TAG, "Initialization error. $e")
            }
        })

        // Obtains the TransferNetworkLossHandler instance for the application context before any
        // transfer is created.
        TransferNetworkLossHandler.getInstance(App.appContext)
    }

    private fun uploadAssetWithTransferUtility(phoneAsset: PhoneAsset) {

        fragment.lifecycleScope.launch(Dispatchers.Default) {
            var inputStream: InputStream? = null

            if (phoneAsset is GooglePhotosAsset) {
                logMessage(TAG,"Starting manual backup for Google Photos file with name: ${phoneAsset.assetName}")
            } else {
                logMessage(TAG,"Starting manual backup for file at: ${phoneAsset.relativeOrFullPath} with size: ${phoneAsset.fileSize} bytes")
            }

            // The start callback reaches UI listeners, so it is switched to the main thread.
            withContext(Dispatchers.Main) {
                backupAssetDidStart()
            }

            val fileLocation = when ( phoneAsset.assetType) {
                PKAssetType.PHOTO -> "Photos"
                PKAssetType.VIDEO -> "Videos"
                else -> "Contacts"
            }

            // For a VIDEO asset in album "Camera" named "clip.mp4", this gives
            // "Videos/Camera/clip.mp4", and with a prefix of "u1/" the S3 key is
            // "u1/Videos/Camera/clip.mp4". Only the unprefixed name is reported to the API.
            val fileName = "$fileLocation/${phoneAsset.albumName}/${phoneAsset.assetName}"
            val inputFileKey = awsConfig!!.prefix+fileName

            try {
                if (phoneAsset !is GooglePhotosAsset) {
                    try {
                        // Errors here are only logged; the stream stays null and the null check
                        // below turns that into a failure.
                        inputStream = App.appContext.contentResolver.openInputStream(phoneAsset.uri)
                    } catch (e: Throwable) {
                        logMessage(TAG, "Error occurred while calling openInputStream in PhoneAsset (this can indicate bad data in MediaQuery): ${e.stackTraceToString()}")
                    }
                } else {
                    inputStream = GooglePhotosTools.fetchMediaFileInputStream(phoneAsset, true)
                }

                if ( inputStream == null ) {
                    logMessage(TAG,"Failed to open InputStream for asset at path: ${phoneAsset.relativeOrFullPath}")
                    // This exact message is matched in the generic catch to report an I/O status
                    // error.
                    throw RuntimeException("Failed to open InputStream")
                }

                // No bucket is passed, so the builder's default bucket from the server config is
                // used.
                val uploadObserver = transferUtility!!.upload(
                    inputFileKey,
                    inputStream
                )

                uploadObserver.setTransferListener(object : TransferListener {
                    override fun onProgressChanged(id: Int, current: Long, total: Long) {
                        // With current 512 and total 1024, this adds 0.5. A total of 0 makes the
                        // division produce NaN or Infinity.
                        currentOverallProgress += (current.toDouble() / total).toFloat()

                        // Update UI
                        fragment.lifecycleScope.launch(Dispatchers.Main) {
                            // The UI gets the fraction for this asset alone, posted to the main
                            // thread.
                            backupCopierInterface?.backupAssetDidProgress(phoneAsset, current.toFloat() / total.toFloat())
                        }

                        if (phoneAsset is GooglePhotosAsset) {
                            logMessage(TAG, "Upload progress reported for Google Photos asset with name: ${phoneAsset.assetName}, file ID: $id, bytesCurrent: $current, bytesTotal: $total")
                        } else {
                            logMessage(TAG, "Upload progress reported for local asset with path: ${phoneAsset.relativeOrFullPath}, file ID: $id, bytesCurrent: $current, bytesTotal: $total")
                        }
                    }

                    override fun onStateChanged(id: Int, newState: TransferState) {
                        // COMPLETED and FAILED are the end states that count the asset and advance
                        // the queue; other states besides CANCELED fall through to logging and the
                        // completion check.
                        if (newState == TransferState.COMPLETED || newState == TransferState.FAILED) {
                            if (newState == TransferState.COMPLETED) {
                                fragment.lifecycleScope.launch {
                                    assetCopySuccess(phoneAsset,null)
                                }

                                // Only completed uploads are recorded for the next report, sorted
                                // by asset type.
                                when (phoneAsset.assetType) {
                                    PKAssetType.PHOTO -> uploadedPhotos.add(fileName)
                                    PKAssetType.VIDEO -> uploadedVideos.add(fileName)
                                    else -> uploadedContacts.add(fileName)
                                }
                            } else {
                                fragment.lifecycleScope.launch {
                                    assetCopyFailed(phoneAsset)
                                }
                            }

                            activity.runOnUiThread {
                                if (phoneAsset is GooglePhotosAsset) {
                                    logMessage(TAG, "Google Photos asset successfully uploaded with name: ${phoneAsset.assetName}")
                                } else {
                                    logMessage(TAG, "Local asset successfully uploaded with path: ${phoneAsset.relativeOrFullPath} and size: ${phoneAsset.fileSize} bytes")
                                }
                            }

                            // A failed transfer clears the flag, so the asset is not marked as
                            // backed up.
                            phoneAsset.assetAlreadyBackedUp = newState == TransferState.COMPLETED

                            currentAssetUploadCount += 1
                            // Reports after the 30th, 60th and later uploads. The second test
                            // compares against the queue size, which still includes this asset
                            // because uploadNextAsset has not yet removed it.
                            if ((currentAssetUploadCount % 30) == 0 || currentAssetUploadCount == assetsToUpload.size ) {
                                reportUploadDataToPictureKeeperApi("active")
                            }

                            uploadNextAsset()
                        } else if (newState == TransferState.CANCELED) {
                            // A cancelled transfer advances the queue without counting the asset
                            // as copied or failed.
                            uploadNextAsset()
                        }

                        logMessage(TAG, "Copied: ${BackupData.instance.assetsCopied.get()}, Failed: ${BackupData.instance.assetsFailed.get()}, Total: ${BackupData.instance.assetsToCopy.get()}" )

                        // Runs on every state change, so the backup completes as soon as the
                        // counters add up, whatever the state.
                        completeBackupIfEveryAssetIsDone()
                    }

                    override fun onError(id: Int, ex: Exception) {
                        if (phoneAsset is GooglePhotosAsset) {
                            logMessage(TAG, "Upload failed for Google Photos asset with name: ${phoneAsset.assetName}")

                        } else {
                            logMessage(TAG, "Upload failed for local asset with path: ${phoneAsset.relativeOrFullPath} and size: ${phoneAsset.fileSize} bytes")

                        }

                        logMessage(TAG, ex.stackTraceToString())

                        // The transfer then reports the FAILED state, which counts the asset and
                        // moves on (counting it here too ended the backup before the last uploads).
                        fragment.lifecycleScope.launch {
                            backupFileFailed()
                        }
                    }
                })
            } catch (e: IOException) {
                // An out-of-space IOException cancels and ends the backup. Any other IOException
                // counts this asset as failed and moves on to the next one.
                if (isOutOfSpaceException(TAG, e)) {
                    cancelBackupLowDriveStorage()
                    // The queue is not advanced here, so no further asset starts after the
                    // low-storage cancel.
                    withContext(Dispatchers.Main) { completeBackup() }
                } else {
                    // Any other I/O failure counts only this asset and moves on.
                    assetUploadFailedBeforeStart(phoneAsset)
                }
            } catch (ex: ApiException) {
                // Lost Google authentication cancels the whole backup without counting the asset.
                // Other API errors count it as failed and continue.
                if (ex is UnauthenticatedException) {
                    cancelBackupGooglePhotosApiException()
                } else {
                    reportBackupStatusIoError()
                    assetUploadFailedBeforeStart(phoneAsset)
                }

                logGooglePhotosApiExceptionEvent("Google Photos API exception occurred during manual backup: ${ex.stackTraceToString()}")
            } catch (e: Throwable) {
                if (e is RuntimeException && e.message == "Failed to open InputStream") {
                    reportBackupStatusIoError()
                } else {
                    logMessage(TAG,e.stackTraceToString())
                }
                assetUploadFailedBeforeStart(phoneAsset)
            } finally {
                // The stream is closed on every path once this coroutine finishes, on the IO
                // dispatcher.
                withContext(Dispatchers.IO) {
                    inputStream?.close()
                }
            }
        }
    }

    /**
     * Flushes the pending names with state "done", turns off cloneBackupEnabled and then reports
     * failure or success according to backupDidFail.
     */
    fun completeBackup() {
        reportUploadDataToPictureKeeperApi("done")

        prefs.cloneBackupEnabled = false

        if (backupDidFail) {
            backupFailed()
        } else {
            backupComplete()
        }
    }

    /**
     * Snapshots and clears each list, so every name is sent at most once. If no transfer record
     * exists yet, the lists are still cleared and nothing is sent.
     */
    private fun reportUploadDataToPictureKeeperApi( state: String ) {
        // Send copies of the uploaded lists and reset them for the next report
        val photos = ArrayList<String>().apply {
            addAll(uploadedPhotos)
        }
        uploadedPhotos.clear()

        val videos = ArrayList<String>().apply {
            addAll(uploadedVideos)
        }
        uploadedVideos.clear()

        val contacts = ArrayList<String>().apply {
            addAll(uploadedContacts)
        }
        uploadedContacts.clear()

        awsTransferData?.let {
            apiService.reportUpload(
                ReportUploadRequest(
                    awsTransferData!!.id,
                    state,
                    photos,
                    videos,
                    contacts,
                    prefs.userToken
                )
            )
                .subscribeOn(Schedulers.single())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { response: AwsTransferResponse? ->
                        response?.let {
                            // A non-success status is only logged; the names are already cleared
                            // and are not resent.
                            if (!it.status.equals("success", true)) {
                                logMessage(TAG,"AWS reported success, bu the response status was not \"success\"")
                            }
                        }
                    }
                ) { error: Throwable -> logMessage(TAG,error.message ?: "unknown error")
                }
        }
    }

    override fun cancelBackupUserPrompted() {
        super.cancelBackupUserPrompted()
        logMessage(TAG, "Use prompted - cancelling manual backup")
        // The order matters: stop the setup coroutine, then clear the flag so pending responses
        // and callbacks stop, cancel the running uploads, and send the pending names as "cancel".
        manualBackupCoroutineJob?.cancel()
        isManualBackupInProgress = false

        transferUtility?.cancelAllWithType(TransferType.UPLOAD)

        reportUploadDataToPictureKeeperApi("cancel")

        // completeBackup then sends a second, "done" report whose lists are empty because the
        // cancel report has just cleared them.
        completeBackup()
    }

    override fun cancelBackupLostDataConnection() {
        super.cancelBackupLostDataConnection()
        logMessage(TAG, "Connection lost - cancelling manual backup")
        // Same shutdown sequence as a user cancel, triggered by a lost connection.
        manualBackupCoroutineJob?.cancel()
        isManualBackupInProgress = false

        transferUtility?.cancelAllWithType(TransferType.UPLOAD)

        reportUploadDataToPictureKeeperApi("cancel")

        completeBackup()
    }

    private suspend fun backupAssetDidStart() {
        // Reads currentPhoneAsset, which must already be set to the queue head before the upload
        // coroutine starts.
        backupCopierInterface?.backupCopierDidStartCopyAsset(currentPhoneAsset)
    }

    /**
     * Used when no transfer was created, so no listener will advance the queue. This method counts
     * the failure, starts the next asset and checks for completion, all on the main thread.
     */
    private suspend fun assetUploadFailedBeforeStart(phoneAsset: PhoneAsset) {
        withContext(Dispatchers.Main) {
            assetCopyFailed(phoneAsset)
            uploadNextAsset()
            completeBackupIfEveryAssetIsDone()
        }
    }

    private fun completeBackupIfEveryAssetIsDone() {
        // With assetsToCopy at 10, 8 copied and 2 failed make 10, so the backup completes. At 8
        // copied and 1 failed, it keeps waiting.
        if ((BackupData.instance.assetsCopied.get() + BackupData.instance.assetsFailed.get()) == BackupData.instance.assetsToCopy.get()) {
            completeBackup()
        }
    }
}
