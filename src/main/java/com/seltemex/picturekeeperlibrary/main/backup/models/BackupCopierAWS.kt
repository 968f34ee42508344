/*
 * Backs up the assets gathered in BackupData to an S3 bucket, one file at a time. startBackup
 * builds the AWS transfer client and asks the API service to open an upload. A successful reply
 * supplies the bucket config and a transfer record, and the asset queue is then filled. Each
 * upload's listener records the outcome and reports uploaded keys to the API in batches. It then
 * starts the next queued asset. completeBackup runs once BackupData's copied and failed counts
 * reach assetsToCopy, or straight away from cancel and cancelBackupLostDataConnection.
 */
package com.seltemex.picturekeeperlibrary.main.backup.models

import android.content.Context
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast
import com.amazonaws.mobile.client.AWSMobileClient
import com.amazonaws.mobile.client.Callback
import com.amazonaws.mobile.client.UserStateDetails
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferNetworkLossHandler
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.mobileconnectors.s3.transferutility.TransferType
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.services.s3.AmazonS3Client
import com.jaredrummler.android.device.DeviceName
import com.seltemex.picturekeeperlibrary.PictureKeeperConnect
import com.seltemex.picturekeeperlibrary.api.ApiService
import com.seltemex.picturekeeperlibrary.api.model.AwsConfig
import com.seltemex.picturekeeperlibrary.api.model.AwsTransferData
import com.seltemex.picturekeeperlibrary.api.model.ReportUploadRequest
import com.seltemex.picturekeeperlibrary.api.model.StartUploadRequest
import com.seltemex.picturekeeperlibrary.drive.PKC_Drive
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset
import com.seltemex.picturekeeperlibrary.infrastructure.PKPhoneAsset
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.prefs
import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.TAG
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.File
import org.jetbrains.anko.doAsync

/**
 * Backup copier that sends assets through TransferUtility and reports them through ApiService; the
 * optional interface receives overall progress.
 */
class BackupCopierAWS(val context: Context, private val backupCopierInterface: BackupCopierInterface?) : BackupCopier(backupCopierInterface) {

    /**
     * Bucket and key prefix from the start-upload reply; the !! uses in
     * uploadAssetWithTransferUtility need it set before any upload starts.
     */
    private var awsConfig: AwsConfig? = null
    /**
     * Server-side transfer record whose id tags every report; it stays null until the start-upload
     * reply arrives.
     */
    private var awsTransferData: AwsTransferData? = null
    /**
     * Built in setupAWS; null until then, so the cancel paths use safe calls.
     */
    private var transferUtility: TransferUtility? = null
    private val apiService: ApiService

    /**
     * Upload queue whose head is the asset currently transferring; the head is removed only when
     * uploadNextAsset moves on.
     */
    private var assetsToUpload = ArrayList<PKAsset>()

    /**
     * Keys uploaded since the last report, split by type; reportUpload drains all three lists.
     */
    val uploadedPhotos = ArrayList<String>()
    val uploadedVideos = ArrayList<String>()
    val uploadedContacts = ArrayList<String>()

    /**
     * Number of queued assets, used as the progress denominator.
     */
    private var totalProgress = 0.0f
    /**
     * Sum of per-file completed fractions, so it runs from 0 up to totalProgress.
     */
    private var currentProgress = 0.0f
    /**
     * Count of assets whose transfer completed or failed, used to batch reports.
     */
    private var currentAssetUploadCount = 0

    init {
        apiService = ApiService.create()
    }

