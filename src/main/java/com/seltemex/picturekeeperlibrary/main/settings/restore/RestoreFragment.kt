/*
 * Shows one directory of the connected drive as a grid of selectable items, lets the user mark
 * backup files or whole folders, and then opens the restore copier. The path comes from the
 * fragment arguments, defaulting to "Backups". setupDirectory resolves that path to
 * currentDirectory, and loadAssets copies its children into the shared assets list, which the
 * grid's span lookup and the adapter both read. The adapter is built only after the root view has
 * been measured, because the cells are sized from that width and height. Listeners on PKC_Drive
 * and LoadFilesOnDrive are added in initUI and onResume and removed in onPause. Opening a folder
 * stacks another RestoreFragment in this fragment's child container.
 */
package com.seltemex.picturekeeperlibrary.main.settings.restore

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltemex.picturekeeperlibrary.PictureKeeperConnect
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.drive.PKCDriveInterface
import com.seltemex.picturekeeperlibrary.drive.PKC_Drive
import com.seltemex.picturekeeperlibrary.drive.PKC_FileSystem
import com.seltemex.picturekeeperlibrary.drive.PKC_USBAsset
import com.seltemex.picturekeeperlibrary.drive.getFileAtPath
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset
import com.seltemex.picturekeeperlibrary.interfaces.LoadFilesOnDriveInterface
import com.seltemex.picturekeeperlibrary.main.BaseFragment
import com.seltemex.picturekeeperlibrary.main.backup.selectFiles.SelectFilesAdapter
import com.seltemex.picturekeeperlibrary.main.backup.selectFiles.SelectFilesInterface
import com.seltemex.picturekeeperlibrary.main.viewPrint.models.LoadFilesOnDrive
import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.Tools
import it.sephiroth.android.library.xtooltip.ClosePolicy
import it.sephiroth.android.library.xtooltip.Tooltip

class RestoreFragment : BaseFragment(), SelectFilesInterface, PKCDriveInterface, LoadFilesOnDriveInterface {

    /**
     * The same list instance is handed to SelectFilesAdapter, so it is cleared and refilled in
     * place rather than replaced, and the adapter keeps seeing the current contents.
     */
    private var assets: ArrayList<PKAsset> = ArrayList()
    /**
     * Stays null until the path resolves on the drive file system; while it is null, loadAssets
     * leaves the grid empty.
     */
    private var currentDirectory: PKC_USBAsset? = null
    private var adapter: SelectFilesAdapter? = null

    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var recyclerView: RecyclerView
    private lateinit var textViewPageTitle: TextView
    private lateinit var progressViewTextView: TextView
    private lateinit var progressView: View

    /**
     * Both stay 0 until the runnable posted in onCreateView runs, and they are then passed to
     * SelectFilesAdapter.
     */
    var width = 0
    var height = 0
    /**
     * The default "Backups" also marks the top level: a case-insensitive match shows the
     * restore-devices text and the select-folder tooltip.
     */
    var path = "Backups"

