/*
 * Captures one photo or video with a CameraView and hands the file straight to a BackupCopier for
 * copying to the drive. The capture button reads the photo/video switch and starts or stops
 * capture. The camera listener callbacks then load the result into the shared BackupData singleton
 * and start the copier. The copier reports back through the BackupCopierInterface callbacks, which
 * show progress, a success screen or a failure dialog. On detach, a backup still in progress is
 * cancelled and the external cache directory is wiped.
 */
package com.seltemex.picturekeeperlibrary.ui.camera

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.otaliastudios.cameraview.CameraException
import com.otaliastudios.cameraview.CameraListener
import com.otaliastudios.cameraview.PictureResult
import com.otaliastudios.cameraview.VideoResult
import com.otaliastudios.cameraview.controls.Mode
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentSnapToDriveBinding
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupCopier
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData.BackupStatus
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData.BackupType
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatFragment
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatViewMode
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.addSystemWindowInsetToMargin
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.randomString
import java.io.File
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SnapToDriveFragment : BaseFragment(), BackupCopierInterface {

    private var _binding: FragmentSnapToDriveBinding? = null

    /**
     * Throws if read before onCreateView assigns _binding, so every listener and callback that
     * touches the views relies on the view existing.
     */
    private val binding get() = _binding!!
    private val mainViewModel: MainViewModel by activityViewModels()
    private var backupCopier: BackupCopier? = null
    /**
     * Long.MAX_VALUE acts as a "not recording yet" value. Before onVideoRecordingStart sets it,
     * currentTimeMillis minus this is hugely negative, so the capture handler's elapsed > 1000
     * test fails.
     */
    private var videoStartTimeInMillis: Long = Long.MAX_VALUE
    private var timerCoroutineJob: Job? = null
    /**
     * Set on the first capture press and never cleared, so each fragment instance starts at most
     * one picture or recording.
     */
    private var hasCaptureButtonBeenPressed: Boolean = false

    override var isStatusBarColorLight = false
    override var statusBarColor = android.R.color.transparent
    override var navigationBarColor = android.R.color.transparent
    override var applySystemBottomInset: Boolean = false
    override var applySystemTopInset: Boolean = false
    override var bottomNavigationViewVisibility: BottomNavigationViewVisibility = BottomNavigationViewVisibility.GONE

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSnapToDriveBinding.inflate(inflater, container, false)

        // Leaves the screen through the activity-scoped view model rather than popping the back
        // stack directly.
        binding.buttonBack.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        // Checked means video mode. Only the two option icons are tinted here; the capture handler
        // reads isChecked again on each press.
        binding.switchSelectPhotoOrVideo.setOnCheckedChangeListener { _, isChecked ->
            binding.switchOptionPhoto.setColorFilter(ContextCompat.getColor(requireActivity(), if(isChecked) R.color.color_on_background_contrast_11 else R.color.white))
            binding.switchOptionVideo.setColorFilter(ContextCompat.getColor(requireActivity(), if(isChecked) R.color.white else R.color.black))
        }

        binding.buttonCapture.setOnClickListener {
            // Both controls stay hidden after the first press; nothing in this class shows them
            // again.
            binding.switchContainer.visibility = View.INVISIBLE
            binding.buttonBack.visibility = View.INVISIBLE
            if(binding.switchSelectPhotoOrVideo.isChecked) {
                binding.cameraView.mode = Mode.VIDEO
                val elapsedVideoTime = System.currentTimeMillis() - videoStartTimeInMillis
                // A press stops recording only once it has run for over a second. For example, a
                // press 600 ms after start fails this test and also the else-if, because the flag
                // is already set, so it is ignored.
                if(binding.cameraView.isTakingVideo && elapsedVideoTime > 1000) {
                    logMessage(this.TAG, "elapsedVideoTime: $elapsedVideoTime")
                    binding.cameraView.stopVideo()
                }
                else if(!hasCaptureButtonBeenPressed) {
                    hasCaptureButtonBeenPressed = true
                    // The video goes to a randomly named .mp4 file in the external cache, which
                    // onDetach later deletes with the rest of the cache.
                    binding.cameraView.takeVideo(File(requireActivity().externalCacheDir, "${randomString(10)}.mp4"))
                }
            }
            else if(!hasCaptureButtonBeenPressed) {
                hasCaptureButtonBeenPressed = true
                File(requireActivity().externalCacheDir, "${randomString(10)}.jpg").delete()
                // The mode is set before takePicture so the camera is in picture mode when the
                // capture is requested.
                binding.cameraView.mode = Mode.PICTURE
                binding.cameraView.takePicture()
            }
        }

        
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        // Ties the camera's open and close to the view lifecycle, so it is released when the view
        // is destroyed.
        binding.cameraView.setLifecycleOwner(viewLifecycleOwner)
        binding.cameraView.addCameraListener(object : CameraListener() {
            override fun onPictureTaken(result: PictureResult) {
                super.onPictureTaken(result)
                // The picture is always written to the same camera.jpg in the external cache. The
                // callback receives null when saving fails, which shows a toast and starts no
                // backup.
                result.toFile(File(requireActivity().externalCacheDir, "camera.jpg")) { savedFile ->
                    if (savedFile == null) {
                        logMessage(this.TAG,"savedFile was null in SnapToDriveFragment")
                        Toast
                                .makeText(requireActivity(), "Something went wrong while saving your $fileTypeName", Toast.LENGTH_LONG)
                                .show()
                        return@toFile
                    }
                    // Clears any earlier backup state in the shared singleton before adding the
                    // single captured file. If assetsToCopy is still 0 afterwards, the file was
                    // not accepted and no copier is started.
                    BackupData.instance.resetBackupData(true)
                    BackupData.instance.addAssetToBackupFromUri(Uri.fromFile(savedFile), true)
                    if(BackupData.instance.assetsToCopy.get() == 0) return@toFile
                    
                    BackupData.instance.backupType = BackupType.SELECT_FILES
                    // Kept in a field so onDetach can cancel it if the user leaves while copying.
                    backupCopier = BackupCopier.newInstance(this@SnapToDriveFragment, requireActivity() as BaseActivity, this@SnapToDriveFragment)
                    backupCopier!!.startBackup()
                }
            }

            // Same flow as the picture path, but it backs up the file the recording was written
            // to.
            override fun onVideoTaken(result: VideoResult) {
                super.onVideoTaken(result)

                BackupData.instance.resetBackupData(true)
                BackupData.instance.addAssetToBackupFromUri(Uri.fromFile(result.file), true)
                if (BackupData.instance.assetsToCopy.get() == 0) return

                BackupData.instance.backupType = BackupType.SELECT_FILES
                backupCopier = BackupCopier.newInstance(
                        this@SnapToDriveFragment,
                        requireActivity() as BaseActivity,
                        this@SnapToDriveFragment
                )
                backupCopier!!.startBackup()
            }

            override fun onVideoRecordingStart() {
                super.onVideoRecordingStart()

                binding.textViewRecordingTimeElapsed.visibility = View.VISIBLE
                binding.buttonCapture.setImageResource(R.drawable.white_rounded_rectangle)
                // The timer starts when recording actually begins, not when the button is pressed,
                // so the one-second stop guard counts from this point.
                videoStartTimeInMillis = System.currentTimeMillis()

                val secondInMillis = 1000
                // Runs in the fragment's lifecycleScope, so it is cancelled with the fragment. It
                // refreshes the label about once a second until isTakingVideo turns false.
                timerCoroutineJob = this@SnapToDriveFragment.lifecycleScope.launch {
                    if(!binding.cameraView.isTakingVideo) return@launch
                    delay(1000)
                    while(true) {
                        // Integer division truncates. For example, 75 400 ms gives 75 s, shown as
                        // 01:15.
                        val elapsedTimeInSeconds = (System.currentTimeMillis() - videoStartTimeInMillis) / secondInMillis
                        val minutes = (elapsedTimeInSeconds / 60).toString().padStart(2, '0')
                        val seconds = (elapsedTimeInSeconds % 60).toString().padStart(2, '0')
                        binding.textViewRecordingTimeElapsed.text = "$minutes:$seconds"
                        // Checked after the label update, so the last elapsed value is shown
                        // before the loop ends.
                        if(!binding.cameraView.isTakingVideo) return@launch
                        delay(1000)
                    }
                }
            }

            override fun onVideoRecordingEnd() {
                super.onVideoRecordingEnd()
                // Hides the timer and removes the stop-button image that onVideoRecordingStart
                // set.
                binding.textViewRecordingTimeElapsed?.visibility = View.INVISIBLE
                binding.buttonCapture.setImageResource(0)
            }

            // Any camera error logs the stack trace, tells the user and leaves the screen.
            override fun onCameraError(exception: CameraException) {
                super.onCameraError(exception)
                logMessage(this.TAG, "Camera error occurred: ${exception.stackTraceToString()}")
                Toast.makeText(requireActivity(), "Something went wrong while accessing your camera", Toast.LENGTH_LONG).show()
                mainViewModel.removeCurrentFragment()
            }
        })
    }

    override suspend fun backupCopierDidStartCopyAsset(phoneAsset: PhoneAsset) {
        // The wording depends on App.isManualBackup(): manual mode only prepares the file,
        // otherwise it is copied to the drive.
        showProgressView(if(App.isManualBackup()) "Preparing ${fileTypeName}..." else "Backing up...")
    }

    override fun backupCopierCancelled() {
        Toast.makeText(App.appContext,"Backup of $fileTypeName was cancelled", Toast.LENGTH_SHORT).show()
    }

    override fun backupCopierComplete() {
        dismissProgressView()
        // In manual mode, success is confirmed with a dialog, and dismissing it moves the bottom
        // navigation to index 1.
        if(App.isManualBackup()) {
            showAlertDialog() {
                this.setTitle("Success")
                setMessage("The $fileTypeName was prepared for backup! You can complete the backup process on your computer.")
                this.positiveButton("OK")
                setOnDismissListener {
                    (requireActivity() as MainActivity).setBottomNavigationViewIndex(1)
                }
            }

        }
        else {
            // In non-manual mode, the app switches to bottom navigation index 2 and replaces this
            // screen with a file list rooted at Backups.
            Toast.makeText(requireActivity(),"The $fileTypeName was successfully copied to your drive!", Toast.LENGTH_SHORT).show()
            (requireActivity() as MainActivity).setBottomNavigationViewIndex(2)
            // The switch state, still set from capture time, picks whether the list shows videos
            // or photos.
            val assetType = if(binding.switchSelectPhotoOrVideo.isChecked) DriveFileFlatViewMode.VIDEOS else DriveFileFlatViewMode.PHOTOS
            // The !! on the next line throws if no Backups asset can be found or loaded.
            val backupsAsset = UsbAsset.getAssetAtRelativePath("Backups", addToIndex = true, loadFromDiskIfNeeded = true)
            mainViewModel.replaceCurrentFragment(DriveFileFlatFragment.newInstance(assetType, backupsAsset!!.relativeOrFullPath))
        }
    }

    private val fileTypeName: String
    get() {
        // Read from the switch each time, so it needs the binding to exist.
        return if(binding.switchSelectPhotoOrVideo.isChecked) "video" else "photo"
    }

    override fun backupCopierFailed() {
        dismissProgressView()
        // Maps the three known failure statuses to specific messages; any other status gets a
        // generic one.
        val errorMessage = when(BackupData.instance.backupStatus) {
            BackupStatus.FAILURE_LOW_DRIVE_STORAGE -> "Your drive is full"
            BackupStatus.FAILURE_LOW_BATTERY -> "Not enough battery to continue"
            BackupStatus.FAILURE_DRIVE_DISCONNECTED -> "Drive disconnected"
            else -> "Something went wrong"
        }

        showAlertDialog() {
            setTitle("Backup failed")
            setMessage(errorMessage)
            positiveButton("OK")
            // The safe cast means that if the fragment is no longer attached, dismissing the
            // dialog does nothing instead of throwing.
            setOnDismissListener {
                (activity as? MainActivity)?.setBottomNavigationViewIndex(1)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        // Runs on every resume and pushes the timer label above the system bottom inset, since
        // applySystemBottomInset is off for this screen.
        binding.textViewRecordingTimeElapsed.addSystemWindowInsetToMargin(bottom = true)
    }

    override fun onDetach() {
        super.onDetach()
        // Cancels only while the shared status is IN_PROGRESS; a finished or failed backup is left
        // as it is.
        if(BackupData.instance.backupStatus == BackupStatus.IN_PROGRESS) {
            backupCopier?.cancelBackupUserPrompted()
        }
        // Deletes the whole external cache directory, including camera.jpg and any recorded .mp4.
        // The safe call skips this when no external cache is available.
        App.appContext.externalCacheDir?.deleteRecursively()
    }
}
