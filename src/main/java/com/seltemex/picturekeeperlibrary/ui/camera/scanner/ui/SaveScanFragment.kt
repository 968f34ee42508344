/*
 * Shows the cropped scan images as one zoomable preview above a strip of thumbnails, lets the user
 * rotate the selected image, and copies every image to the drive through BackupData and
 * BackupCopier. The caller must fill croppedImageFiles before the view is created, because the
 * image at index 0 is decoded at once. The Save button and every photo tool tile run the same
 * saveScanResults path. photoToolSelectedLambda then decides what backupCopierComplete does: open
 * the chosen tool, show a manual-backup alert, or open the drive's Backups folder. Each tool
 * launch posts the selected file's URI, its drive path and the current zoom as a fragment result
 * before adding the tool fragment.
 */
package com.seltemex.picturekeeperlibrary.ui.camera.scanner.ui

import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentSaveScanBinding
import com.seltemex.picturekeeperlibrary.databinding.PhotoToolsBottomSheetLayoutBinding
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupCopier
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.camera.scanner.utils.ScanTools
import com.seltemex.picturekeeperlibrary.ui.camera.scanner.utils.rotateBitmap
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatFragment
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatViewMode
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.ImageZoomState
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableAsset
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.photoTools.MagicEraseFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoEditorFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoToolOperation
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoToolsResultFragment
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.dpToPx
import com.seltemex.picturekeeperlibrary.utils.getFormattedStringForFilename
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.pxToDp
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Implements BackupCopierInterface so the copy started in saveScanResults reports back through
 * backupCopierComplete, backupCopierCancelled or backupCopierFailed.
 */
class SaveScanFragment: BaseFragment(), BackupCopierInterface {

    private var _binding: FragmentSaveScanBinding? = null
    /**
     * Non-null view of _binding; it throws if read before onCreateView assigns it.
     */
    private val binding get() = _binding!!
    private var bottomSheetDialog: BottomSheetDialog? = null

    /**
     * The same list object is handed to PhotoSelectorAdapter, and rotateImage replaces entries in
     * place, so saves and tool launches always use the latest file for each index.
     */
    lateinit var croppedImageFiles: MutableList<File>
    private lateinit var photoSelectorAdapter: PhotoSelectorAdapter
    private var selectedPhoto: Bitmap? = null
    /**
     * Index into croppedImageFiles of the image in the large preview; it also picks the file that
     * rotateImage rewrites and that the tool launchers send on.
     */
    private var selectedPhotoIndex = 0
    /**
     * Rebuilt from the clock on every save, and tool launches read it only after the save they
     * triggered, so the drive path they send matches the name just queued.
     */
    private var savedBaseFileName = ""

    /**
     * Null means a plain save; non-null is the tool launch that backupCopierComplete runs once the
     * copy finishes.
     */
    private var photoToolSelectedLambda: (() -> Unit)? = null

    override var statusBarColor = R.color.black
    override var isStatusBarColorLight = false
    override var navigationBarColor = R.color.pk_off_white
    override var isNavigationBarColorLight = true

    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSaveScanBinding.inflate(inflater, container, false)

        // decodeFile returns null for an unreadable file; in that case the fragment removes itself
        // and returns before any button is wired.
        selectedPhoto = BitmapFactory.decodeFile(croppedImageFiles[selectedPhotoIndex].absolutePath)
        if (selectedPhoto == null) {
            Toast.makeText(requireActivity(), "Something went wrong fetching the cropped image", Toast.LENGTH_LONG).show()
            mainViewModel.removeCurrentFragment()
            return binding.root
        }
        binding.touchImageView.setImageBitmap(selectedPhoto)