    /**
     * Runs on a new thread. setupAWS is called before the start request is sent, so
     * transferUtility is built before startUploadingAssets can use it.
     */
    override fun startBackup() {
        LogTools.logMessage(TAG, "starting backup")

        Thread(Runnable {
            mainHandler.post(backupStarted)
            prefs.didUserBackupManually = true
            setupAWS()

            apiService.startUpload(StartUploadRequest(prefs.oneSignalId, DeviceName.getDeviceName(), "Android", Build.VERSION.RELEASE, Build.MANUFACTURER, Build.MODEL, "4.3.15", BackupData.instance.backupImages.size, BackupData.instance.backupVideos.size, BackupData.instance.backupContacts.size, prefs.token))
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        if (response != null) {
                            // A non-success status shows the message and fails the backup. A
                            // success that lacks the transfer or config starts no uploads and
                            // posts nothing.
                            if (response.status.equals("success", ignoreCase = true)) {
                                if (response.transfer != null && response.config != null) {
                                    awsConfig = response.config
                                    awsTransferData = response.transfer

                                    startUploadingAssets()
                                }
                            } else {
                                LogTools.logMessage(TAG, "Upload request error " + response.message)
                                Toast.makeText(context, "Error " + response.message, Toast.LENGTH_SHORT).show()
                                mainHandler.post(backupFailed)
                            }
                        }
                    }, { error ->

                        LogTools.logMessage(TAG, error.message ?: "unknown error")
                        // observeOn(mainThread) lets this error handler show a Toast.
                        Toast.makeText(context, error.localizedMessage, Toast.LENGTH_LONG).show()
                        mainHandler.post(backupFailed)
                    })
        }).start()
    }

    /**
     * Queues assets in a fixed order: contacts, images, documents, audio, then videos. For
     * example, 3 contacts and 7 images give a queue of 10 and a totalProgress of 10. An empty
     * queue completes at once. Each entry is cast to PKPhoneAsset, so any other PKAsset type
     * throws.
     */
    internal fun startUploadingAssets() {
        doAsync {
            assetsToUpload.addAll(BackupData.instance.backupContacts)
            assetsToUpload.addAll(BackupData.instance.backupImages)
            assetsToUpload.addAll(BackupData.instance.backupDocuments)
            assetsToUpload.addAll(BackupData.instance.backupAudio)
            assetsToUpload.addAll(BackupData.instance.backupVideos)

            totalProgress += assetsToUpload.size

            if (assetsToUpload.size == 0) {
                completeBackup()
                return@doAsync
            }

            setCurrentAsset(assetsToUpload.first() as PKPhoneAsset)
            uploadAssetWithTransferUtility(assetsToUpload.first() as PKPhoneAsset)
        }
    }

    /**
     * Drops the asset that just finished and starts the new head. From [a, b] it drops a and
     * starts b; from [b] it drops b and starts nothing. The end of the backup then comes from the
     * counter check in the listener. While cancelled it does nothing.
     */
    fun uploadNextAsset() {
        if (assetsToUpload.size > 0 && !isCancelled) {
            assetsToUpload.removeAt(0)

            if (assetsToUpload.size > 0) {
                setCurrentAsset(assetsToUpload.first() as PKPhoneAsset)
                uploadAssetWithTransferUtility(assetsToUpload.first() as PKPhoneAsset)
            }
        }
    }

    /**
     * initialize reports back through the callback. An init error posts backupCancelled or
     * backupFailed, depending on isCancelled.
     */
    internal fun setupAWS() {
        AWSMobileClient.getInstance().initialize(context, object : Callback<UserStateDetails> {
            override fun onResult(userStateDetails: UserStateDetails) {
                LogTools.logMessage(TAG, "AWSMobileClient initialized. User State is " + userStateDetails.userState)
            }

            override fun onError(e: Exception) {
                if (isCancelled) {
                    mainHandler.post(backupCancelled)
                } else {
                    mainHandler.post(backupFailed)
                }

                LogTools.logMessage(TAG, "Initialization error. $e")
            }
        })

        // The SDK uses this handler to pause and resume transfers when connectivity changes. The
        // S3 client takes its credentials from AWSMobileClient.
        TransferNetworkLossHandler.getInstance(PictureKeeperConnect.mContext)
        transferUtility = TransferUtility.builder()
                .context(context)
                .awsConfiguration(AWSMobileClient.getInstance().configuration)
                .s3Client(AmazonS3Client(AWSMobileClient.getInstance()))
                .build()
    }

    private fun uploadAssetWithTransferUtility(asset: PKPhoneAsset) {
        doAsync {
            // Cancellation is checked again after the copy below, since copying a large content
            // URI can take time.
            if (isCancelled) return@doAsync

            var deleteAfterBackup = false
            var file = File(asset.filePath)
            if (!file.exists()) {
                // Not a plain file path: copy the content URI into a temporary file to upload
                var pkcDirectory = File(context.filesDir, "pkc")
                if (!pkcDirectory.exists()) {
                    pkcDirectory.mkdir()
                }

                val fileName = Uri.parse(asset.filePath).lastPathSegment + "." + Uri.parse(context.contentResolver.getType(Uri.parse(asset.filePath))).lastPathSegment
                file = File(pkcDirectory, fileName)
                if (file.exists()) {
                    file.delete()
                }
                file.createNewFile()

                // The temporary copy is removed once the transfer finishes, fails or is cancelled.
                deleteAfterBackup = true

                if (file.exists()) context.contentResolver.openInputStream(Uri.parse(asset.filePath)).use { input ->
                    file.outputStream().use { output ->
                        input?.copyTo(output)
                    }
                }

            }
            // Pictures go under "Photos" and every other type goes under "Contacts". For example,
            // prefix "u1/", album "Camera" and name "a.jpg" give "u1/Photos/Camera/a.jpg".
            val s3Key = awsConfig!!.prefix + (if (asset.assetType == PKAsset.PKAssetType.kAssetPicture) "Photos" else "Contacts") + "/" + asset.albumName + "/" + asset.assetName

            if (isCancelled) return@doAsync

            transferUtility!!.upload(awsConfig!!.bucket, s3Key, file).setTransferListener(object : TransferListener {
                // Set on the first terminal callback, so a later state change or onError cannot
                // count the same asset twice.
                private var finished = false
                // Fraction seen at the previous progress callback, used to add only the increase.
                private var lastFraction = 0.0f

                override fun onStateChanged(id: Int, state: TransferState) {
                    if (finished) return
                    if (state === TransferState.COMPLETED || state === TransferState.FAILED) {
                        finished = true

                        if (state === TransferState.COMPLETED) {
                            assetCopySuccess(asset)
                            // The key reported to the API leaves out the bucket prefix.
                            val s3Key = (if (asset.assetType == PKAsset.PKAssetType.kAssetPicture) "Photos" else "Contacts") + "/" + asset.albumName + "/" + asset.assetName
                            // Every type other than pictures and contacts, documents and audio
                            // included, is reported in the videos list.
                            if (asset.assetType == PKAsset.PKAssetType.kAssetPicture) {
                                uploadedPhotos.add(s3Key)
                            } else if (asset.assetType == PKAsset.PKAssetType.kAssetContact) {
                                uploadedContacts.add(s3Key)
                            } else {
                                uploadedVideos.add(s3Key)
                            }

                        } else {
                            assetCopyFailed(asset)
                        }

                        LogTools.logMessage(TAG, "Asset was uploaded " + asset.assetName)

                        asset.assetBackedUp = state === TransferState.COMPLETED

                        if (deleteAfterBackup) {
                            file.delete()
                        }

                        if (state === TransferState.COMPLETED || state === TransferState.FAILED) {
                            currentAssetUploadCount += 1
                        }

                        // Sends an "active" report after every 10th finished asset, for example
                        // the 10th and the 20th.
                        if (currentAssetUploadCount.rem(10) == 0 || currentAssetUploadCount == assetsToUpload.size) {
                            reportUpload("active")
                        }

                        uploadNextAsset()
                    } else if (state === TransferState.CANCELED) {

                        if (deleteAfterBackup) {
                            file.delete()
                        }

                        uploadNextAsset()
                    }

                    Log.e(TAG, "\nCopied: " + BackupData.instance.assetsCopied + "\nFailed: " + BackupData.instance.assetsFailed + "\n Total: " + BackupData.instance.assetsToCopy.get())

                    // This check runs on every state change, intermediate ones included. The
                    // backup ends when the BackupData counters add up to assetsToCopy, not when
                    // the queue empties.
                    if (BackupData.instance.assetsCopied + BackupData.instance.assetsFailed == BackupData.instance.assetsToCopy.get()) {
                        completeBackup()
                    }

                }

                override fun onProgressChanged(id: Int, bytesCurrent: Long, bytesTotal: Long) {

                    // Each progress callback adds the change in this file's fraction since the
                    // last callback. Calls reporting 0.5 and then 1.0 add 1.0 in total.
                    val fraction = (bytesCurrent.toDouble() / bytesTotal.toDouble()).toFloat()
                    currentProgress += fraction - lastFraction
                    lastFraction = fraction

                    // Used only in the log line below.
                    val percentDone = (bytesCurrent.toFloat().div(bytesTotal) * 100).toInt()
                    // Overall progress = summed file fractions / queue size. With 4 assets, 2 done
                    // and a third half done, that is 2.5 / 4 = 0.625.
                    backupCopierInterface?.backupAssetDidProgress(currentProgress / totalProgress)

                    LogTools.logMessage(TAG, "ID:$id bytesCurrent: $bytesCurrent bytesTotal: $bytesTotal $percentDone%")
                }

                override fun onError(id: Int, ex: Exception) {
                    // The error is logged before the finished check, so repeat errors still show
                    // up in the log.
                    LogTools.logMessage(TAG, "Asset upload failed " + asset.filePath + " " + ex.toString())
                    if (finished) return
                    finished = true

                    // While cancelled, the error is not counted as a failure and no file-failed
                    // event is posted.
                    if (!isCancelled) {
                        assetCopyFailed(asset)
                        currentAssetUploadCount += 1
                        mainHandler.post(backupFileFailed(asset))
                    }

                    if (BackupData.instance.assetsCopied + BackupData.instance.assetsFailed == BackupData.instance.assetsToCopy.get()) {
                        completeBackup()
                    } else {
                        uploadNextAsset()
                    }
                }
            })
        }
    }

    /**
     * Saves the failed list, reports "done", clears the clone-backup preference and detaches from
     * PKC_Drive. It then posts one outcome: cancelled ahead of failed, failed ahead of complete.
     */
    fun completeBackup() {
        saveFailedBackups()
        reportUpload("done")
        prefs.cloneBackupEnabled = false
        PKC_Drive.instance.removeInterface(this@BackupCopierAWS)

        if (isCancelled) {
            mainHandler.post(backupCancelled)
        } else if (backupDidFail) {
            mainHandler.post(backupFailed)
        } else {
            mainHandler.post(backupComplete)
        }
    }

    /**
     * The lists are copied and cleared before sending, so each key goes out in only one report.
     */
    internal fun reportUpload(status: String) {
        val photos = ArrayList<String>()
        photos.addAll(uploadedPhotos)
        uploadedPhotos.clear()

        val videos = ArrayList<String>()
        videos.addAll(uploadedVideos)
        uploadedVideos.clear()

        val contacts = ArrayList<String>()
        contacts.addAll(uploadedContacts)
        uploadedContacts.clear()

        // Until the start reply sets awsTransferData, nothing is sent, but the lists above are
        // still emptied.
        if(awsTransferData != null) {
            apiService.reportUpload(ReportUploadRequest(awsTransferData!!.id, status, photos, videos, contacts, prefs.token))
                    .subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ response ->
                        if (response != null) {
                            response.status.equals("success", ignoreCase = true)
                        }
                    }, { error ->

                        LogTools.logMessage(TAG, error.message ?: "unknown error")
                        Toast.makeText(context, error.localizedMessage, Toast.LENGTH_LONG).show()
                    })
        }
    }

    /**
     * isCancelled is set before the transfers are cancelled, so the CANCELED callbacks that follow
     * do not start new uploads. "cancel" is reported here, then completeBackup reports "done" and
     * posts backupCancelled.
     */
    override fun cancel() {
        super.cancel()
        isCancelled = true
        transferUtility?.cancelAllWithType(TransferType.UPLOAD)
        reportUpload("cancel")
        completeBackup()
    }

    /**
     * Ends the backup the same way as cancel, and it also ends with backupCancelled.
     */
    override fun cancelBackupLostDataConnection() {
        super.cancelBackupLostDataConnection()
        LogTools.logMessage(TAG, "Connection lost - cancelling backup")
        isCancelled = true
        transferUtility?.cancelAllWithType(TransferType.UPLOAD)
        reportUpload("cancel")
        completeBackup()
    }
}
