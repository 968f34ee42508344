/*
 * Runs a restore screen: the fragment creates a RestoreCopier, passing itself for both constructor
 * arguments, starts it, and then renders the copier's callbacks as per-file and overall progress,
 * a thumbnail of the current asset, and the final dialogs. The suspend callbacks switch to
 * Dispatchers.Main before touching views. The restored and failed counts live on restoreCopier,
 * but this fragment increments them, and they feed both the progress text and the completion
 * message. Every ending path (completion, skipped or launched contact import, cancellation) ends
 * in a dialog whose button pops the whole back stack.
 */
package com.seltemex.picturekeeperlibrary.ui.restore

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.core.view.isVisible

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.FindAssetState
import com.seltemex.picturekeeperlibrary.assets.PKAsset
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentRestoreCopierBinding
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.interfaces.RestoreCopierInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.restore.RestoreCopier.CancellationCause
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.isFileLargeEnoughToShowProgress
import com.seltemex.picturekeeperlibrary.utils.isUbChromebook
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.setAlertDialogWidthToFull
import com.seltemex.picturekeeperlibrary.utils.setSearchingAnimation
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp

import java.io.File

import kotlin.math.min

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RestoreCopierFragment : BaseFragment(), RestoreCopierInterface {

    private var _binding: FragmentRestoreCopierBinding? = null
    /**
     * Non-null view of the binding; it throws NullPointerException if read while _binding is null,
     * such as before onCreateView.
     */
    private val binding get() = _binding!!

    /**
     * Assigned in onCreateView; any callback or button that reads it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var restoreCopier: RestoreCopier

    /**
     * Flipped on every thumbnail load, so each load goes into whichever preview view is not
     * currently showing.
     */
    private var isUsingFirstImageView = false
    /**
     * Set while a Glide request is pending and cleared by its listener or by the catch, so
     * small-file thumbnails are not stacked on top of an unfinished load.
     */
    var isLastThumbnailLoadInProgress = false
    /**
     * Time of the last decoded thumbnail, used for the 150 ms throttle in loadThumbnail.
     */
    private var lastThumbnailLoadedTimestamp: Long = 0

    /**
     * Time of the last per-file bar redraw, used to limit redraws to one per 50 ms.
     */
    private var lastIndividualFileProgressUpdateTimeInMillis: Long = 0
    private var currentAssetProgress = 0f

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentRestoreCopierBinding.inflate(inflater, container, false)

        restoreCopier = RestoreCopier(this, this)
        restoreCopier.startRestore()

        with(binding) {
            // Shows "1 of total" straight away, before any copy callback has updated the label.
            textViewRestoreProgress.text =
                    String.format(getString(R.string.restore_progress), 1, restoreCopier.assetsToRestoreCount)
            progressBarCurrentAsset.setText("0%")

            buttonCancel.setOnClickListener { promptCancelRestore() }
            imageViewProgressBar.setSearchingAnimation()
        }
        return binding.root
    }

    /*--------------------------------------------------------------------------------------------
    * RestoreCopierInterface
    *
    */

    override fun restoreCopierDidStart() {
        logMessage(TAG, "RestoreCopier started")
    }

    /**
     * Resets the per-file bar for each new asset and leaves it hidden; only
     * restoreCopierAssetDidProgress can reveal it again.
     */
    override suspend fun restoreCopierDidStartCopyAsset(usbAsset: UsbAsset) {
        withContext(Dispatchers.Main) {
            with(binding) {
                progressBarCurrentAsset.isVisible = false
                currentAssetProgress = 0.0f
                progressBarCurrentAsset.progress = currentAssetProgress
                loadThumbnail(usbAsset)

                // The label counts the asset being started, so with 3 of 12 done it reads 4 of 12.
                textViewRestoreProgress.text = String.format(
                    getString(R.string.backing_up_progress),
                    restoreCopier.assetsRestoredCount + 1, restoreCopier.assetsToRestoreCount
                )
                // The bar uses only finished assets: 3 of 12 gives 25%. With a total of 0 the
                // division is 0/0, giving NaN, which toInt turns into 0.
                val progress = (restoreCopier.assetsRestoredCount.toDouble() /
                        restoreCopier.assetsToRestoreCount.toDouble()) * 100
                progressBarOverall.progress = progress.toInt()
            }
        }

    }

    override suspend fun restoreCopierAssetDidProgress(usbAsset: UsbAsset, progress: Float) {
        withContext(Dispatchers.Main) {
            // A progress value of -1 only hides the per-file bar and skips every update below.
            if (progress == -1.0f) {
                binding.progressBarCurrentAsset.isVisible = false

            } else {
                val timeSinceGraphicProgressUpdated =
                    System.currentTimeMillis() - lastIndividualFileProgressUpdateTimeInMillis
                val isGraphicProgressUpdateNeeded = timeSinceGraphicProgressUpdated > 50

                val timeSinceAssetCopyBegan =
                    System.currentTimeMillis() - restoreCopier.currentAssetCopyingBeganTimestamp

                with(binding) {

                    // The bar is revealed at most once per asset, and only for large files still
                    // under 25% after 1.5 s. For example, a file at 0.1 after 2000 ms shows the
                    // bar, but one already at 0.4 by then never does.
                    if (!progressBarCurrentAsset.isVisible) {
                        progressBarCurrentAsset.isVisible =
                            (isFileLargeEnoughToShowProgress(usbAsset) &&
                                    timeSinceAssetCopyBegan > 1500 && progress < 0.25)
                    }

                    currentAssetProgress = progress

                    // Redraws are throttled to 50 ms, but a value of 1.0 or more always draws, so
                    // the bar finishes at full. A reported 1.07 becomes 107, which is clamped to
                    // 100.
                    if (progressBarCurrentAsset.isVisible && (isGraphicProgressUpdateNeeded || progress >= 1.0f)) {
                        lastIndividualFileProgressUpdateTimeInMillis = System.currentTimeMillis()
                        val progressTxt = (min(currentAssetProgress * 100f, 100f)).toInt()
                        progressBarCurrentAsset.setProgress(
                            min(currentAssetProgress * 100f, 100f)
                        )
                        progressBarCurrentAsset.setText("$progressTxt%")
                    }
                }
            }
        }
    }

    private fun loadThumbnail(usbAsset: UsbAsset) {
        // Small files are skipped if the last thumbnail finished under 150 ms ago or a load is
        // still pending; large files always load. For example, a small file 100 ms after the
        // previous decode gets no thumbnail.
        if (((System.currentTimeMillis() - lastThumbnailLoadedTimestamp >= 150 && !isLastThumbnailLoadInProgress) ||
                    isFileLargeEnoughToShowProgress(usbAsset))
        ) {
            try {
                isLastThumbnailLoadInProgress = true
                var imageViewToShow: ImageView
                var imageViewToHide: ImageView

                // The new image loads into the hidden view, and the two views only swap in
                // onResourceReady, so the old thumbnail stays on screen until the new one is
                // decoded.
                isUsingFirstImageView = !isUsingFirstImageView
                if (isUsingFirstImageView) {
                    imageViewToShow = binding.imageViewPreviewFirst
                    imageViewToHide = binding.imageViewPreviewSecond
                } else {
                    imageViewToShow = binding.imageViewPreviewSecond
                    imageViewToHide = binding.imageViewPreviewFirst
                }

                // Photos and videos decode from their own uri at full fit-center size. Other types
                // use largeThumbnailResource, scaled to a fixed 390x265.
                val displayResourceLarge = when (usbAsset.assetType) {
                    PKAssetType.PHOTO, PKAssetType.VIDEO -> usbAsset.uri
                    else -> usbAsset.largeThumbnailResource
                }

                val errorIcon = when (usbAsset.assetType) {
                    PKAssetType.PHOTO -> R.drawable.icon_photos
                    PKAssetType.VIDEO -> R.drawable.video_icon_placeholder
                    else -> R.drawable.error_icon
                }

                val options = when (usbAsset.assetType) {
                    PKAssetType.PHOTO, PKAssetType.VIDEO -> RequestOptions()
                    else -> RequestOptions().override(390, 265)
                }

                GlideApp.with(this).asBitmap().load(displayResourceLarge).fitCenter()
                    .apply(options)
                    .error(errorIcon)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .listener(object : RequestListener<Bitmap> {
                        // Hides the video badge and frees the in-progress flag. Returning false
                        // lets Glide go on to apply the error drawable to the target.
                        override fun onLoadFailed(
                            e: GlideException?, model: Any?, target: Target<Bitmap>,
                            isFirstResource: Boolean
                        ): Boolean {
                            binding.frameLayoutVideoIcon.visibility = View.GONE
                            isLastThumbnailLoadInProgress = false
                            return false
                        }

                        override fun onResourceReady(
                            resource: Bitmap, model: Any, target: Target<Bitmap>?,
                            dataSource: DataSource, isFirstResource: Boolean,
                        ): Boolean {
                            // Swaps the views only once the bitmap is ready, and shows the video
                            // badge over video thumbnails alone.
                            imageViewToShow.visibility = View.VISIBLE
                            imageViewToHide.visibility = View.INVISIBLE

                            when (usbAsset.assetType) {
                                PKAssetType.VIDEO -> binding.frameLayoutVideoIcon.visibility =
                                    View.VISIBLE
                                else -> binding.frameLayoutVideoIcon.visibility = View.GONE
                            }
                            lastThumbnailLoadedTimestamp = System.currentTimeMillis()
                            isLastThumbnailLoadInProgress = false
                            return false
                        }
                    })
                    .into(imageViewToShow)
            } catch (e: Throwable) {
                logMessage(TAG, "Error loading file preview: " + e.stackTraceToString())
                isLastThumbnailLoadInProgress = false
            }
        }
    }

    /**
     * Runs without switching dispatcher and only updates counters and logs. A failed asset
     * increments both counts, so assetsRestoredCount counts every attempted asset.
     */
    override suspend fun restoreCopierDidCompleteCopyAsset(
        asset: PKAsset,
        success: Boolean
    ) {
        restoreCopier.assetsRestoredCount += 1

        if (success) {
            logMessage(TAG, "Asset successfully restored ${asset.assetName}")
            logMessage(TAG, String.format("Restore progress: %d of %d files restored",
                        restoreCopier.assetsRestoredCount,
                        restoreCopier.assetsToRestoreCount))
        } else {
            restoreCopier.assetsFailedCount += 1
            logMessage(TAG, "Asset restore failed ${asset.assetName}")
        }
    }

    /**
     * The contact-import prompt appears only when contacts were part of the restore and the drive
     * state is still USB_READY. Otherwise the completion dialog is shown directly.
     */
    override suspend fun restoreCopierComplete(isRestoringContacts: Boolean) {
        withContext(Dispatchers.Main) {
            if (isRestoringContacts && PKDrive.instance.driveStateMediator.value ==
                DriveState.USB_READY) {
                showImportContactsInstructionsAlertDialog()
            } else {
                showRestoreCompleteAlertDialog()
            }
        }
    }

    private fun showImportContactsInstructionsAlertDialog() {
        // Any dialog already shown through alertDialog is dismissed first, so only one is on
        // screen. IMPORT opens the vCard, while SKIP goes straight to completion without the
        // contacts note.
        alertDialog?.dismiss()

        val builder = AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme_Wide)
        with(builder) {
            setTitle("Contacts aren't yet restored")
            setMessage(getString(R.string.import_contacts_instructions))

            setPositiveButton("IMPORT") { _, _ -> launchImportContactIntent() }

            setNegativeButton("SKIP") { _, _ ->
                alertDialog?.dismiss()
                showRestoreCompleteAlertDialog()
            }
        }
        alertDialog = builder.create().also {
            it.setAlertDialogWidthToFull(requireActivity())
            it.show()
        }
    }

    /**
     * isRestoringContacts is true only when called from launchImportContactIntent. A restore
     * counts as successful only if no asset failed: 10 total with 2 failed reads "8 of 10 files
     * were successfully restored."
     */
    private fun showRestoreCompleteAlertDialog(isRestoringContacts: Boolean = false) {
        alertDialog?.dismiss()

        val restoreWasSuccessful = restoreCopier.assetsFailedCount == 0
        val message =
            if (restoreWasSuccessful) {
                if (isRestoringContacts) {
                    "All files were restored successfully.\n" +
                            "\n" +
                            "Please ensure that you have followed the prompts to restore " +
                            "your contacts using your device's Contacts app."
                } else {
                    "All files were restored successfully."
                }
            } else {
                (restoreCopier.assetsToRestoreCount - restoreCopier.assetsFailedCount).toString() +
                        " of ${restoreCopier.assetsToRestoreCount}" +
                        " files were successfully restored."
            }
        logMessage(TAG, "Restore completed: $message")

        with(binding) {
            progressBarOverall.progress = 100
            textViewRestoreProgress.isVisible = false
            textViewBackupSubtitle.isVisible = false
        }

        // Clears allAssetsSelected on the Backups folder's asset when the lookup returns a Match,
        // then leaves the screen. The qualified call is needed because an unqualified goBack()
        // here would call this local function again.
        fun goBack() {
            with(PKDrive.instance) {
                if (isDriveConnected() && rootDirectory != null) {

                    when (val findCurrentBackupsFolderState =
                        rootDirectory!!.findAssetInThisDirectory("Backups")) {
                        is FindAssetState.Match -> {
                            findCurrentBackupsFolderState.usbAsset?.allAssetsSelected = false
                        }
                        FindAssetState.Conflict -> { }
                    }
                }
            }
            this@RestoreCopierFragment.goBack()
        }

        // Not cancelable, so the OK button, which runs the local goBack, is the only way out.
        showAlertDialog {

            with(this) {
                setTitle(if (restoreWasSuccessful) R.string.restore_complete else R.string.restore_incomplete)
                setMessage(message)

                positiveButton(text = getString(R.string.common_ok)) {
                    goBack()
                }

                setCancelable(false)
            }
        }
    }

    private fun launchImportContactIntent() {
        // The !! throws if the external cache directory is unavailable. The file name must match
        // the one the contact export wrote.
        val vCardFile = requireContext().externalCacheDir!!.path + File.separator +
                "Your restored contacts.VCF"

        val file = File(vCardFile)

        val importIntent = Intent(Intent.ACTION_VIEW)
        // The authority must match a FileProvider declared as package name plus ".provider", or
        // getUriForFile throws. The read flag lets the receiving contacts app open the content
        // URI.
        importIntent.setDataAndType(
            FileProvider.getUriForFile(
                requireContext(),
                App.appContext.packageName + ".provider",
                file
            ), "text/x-vcard"
        )
        importIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        requireContext().startActivity(importIntent)
        // The completion dialog is shown immediately, so it is waiting when the user returns from
        // the contacts app.
        showRestoreCompleteAlertDialog(isRestoringContacts = true)
    }

    /**
     * Unlike the other callbacks, this one does not switch to Dispatchers.Main itself before
     * building dialogs.
     */
    override fun restoreCopierCancelled(
        assetsFailed: Int,
        totalAssets: Int,
        cancellationCause: CancellationCause
    ) {
        if (isChromeOS() && isUbChromebook()) {
            showAlertDialog {
                with(this) {
                    setTitle(getString(R.string.restore_incomplete))
                    setMessage(String.format(getString(R.string.restore_failed_ubchromebook),
                        assetsFailed, totalAssets))

                    positiveButton(text = getString(R.string.restore_open_google_drive)) {
                        // First tries to open Drive through a Chrome scheme URI. If no activity
                        // resolves it, the intent falls back to the plain https address.
                        val googleDriveIntent = Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("googlechrome://navigate?url=https://drive.google.com/drive/")
                        )
                        if (googleDriveIntent.resolveActivity(
                                requireActivity().packageManager
                            ) == null) {
                            googleDriveIntent.data =
                                Uri.parse("https://drive.google.com/drive/")
                        }
                        // The back stack is popped before Drive is launched, so the restore screen
                        // is gone when the user returns.
                        goBack()
                        requireActivity().startActivity(googleDriveIntent)
                    }

                    negativeButton(text = getString(R.string.common_ok)) { goBack() }

                    setCancelable(false)
                }
            }
        } else {
            showAlertDialog {
                with(this) {
                    setTitle(getString(R.string.restore_incomplete))

                    // The disconnect case prefixes the same failure counts with an explanation;
                    // the when covers both causes.
                    val message = when(cancellationCause) {
                        CancellationCause.CANCEL_BUTTON_PRESSED -> {
                            String.format(getString(R.string.restore_failed),
                                assetsFailed, totalAssets)
                        }
                        CancellationCause.USB_DISCONNECTED -> {
                            "The USB drive was disconnected while restoring. " + "\n\n" +
                            String.format(getString(R.string.restore_failed),
                                assetsFailed, totalAssets)
                        }
                    }
                    setMessage(message)

                    positiveButton(text = getString(R.string.common_ok)) { }
                    setCancelable(false)
                    // The OK button has no action of its own; leaving happens through the dismiss
                    // listener, which fires when OK closes the dialog.
                    setOnDismissListener { goBack() }
                }
            }
        }
    }

    /*--------------------------------------------------------------------------------------------
    * RestoreCopierFragment
    *
    */

    fun promptCancelRestore() {
        // Only "Yes" asks the copier to cancel, tagging the cause as a button press. The negative
        // button just closes the dialog, and setCancelable(false) blocks dismissal by back press
        // or outside tap.
        showAlertDialog {

            with(this) {
                setTitle("Cancel Restore?")
                setMessage(getString(R.string.restore_cancel_confirm))

                positiveButton(text = "Yes") {
                    restoreCopier.cancelRestore(CancellationCause.CANCEL_BUTTON_PRESSED)
                }
                negativeButton { }

                setCancelable(false)
            }
        }
    }

    fun goBack() {
        // Returns early when the fragment is detached, because requireActivity would throw. The
        // cast throws ClassCastException if the host is not MainActivity.
        if (context == null) { return }

        (requireActivity() as MainActivity).popAllBackStack()
    }

}