        // The index is updated before the adapter call so the highlight, later rotations and tool
        // launches all agree on the selection. If decoding fails, the old bitmap stays on screen
        // but selectedPhoto is null, so rotateImage does nothing until another thumbnail decodes.
        photoSelectorAdapter = PhotoSelectorAdapter(croppedImageFiles, PhotoSelectorAdapter.PhotoFileViewHolder.OnClickListener { justSelectedPhoto, justSelectedPhotoIndex ->
            selectedPhotoIndex = justSelectedPhotoIndex

            photoSelectorAdapter.setCurrentlySelectedIndex(selectedPhotoIndex)
            // A full refresh is used because both the old and the new highlighted thumbnail must
            // redraw.
            photoSelectorAdapter.notifyDataSetChanged()
            selectedPhoto = BitmapFactory.decodeFile(justSelectedPhoto.absolutePath)
            if (selectedPhoto == null) {
                Toast.makeText(requireActivity(), "Something went wrong fetching the cropped image", Toast.LENGTH_LONG).show()
            } else {
                binding.touchImageView.setImageBitmap(selectedPhoto)
            }
        })

        val photoRecyclerView = binding.recyclerViewPhotoSelector
        photoRecyclerView.adapter = photoSelectorAdapter
        setRecyclerViewSize()

        initializePhotoToolsBottomSheet()

