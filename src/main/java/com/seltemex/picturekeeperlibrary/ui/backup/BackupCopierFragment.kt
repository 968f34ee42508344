/*
 * Shows live progress for a running backup: the screen builds a BackupCopier, starts it, and then
 * serves as its BackupCopierInterface callback target. Per-asset start, progress and completion
 * callbacks update a thumbnail, a per-file percentage ring and an overall weighted progress bar,
 * all read from the shared BackupData.instance counters. Completion, cancellation and failure all
 * go through finishBackup, which picks the next fragment through the activity's MainViewModel.
 * While the view exists, accelerometer readings are watched so the user can be warned about moving
 * the device during a non-manual backup, and connectivity changes either cancel a manual backup or
 * show a notice for Google Photos backups.
 */
package com.seltemex.picturekeeperlibrary.ui.backup

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.danimahardhika.cafebar.CafeBar
import com.google.api.gax.rpc.ApiException
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.GooglePhotosAsset
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentBackupCopierBinding
import com.seltemex.picturekeeperlibrary.databinding.MovementDetectedAlertDialogLayoutBinding
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi.GooglePhotosPickerNetwork
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.backup.manualBackup.ManualBackupIncompleteFragment
import com.seltemex.picturekeeperlibrary.ui.backup.manualBackup.ManualBackupStep3Fragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupCopier
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker.GooglePhotosTools
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.ConnectionLiveData
import com.seltemex.picturekeeperlibrary.utils.HOST_EMAIL_ARRAY
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.isUsbDriveWritable
import com.seltemex.picturekeeperlibrary.utils.showCafeBar
import com.seltemex.picturekeeperlibrary.utils.isInSsdManualBackupMode
import com.seltemex.picturekeeperlibrary.utils.isFileLargeEnoughToShowProgress
import com.seltemex.picturekeeperlibrary.utils.setSearchingAnimation
import com.seltemex.picturekeeperlibrary.utils.setAlertDialogWidthToFull
import com.seltemex.picturekeeperlibrary.utils.logging.logGooglePhotosApiExceptionEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import kotlin.math.min

