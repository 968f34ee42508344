/*
 * Browses one directory of the connected drive in a six-column grid, with a horizontal breadcrumb
 * strip of folder names above it. The mutable pathComponents list is the navigation state: tapping
 * a folder appends a name, and back or a breadcrumb tap trims it. reloadAssets joins the list into
 * a "Backups/..." path, resolves it through UsbAsset and refills assetsInCurrentDirectory, which
 * the file adapter and the span lookup both read by position. A long press or the Select button
 * switches a selecting mode that swaps toolbar views and colours and keeps selectedCount.
 * Deletions, from the toolbar or from a "deleteResult" fragment result, prune the list and climb
 * up while a level is empty; photos and videos open in SwipeableMediaFragment, and other files
 * open through an external view intent.
 */
package com.seltemex.picturekeeperlibrary.ui.driveFiles

import android.animation.LayoutTransition
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.webkit.MimeTypeMap
import android.widget.TextView
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.content.FileProvider
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.FindAssetState
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentExploreDriveBinding
import com.seltemex.picturekeeperlibrary.databinding.PathComponentListItemBinding
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableAsset
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableMediaFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.settings.ContactSupportFragment
import com.seltemex.picturekeeperlibrary.utils.deleteSelectedFiles
import com.seltemex.picturekeeperlibrary.utils.displayBothDeletePrompts
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.isDocumentFile
import com.seltemex.picturekeeperlibrary.utils.openPackageInAppStore
import com.seltemex.picturekeeperlibrary.utils.shareFiles
import com.seltemex.picturekeeperlibrary.utils.showFileInfo
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.logging.logSpanSizeLookupExceptionEvent
import java.io.File
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ExploreDriveFragment : BaseFragment()
{
    private var _binding: FragmentExploreDriveBinding? = null
    /**
     * Throws if read while _binding is null; _binding is assigned at the start of onCreateView, so
     * every binding access here depends on the view having been created.
     */
    private val binding get() = _binding!!
    private lateinit var fileAdapter: ExploreDriveAdapter
    private lateinit var gridLayoutManager: GridLayoutManager
    /**
     * One entry per folder name, shallowest first. It is first filled by the currentDirectory
     * setter, and reloadAssets reads first(), so an empty list throws there and the throw is
     * caught and logged.
     */
    lateinit var pathComponents: MutableList<String>
    private lateinit var pathComponentAdapter: PathComponentAdapter
    // Setting the directory also rebuilds the path components shown in the toolbar
    var currentDirectory: UsbAsset? = null
        set(value) {
            field = value
            if (value != null) {
                // Example: a relativeOrFullPath of "Backups/Photos/Beach" gives ["Backups",
                // "Photos", "Beach"], and in single-device mode the leading entry is dropped to
                // give ["Photos", "Beach"]. reloadAssets assigns this property on every load, so
                // the list is rebuilt from whatever path the resolved asset reports.
                pathComponents = value.relativeOrFullPath.split("/").toMutableList()
                if (isViewingSingleDeviceDirectory) pathComponents.removeAt(0)
            }
        }
    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.VISIBLE
    private val mainViewModel by activityViewModels<MainViewModel>()
    /**
     * Delegates.notNull throws IllegalStateException if this is read before it is assigned, and
     * the currentDirectory setter reads it.
     */
    var isViewingSingleDeviceDirectory by Delegates.notNull<Boolean>()
    /**
     * Counts files, not rows: a selected folder adds its whole file count, so 1 folder of 12 files
     * and 2 loose files make 14.
     */
    private var selectedCount = 0

    /**
     * Mutated in place with clear and addAll rather than reassigned. The span lookup indexes it by
     * adapter position, so its order has to match what the adapter displays.
     */
    internal var assetsInCurrentDirectory = arrayListOf<UsbAsset>()
    /**
     * Runs after files are deleted. It removes them from the list and drops folders left with no
     * files. While the list is empty it goes back a level, and each step reloads the parent so the
     * loop checks the new contents. It stops when the fragment itself is removed, then leaves
     * selecting mode and reloads.
     */
    private val deletionCompletedLambda = { assetsRemovedFromCurrentDirectory: ArrayList<UsbAsset> ->

        TAG.logMessage("User successfully deleted $selectedCount files")

        for(asset: UsbAsset in assetsRemovedFromCurrentDirectory) {
            // remove matches by UsbAsset equality, and an asset that is not in the list is
            // ignored.
            assetsInCurrentDirectory.remove(asset)
        }

        assetsInCurrentDirectory.removeIf {  it.isDirectory && it.files.size == 0 }
        var wentBackToRoot = false
        while(assetsInCurrentDirectory.size == 0 && !wentBackToRoot) {
            // Example: if the last files of ["Backups", "A", "B"] go, B shows empty, so this trims
            // to ["Backups", "A"] and reloads. If that level is empty too, it continues until the
            // top level returns true. In selecting mode the first call only leaves selecting mode
            // and returns false, so the loop runs again.
            wentBackToRoot = goBackAndMaybeReturnToRootFragment()
        }

        if (fileAdapter.isSelecting) enableOrDisableSelectingMode(false)
        reloadAssets()
    }

    companion object {
        /**
         * The order matters: isViewingSingleDeviceDirectory must be assigned first, because the
         * currentDirectory setter reads it to decide whether to drop the leading path entry.
         */
        fun newInstance(isViewingSingleDeviceDirectory: Boolean, currentDirectory: UsbAsset) =
            ExploreDriveFragment().apply {
                this.isViewingSingleDeviceDirectory = isViewingSingleDeviceDirectory
                this.currentDirectory = currentDirectory
            }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        _binding = FragmentExploreDriveBinding.inflate(inflater, container, false)

        // Passing false means "not a long press", which toggles the mode; from normal mode it
        // enters selecting with a count of 0.
        binding.buttonSelect.setOnClickListener { enableOrDisableSelectingMode(false) }
        binding.buttonBack.setOnClickListener { goBackAndMaybeReturnToRootFragment() }
        binding.buttonExitSelectMode.setOnClickListener { enableOrDisableSelectingMode() }
        binding.buttonShare.setOnClickListener { shareFiles(this, null) }
        binding.buttonDelete.setOnClickListener {
            // Both confirmation prompts are shown for the current selectedCount. Only after
            // confirmation does deletion run, and it reports back through deletionCompletedLambda.
            displayBothDeletePrompts(this, selectedCount) {
                deleteSelectedFiles(this, null, deletionCompletedLambda)
            }
        }
        binding.buttonFileInfo.setOnClickListener {

            // Looks up the "Backups" folder directly under the drive root and shows info for its
            // selectedAssets. A Conflict result, or a Match with no asset, leaves selectedAssets
            // null, so nothing is shown. rootDirectory is force-unwrapped, so it must exist when
            // the button is tapped.
            PKDrive.instance.rootDirectory!!.findAssetInThisDirectory("Backups").apply {

                val selectedAssets: List<UsbAsset>? = when (this) {
                    is FindAssetState.Match -> {
                        this.usbAsset?.selectedAssets
                    }
                    is FindAssetState.Conflict -> {
                        null
                    }
                }

                selectedAssets?.let { showFileInfo(this@ExploreDriveFragment, it) }
            }
        }

        // The breadcrumb strip scrolls horizontally. Its adapter reads pathComponents directly, so
        // it only needs notifying after the list changes.
        binding.recyclerViewPathComponents.layoutManager = LinearLayoutManager(requireActivity(), LinearLayoutManager.HORIZONTAL, false)
        pathComponentAdapter = PathComponentAdapter()
        binding.recyclerViewPathComponents.adapter = pathComponentAdapter

        initializeFileAdapter()

        binding.buttonRatingPositive.setOnClickListener { ratingPromptYesWasTapped() }
        binding.buttonRatingNegative.setOnClickListener { ratingPromptNoWasTapped() }
        // Prompt visibility is decided once when the view is created. The tap handlers hide the
        // row themselves.
        updateRatingPrompt()

        // Tied to viewLifecycleOwner, so the callback is removed with the view. While it is
        // enabled, every back press goes through the same three-step back logic as the toolbar
        // back button.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object: OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                goBackAndMaybeReturnToRootFragment()
            }
        })

        // Sent when SwipeableMediaFragment asks to delete the asset it shows. The parcelled
        // relativePath is resolved back to a UsbAsset and deleted with the same completion
        // callback. A bundle without that key does nothing.
        setFragmentResultListener("deleteResult") { _, resultBundle ->
            val assetToDeleteRelativePath = resultBundle.getParcelable<SwipeableAsset>("swipeableAssetToDelete")?.relativePath

            if (assetToDeleteRelativePath != null) {
                val asset = UsbAsset.getAssetAtRelativePath(assetToDeleteRelativePath, false, false)
                deleteSelectedFiles(this, asset, deletionCompletedLambda)
            }
        }

        // Allow layout transitions to animate size changes
        val transition = binding.root.layoutTransition
        // The root layout must already have a LayoutTransition, because it is used here without a
        // null check. CHANGING covers size changes such as the rating row and toolbar views
        // appearing or going.
        transition.enableTransitionType(LayoutTransition.CHANGING)
        transition.setInterpolator(LayoutTransition.CHANGING, AccelerateDecelerateInterpolator())
        // Duration is in milliseconds.
        transition.setDuration(190)

        // The first load relies on pathComponents having been set through newInstance's
        // currentDirectory.
        reloadAssets()

        return binding.root
    }

    private fun initializeFileAdapter() {

        // The first lambda handles taps and receives the asset and its adapter position; the
        // second handles long presses.
        fileAdapter = ExploreDriveAdapter(assetsInCurrentDirectory,
            { asset: UsbAsset, position: Int ->

                if (fileAdapter.isSelecting) {

                    // In selecting mode a tap flips the item's selection instead of opening it.
                    asset.isSelected = !(asset.isSelected)

                    // Trigger onBind so the RecyclerView item can update its "selected" indication
                    fileAdapter.notifyItemChanged(position, true)
                    // Example: selecting a folder of 12 files adds 12 and deselecting it subtracts
                    // 12, while a single file adds or subtracts 1.
                    selectedCount += when (asset.isDirectory) {
                        true -> if (asset.isSelected) asset.getDirectoryFileCount()
                                else (asset.getDirectoryFileCount() * -1)
                        else -> if (asset.isSelected) 1 else -1
                    }
                    // With nothing left selected, the non-long-press call toggles selecting mode
                    // off and resets the count.
                    if (selectedCount == 0) enableOrDisableSelectingMode(false)
                    binding.textViewSelectedCount.text = "$selectedCount selected"
                }
                else {
                    if (asset.isDirectory) {
                        // If the user tapped a folder, go 1 level deeper
                        pathComponents.add(asset.relativeOrFullPath.split("/").last())
                        reloadAssets()
                        // A new folder starts at the top instead of keeping the parent's scroll
                        // offset.
                        binding.recyclerViewFiles.scrollToPosition(0)
                    }
                    else {
                        viewFile(asset)
                    }
                }
            },
            {
                // A long press always enters selecting mode and sums the counts of whatever is
                // already selected.
                enableOrDisableSelectingMode(true)
            })

        binding.recyclerViewFiles.adapter = fileAdapter

        // Six columns divide evenly by 2, 3 and 6, so one row holds three photos or videos, two
        // folders, or one other file.
        gridLayoutManager = GridLayoutManager(context, 6)
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                try {
                    // If the asset is a photo or video, it takes up 2 columns.
                    // If it's a folder, it takes up 3 columns.
                    // Any other file takes up the full width of the list.
                    return when (assetsInCurrentDirectory[position].assetType) {
                        PKAssetType.VIDEO, PKAssetType.PHOTO -> 2
                        else -> if (assetsInCurrentDirectory[position].isDirectory) 3 else 6
                    }
                } catch (e: Throwable) {
                    // If reading the list throws, the selecting state and stack trace are logged
                    // and the fall-through returns a span of 0.
                    logSpanSizeLookupExceptionEvent("Is selecting: ${fileAdapter.isSelecting}. Stack trace: ${e.stackTraceToString()}")
                }
                return 0
            }
        }
        binding.recyclerViewFiles.layoutManager = gridLayoutManager

        // Tells RecyclerView that its own size does not depend on adapter contents, so content
        // changes don't re-measure it.
        binding.recyclerViewFiles.setHasFixedSize(true)

        // Notifying with payloads causes a flash without this line
        (binding.recyclerViewFiles.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    private fun reloadAssets() {
        try {

            // pathComponents is like: ["Backups", "Trip to South America 2022"]
            // The path looked up on the drive has to begin with the root directory's name,
            // EG "Backups/Trip to South America 2022".

            val relativeDirectoryToFind = pathComponents.joinToString("/").let {
                // Prefix the root directory name if the path doesn't already begin with it
                if (pathComponents.first() != "Backups") "Backups/$it" else it
            }
            // This assignment goes through the setter, so pathComponents is replaced by a fresh
            // split of the resolved asset's path, and in single-device mode the first segment is
            // dropped again. A null result returns early, leaving the old list and views
            // untouched.
            currentDirectory = UsbAsset.getAssetAtRelativePath(relativeDirectoryToFind, false, true)
            if (currentDirectory == null) {
                TAG.logMessage("Returning early from reloadAssets() as currentDirectory is null")
                return
            }

            // The breadcrumb list may have changed anywhere, so the whole strip is rebound and
            // scrolled to show the current folder at the end.
            pathComponentAdapter.notifyDataSetChanged()
            binding.recyclerViewPathComponents.scrollToPosition(pathComponents.lastIndex)

            assetsInCurrentDirectory.clear()
            // clear and addAll keep the same list instance that the adapter and span lookup
            // already hold.
            assetsInCurrentDirectory.addAll(currentDirectory?.fetchShallowAssetsSortedByCreationDate() as ArrayList<UsbAsset>)

            fileAdapter.notifyDataSetChanged()

            TAG.logMessage("Displaying ${assetsInCurrentDirectory.size} assets in ${currentDirectory!!.relativeOrFullPath}")

            // An empty top-level directory has nothing to show, so the fragment backs out. In
            // selecting mode this call only leaves selecting mode.
            if (pathComponents.size == 1 && assetsInCurrentDirectory.size == 0) {
                goBackAndMaybeReturnToRootFragment()
            }
        }
        catch (e: Throwable) {

            // Any failure while loading is logged and swallowed. The list may already be cleared
            // if the failure came after clear.
            TAG.logMessage("Error occurred while calling reloadAssets(): ${e.stackTraceToString()}")
        }
    }

    /** Returns true if the fragment was removed, which happens when going back from the top level
     * directory */
    fun goBackAndMaybeReturnToRootFragment(): Boolean = when {

        // If the user is in selecting mode, cancel it and go back to normal
        fileAdapter.isSelecting -> {
            // Selection is checked first, so back always leaves selecting mode before it navigates
            // anywhere.
            enableOrDisableSelectingMode()
            false
        }
        // If currently in a subdirectory, go back up a level
        pathComponents.size > 1 -> {
            // Drops the deepest folder; reloadAssets resolves the parent and rebuilds the
            // breadcrumbs.
            pathComponents.removeAt(pathComponents.lastIndex)
            reloadAssets()
            false
        }
        else -> {
            // At the top level the main view model removes this fragment. Returning true is what
            // ends the empty-directory loop in deletionCompletedLambda.
            mainViewModel.removeCurrentFragment()
            true
        }
    }

    /**
     * A long press always turns selecting mode on, and any other call toggles it. A long press
     * counts the files still selected; any other call resets selectedCount to 0.
     */
    private fun enableOrDisableSelectingMode(wasActivatedWithLongPress: Boolean = false) {

        selectedCount = if (wasActivatedWithLongPress) assetsInCurrentDirectory.sumOf { it.selectedAssetsCount } else 0
        // A long press always sets selecting mode on; otherwise the mode is flipped.
        fileAdapter.isSelecting = if (wasActivatedWithLongPress) true else !(fileAdapter.isSelecting)

        // The label is only written on entering the mode, because it is hidden on leaving.
        if (fileAdapter.isSelecting) binding.textViewSelectedCount.text = "$selectedCount selected"

        // Tell MainActivity to enable/disable selecting status bar coloring/translucent properties
        if (fileAdapter.isSelecting) {
            (requireActivity() as MainActivity).setStatusBarColor(R.color.toolbar_selection_mode, false)
        } else {
            (requireActivity() as MainActivity).setStatusBarColor(R.color.colorStatusBar, true)
        }

        // In selecting mode the toolbar takes the selection colour and the divider turns
        // off-white; otherwise the normal colours are restored.
        binding.constraintLayoutTopToolbar.setBackgroundColor(resources.getColor(
            if (fileAdapter.isSelecting) R.color.toolbar_selection_mode else R.color.pk_off_white, null))
        binding.horizontalLineBelowToolbar.setBackgroundColor(resources.getColor(
            if (fileAdapter.isSelecting) R.color.pk_off_white else R.color.pk_light_grey, null))

        // Show/hide toolbar views for normal mode or selecting mode
        binding.recyclerViewPathComponents.visibility = if (!fileAdapter.isSelecting) View.VISIBLE else View.GONE
        binding.buttonBack.visibility = if (!fileAdapter.isSelecting) View.VISIBLE else View.GONE
        binding.buttonExitSelectMode.visibility = if (fileAdapter.isSelecting) View.VISIBLE else View.GONE
        binding.textViewSelectedCount.visibility = if (fileAdapter.isSelecting) View.VISIBLE else View.GONE
        binding.textViewPageTitle.visibility = if (!fileAdapter.isSelecting) View.VISIBLE else View.GONE
        binding.buttonSelect.visibility = if (!fileAdapter.isSelecting) View.VISIBLE else View.GONE
        binding.buttonShare.visibility = if (fileAdapter.isSelecting) View.VISIBLE else View.GONE
        binding.buttonFileInfo.visibility = if (fileAdapter.isSelecting) View.VISIBLE else View.GONE
        // Normal mode shows the breadcrumbs, back button, title and Select; selecting mode shows
        // exit, count, share, info and delete. The bottom navigation is hidden while selecting.
        binding.buttonDelete.visibility = if (fileAdapter.isSelecting) View.VISIBLE else View.GONE

        (activity as MainActivity).setBottomNavigationViewVisibility(
            if (!fileAdapter.isSelecting) View.VISIBLE else View.GONE, true)

        if (!wasActivatedWithLongPress) {

            // On a non-long-press switch, the current directory's isSelected flag is cleared.
            // Every row is then rebound with a payload so its selection indicator refreshes
            // without a full rebind. A long press skips this so the item just pressed stays
            // selected.
            currentDirectory?.isSelected = false
            if (assetsInCurrentDirectory.size > 0) {
                fileAdapter.notifyItemRangeChanged(0, assetsInCurrentDirectory.size, true)
            }
        }
    }

    private fun viewFile(asset: UsbAsset) {
        when (asset.assetType == PKAssetType.VIDEO || asset.assetType == PKAssetType.PHOTO) {

            // If the asset is a photo or video, pass the photos and videos of this directory to
            // SwipeableMediaFragment through a fragment result and have it open the tapped one.
            true -> {
                // Only photos and videos go into the swipeable list, so currentIndex is the
                // position among those. Example: [doc, photoA, folder, videoB] with videoB tapped
                // gives [photoA, videoB] and index 1.
                val swipeableAssets = arrayListOf<SwipeableAsset>()
                var currentIndex = 0
                assetsInCurrentDirectory.forEach {
                    if (it.assetType == PKAssetType.PHOTO || it.assetType == PKAssetType.VIDEO) {
                        swipeableAssets.add(SwipeableAsset(it.uri.toString(), it.relativeOrFullPath, it.assetType == PKAssetType.VIDEO))
                    }
                    if (it == asset) {
                        currentIndex = swipeableAssets.size - 1
                    }
                }

                // The result is set before the fragment is added. The fragment result API keeps it
                // until a listener for "swipeableAssetData" is registered, so a newly added
                // SwipeableMediaFragment still receives it.
                setFragmentResult("swipeableAssetData", bundleOf("swipeableAssets" to swipeableAssets, "currentIndex" to currentIndex))

                // If SwipeableMediaFragment is already open, do nothing
                val mainActivity = (requireActivity() as MainActivity)
                val backStackFragments = mainActivity.supportFragmentManager.fragments
                // Only the last fragment in the manager's list is checked; if it is already the
                // viewer, the new result alone updates it.
                if (backStackFragments.last() !is SwipeableMediaFragment) {
                    // Open SwipeableMediaFragment to display the photo or video the user tapped
                    mainViewModel.addFragment(SwipeableMediaFragment())
                }
            }

            // If the asset is any other type, launch an Intent to view it
            false -> {
                // lifecycleScope runs on the main thread by default, and the coroutine ends if
                // this fragment's lifecycle is destroyed.
                lifecycleScope.launch {
                    val lastDotIndex = asset.assetName.lastIndexOf(".")
                    // A name with no dot, such as "README", gives -1 and therefore no extension to
                    // look up a MIME type from.
                    if (lastDotIndex == -1) {
                        requireActivity().runOnUiThread {
                            dismissProgressView()
                            TAG.logMessage("Can't open this filetype - no file extension.")
                            Toast.makeText(requireActivity(), "Can't open this due to unknown file type", Toast.LENGTH_SHORT).show()
                        }
                    }
                    else {
                        // Takes the text after the last dot, so "report.final.pdf" gives "pdf".
                        val fileExtension = asset.assetName.substring(lastDotIndex + 1)
                        val uriToUse = if (asset.uri.toString().startsWith("file://")) {
                            val fileToView = File(asset.relativeOrFullPath)
                            val fileProviderName = App.appContext.packageName+ ".provider"
                            FileProvider.getUriForFile(requireContext(), fileProviderName, fileToView)
                        } else {
                            asset.uri
                        }

                        withContext(Dispatchers.Main) {
                            // Returns null for an unknown extension, and the intent then carries
                            // only the URI.
                            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
                            val viewIntent = Intent(Intent.ACTION_VIEW)
                            // Read permission lets the receiving app open the content URI.
                            // NEW_TASK starts the viewer in its own task.
                            viewIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            viewIntent.setDataAndType(uriToUse, mimeType)
                            try {
                                startActivity(viewIntent)
                            } catch (e: ActivityNotFoundException) {
                                // User does not have any installed apps that support viewing that filetype
                                TAG.logMessage("User couldn't open file with error: ${e.stackTraceToString()}")

                                // Display customized alert if it's a document that may be opened with Microsoft Office
                                if (isDocumentFile(asset.assetName)) {
                                    // Document files get a dialog offering to open an app store
                                    // page for a viewer; any other type only gets a long toast.
                                    showAlertDialog {
                                        setTitle("App needed to open this file")
                                        setMessage("Your device doesn't have any installed apps that can view files of this type. We recommend that you install the Microsoft Office app to view this file.")
                                        positiveButton("Install") {
                                            openPackageInAppStore(requireActivity(), "com.microsoft.office.officehubrow")
                                        }
                                        negativeButton(getString(R.string.common_back))
                                    }
                                } else {
                                    Toast.makeText(requireActivity(), "Your device doesn't have any apps installed that can view files of this type", Toast.LENGTH_LONG).show()
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    private fun ratingPromptYesWasTapped() {

        // Set for the running app, so updateRatingPrompt keeps the row hidden when this screen is
        // next created.
        App.wasRatingPrompted = true

        showAlertDialog {

            // Runs while the dialog is being built, so the rating row disappears as soon as the
            // dialog appears.
            binding.constraintLayoutRatingPrompt.visibility = View.GONE

            this.setTitle(getString(R.string.rating_prompt_positive_title))
            this.setMessage(getString(R.string.rating_prompt_positive_message))
            this.setCancelable(false)

            this.negativeButton(getString(R.string.common_maybe_later))
            this.positiveButton(getString(R.string.common_sure)) {

                // Stored in preferences so the prompt stays suppressed across app restarts.
                prefs.appRated = true

                logAnalyticsEvent("review_prompt_clicked")

                val rateIntent = Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.store_review_url)))
                // NO_HISTORY keeps the store page out of the back stack, and MULTIPLE_TASK with
                // NEW_DOCUMENT opens it as a separate task.
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)

                // resolveActivity checks that something can handle the intent before starting it,
                // which avoids ActivityNotFoundException. The fallback is a web store page for
                // this package, and a toast appears if nothing can open that either.
                if (rateIntent.resolveActivity(requireActivity().packageManager) != null)
                    startActivity(rateIntent)
                else {

                    // If you're in the Google Play Store, this should open it directly.
                    // If you're in the Amazon store, this should open the Play Store in a web browser.
                    val backupIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.context.packageName))

                    if (backupIntent.resolveActivity(requireActivity().packageManager) != null)
                        startActivity(backupIntent)
                    else {
                        Toast.makeText(activity, "No Play Store app or browser app installed", Toast.LENGTH_LONG).show()
                    }
                }
            }
        }
    }

    private fun ratingPromptNoWasTapped() {

        // The row is hidden and marked as prompted before the dialog, whatever the user chooses in
        // it.
        binding.constraintLayoutRatingPrompt.visibility = View.GONE
        App.wasRatingPrompted = true

        showAlertDialog {

            this.setTitle(getString(R.string.rating_prompt_negative_title))
            this.setMessage(getString(R.string.rating_prompt_negative_message))
            this.setCancelable(false)

            this.negativeButton(getString(R.string.common_maybe_later))
            this.positiveButton(getString(R.string.rating_prompt_button_leave_feedback)) {

                (requireActivity() as MainActivity).popAllBackStack()
                // The back stack is cleared first, so the support screen opens on its own.
                mainViewModel.addFragment(ContactSupportFragment())
            }
        }
    }

    private fun updateRatingPrompt() {

        // All four must hold. The disconnect count is compared as less than 3, so a count of 2
        // still shows the row and 3 hides it.
        when (!App.wasRatingPrompted && !prefs.isAppRated &&
                App.shouldShowRating && prefs.prematureDriveDisconnectCount < 3) {

            true -> binding.constraintLayoutRatingPrompt.visibility = View.VISIBLE
            false -> binding.constraintLayoutRatingPrompt.visibility = View.GONE
        }
    }

    /**
     * An inner class, so it reads the fragment's current pathComponents on each call. A list
     * replaced by the currentDirectory setter is picked up at the next notify.
     */
    inner class PathComponentAdapter: RecyclerView.Adapter<PathComponentAdapter.PathComponentViewHolder>()
    {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PathComponentViewHolder {
            val binding = PathComponentListItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            return PathComponentViewHolder(binding)
        }

        override fun onBindViewHolder(holder: PathComponentViewHolder, position: Int) {
            holder.bindPathComponent(pathComponents[position], position)
        }

        override fun getItemCount(): Int {
            return pathComponents.size
        }

        inner class PathComponentViewHolder(private val pathComponentBinding: PathComponentListItemBinding): RecyclerView.ViewHolder(pathComponentBinding.root)
        {
            fun bindPathComponent(pathComponent: String, index: Int) {

                pathComponentBinding.textViewPathComponent.text = pathComponent

                // The last entry, the folder being shown, uses the primary colour, and the others
                // use the contrast colour.
                val textColorRes = if (index == pathComponents.lastIndex) R.color.colorPrimary else R.color.color_on_background_contrast_11
                pathComponentBinding.textViewPathComponent.setTextColor(resources.getColor(textColorRes, null))

                // Only show the right arrow if the component is not the first one
                pathComponentBinding.imageViewRightArrow.visibility = if (index != 0) View.VISIBLE else View.GONE

                // Allow path components to be up to 70% of the screen width before being ellipsized
                val textView = itemView.findViewById<TextView>(R.id.textView_path_component)
                // Measuring with UNSPECIFIED specs gives the text's natural width. Example: on a
                // 1080 px wide screen the cap is 756, so a 900 px name is set to 756 and a 300 px
                // name keeps 300.
                textView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                val measuredWidth = textView.measuredWidth
                val maxWidth = (resources.displayMetrics.widthPixels * 0.7).toInt()
                val layoutParams = textView.layoutParams
                layoutParams.width = if (measuredWidth > maxWidth) maxWidth else measuredWidth
                textView.layoutParams = layoutParams

                // index is captured at bind time. Example: tapping index 0 in ["Backups",
                // "Photos", "Beach"] clears subList(1, 3), leaving ["Backups"], and reloadAssets
                // then notifies this adapter.
                pathComponentBinding.root.setOnClickListener {

                    // Don't do anything if the user taps the first component when it's the only one, or the current one
                    if ((index == 0 && pathComponents.lastIndex == 0) || (index == pathComponents.lastIndex)) return@setOnClickListener

                    // If the user tapped a path component that isn't the last (EG "Backups/Trip to South America 2022"
                    // from ".../Backups/Trip to South America 2022/Cartagena"), drop the components after it
                    pathComponents.subList(index + 1, pathComponents.size).clear()

                    reloadAssets()
                }
            }
        }

    }
}
