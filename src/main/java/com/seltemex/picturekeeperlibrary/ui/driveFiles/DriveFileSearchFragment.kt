/*
 * Lets the user search, by file name, every file held anywhere under the drive's Backups
 * directory, then open, share, delete or inspect the matches. onCreateView wires the buttons, the
 * search box's text watcher, the system back callback and a "deleteResult" listener, and then
 * calls reloadAssets. reloadAssets refills assetsBeingDisplayed, which is the same list the
 * adapter shows. The adapter's click callbacks either toggle an item's selection, tallied in
 * selectedCount, or pass the item to viewFile. enableOrDisableSelectingMode swaps the toolbar
 * between browsing and selection, and goBack leaves selection mode before it leaves the screen.
 */
package com.seltemex.picturekeeperlibrary.ui.driveFiles

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.SimpleItemAnimator
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.FindAssetState
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentDriveFileSearchBinding
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableAsset
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableMediaFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.deleteSelectedFiles
import com.seltemex.picturekeeperlibrary.utils.displayBothDeletePrompts
import com.seltemex.picturekeeperlibrary.utils.isDocumentFile
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.openPackageInAppStore
import com.seltemex.picturekeeperlibrary.utils.showFileInfo
import com.seltemex.picturekeeperlibrary.utils.shareFiles
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Locale

class DriveFileSearchFragment : BaseFragment() {

    /**
     * Set in onCreateView, so reading binding before then throws on the !!.
     */
    private var _binding: FragmentDriveFileSearchBinding? = null
    private val binding get() = _binding!!
    private val mainViewModel: MainViewModel by activityViewModels()
    private lateinit var backupsDir: UsbAsset
    private lateinit var adapter: DriveFileSearchAdapter
    /**
     * The adapter holds this exact instance, so it is cleared and refilled in place and never
     * reassigned; the adapter must be notified after each refill.
     */
    private val assetsBeingDisplayed = java.util.ArrayList<UsbAsset>()
    /**
     * Raised or lowered by one on each tap while selecting; enableOrDisableSelectingMode resets it
     * to 0 or recounts it.
     */
    private var selectedCount = 0