class BackupCopierFragment : BaseFragment(), BackupCopierInterface, SensorEventListener {
    /**
     * Set in onCreateView; binding dereferences it with !!, so it throws if read before inflation.
     */
    private var _binding: FragmentBackupCopierBinding? = null
    internal val binding get() = _binding!!
    var backupCopier: BackupCopier? = null
    /**
     * Time of the last per-file percentage redraw, used to limit those redraws to one per 50 ms.
     */
    var lastIndividualFileProgressUpdateTimeInMillis: Long = 0
    /**
     * Fraction of the current file copied; reset to 0 when a new asset starts and overwritten by
     * each progress callback.
     */
    var currentAssetProgress: Float = 0.0f
    /**
     * Set only when Glide delivers a thumbnail; loadThumbnail skips small files within 200 ms of
     * it.
     */
    var lastThumbnailLoadedTimestamp: Long = 0
    /**
     * Raised at the start of a thumbnail load and cleared on success, failure or exception, so
     * overlapping loads of small files are skipped.
     */
    var isLastThumbnailLoadInProgress = false
    private val mainViewModel by activityViewModels<MainViewModel>()
    private var cafeBar: CafeBar? = null
    /**
     * Flipped on every thumbnail load so the two preview views alternate: the new image goes into
     * one while the other is hidden.
     */
    private var isUsingFirstImageView = false
    /**
     * Captured when the fragment object is built; movement alerts are suppressed for the first 30
     * s after this.
     */
    private val fragmentStartTimeInMillis = System.currentTimeMillis()
    private var lastMovementDetectedAlertShownTimeInMillis: Long = 0
    private var sensorManager: SensorManager? = null
    private var accelerometer: Sensor? = null
    /**
     * Prevents stacking several cancel dialogs; cleared by either dialog button.
     */
    private var isPromptingCancel = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentBackupCopierBinding.inflate(inflater, container, false)
        // The accelerometer listener is registered before the early-return check below, so it is
        // active even when the backup finishes at once; onDestroy unregisters it.
        sensorManager = requireActivity().getSystemService(Context.SENSOR_SERVICE) as SensorManager
        accelerometer = sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        sensorManager!!.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL)
        // With nothing to copy, the screen completes immediately through finishBackup and skips
        // building the copier and the UI.
        if (BackupData.instance.assetsToCopy.get() == 0) {
            logMessage(TAG, "BackupCopierFragment completed early because assetsToCopy equals 0.")
            backupCopierComplete()
            return binding.root
        }

        // Initial counter text, e.g. 3 copied of 10 shows 4 of 10.
        binding.textViewOverallProgressCount.text = String.format(
            getString(
                if (App.isManualBackup()) R.string.manual_backing_up_progress
                else R.string.backing_up_progress
            ),
            BackupData.instance.assetsCopied.get() + 1, // Show the next asset as though it's already started
            BackupData.instance.assetsToCopy.get()
        )
        binding.progressBarCurrentAsset.setText("0%")
        // The copier receives this fragment both as parent and as its callback interface, so every
        // progress method below is driven by it.
        backupCopier = BackupCopier.newInstance(
            parentFragment = this,
            baseActivity = requireActivity() as BaseActivity,
            backupCopierInterface = this
        )
        val connectionStatus = ConnectionLiveData(requireContext())
        // Observed with viewLifecycleOwner, so callbacks stop when the view is destroyed.
        connectionStatus.observe(viewLifecycleOwner) { isOnline ->
            if (isOnline) {
                // Coming back online removes any connection-lost notice shown earlier.
                cafeBar?.dismiss()
            } else {
                // Offline during manual backup ends it at once; for Google Photos backups only a
                // dismissible notice is shown; other backup types get no reaction here.
                if (App.isManualBackup()) {
                    backupCopier!!.cancelBackupLostDataConnection()
                } else if (BackupData.instance.backupType == BackupData.BackupType.GOOGLE_PHOTOS) {
                    cafeBar = showCafeBar(
                        requireActivity(),
                        binding.constraintLayoutBackupCopier,
                        getString(R.string.network_connection_lost_cafe_bar_message),
                        "DISMISS",
                        -1
                    ) { cafeBar?.dismiss() }
                }
            }
        }

        // Manual mode hides the per-file ring and drive warning and shows a preparing title whose
        // wording depends on SSD manual mode.
        if (App.isManualBackup()) {
            binding.progressBarCurrentAsset.visibility = View.INVISIBLE
            binding.constraintLayoutDriveWarning.visibility = View.GONE
            binding.textViewBackupTitle.text =
                if (isInSsdManualBackupMode()) "Preparing Files for Backup…" else "Preparing files for\nManual Backup…"
        }

        setSearchingAnimation(binding.imageViewProgressBar)
        binding.constraintLayoutManualBackupProgression.visibility =
            if (App.isManualBackup()) View.VISIBLE else View.GONE
        binding.linearLayoutBackupProgression.visibility =
            if (App.isManualBackup()) View.INVISIBLE else View.VISIBLE
        binding.buttonCancel.setOnClickListener {
            promptCancelBackup()
        }
        // A non-manual backup whose USB drive is not writable is cancelled with the
        // drive-disconnected status before startBackup is called.
        if (!App.isManualBackup() && !isUsbDriveWritable(requireActivity())) {
            backupCopier!!.cancelBackupDueToFailure(BackupData.BackupStatus.FAILURE_DRIVE_DISCONNECTED)
        }
        backupCopier!!.startBackup()
        return binding.root
    }

    /**
     * Can be called from any thread; the dialog is posted to the UI thread.
     */
    fun promptCancelBackup() {
        if (isPromptingCancel) {
            return
        }

        // Set before posting so a second tap arriving before the dialog appears is also ignored.
        isPromptingCancel = true
        activity?.runOnUiThread {
            showAlertDialog {
                setTitle("Stop Backup")
                setMessage(getString(R.string.backup_cancel_confirm_message))
                positiveButton(text = "Yes") {
                    logMessage("BackupCopierFragment", "User cancelled backup")
                    isPromptingCancel = false
                    backupCopier!!.cancelBackupUserPrompted()
                }
                negativeButton(text = "No") {
                    isPromptingCancel = false
                }
                // Not cancelable, so the dialog can only close through Yes or No, both of which
                // clear isPromptingCancel.
                setCancelable(false)
            }
        }
    }

    /**
     * Returns silently once the fragment is detached, since getString and binding need an attached
     * fragment.
     */
    private suspend fun updateOverallBackupProgress() {
        if (activity == null) {
            return
        }
        val assetsToCopyCount = BackupData.instance.assetsToCopy.get()
        // Clamped so the counter never exceeds the total: with 10 of 10 copied it shows 10 of 10,
        // not 11 of 10.
        val overallAssetCurrentValue =
            min(BackupData.instance.assetsCopied.get() + 1, assetsToCopyCount) // Show the next asset as though it's already started
        val overallProgressMessage = getString(
            if (App.isManualBackup()) R.string.manual_backing_up_progress
            else R.string.backing_up_progress,
            overallAssetCurrentValue, assetsToCopyCount
        )
        // The bar uses the weighted copy-phase values rather than the file count, e.g. 250 of 1000
        // gives 25 %.
        val weightedProgressCurrentValue =
            BackupData.instance.weightedProgressCurrentValueForCopyPhase.get().toDouble()
        val weightedProgressTotalValue =
            BackupData.instance.weightedProgressTotalForCopyPhase.get().toDouble()
        // A zero total makes the double division yield NaN or infinity, which toInt turns into 0
        // or Int.MAX_VALUE.
        val overallProgressPercentage = (weightedProgressCurrentValue / weightedProgressTotalValue) * 100
        withContext(Dispatchers.Main) {
            binding.textViewOverallProgressCount.text = overallProgressMessage
            binding.progressBarOverall.progress = overallProgressPercentage.toInt()
        }
    }

    /**
     * Fetches a preview for the asset being copied, throttled for small files and always run for
     * files large enough to show progress.
     */
    private suspend fun loadThumbnail(phoneAsset: PhoneAsset) {
        // Skips only when the file is small and either a load is running or the last one finished
        // under 200 ms ago; e.g. a small file 120 ms after the last load is skipped.
        if (
            (System.currentTimeMillis() - lastThumbnailLoadedTimestamp < 200 || isLastThumbnailLoadInProgress)
            && !isFileLargeEnoughToShowProgress(phoneAsset)
        ) {
            return
        }

        try {
            isLastThumbnailLoadInProgress = true
            isUsingFirstImageView = !isUsingFirstImageView
            val activeImageView = if (isUsingFirstImageView) binding.imageViewPreviewFirst else binding.imageViewPreviewSecond
            val hiddenImageView = if (isUsingFirstImageView) binding.imageViewPreviewSecond else binding.imageViewPreviewFirst
            // Photos and videos load at natural size; other asset types use their thumbnail
            // resource scaled to 390 by 265.
            val requestOptions = if (phoneAsset.assetType == PKAssetType.PHOTO || phoneAsset.assetType == PKAssetType.VIDEO) {
                RequestOptions()
            } else {
                RequestOptions().override(390, 265)
            }
            // Inside the Glide branch the asset is never a GooglePhotosAsset, so that path always
            // uses DiskCacheStrategy.ALL.
            val cacheStrategy =  if (phoneAsset is GooglePhotosAsset) DiskCacheStrategy.NONE else DiskCacheStrategy.ALL
            // Used as Glide's error image, so a failed load still shows an icon matching the asset
            // type.
            val placeholderResource = when (phoneAsset.assetType) {
                PKAssetType.PHOTO -> R.drawable.icon_photos
                PKAssetType.VIDEO -> R.drawable.video_icon_placeholder
                else -> R.drawable.error_icon
            }
            // Google Photos items are fetched as a 400 by 400 bounded stream on the IO dispatcher,
            // decoded, and the stream closed before switching back to Main to display.
            if (phoneAsset is GooglePhotosAsset) {
                val thumbnailBitmap = withContext(Dispatchers.IO) {
                    val inputStream = GooglePhotosTools.fetchMediaFileInputStream(
                        googlePhotosAsset = phoneAsset,
                        isDownloadingAsset = false,
                        desiredMaxWidth = 400,
                        desiredMaxHeight = 400
                    )
                    // A null or undecodable stream yields a null bitmap, which simply clears the
                    // active view.
                    val decodedBitmap = BitmapFactory.decodeStream(inputStream)
                    inputStream?.close()
                    decodedBitmap
                }
                withContext(Dispatchers.Main) {
                    activeImageView.visibility = View.VISIBLE
                    hiddenImageView.visibility = View.INVISIBLE
                    activeImageView.scaleType = ImageView.ScaleType.FIT_CENTER
                    activeImageView.setImageBitmap(thumbnailBitmap)
                    isLastThumbnailLoadInProgress = false
                }
            } else {
                withContext(Dispatchers.Main) {
                    GlideApp.with(this@BackupCopierFragment)
                        .asBitmap()
                        .load(
                            when (phoneAsset.assetType) {
                                PKAssetType.PHOTO -> phoneAsset.getUri()
                                PKAssetType.VIDEO -> phoneAsset.getUri()
                                else -> phoneAsset.getLargeThumbnailResource()
                            }
                        )
                        .fitCenter()
                        .apply(requestOptions)
                        .error(placeholderResource)
                        .diskCacheStrategy(cacheStrategy)
                        .listener(object : RequestListener<Bitmap> {
                            override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                                // A failed load hides the video badge, so no stale badge remains
                                // from the previous asset.
                                binding.frameLayoutVideoIcon.visibility = View.GONE
                                isLastThumbnailLoadInProgress = false
                                return false
                            }

                            override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                                activeImageView.visibility = View.VISIBLE
                                hiddenImageView.visibility = View.INVISIBLE
                                when (phoneAsset.assetType) {
                                    // The video badge is shown only for videos and cleared for
                                    // every other type.
                                    PKAssetType.VIDEO -> binding.frameLayoutVideoIcon.visibility = View.VISIBLE
                                    else -> binding.frameLayoutVideoIcon.visibility = View.GONE
                                }
                                lastThumbnailLoadedTimestamp = System.currentTimeMillis()
                                isLastThumbnailLoadInProgress = false
                                return false
                            }
                        })
                        .into(activeImageView)
                }
            }
        } catch(e: Throwable) {
            isLastThumbnailLoadInProgress = false
            if (e is ApiException) {
                logGooglePhotosApiExceptionEvent("API Exception while fetching thumbnail: ${e.stackTraceToString()}")
            } else {
                logMessage(TAG, "Error while fetching thumbnail: ${e.stackTraceToString()}")
            }
        }
    }

    /**
     * Called by the copier as each asset begins; resets the per-file ring, picks a subtitle by
     * backup mode and asset source, then refreshes thumbnail and overall counts.
     */
    override suspend fun backupCopierDidStartCopyAsset(phoneAsset: PhoneAsset) {
        if (activity == null) {
            return
        }
        withContext(Dispatchers.Main) {
            binding.textViewBackupSubtitle.text = if (App.isManualBackup()) {
                getString(R.string.common_please_be_patient)
            } else if (phoneAsset is GooglePhotosAsset) {
                getString(R.string.backup_downloading_from_google_photos_to_drive)
            } else {
                getString(R.string.backup_copying_from_android_device_to_drive)
            }
            // The ring is hidden for every new asset; backupAssetDidProgress decides again whether
            // to show it.
            binding.progressBarCurrentAsset.visibility = View.GONE
            currentAssetProgress = 0.0f
            binding.progressBarCurrentAsset.progress = currentAssetProgress
            // Runs on Main; for Google Photos assets loadThumbnail moves its network fetch to the
            // IO dispatcher.
            loadThumbnail(phoneAsset = phoneAsset)
            updateOverallBackupProgress()
        }
    }

    @SuppressLint("SetTextI18n")
    override suspend fun backupAssetDidProgress(phoneAsset: PhoneAsset, progress: Float) {
        if (activity == null) {
            return
        }
        withContext(Dispatchers.Main) {
            if (progress == -1.0f) {
                binding.progressBarCurrentAsset.visibility = View.GONE
            } else {
                // True when the last redraw was 50 ms or less ago.
                val excessivelyFrequentUpdate = System.currentTimeMillis() - lastIndividualFileProgressUpdateTimeInMillis <= 50
                // True once more than 1.5 s have passed since the copier began this asset.
                val filePotentiallyLargeEnoughToShowProgress = System.currentTimeMillis() - backupCopier!!.currentAssetCopyingBeganTimestamp > 1500

                // Visibility is decided only while hidden: the ring appears for a large-enough
                // file after 1.5 s if it is still under 25 % done, so a file already past a
                // quarter stays without a ring for the rest of its copy.
                if (binding.progressBarCurrentAsset.visibility != View.VISIBLE) {
                    binding.progressBarCurrentAsset.visibility =
                        if (isFileLargeEnoughToShowProgress(phoneAsset) && filePotentiallyLargeEnoughToShowProgress && progress < 0.25f) {
                            View.VISIBLE
                        } else {
                            View.GONE
                        }
                }
                currentAssetProgress = progress
                // Redraws are throttled to one per 50 ms, except a final value of 1.0 or more
                // always draws.
                if (binding.progressBarCurrentAsset.visibility == View.VISIBLE && (!excessivelyFrequentUpdate || progress >= 1.0f)) {
                    lastIndividualFileProgressUpdateTimeInMillis = System.currentTimeMillis()
                    // Capped at 100, e.g. a progress of 1.03 shows 100%.
                    val progressValue = min(currentAssetProgress * 100, 100f)
                    binding.progressBarCurrentAsset.progress = progressValue
                    binding.progressBarCurrentAsset.setText("${progressValue.toInt()}%")
                }
            }
        }
    }

    /**
     * Only the overall counters change on completion; success is not used here.
     */
    override suspend fun backupCopierDidCompleteCopyAsset(phoneAsset: PhoneAsset, success: Boolean) {
        updateOverallBackupProgress()
    }

    override fun backupCopierComplete() {
        finishBackup()
    }

    override fun backupCopierCancelled() {
        finishBackup()
    }

    override fun backupCopierFailed() {
        finishBackup()
    }

    /**
     * Shared end point for complete, cancelled and failed outcomes; does nothing once the fragment
     * is detached.
     */
    private fun finishBackup() {
        if (activity == null) {
            return
        }
        // The picker session is deleted in the activity's lifecycleScope on IO, so the request is
        // not tied to this fragment's lifetime.
        if (BackupData.instance.backupType == BackupData.BackupType.GOOGLE_PHOTOS && GooglePhotosPickerNetwork.sessionId != null) {
            (requireActivity() as MainActivity).lifecycleScope.launch(Dispatchers.IO) {
                GooglePhotosTools.deletePickerSession(sessionId = GooglePhotosPickerNetwork.sessionId!!)
            }
        }
        if (App.isManualBackup()) {
            // Manual backup goes to the final step only when every asset was copied; any shortfall
            // goes to the incomplete screen.
            if (BackupData.instance.assetsCopied.get() == BackupData.instance.assetsToCopy.get()) {
                mainViewModel.replaceCurrentFragment(ManualBackupStep3Fragment())
            } else {
                mainViewModel.replaceCurrentFragment(ManualBackupIncompleteFragment())
            }
        } else {
            // Below Android S, drive storage figures are computed with runBlocking on the calling
            // thread before leaving the screen.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                runBlocking {
                    PKDrive.instance.getDriveStorageCalculations()
                }
            }
            // Checked again because the blocking calculation above may finish after the fragment
            // has been detached.
            if (activity != null) {
                mainViewModel.replaceCurrentFragment(BackupCompleteFragment())
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Removes the connection notice when the screen stops being visible.
        cafeBar?.dismiss()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onCreateView.
        sensorManager!!.unregisterListener(this)
        // Closes the copier's database helper; safe-call because the copier is not built when
        // nothing needed copying.
        backupCopier?.backupDbHelper?.close()
    }

    private fun showMovementDetectedAlertDialog() {
        logMessage(TAG, "Showing \"Movement detected\" alert")
        // Counts every alert shown, persisted in prefs.
        prefs.incidencesOfMovementDetectedDuringBackup++
        val alertDialogBinding = MovementDetectedAlertDialogLayoutBinding.inflate(LayoutInflater.from(requireActivity()))
        val alertDialogBuilder = AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme_Wide)
        alertDialogBinding.buttonDismiss.setOnClickListener {
            // Checking the box turns future movement alerts off through
            // showMovementDetectedDialog.
            prefs.showMovementDetectedDialog = !alertDialogBinding.checkBoxDoNotShowAgain.isChecked
            alertDialog?.dismiss()
        }
        alertDialogBuilder.setView(alertDialogBinding.root)
        alertDialog = alertDialogBuilder.create()
        setAlertDialogWidthToFull(alertDialog!!, requireActivity())
        alertDialog!!.show()
    }

    /**
     * Shows a movement alert only for accelerometer events at least 30 s after fragment creation
     * and 10 s after the last alert, while no dialog is showing, the user's email is not in
     * HOST_EMAIL_ARRAY, the backup is not manual and the alert is enabled in prefs.
     */
    override fun onSensorChanged(event: SensorEvent?) {
        if (activity == null || event == null) {
            return
        }
        if (event.sensor.type == Sensor.TYPE_ACCELEROMETER && System.currentTimeMillis() - fragmentStartTimeInMillis >= 30_000L && System.currentTimeMillis() - lastMovementDetectedAlertShownTimeInMillis >= 10_000L) {
            if (alertDialog?.isShowing == true) {
                return
            }
            if (!HOST_EMAIL_ARRAY.contains(prefs.user.email)) {
                if (!App.isManualBackup()) {
                    if (prefs.showMovementDetectedDialog) {
                        val ax = event.values[0]
                        val ay = event.values[1]
                        val az = event.values[2]
                        // Squared magnitude divided by g squared, so a device at rest reads about
                        // 1.0; e.g. values 0, 5 and 10 give 125 / 96.17 ≈ 1.30, which passes the
                        // 1.2 threshold (about 1.1 g).
                        val accelerationMagnitude = (ax * ax + ay * ay + az * az) / (SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH)
                        if (accelerationMagnitude >= 1.2) {
                            // Stamped before showing, which starts the 10 s quiet period.
                            lastMovementDetectedAlertShownTimeInMillis = System.currentTimeMillis()
                            showMovementDetectedAlertDialog()
                        }
                    }
                }
            }
        }
    }

    /**
     * Accuracy changes are not used.
     */
    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) { }
}
