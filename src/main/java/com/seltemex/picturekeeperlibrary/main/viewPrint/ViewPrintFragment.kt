/*
 * Browses one drive directory of backed-up files as a grid, starting at "Backups" or at the path
 * given to newInstance. While resumed it listens to LoadFilesOnDrive. A finished or failed load
 * calls reloadAssets, which resolves the path and refills the shared assets list that both the
 * adapter and the span lookup read. When nothing is saved, or the root has no visible entries, it
 * overlays ViewPrintEmptyStateFragment. Taps arrive through assetSelected and either toggle
 * selection, open a nested ViewPrintFragment, open PhotoSliderActivity or hand a temporary copy to
 * an outside viewer. A local "REFRESH_FILES" broadcast makes a nested folder go back on its next
 * resume.
 */
package com.seltemex.picturekeeperlibrary.main.viewPrint

import android.content.ActivityNotFoundException
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.drive.PKC_FileSystem
import com.seltemex.picturekeeperlibrary.drive.PKC_USBAsset
import com.seltemex.picturekeeperlibrary.drive.getFileAtPath
import com.seltemex.picturekeeperlibrary.infrastructure.DriveData
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset
import com.seltemex.picturekeeperlibrary.interfaces.LoadFilesOnDriveInterface
import com.seltemex.picturekeeperlibrary.main.BaseFragment
import com.seltemex.picturekeeperlibrary.main.MainActivity
import com.seltemex.picturekeeperlibrary.main.viewPrint.models.LoadFilesOnDrive
import com.seltemex.picturekeeperlibrary.utils.GenericFileProvider
import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.TAG
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File


/**
 * Top-level and so shared by every instance for the life of the process. The rating handlers set
 * it, so once either answer is given the prompt stays hidden in all instances.
 */
var wasRatingPrompted = false

class ViewPrintFragment : BaseFragment(), LoadFilesOnDriveInterface, ViewPrintItemInterface {
    /**
     * The adapter is built with this same list object, so reloadAssets clears and refills it in
     * place and then notifies. The span lookup indexes it by adapter position, so it must always
     * match what the adapter shows.
     */
    internal var assets: ArrayList<PKC_USBAsset> = ArrayList()
    /**
     * Resolved from path by setupDirectory, which runs in onCreate only when arguments exist and
     * again at the start of every reloadAssets. Every use of it is null-checked except the
     * media-open branch of assetSelected and selectAll.
     */
    private var currentDirectory: PKC_USBAsset? = null

    private lateinit var adapter: ViewPrintAdapter
    /**
     * Compared without case against "backups" to tell the root from a nested folder. At the root
     * the back controls are hidden, an empty listing shows the empty state and shouldRefresh is
     * ignored.
     */
    var path = "Backups"

    private lateinit var gridLayoutManager: GridLayoutManager

    private lateinit var progressView: View
    private lateinit var progressViewTextView: TextView
    private lateinit var textViewPageTitle: TextView
    private lateinit var recyclerView: RecyclerView
    private lateinit var imageButtonBack: ImageButton
    private lateinit var buttonSelect: Button
    private lateinit var buttonBack: Button
    private lateinit var toolbarPhotoOptions: ConstraintLayout
    private lateinit var toolbarOverlay: View
    private var isSelecting: Boolean = false
    /**
     * Counts files, not grid entries: a selected directory adds its getDirectoryFileCount, so
     * selecting a folder of 12 files adds 12.
     */
    internal var selectedCount: Int = 0
    /**
     * Set by the broadcast receiver and consumed in onResume.
     */
    var shouldRefresh: Boolean = false
    private lateinit var constraintLayoutRatingPrompt: ConstraintLayout
    private lateinit var localBroadcastManager: LocalBroadcastManager
    /**
     * Stay 0 until the posted measurement in onCreateView runs; the adapter receives whatever
     * values are current when it is built.
     */
    var width: Int = 0
    var height: Int = 0