    /**
     * Called when a delete finishes, both from the toolbar and from the media viewer's request;
     * its list argument is ignored. It leaves selection mode if that is active, then reloads so
     * the removed files drop out of the results.
     */
    private val deletionCompletedLambda = { _: java.util.ArrayList<UsbAsset> ->
        logMessage(TAG, "User successfully deleted ${selectedCount} files")

        if (adapter.isSelecting) {
            enableOrDisableSelectingMode()
        }
        reloadAssets()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDriveFileSearchBinding.inflate(inflater, container, false)
        // The !! throws if "Backups" cannot be resolved, so the screen cannot open without that
        // directory.
        backupsDir = UsbAsset.getAssetAtRelativePath("Backups", true, true)!!

        // Deferred by 50 ms so the keyboard is requested after onCreateView has returned the root
        // view.
        binding.root.postDelayed({
            showKeyboard(binding.editTextSearch)
        }, 50)

        binding.buttonBack.setOnClickListener {
            goBack()
        }

        binding.buttonExitSelectMode.setOnClickListener {
            enableOrDisableSelectingMode()
        }

        binding.buttonSelect.setOnClickListener {
            enableOrDisableSelectingMode()
        }

        binding.buttonShare.setOnClickListener {
            shareFiles(this, null)
        }

        binding.buttonDelete.setOnClickListener {
            // Deletion runs only from this callback, so nothing is deleted unless the prompts
            // invoke it.
            displayBothDeletePrompts(this, selectedCount) {
                deleteSelectedFiles(
                    this,
                    null,
                    deletionCompletedLambda
                )
            }
        }

        // Reads the selected assets from the Backups entry found in the drive root; a Conflict
        // result shows nothing.
        binding.buttonFileInfo.setOnClickListener {
            val backupDirAsset =
                PKDrive.instance.rootDirectory!!.findAssetInThisDirectory("Backups")
            val files = when (backupDirAsset) {
                is FindAssetState.Match ->
                    backupDirAsset.usbAsset?.selectedAssets
                is FindAssetState.Conflict ->
                    null
            }
            files?.let { showFileInfo(this, it) }
        }

        // The adapter must exist before reloadAssets runs, because reloadAssets notifies it.
        initializeAdapter()

        binding.editTextSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {

                // The empty view shows only while the box is empty, which matches reloadAssets
                // listing nothing for an empty term.
                binding.linearLayoutEmptyView.visibility =
                    if (text!!.isEmpty()) View.VISIBLE else View.GONE

                // Each keystroke rescans the whole Backups tree.
                reloadAssets()
            }

            override fun afterTextChanged(text: Editable?) {

            }

        })

        // Bound to viewLifecycleOwner, so the callback goes away with the view; back leaves
        // selection mode first.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    goBack()
                }
            }
        )

        // The media viewer posts "deleteResult" with the asset to delete; its relative path is
        // resolved back to a UsbAsset and deleted with the same completion callback.
        setFragmentResultListener("deleteResult") { _, bundle ->
            val resultSwipeableAsset = bundle.getParcelable<SwipeableAsset>("swipeableAssetToDelete")
            if (resultSwipeableAsset != null) {
                val resultAsset =
                    UsbAsset.getAssetAtRelativePath(resultSwipeableAsset.relativePath, false, false)
                deleteSelectedFiles(this, resultAsset, deletionCompletedLambda)
            }
        }

        reloadAssets()

        return binding.root
    }

    private fun initializeAdapter() {
        // A tap toggles selection while selecting and opens the file otherwise; a long press
        // always turns selection mode on and recounts the selected items.
        adapter = DriveFileSearchAdapter(
            assetsBeingDisplayed,
            fileClickedLambda = { fileClicked, position ->
                if (adapter.isSelecting) {
                    fileClicked.isSelected = !fileClicked.isSelected
                    // The payload true asks the adapter for a partial rebind of just this row.
                    adapter.notifyItemChanged(position, true)
                    selectedCount += if (fileClicked.isSelected) {
                        1
                    } else {
                        -1
                    }
                    // Unselecting the last item leaves selection mode: selecting two items and
                    // then unselecting both moves the count 2, 1, 0 and turns the mode off.
                    if (selectedCount == 0) {
                        enableOrDisableSelectingMode()
                    }
                    binding.textViewSelectedCount.text = "${selectedCount} selected"
                } else {
                    viewFile(fileClicked)
                }
            },
            fileLongClickedLambda = {
                enableOrDisableSelectingMode(true)
            }
        )

        binding.recyclerView.adapter = adapter
        // Change animations are off, so selection toggles redraw rows without a crossfade; the
        // cast assumes the default SimpleItemAnimator.
        binding.recyclerView.setHasFixedSize(true)
        (binding.recyclerView.itemAnimator as SimpleItemAnimator)
            .supportsChangeAnimations = false
    }

    /**
     * Rebuilds the result list from disk each time, so results reflect deletions and the current
     * search text.
     */
    private fun reloadAssets() {
        try {
            val searchTerm = binding.editTextSearch.text.toString().lowercase(Locale.ROOT)
            // Re-resolves the directory so its contents are current; if the lookup returns null,
            // the previous backupsDir is kept.
            val updatedBackupDir = UsbAsset.getAssetAtRelativePath(backupsDir.relativeOrFullPath, false, true)
            if (updatedBackupDir != null) {
                backupsDir = updatedBackupDir
            }
            assetsBeingDisplayed.clear()

            // Directories are left out and names are sorted with case-sensitive String order, so
            // "B.jpg" comes before "a.jpg".
            val assetsForSearch = backupsDir.fetchRecursiveAssetsWithoutDirectoriesUnsorted().sortedBy { it.assetName }

            // Matching ignores case: the term "img" matches "IMG_01.jpg". An empty term leaves the
            // list empty instead of listing every file.
            if (searchTerm.isNotEmpty()) {
                assetsBeingDisplayed.addAll(
                    assetsForSearch.filter { asset ->
                        asset.assetName.lowercase(Locale.ROOT).contains(searchTerm)
                    }
                )
            }

            logMessage(TAG, "Displaying ${assetsBeingDisplayed.size} assets")

            adapter.notifyDataSetChanged()
        } catch (exception: Exception) {

        }
    }

    /**
     * The long-press path always turns the mode on and counts the items already flagged as
     * selected. The default path flips the mode and sets the count to 0.
     */
    private fun enableOrDisableSelectingMode(wasActivatedWithLongPress: Boolean = false) {
        selectedCount =
            if (wasActivatedWithLongPress) assetsBeingDisplayed.count { it.isSelected } else 0
        // A long press while already selecting keeps the mode on; a button press flips it.
        adapter.isSelecting = wasActivatedWithLongPress || !adapter.isSelecting

        if (adapter.isSelecting) {
            binding.textViewSelectedCount.text = "${selectedCount} selected"
        }

        (requireActivity() as MainActivity).setStatusBarColor(
            if (adapter.isSelecting) {
                R.color.toolbar_selection_mode
            } else {
                R.color.colorStatusBar
            },
            !adapter.isSelecting
        )

        binding.constraintLayoutTopToolbar.setBackgroundColor(
            resources.getColor(
                if (adapter.isSelecting)
                    R.color.toolbar_selection_mode
                else
                    R.color.pk_off_white,
                null
            )
        )

        binding.horizontalLineBelowToolbar.setBackgroundColor(
            resources.getColor(
                if (adapter.isSelecting)
                    R.color.toolbar_selection_mode
                else
                    R.color.pk_light_grey,
                null
            )
        )

        // Each toolbar control is shown in exactly one of the two modes, and the search box is
        // hidden while selecting.
        binding.buttonBack.visibility =
            if (adapter.isSelecting) View.GONE else View.VISIBLE
        binding.buttonExitSelectMode.visibility =
            if (adapter.isSelecting) View.VISIBLE else View.GONE
        binding.textViewSelectedCount.visibility =
            if (adapter.isSelecting) View.VISIBLE else View.GONE
        binding.buttonSelect.visibility =
            if (adapter.isSelecting) View.GONE else View.VISIBLE
        binding.buttonShare.visibility =
            if (adapter.isSelecting) View.VISIBLE else View.GONE
        binding.buttonFileInfo.visibility =
            if (adapter.isSelecting) View.VISIBLE else View.GONE
        binding.buttonDelete.visibility =
            if (adapter.isSelecting) View.VISIBLE else View.GONE
        binding.editTextSearch.visibility =
            if (adapter.isSelecting) View.GONE else View.VISIBLE
        binding.imageViewSearchIcon.visibility =
            if (adapter.isSelecting) View.GONE else View.VISIBLE

        // When the mode is toggled without a long press, every row is rebound with payload true so
        // rows reflect the new mode.
        if (!wasActivatedWithLongPress) {
            backupsDir.isSelected = false
            adapter.notifyItemRangeChanged(0, adapter.itemCount, true)
        }
    }

    /**
     * Photos and videos open in the in-app swipeable viewer; every other type is handed to an
     * external app chosen by file extension.
     */
    private fun viewFile(asset: UsbAsset) {
        hideKeyboardIfNeeded()

        if (asset.assetType == PKAssetType.VIDEO || asset.assetType == PKAssetType.PHOTO) {
            val mediaToShow = java.util.ArrayList<SwipeableAsset>()

            var initialAssetIndex = 0
            // Only photos and videos go to the viewer, and the start index is the tapped asset's
            // position in that filtered list. Showing [a.pdf, b.jpg, c.mp4] and tapping c.mp4
            // gives two items and index 1.
            assetsBeingDisplayed.forEach {
                if (it.assetType == PKAssetType.PHOTO || it.assetType == PKAssetType.VIDEO) {
                    mediaToShow.add(
                        SwipeableAsset(
                            it.uri.toString(),
                            it.relativeOrFullPath,
                            it.assetType == PKAssetType.VIDEO
                        )
                    )
                }
                if (it == asset) {
                    initialAssetIndex = mediaToShow.size - 1
                }
            }

            // The result is posted before the viewer is added, so the viewer can read it when it
            // registers.
            setFragmentResult("swipeableAssetData",
                bundleOf(
                    "swipeableAssets" to mediaToShow,
                    "currentIndex" to initialAssetIndex
                )
            )

            val mainActivity = requireActivity() as MainActivity
            // Skips adding the viewer when it is already the topmost fragment, so a second copy is
            // not stacked.
            if (mainActivity.supportFragmentManager.fragments.last() !is SwipeableMediaFragment) {
                mainViewModel.addFragment(SwipeableMediaFragment())
            }
        } else {
            showProgressView("Loading. Please wait...")

            lifecycleScope.launch {
                // Takes the text after the last dot: "report.final.docx" gives "docx", while
                // "README" gives -1 and falls through to the toast below.
                val extensionStartIndex = asset.assetName.lastIndexOf(".")

                if (extensionStartIndex != -1) {
                    val extension = asset.assetName.substring(
                        extensionStartIndex + 1, asset.assetName.length
                    )

                    withContext(Dispatchers.Main) {
                        val mime = MimeTypeMap.getSingleton()
                        // This is null for an extension the platform does not know, and the intent
                        // is then sent with no type.
                        val mimeType = mime.getMimeTypeFromExtension(extension)

                        val mediaIntent = Intent(Intent.ACTION_VIEW)
                        mediaIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        // The read-grant flag lets the receiving app read the asset's URI.
                        mediaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        mediaIntent.setDataAndType(asset.uri, mimeType)

                        try {
                            startActivity(mediaIntent)
                            dismissProgressView()
                        } catch (exception: ActivityNotFoundException) {
                            dismissProgressView()

                            when {
                                // Document files get a dialog offering to install an app from the
                                // store; any other type gets a toast.
                                isDocumentFile(asset.assetName) -> {
                                    showAlertDialog {
                                        setTitle("App needed to open this file")
                                        setMessage(
                                            "Your device doesn't have any installed apps that can view files of this type. We recommend that you install the Microsoft Office app to view this file."
                                        )
                                        positiveButton("Install") {
                                            openPackageInAppStore(
                                                requireActivity(), "com.microsoft.office.officehubrow")
                                        }
                                        negativeButton(getString(R.string.common_back))
                                    }
                                }
                                else -> {
                                    Toast.makeText(
                                        requireActivity(),
                                        "Your device doesn't have any apps installed that can view files of this type",
                                        Toast.LENGTH_LONG
                                    )
                                        .show()
                                }
                            }
                        }
                    }
                } else {
                    // Dismisses the progress view shown above and reports the missing extension.
                    requireActivity().runOnUiThread {
                        dismissProgressView()
                        logMessage(TAG, "Can't open this filetype - no file extension.")
                        Toast.makeText(
                            requireActivity(),
                            "Can't open this due to unknown file type",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            }
        }
    }

    /**
     * Called by the back button and the system back callback, so back first leaves selection mode
     * and only then removes this screen.
     */
    fun goBack() {
        if (adapter.isSelecting) {
            enableOrDisableSelectingMode()
        } else {
            mainViewModel.removeCurrentFragment()
        }
    }

    override fun onStop() {
        super.onStop()

        // Hides the keyboard when the screen stops, so it does not stay open over whatever is
        // shown next.
        hideKeyboardIfNeeded()
    }
}