    companion object {
        @JvmStatic
        fun newInstance(filepath: String): RestoreFragment {
            val fragment = RestoreFragment()
            val bundle = Bundle()
            // onCreate reads this key back, so the two strings must match.
            bundle.putString("ARG_FILE_PATH", filepath)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun loadFilesStarted() {
        LogTools.logMessage(TAG, "loadFilesStarted")
        showProgressWithMessage("Loading files. Please wait...")
    }

    /**
     * The directory is resolved again because it may have been null before the drive scan
     * finished; the list is then refilled and the grid redrawn.
     */
    override fun loadFilesCompleted() {
        setupDirectory()
        loadAssets()
        adapter?.notifyDataSetChanged()
        hideProgress()
    }

    override fun loadFilesFailed() {
        Toast.makeText(context!!, "Error reading drive", Toast.LENGTH_SHORT).show()
        hideProgress()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // A missing key falls back to the top-level folder.
            path = it.getString("ARG_FILE_PATH") ?: "Backups"
            // This can leave currentDirectory null if the drive files are not loaded yet;
            // loadFilesCompleted and checkLoadAssetsState retry it later.
            setupDirectory()
        }
    }

    private fun setupDirectory() {
        // If the path is not found, the previous currentDirectory is kept rather than cleared.
        val current = PKC_FileSystem.getFileSystem().getFileAtPath(path, false) ?: return
        currentDirectory = current
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_restore, container, false)
        // Size the adapter's cells once the root view has been measured
        root.post(object : Runnable {
            override fun run() {
                height = root.measuredHeight
                width = root.measuredWidth
                updateAdapter()
            }
        })
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)
    }

    private fun initUI(view: View) {
        PKC_Drive.getInstance().addInterface(this)

        // This fills the list from the directory resolved in onCreate, before the views exist; the
        // adapter is attached later, in updateAdapter.
        loadAssets()

        progressView = view.findViewById<View>(R.id.progressViewMain)
        progressViewTextView = view.findViewById<TextView>(R.id.progress_message)

        val backButton: Button = view.findViewById<Button>(R.id.buttonBack)
        backButton.setOnClickListener {
            goBack()
        }

        val imageBackButton: ImageButton = view.findViewById<ImageButton>(R.id.imageButtonBack)
        imageBackButton.setOnClickListener {
            goBack()
        }

        val startRestoreButton: Button = view.findViewById<Button>(R.id.buttonStartRestore)
        startRestoreButton.setOnClickListener {
            startRestore()
        }

        textViewPageTitle = view.findViewById<TextView>(R.id.textViewPageTitle)

        val textViewRestoreDevices = view.findViewById<TextView>(R.id.textViewRestoreDevices)
        // The restore-devices text appears only at the top level, for example for "Backups" or
        // "backups".
        textViewRestoreDevices.visibility = if (path.toLowerCase() == "backups") View.VISIBLE else View.GONE

        recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        gridLayoutManager = GridLayoutManager(context, 3)
        // Pictures and videos take one cell, everything else a full row
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // The lookup indexes the same list the adapter shows, so positions line up. For
                // example, with three pictures followed by a folder, the pictures share one row of
                // three spans and the folder fills the next row alone.
                val it = assets[position]
                return if (it.assetType === PKAsset.PKAssetType.kAssetVideo) {
                    1
                } else if (it.assetType === PKAsset.PKAssetType.kAssetPicture) {
                    1
                } else {
                    3
                }
            }
        }
        recyclerView.layoutManager = gridLayoutManager
        LoadFilesOnDrive.getInstance().addInterface(this)
    }

    /**
     * Runs from the posted runnable once measured sizes are known. Each call builds a new adapter
     * over the same assets list and replaces the old one.
     */
    private fun updateAdapter() {
        adapter = SelectFilesAdapter(assets, this, width, height)
        recyclerView.adapter = adapter
        adapter!!.notifyDataSetChanged()
    }

    private fun loadAssets() {
        // Clearing first keeps repeated reloads from duplicating entries. When there is no
        // directory, the list stays empty.
        assets.clear()
        val list = currentDirectory?.listFiles() ?: return
        for (a in list) {
            assets.add(a)
        }
    }

    /**
     * Does nothing when the tooltip flag is false or when running on ChromeOS. The work is posted
     * so the anchor button has been laid out, and hiding this tooltip chains into the open-folder
     * tooltip.
     */
    private fun showSelectFolderTooltip(view: View) {
        if (PictureKeeperConnect.getTooltips()!!.showRestoreSelectFolder === false) return
        recyclerView.post(object : Runnable {
            override fun run() {
                if(Tools.isChromeOS() == true) return
                val anchorView = view.findViewById<Button>(R.id.buttonSelect)
                Tooltip.Builder(context!!)
                        .anchor(anchorView)
                        .text(getString(R.string.tooltip_restore_select_folder))
                        .closePolicy(ClosePolicy.TOUCH_ANYWHERE_CONSUME)
                        .styleId(R.style.TooltipStyle)
                        .showDuration(7000)
                        .create()
                        .doOnHidden {
                            showOpenFolderTooltip(view)
                        }
                        .show(anchorView, Tooltip.Gravity.TOP, true)
            }
        })
    }

    /**
     * Caps the tooltip at 80% of the bound cell's width, so a 300 px cell gives a 240 px maximum.
     */
    fun showOpenFolderTooltip(view: View) {
        if (PictureKeeperConnect.getTooltips()!!.showRestoreOpenFolder === false) return
        recyclerView.post(object : Runnable {
            override fun run() {
                if(Tools.isChromeOS() == true) return
                val anchorView = view.findViewById<ImageView>(R.id.imageViewArrow)
                Tooltip.Builder(context!!)
                        .anchor(anchorView)
                        .text(getString(R.string.tooltip_restore_open_folder))
                        .closePolicy(ClosePolicy.TOUCH_ANYWHERE_CONSUME)
                        .styleId(R.style.TooltipStyle)
                        .showDuration(7000)
                        .maxWidth((view.width * 0.8).toInt())
                        .create()
                        .show(anchorView, Tooltip.Gravity.TOP, true)
            }
        })
    }

    private fun showSelectFileTooltip(view: View) {
        if (PictureKeeperConnect.getTooltips()!!.showRestoreSelectFiles === false) return
        recyclerView.post(object : Runnable {
            override fun run() {
                if(Tools.isChromeOS() == true) return
                val anchorView = view.findViewById<ImageView>(R.id.imageViewLargeThumbnail)
                Tooltip.Builder(context!!)
                        .anchor(anchorView)
                        .text(getString(R.string.tooltip_restore_select_file))
                        .closePolicy(ClosePolicy.TOUCH_ANYWHERE_CONSUME)
                        .styleId(R.style.TooltipStyle)
                        .showDuration(7000)
                        .create()
                        .show(anchorView, Tooltip.Gravity.TOP, true)
            }
        })
    }

    /**
     * The adapter calls this as each cell binds, and it picks which cell anchors a tooltip. At the
     * top level, cell 0 gets the folder tooltip. Elsewhere, if any picture or video is present,
     * the anchor depends on the count: 6 items use cell 4, 3 items use cell 1, and 1 item uses
     * cell 0.
     */
    override fun didBindAsset(view: View, position: Int) {
        if (path.toLowerCase() == "backups" && position == 0) {
            showSelectFolderTooltip(view)
        } else if (containsImagesOrVideos()) {
            if (assets.size > 4 && position == 4) {
                showSelectFileTooltip(view)
            } else if (2 <= assets.size && 4 >= assets.size && position == 1) {
                showSelectFileTooltip(view)
            } else if (assets.size == 1 && position == 0) {
                showSelectFileTooltip(view)
            }
        }
    }

    /**
     * Returns true as soon as one video or picture is found, and false for an empty list.
     */
    private fun containsImagesOrVideos(): Boolean {
        for (a in assets) {
            if (a.assetType === PKAsset.PKAssetType.kAssetVideo || a.assetType === PKAsset.PKAssetType.kAssetPicture) {
                return true
            }
        }
        return false
    }

    override fun assetWasSelected(asset: PKAsset, position: Int) {
        if (asset.isDirectory) {
            // A folder toggles as a whole: 5 of 5 files selected clears them all, while 3 of 5
            // selects them all.
            asset.setAllAssetsSelected(if (asset.getSelectedAssetsCount() >= asset.getDirectoryFileCount()) false else true)
        } else {
            asset.selected = !asset.selected
        }
        // Redraws only the tapped cell, then refreshes the title count.
        adapter!!.notifyItemChanged(position)
        updateSelectedCount()
    }

    override fun assetWasOpened(asset: PKAsset, position: Int) {
        if (asset.isDirectory) {
            // The nested fragment goes into this fragment's child container and onto the back
            // stack, so going back returns to this folder.
            val fragment = RestoreFragment.newInstance(asset.getFilePath())

            childFragmentManager.beginTransaction()
                    .add(R.id.fragmentContainer, fragment, "restoreFragment")
                    .addToBackStack("restoreFragment")
                    .commit()
        }
    }

    private fun updateSelectedCount() {
        // Counts the selections under the drive's root Backups folder, not just the current
        // directory, so nested fragments all show the overall total. A missing folder counts as 0.
        val f = PKC_Drive.getInstance().rootDirectory?.findFile("Backups")
        val selected = if (f == null) 0 else f.getSelectedAssetsCount()
        textViewPageTitle!!.text = "$selected Selected"
    }

    private fun startRestore() {
        val f = PKC_Drive.getInstance().rootDirectory?.findFile("Backups")
        val selected = f?.getSelectedAssetsCount()
        LogTools.logMessage(TAG, "User selected $selected to restore")
        if (selected == 0) {
            LogTools.logMessage(TAG, "Display restore warning - not enough files selected")
            showAlertDialog {
                    setTitle(getString(R.string.common_error))
                    setMessage("Please select at least one file to restore")
                    positiveButton(getString(R.string.common_ok))
            }
        } else {
            // The copier is added above this fragment on the child back stack.
            childFragmentManager.beginTransaction()
                    .add(R.id.fragmentContainer, RestoreCopierFragment(), "restoreCopierFragment")
                    .addToBackStack("restoreCopierFragment")
                    .commit()
        }
    }

    /**
     * Redraws the cells when this fragment shows again, since selections may have changed in a
     * nested folder.
     */
    override fun didBecomeVisible() {
        super.didBecomeVisible()
        adapter?.notifyDataSetChanged()
    }

    /**
     * Removes both listeners so callbacks stop reaching a paused fragment; onResume adds them
     * again.
     */
    override fun onPause() {
        super.onPause()
        LoadFilesOnDrive.getInstance().removeInterface(this)
        PKC_Drive.getInstance().removeInterface(this)
    }

    override fun onResume() {
        super.onResume()
        PKC_Drive.getInstance().addInterface(this)
        LoadFilesOnDrive.getInstance().addInterface(this)
        // Leaves the screen if the drive was disconnected while the fragment was paused.
        if (PKC_Drive.getInstance().isDriveConnected() === false) {
            goBack()
        }
        // Catches up on any load progress that happened while the listeners were removed.
        checkLoadAssetsState()
    }

    override fun usbWasDisconnected() {
        goBack()
    }

    private fun checkLoadAssetsState() {
        // Both completed and failed count as finished, so the grid is rebuilt from whatever
        // directory resolves and the progress view is hidden. Any other status keeps the progress
        // message showing.
        if (LoadFilesOnDrive.getInstance().status === LoadFilesOnDrive.LoadFilesStatus.LOAD_FILES_COMPLETED ||
                LoadFilesOnDrive.getInstance().status === LoadFilesOnDrive.LoadFilesStatus.LOAD_FILES_FAILED) {
            setupDirectory()
            loadAssets()
            adapter?.notifyDataSetChanged()
            hideProgress()
        } else {
            showProgressWithMessage("Loading files. Please wait...")
        }
    }

    /**
     * progressView is assigned in initUI, so this and showProgressWithMessage must not run before
     * onViewCreated.
     */
    override fun hideProgress() {
        progressView.visibility = View.GONE
    }

    override fun showProgressWithMessage(message: String) {
        progressViewTextView.text = message
        progressView.visibility = View.VISIBLE
    }
}