    // Marks the listing for refresh when files on the drive change
    private var receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null) {
                shouldRefresh = true
            }
        }
    }

    companion object {
        /**
         * The path is stored under "ARG_FILE_PATH" and read back in onCreate, where a missing
         * string falls back to "Backups".
         */
        @JvmStatic
        fun newInstance(filepath: String) =
                ViewPrintFragment().apply {
                    arguments = Bundle().apply {
                        putString("ARG_FILE_PATH", filepath)
                    }
                }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            path = it.getString("ARG_FILE_PATH") ?: "Backups"
            setupDirectory()
        }
    }

    private fun setupDirectory() {
        LogTools.logMessage(TAG, "setupDirectory")
        currentDirectory = PKC_FileSystem.getFileSystem().getFileAtPath(path, false)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_view_print, container, false)
        // post runs after the first layout pass, which comes after onViewCreated, so recyclerView
        // and gridLayoutManager already exist. The measured size is then real, and the adapter is
        // rebuilt to receive it.
        view.post {
            height = view.measuredHeight
            width = view.measuredWidth
            updateAdapter()
        }
        return view
    }

    private fun initUI(view: View) {
        LogTools.logMessage(TAG, "initUI")
        progressView = view.findViewById(R.id.progressView)
        progressViewTextView = view.findViewById(R.id.progress_message)
        toolbarPhotoOptions = view.findViewById(R.id.toolbarSelectOptions)
        toolbarOverlay = view.findViewById(R.id.viewOverlay)

        buttonSelect = view.findViewById<View>(R.id.buttonSelect) as Button
        buttonSelect.setOnClickListener {
            selectClick()
        }

        textViewPageTitle = view.findViewById<View>(R.id.textViewPageTitle) as TextView
        textViewPageTitle.text = currentDirectory?.filePath?: ""

        buttonBack = view.findViewById<View>(R.id.buttonBack) as Button
        // While selecting, this button is relabelled "Select All" or "Deselect All" and acts on
        // the whole directory instead of going back.
        buttonBack.setOnClickListener {
            if (isSelecting) {
                selectAll()
            } else {
                goBack()
            }
        }
        imageButtonBack = view.findViewById<View>(R.id.imageButtonBack) as ImageButton
        imageButtonBack.setOnClickListener { goBack() }

        val shareButton = view.findViewById<View>(R.id.imageButtonShare) as ImageButton
        shareButton.setOnClickListener { shareClick(this)}

        val printButton = view.findViewById<View>(R.id.imageButtonPrint) as ImageButton
        printButton.setOnClickListener { printClick(this)}

        val deleteButton = view.findViewById<View>(R.id.imageButtonDelete) as ImageButton
        deleteButton.setOnClickListener { deleteClick(this)}

        recyclerView = view.findViewById(R.id.recyclerView)
        gridLayoutManager = GridLayoutManager(context, 6)
        // Pictures and videos take a third of a row, folders half, other files the whole row
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // With 6 spans per row, three pictures or videos share a row (2+2+2), two folders
                // share one (3+3), and any other file fills a row alone.
                return if (assets[position].assetType == PKAsset.PKAssetType.kAssetVideo
                            || assets[position].assetType == PKAsset.PKAssetType.kAssetPicture) 2
                    else if (assets[position].isDirectory) 3
                else 6
            }
        }

        // At this point width and height are still 0, so the adapter starts with them and is
        // rebuilt once the posted measurement runs.
        updateAdapter()
        if (path.equals("backups", ignoreCase = true)) {
            buttonBack.visibility = View.GONE
            imageButtonBack.visibility = View.GONE
        }

        // onResume registers the listener too, and onPause removes it.
        LoadFilesOnDrive.instance.addInterface(this)

        constraintLayoutRatingPrompt = view.findViewById(R.id.constraintLayoutRatingPrompt)
        view.findViewById<Button>(R.id.buttonRatingPositive).setOnClickListener { promptYesWasTapped(this) }
        view.findViewById<Button>(R.id.buttonRatingNegative).setOnClickListener { promptNoWasTapped(this) }
        updateRatingPrompt(this)
    }

    fun updateAdapter() {
        // A new adapter is made on every call. Selection state lives on the assets themselves, so
        // rebuilding does not reset what is selected.
        adapter = ViewPrintAdapter(assets, this, width, height)
        recyclerView.adapter = adapter
        recyclerView.layoutManager = gridLayoutManager
        adapter.notifyDataSetChanged()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)
        localBroadcastManager = LocalBroadcastManager.getInstance(context!!)
        // Paired with the unregister in onDestroyView, so the receiver is only registered while
        // the view exists.
        localBroadcastManager.registerReceiver(receiver, IntentFilter("REFRESH_FILES"))
    }

    override fun onDestroyView() {
        localBroadcastManager.unregisterReceiver(receiver)
        super.onDestroyView()
    }

    private fun refreshRecyclerView() {
        adapter.notifyDataSetChanged()
    }

    internal fun selectClick() {
        // Each toggle starts the count at zero and clears selection on currentDirectory, so
        // entering or leaving select mode never keeps an old selection.
        selectedCount = 0
        isSelecting = !isSelecting
        buttonSelect.text = if (isSelecting) "Cancel" else "Select"
        textViewPageTitle.text = if (isSelecting) getSelectedText() else ( currentDirectory?.filePath ?: "")
        imageButtonBack.visibility = if (isSelecting) View.GONE else View.VISIBLE
        buttonBack.text = if (isSelecting) "Select All" else "Back"
        currentDirectory?.setSelected(false)
        refreshRecyclerView()
        (activity as MainActivity).setTabBarVisibility(if (isSelecting) View.GONE else View.VISIBLE)
        toolbarPhotoOptions.visibility = if (isSelecting) View.VISIBLE else View.GONE
        toolbarOverlay.visibility = toolbarPhotoOptions.visibility
        // The back button stays visible while selecting because it then serves as Select All. Only
        // at the root outside select mode are both back controls hidden.
        buttonBack.visibility = if (path.equals("backups", ignoreCase = true) && !isSelecting) View.GONE else View.VISIBLE
        if (buttonBack.visibility == View.GONE) { imageButtonBack.visibility = View.GONE }
    }

    override fun loadFilesStarted() {
        LogTools.logMessage(TAG, "loadFilesStarted")
        showProgressWithMessage("Loading files. Please wait...")
    }

    override fun loadFilesCompleted() {
        LogTools.logMessage(TAG, "loadFilesCompleted")
        hideProgress()
        reloadAssets()
    }

    /**
     * A failed load still reloads, so whatever the file system can list is shown, or the empty
     * state appears.
     */
    override fun loadFilesFailed() {
        LogTools.logMessage(TAG, "loadFilesFailed")
        hideProgress()
        reloadAssets()
    }

    internal fun reloadAssets() {
        try {
            // The directory is resolved again on every reload, so the listing follows the drive's
            // current contents.
            setupDirectory()

            // With no saved files the empty state is overlaid. The tag lookup keeps it from being
            // added twice, and adding it to the back stack lets its own popBackStack remove it
            // later.
            if (DriveData.instance.filesSaved == 0) {
                if (childFragmentManager.findFragmentByTag("viewPrintEmptyStateFragment") == null) {
                    childFragmentManager
                            .beginTransaction()
                            .add(R.id.frameLayoutContainer, ViewPrintEmptyStateFragment(), "viewPrintEmptyStateFragment")
                            .addToBackStack(null)
                            .commit()
                }

            } else {

                updateRatingPrompt(this)

                LogTools.logMessage(TAG, "reloadAssets for directory $path")
                assets.clear()
                LogTools.logMessage(TAG, "adding Files")
                currentDirectory?.listFiles()?.forEach {
                    if (it.isDirectory) {
                        // Folders with no files are left out. Files are always added.
                        if (it.getDirectoryFileCount() > 0) {
                            assets.add(it as PKC_USBAsset)
                        }
                    } else {
                        assets.add(it as PKC_USBAsset)
                    }
                }

                refreshRecyclerView()

                // A root whose directories are all empty, or which has no entries at all, gets the
                // same empty-state overlay.
                if (path.equals("backups", ignoreCase = true)
                        && assets.size == 0
                        && childFragmentManager.findFragmentByTag("viewPrintEmptyStateFragment") == null) {
                    childFragmentManager
                            .beginTransaction()
                            .add(R.id.frameLayoutContainer, ViewPrintEmptyStateFragment(), "viewPrintEmptyStateFragment")
                            .addToBackStack(null)
                            .commit()
                }
            }
        } catch (e: Exception) {
        }
    }

    private fun checkLoadAssetsState() {
        // Only a load that has finished, successfully or not, triggers a reload. Otherwise the
        // progress view stays up until the listener callbacks arrive.
        if ((LoadFilesOnDrive.instance.status == LoadFilesOnDrive.LoadFilesStatus.LOAD_FILES_COMPLETED) ||
                (LoadFilesOnDrive.instance.status == LoadFilesOnDrive.LoadFilesStatus.LOAD_FILES_FAILED)) {
            reloadAssets()
            hideProgress()
        } else {
            showProgressWithMessage("Loading files. Please wait...")
        }
    }

    override fun hideProgress() {
        progressView.visibility = View.GONE
    }

    override fun showProgressWithMessage(message: String) {
        progressViewTextView.text = message
        progressView.visibility = View.VISIBLE
    }

    override fun assetSelected(asset: PKC_USBAsset, position: Int) {
        if (isSelecting) {
            asset.setSelected(!asset.getSelected())
            adapter.notifyItemChanged((position))
            // A folder holding 12 files adds 12 when it becomes selected and subtracts 12 when
            // deselected; a single file counts plus or minus 1.
            selectedCount += if (asset.isDirectory) (if (asset.getSelected()) asset.getDirectoryFileCount() else asset.getDirectoryFileCount() * -1) else (if (asset.getSelected()) 1 else -1)
            textViewPageTitle.text = getSelectedText()
            // The overlay covers the action toolbar while the count is zero, so share, print and
            // delete can only be reached once something is selected.
            toolbarOverlay.visibility = if (selectedCount > 0) View.GONE else View.VISIBLE
        }
        else if (asset.isDirectory) {
                // The nested folder is stacked in the same container under the back-stack name
                // "viewPrintFragment", so going back returns to this level.
                val fragment = ViewPrintFragment.newInstance(asset.filePath)
                childFragmentManager
                        .beginTransaction()
                        .add(R.id.frameLayoutContainer, fragment, "viewPrintFragment")
                        .addToBackStack("viewPrintFragment")
                        .commit()
        } else if ((asset.assetType == PKAsset.PKAssetType.kAssetVideo) || (asset.assetType == PKAsset.PKAssetType.kAssetPicture))
        {
            val intent = Intent(context, PhotoSliderActivity::class.java)
            // The slider receives the directory path and the tapped position as the index to
            // scroll to. Because position is an index into the mixed list, it counts folders and
            // files that come before the tapped item.
            intent.putExtra("filepath", currentDirectory!!.filePath)
            intent.putExtra("scrollToIndex", position)
            activity!!.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR
            activity!!.startActivityForResult(intent, 0)
        } else {
            // Other file types are copied to phone storage in the background and then offered to
            // any app registered for their MIME type.
            showProgressWithMessage("Loading. Please wait...")
            doAsync {
                val root =  Environment.getExternalStorageDirectory()
                val name = asset.assetName
                if (name.isNotEmpty()) {
                    val index = name.lastIndexOf(".")
                    // A name without a dot has no extension to pick a viewer, so nothing opens.
                    if (index != -1) {
                        // For "report.v2.pdf" the last dot gives the extension "pdf".
                        val fileExtension = name.substring( index + 1, asset.assetName.length)
                        // Every file with the same extension is copied to this one fixed name
                        // under the pkc folder.
                        val imagePath = File("$root${File.separator}pkc${File.separator}temp-file.$fileExtension")
                        PKC_FileSystem.getFileSystem().copyAssetToPhone(asset, imagePath.path)
                        uiThread {
                            val mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)

                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            // The copy is shared through the provider authority built from app_id
                            // plus ".provider", with a read grant so the outside viewer can open
                            // it.
                            intent.setDataAndType(GenericFileProvider.getUriForFile(context!!, getString(R.string.app_id) + ".provider", imagePath), mimeType)
                            try {
                                startActivity(intent)
                            } catch (e: ActivityNotFoundException) {
                                LogTools.logMessage(TAG, "No app found to open ${asset.assetName}")
                            }
                        }
                    }
                }
                // Runs on every path through the block, including names without a dot, so the
                // progress view never stays up.
                uiThread { hideProgress() }
            }
        }

    }

    override fun onPause() {
        super.onPause()
        // Removed while paused so load callbacks never touch this fragment's views while it is not
        // resumed.
        LoadFilesOnDrive.instance.removeInterface(this)
    }

    override fun onResume() {
        super.onResume()
        LoadFilesOnDrive.instance.addInterface(this)
        LogTools.logMessage(TAG, "onResume")
        // A nested folder with a pending refresh goes back a level instead of reloading. The root
        // only reloads below.
        if (shouldRefresh && !path.equals("backups", ignoreCase = true)) {
            shouldRefresh = false
            goBack()
        }
        checkLoadAssetsState()
    }

    override fun didBecomeVisible() {
        super.didBecomeVisible()
        checkLoadAssetsState()
    }

    override fun didBecomeInvisible() {
        super.didBecomeInvisible()
    }

    override fun goBack() {
        // While selecting, back leaves select mode instead of leaving the folder.
        if (isSelecting) {
            selectClick()
        } else {
            super.goBack()
        }
    }

    private fun selectAll() {
        // The current label decides the action: "Select All" selects the whole directory and
        // relabels the button "Deselect All", while any other label deselects everything.
        val areAllSelected = buttonBack.text == "Select All"
        var fileCount = 0
        currentDirectory!!.setSelected(areAllSelected)
        if (areAllSelected) { PhoneHomeData.getInstance().setBoolValue("is_select_all_clicked", true) }
        else { PhoneHomeData.getInstance().setBoolValue("is_unselect_all_clicked", true) }
        refreshRecyclerView()
        buttonBack.text = if (areAllSelected) "Deselect All" else "Select All"
        // Selecting all in a directory of 40 files sets the count to 40, and deselecting sets it
        // to 0.
        if (areAllSelected) { fileCount = currentDirectory!!.getDirectoryFileCount() }
        selectedCount = fileCount
        textViewPageTitle.text = getSelectedText()
        toolbarOverlay.visibility = if (selectedCount > 0) View.GONE else View.VISIBLE
    }

    /**
     * Builds the title shown while selecting, for example "3 Selected".
     */
    private fun getSelectedText(): String {
        var string =""
        string += selectedCount.toString()
        string += " Selected"
        return string
    }

}