        binding.buttonBack.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }
        binding.buttonSave.setOnClickListener {
            // Clears any tool choice left from an earlier tap, so completion shows the
            // save-success flow and not a tool screen.
            photoToolSelectedLambda = null
            saveScanResults()
        }
        binding.buttonPhotoTools.setOnClickListener {
            bottomSheetDialog?.show()
        }
        binding.buttonRotate.setOnClickListener {
            rotateImage()
        }

        return binding.root
    }

    /**
     * Fixes the thumbnail strip's height in the constraint layout so the images are square at a
     * size that fits the screen width.
     */
    private fun setRecyclerViewSize() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(binding.root)

        // Row height: screen width split into about one thumbnail per 95dp, plus a partial one
        val fullWidthPixels = resources.displayMetrics.widthPixels
        val evenWidth = pxToDp(fullWidthPixels, requireActivity())
        // If pxToDp yields a whole 411, then 411 / 95 is 4 by integer division, and 411 / 4.6
        // gives about 89.3dp per thumbnail, so four full thumbnails and part of a fifth fit
        // across.
        val dpImageSize = evenWidth * 1.0f / ((evenWidth / 95) + 0.6f)
        val pixelImageSize = dpToPx(dpImageSize, requireActivity())
        constraintSet.constrainHeight(binding.recyclerViewPhotoSelector.id, pixelImageSize)

        constraintSet.applyTo(binding.root)
    }

    /**
     * Runs on the lifecycle scope: it queues all cropped files on the IO dispatcher, then returns
     * to Main to start the copier. The result arrives later through the BackupCopierInterface
     * callbacks.
     */
    private fun saveScanResults() {
        lifecycleScope.launch {
            logMessage(TAG, "saveScanResults() started at " + System.currentTimeMillis())
            BackupData.instance.resetBackupData(true)
            // A manual backup with more than one file shows "Preparing files" and one with exactly
            // one file shows "Preparing file"; every other case, including a manual backup with no
            // files, shows the backup message.
            val progressViewMessage = if (App.isManualBackup && croppedImageFiles.size > 1) "Preparing files" else if (App.isManualBackup && croppedImageFiles.size == 1) "Preparing file" else "Backup up..."
            showProgressView(progressViewMessage)

            savedBaseFileName = "cropped_" + getFormattedStringForFilename(System.currentTimeMillis())

            withContext(Dispatchers.IO) {
                croppedImageFiles.forEachIndexed { index, croppedImageFile ->
                    val fullFileName = savedScanFileName(index)
                    // Every image is queued, not only the selected one. Index 0 becomes
                    // "<base>-1.jpg" under Backups/<deviceName>/Scanned Photos/, so names are
                    // 1-based in list order.
                    BackupData.instance.addAssetToBackupFromFile(croppedImageFile, getRelativePathForScannedFileOnDrive(fullFileName), fullFileName, "Scanned Photos")
                }
            }

            withContext(Dispatchers.Main) {
                logMessage(TAG, "saveScanResults() finished: " + System.currentTimeMillis())
                // Marks the run as a selected-files backup before the copier starts, so the copier
                // sees this type when it reads BackupData.
                BackupData.instance.backupType = BackupData.BackupType.SELECT_FILES
                BackupCopier.newInstance(this@SaveScanFragment, requireActivity() as MainActivity, this@SaveScanFragment).startBackup()
            }
        }
    }

    private fun getRelativePathForScannedFileOnDrive(fullFileName: String): String {
        return "Backups/${App.deviceName}/Scanned Photos/${fullFileName}"
    }

    /**
     * With no argument it names the selected image: for base "cropped_T" and selectedPhotoIndex 2
     * it returns "cropped_T-3.jpg", the same name saveScanResults gave that file.
     */
    private fun savedScanFileName(index: Int = selectedPhotoIndex): String {
        return savedBaseFileName + "-" + (index + 1) + ".jpg"
    }

    private fun rotateImage() {
        // Does nothing when the current selection failed to decode.
        val photo = selectedPhoto ?: return
        logMessage(TAG, "rotateImage() started at: " + System.currentTimeMillis())
        showProgressView()

        lifecycleScope.launch(Dispatchers.IO) {
            // Each tap turns the image by a further 90 degrees, so four taps bring it back to the
            // start.
            selectedPhoto = rotateBitmap(photo, 90)
            // Writes the rotated bitmap to a file with the same name and swaps it into the list,
            // so a later save or tool launch uses the rotated image and not the original crop.
            croppedImageFiles[selectedPhotoIndex] = ScanTools.createCroppedImageFile(selectedPhoto!!, croppedImageFiles[selectedPhotoIndex].name, 0)

            withContext(Dispatchers.Main) {
                dismissProgressView()
                binding.touchImageView.setImageBitmap(selectedPhoto)
                // Only the rotated thumbnail is rebound; the others are unchanged.
                photoSelectorAdapter.notifyItemChanged(selectedPhotoIndex)
            }
            logMessage(TAG, "rotateImage() ended at: " + System.currentTimeMillis())
        }
    }

    private fun initializePhotoToolsBottomSheet() {
        // All three launchers follow the same steps: close the sheet, describe the selected file
        // and its drive path as a SwipeableAsset, capture the preview's zoom and scroll, post them
        // under a key for the target screen, then add that screen on Main. The result is posted
        // before the fragment is added; the Fragment Result API keeps it until the new fragment
        // registers a listener.
        fun displayPhotoToolResultFragment(photoToolOperation: PhotoToolOperation) {
            bottomSheetDialog?.dismiss()

            lifecycleScope.launch(Dispatchers.IO) {
                val swipeableAsset = SwipeableAsset(
                    Uri.fromFile(croppedImageFiles[selectedPhotoIndex]).toString(),
                    getRelativePathForScannedFileOnDrive(savedScanFileName()),
                    false)

                val imageZoomState = ImageZoomState(binding.touchImageView.currentZoom, binding.touchImageView.scrollPosition.x, binding.touchImageView.scrollPosition.y)

                setFragmentResult("dataForPhotoToolsResultFragment",
                    bundleOf(
                        "originalSwipeableAsset" to swipeableAsset,
                        "photoToolOperation" to photoToolOperation,
                        "imageZoomState" to imageZoomState)
                )

                withContext(Dispatchers.Main) {
                    mainViewModel.addFragment(PhotoToolsResultFragment(), false)
                }
            }
        }

        // Always sends MAGIC_ERASE; only the result key and target fragment differ from the other
        // launchers.
        fun displayMagicEraseFragment() {
            bottomSheetDialog?.dismiss()

            lifecycleScope.launch(Dispatchers.IO) {
                val swipeableAsset = SwipeableAsset(
                    Uri.fromFile(croppedImageFiles[selectedPhotoIndex]).toString(),
                    getRelativePathForScannedFileOnDrive(savedScanFileName()),
                    false)

                val imageZoomState = ImageZoomState(binding.touchImageView.currentZoom, binding.touchImageView.scrollPosition.x, binding.touchImageView.scrollPosition.y)

                setFragmentResult("dataForMagicEraseFragment",
                    bundleOf(
                        "originalSwipeableAsset" to swipeableAsset,
                        "photoToolOperation" to PhotoToolOperation.MAGIC_ERASE,
                        "imageZoomState" to imageZoomState)
                )

                withContext(Dispatchers.Main) {
                    mainViewModel.addFragment(MagicEraseFragment(), false)
                }
            }
        }

        // Same payload as the other launchers, posted under the key the photo editor screen reads.
        fun displayPhotoEditorFragment(photoToolOperation: PhotoToolOperation) {
            bottomSheetDialog?.dismiss()

            lifecycleScope.launch(Dispatchers.IO) {
                val swipeableAsset = SwipeableAsset(
                    Uri.fromFile(croppedImageFiles[selectedPhotoIndex]).toString(),
                    getRelativePathForScannedFileOnDrive(savedScanFileName()),
                    false)

                val imageZoomState = ImageZoomState(binding.touchImageView.currentZoom, binding.touchImageView.scrollPosition.x, binding.touchImageView.scrollPosition.y)

                setFragmentResult("dataForPhotoEditorFragment",
                    bundleOf(
                        "originalSwipeableAsset" to swipeableAsset,
                        "photoToolOperation" to photoToolOperation,
                        "imageZoomState" to imageZoomState)
                )

                withContext(Dispatchers.Main) {
                    mainViewModel.addFragment(PhotoEditorFragment(), false)
                }
            }
        }

        // Built once per view. Skipping the collapsed state and using the full screen height as
        // peek height makes the sheet open fully expanded.
        bottomSheetDialog = BottomSheetDialog(requireActivity())
        bottomSheetDialog!!.behavior.skipCollapsed = true
        bottomSheetDialog!!.behavior.peekHeight = Resources.getSystem().displayMetrics.heightPixels

        val photoToolsBottomSheetLayoutBinding = PhotoToolsBottomSheetLayoutBinding.inflate(LayoutInflater.from(requireActivity()))

        bottomSheetDialog!!.setContentView(photoToolsBottomSheetLayoutBinding.root)

        val photoToolsLayoutBinding = photoToolsBottomSheetLayoutBinding.photoToolsLayout
        // The greeting card option is not offered from this screen.
        photoToolsLayoutBinding.constraintLayoutGreetingCardMaker.visibility = View.GONE

        photoToolsBottomSheetLayoutBinding.buttonClose.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }

        // Each tool tile saves first and stores the launch for later, so the tool opens only after
        // backupCopierComplete, once the file it points to has been copied.
        photoToolsLayoutBinding.constraintLayoutMagicErase.setOnClickListener {
            bottomSheetDialog?.dismiss()
            photoToolSelectedLambda = {
                displayMagicEraseFragment()
            }
            saveScanResults()
        }

        // Retouch, Colorize, Renaissance, Caricature and Cartoon all use
        // displayPhotoToolResultFragment and differ only in the operation passed.
        photoToolsLayoutBinding.constraintLayoutRetouch.setOnClickListener {
            bottomSheetDialog?.dismiss()
            photoToolSelectedLambda = {
                displayPhotoToolResultFragment(PhotoToolOperation.RETOUCH)
            }
            saveScanResults()
        }

        photoToolsLayoutBinding.constraintLayoutColorize.setOnClickListener {
            bottomSheetDialog?.dismiss()
            photoToolSelectedLambda = {
                displayPhotoToolResultFragment(PhotoToolOperation.COLORIZE)
            }
            saveScanResults()
        }

        photoToolsLayoutBinding.constraintLayoutPhotoEditor.setOnClickListener {
            bottomSheetDialog?.dismiss()
            photoToolSelectedLambda = {
                displayPhotoEditorFragment(PhotoToolOperation.PHOTO_EDITOR)
            }
            saveScanResults()
        }

        photoToolsLayoutBinding.constraintLayoutRenaissance.setOnClickListener {
            bottomSheetDialog?.dismiss()
            photoToolSelectedLambda = {
                displayPhotoToolResultFragment(PhotoToolOperation.RENAISSANCE)
            }
            saveScanResults()
        }

        photoToolsLayoutBinding.constraintLayoutCaricature.setOnClickListener {
            bottomSheetDialog?.dismiss()
            photoToolSelectedLambda = {
                displayPhotoToolResultFragment(PhotoToolOperation.CARICATURE)
            }
            saveScanResults()
        }

        photoToolsLayoutBinding.constraintLayoutCartoon.setOnClickListener {
            bottomSheetDialog?.dismiss()
            photoToolSelectedLambda = {
                displayPhotoToolResultFragment(PhotoToolOperation.CARTOON)
            }
            saveScanResults()
        }
    }

    /**
     * Chooses one of three outcomes: a pending tool launch wins; otherwise a manual backup shows
     * an alert; otherwise a toast is shown and the app moves to the drive's Backups folder.
     */
    override fun backupCopierComplete() {
        dismissProgressView()
        if (photoToolSelectedLambda != null) {
            // if the photo tool operation was selected, we immediately launch the fragment
            photoToolSelectedLambda!!.invoke()
        } else if (App.isManualBackup) {
            showAlertDialog {
                setTitle("Success")
                setMessage("The " + (if (croppedImageFiles.size == 1)
                    "photo was"
                else
                    "photos were") +
                        " prepared for backup! You can complete the backup process on your computer.")
                positiveButton("OK")
                // The bottom navigation moves to tab 1 only once the user dismisses the alert.
                setOnDismissListener {
                    (requireActivity() as MainActivity).setBottomNavigationViewIndex(1)
                }
            }
        } else {
            Toast.makeText(requireActivity(), "The " + (if (croppedImageFiles.size == 1)
                "photo was"
            else
                "photos were") +
                    " successfully copied to your drive!", Toast.LENGTH_SHORT).show()
            (requireActivity() as MainActivity).setBottomNavigationViewIndex(2)
            // The double-bang below throws if no asset exists at "Backups".
            val backupFolderAsset = UsbAsset.getAssetAtRelativePath("Backups", true, true)
            mainViewModel.replaceCurrentFragment(
                DriveFileFlatFragment.newInstance(
                    DriveFileFlatViewMode.PHOTOS,
                    backupFolderAsset!!.relativeOrFullPath
                )
            )
        }
    }

    /**
     * The error alert is shown through the host activity, which is cast to BaseActivity.
     */
    override fun backupCopierCancelled() {
        dismissProgressView()
        (requireActivity() as BaseActivity).showAlertDialog {
            setTitle(getString(R.string.common_error))
            setMessage("Failed to copy photo to drive")
            positiveButton(getString(R.string.common_ok))
        }
    }

    override fun backupCopierFailed() {
        dismissProgressView()
        var errorMessage = "Something went wrong"
        // Statuses without their own message keep the generic "Something went wrong".
        when (BackupData.instance.backupStatus) {
            BackupData.BackupStatus.FAILURE_LOW_DRIVE_STORAGE -> errorMessage = "Your drive is full"
            BackupData.BackupStatus.FAILURE_LOW_BATTERY -> errorMessage = "Not enough battery to continue"
            BackupData.BackupStatus.FAILURE_DRIVE_DISCONNECTED -> errorMessage = "Drive disconnected"
            else -> { }
        }
        Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_SHORT).show()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The sheet belongs to the activity window, so it is dismissed here to keep it from
        // staying on screen after this fragment's view is gone.
        bottomSheetDialog?.dismiss()
    }
}
