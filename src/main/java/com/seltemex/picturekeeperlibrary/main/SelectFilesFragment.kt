/*
 * Shows the phone assets of one album in a three-column grid and lets the user toggle selection of
 * single files or whole folders. The album comes in as a serialized argument read in onCreate.
 * onViewCreated fills the asset list and the layout manager, but the adapter is attached only
 * after the root view has been measured, because it is built with that width and height. Selection
 * and open events come back from the adapter through SelectFilesInterface, and selection changes
 * are passed on to the host SelectFilesActivity. Tooltips are started from didBindAsset for one
 * chosen cell.
 */
package com.seltemex.picturekeeperlibrary.main

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.seltemex.picturekeeperlibrary.PictureKeeperConnect
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset
import com.seltemex.picturekeeperlibrary.infrastructure.PKDirectoryPhoneAsset
import com.seltemex.picturekeeperlibrary.infrastructure.PKPhoneAsset
import com.seltemex.picturekeeperlibrary.main.backup.selectFiles.SelectFilesActivity
import com.seltemex.picturekeeperlibrary.main.backup.selectFiles.SelectFilesAdapter
import com.seltemex.picturekeeperlibrary.main.backup.selectFiles.SelectFilesInterface
import com.seltemex.picturekeeperlibrary.utils.Tools
import it.sephiroth.android.library.xtooltip.ClosePolicy
import it.sephiroth.android.library.xtooltip.Tooltip
import java.util.ArrayList

private const val ARG_ALBUM = "album"

class SelectFilesFragment : BaseFragment(), SelectFilesInterface {

    /**
     * Filled once by loadAssets and handed by reference to the adapter and the span lookup, so
     * every adapter position indexes this same list.
     */
    private var assets: ArrayList<PKAsset> = ArrayList()

    private lateinit var adapter: SelectFilesAdapter

    private lateinit var gridLayoutManager: GridLayoutManager
    private lateinit var recyclerView: RecyclerView

    /**
     * Measured size of the root view; zero until the posted callback in onCreateView runs, then
     * passed to the adapter.
     */
    var width: Int = 0
    var height: Int = 0

    private var album: PKDirectoryPhoneAsset? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            // With no arguments, album stays null and loadAssets adds nothing, leaving an empty
            // grid.
            album = it.getSerializable(ARG_ALBUM) as PKDirectoryPhoneAsset
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_photo_picker, container, false)

        // Posted so it runs after layout, when measuredWidth and measuredHeight are set; the
        // adapter is created only here.
        view.post {
            height = view.measuredHeight
            width = view.measuredWidth

            updateAdapter()
        }

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        iniUI(view)
    }

    private fun iniUI(view: View) {

        loadAssets()

        gridLayoutManager = GridLayoutManager(context, 3)
        // Pictures and videos take one column; any other item spans the whole row
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                // For example, a folder at position 0 fills a whole row, and the three pictures
                // after it share the next row.
                return when {
                    (assets.get(position).assetType == PKAsset.PKAssetType.kAssetVideo ||
                    assets.get(position).assetType == PKAsset.PKAssetType.kAssetPicture) -> {
                        1
                    }
                    else -> {
                        3
                    }
                }
            }
        }

        recyclerView = view.findViewById<View>(R.id.recyclerView) as RecyclerView
        recyclerView.layoutManager = gridLayoutManager
    }

    private fun updateAdapter() {
        adapter = SelectFilesAdapter(assets, this, width, height)
        recyclerView.adapter = adapter
        adapter.notifyDataSetChanged()
    }

    /**
     * Appends, without clearing, only the children that are PKPhoneAsset, in the album's own
     * order.
     */
    private fun loadAssets() {

        album?.getAssetChildren()?.let {
            for (asset in it) {
                if (asset is PKPhoneAsset) {
                    assets.add(asset)
                }
            }
        }
    }

    override fun assetWasSelected(asset: PKAsset, position: Int) {

        // A folder becomes fully selected if any child is unselected, otherwise fully cleared: 3
        // of 5 selected gives all 5; 5 of 5 gives none.
        if (asset.isDirectory() == true) {
            val kAsset = asset as PKDirectoryPhoneAsset
            asset.setAllAssetsSelected(kAsset.selectedCount < kAsset.fileCount)
        } else {
            asset.selected = !asset.selected
        }

        // Only the touched cell is redrawn; the host activity then recounts the selection.
        adapter.notifyItemChanged(position)

        updateSelectedCount()
    }

    /**
     * Opening a folder pushes a new instance of this fragment for that folder onto the host
     * activity; other assets are ignored.
     */
    override fun assetWasOpened(asset: PKAsset, position: Int) {
        if (asset.isDirectory()) {
            var assetCopy = asset as PKDirectoryPhoneAsset
            var selectFilesActivity = getActivity() as SelectFilesActivity
            selectFilesActivity.addFragment(newInstance(assetCopy), "photoPickerFragment")
        }
    }

    private fun showSelectFolderTooltip(view: View) {

        // Shown only when its flag on PictureKeeperConnect.tooltips is set, and tooltips must be
        // non-null here. Posted to the grid so the anchor is laid out first; skipped on ChromeOS.
        if (PictureKeeperConnect.tooltips!!.showSelectFilesSelectFolder) {
            recyclerView.post {

                if (Tools.isChromeOS()) {
                    return@post
                }

                val grantPermissionsButton = view.findViewById<Button>(R.id.buttonSelect)

                val tooltip = Tooltip.Builder(context!!)
                    .anchor(grantPermissionsButton)
                    .text(getString(R.string.tooltip_select_files_select_folder))
                    .closePolicy(ClosePolicy.TOUCH_ANYWHERE_CONSUME)
                    .styleId(R.style.TooltipStyle)
                    .showDuration(7000)
                    .create()

                // Closing the select-folder tip starts the open-folder tip, so the two appear one
                // after the other.
                tooltip.doOnHidden {
                    showOpenFolderTooltip(view)
                }

                tooltip.show(grantPermissionsButton, Tooltip.Gravity.TOP, true)
            }
        }
    }

    internal fun showOpenFolderTooltip(view: View) {

        if (PictureKeeperConnect.tooltips!!.showSelectFilesOpenFolder) {

            recyclerView.post {

                if (Tools.isChromeOS()) {
                    return@post
                }

                val grantPermissionsButton = view.findViewById<ImageView>(R.id.imageViewArrow)

                // The anchor is looked up inside the view passed from didBindAsset; the width is
                // capped at 80% of that view, e.g. 500 px gives 400 px.
                val tooltip = Tooltip.Builder(context!!)
                    .anchor(grantPermissionsButton)
                    .text(getString(R.string.tooltip_select_files_open_folder))
                    .closePolicy(ClosePolicy.TOUCH_ANYWHERE_CONSUME)
                    .styleId(R.style.TooltipStyle)
                    .showDuration(7000)
                    .maxWidth((view.width * 0.8).toInt())
                    .create()

                tooltip.show(grantPermissionsButton, Tooltip.Gravity.TOP, true)
            }
        }
    }

    private fun showSelectFileTooltip(view: View) {

        if (PictureKeeperConnect.tooltips!!.showSelectFilesSelectFiles) {

            recyclerView.post {

                if (Tools.isChromeOS()) {
                    return@post
                }

                val grantPermissionsButton = view.findViewById<ImageView>(R.id.imageViewLargeThumbnail)

                val tooltip = Tooltip.Builder(context!!)
                    .anchor(grantPermissionsButton)
                    .text(getString(R.string.tooltip_select_files_select_file))
                    .closePolicy(ClosePolicy.TOUCH_ANYWHERE_CONSUME)
                    .styleId(R.style.TooltipStyle)
                    .showDuration(7000)
                    .create()

                tooltip.show(grantPermissionsButton, Tooltip.Gravity.TOP, true)
            }
        }
    }

    /**
     * Picks at most one cell for a tooltip. When albumName is empty, position 1 gets the folder
     * tips. Otherwise, if any picture or video exists, the file tip goes to cell 4 when there are
     * more than four assets, cell 1 for two to four, and cell 0 for exactly one; for example, 3
     * assets gives position 1.
     */
    override fun didBindAsset(view: View, position: Int) {

        if (album?.albumName == "" && position == 1) {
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
     * Returns true at the first video or picture; an empty list gives false.
     */
    private fun containsImagesOrVideos(): Boolean {

        for (asset in assets) {
            if (asset.assetType == PKAsset.PKAssetType.kAssetVideo) {
                return true
            } else if (asset.assetType == PKAsset.PKAssetType.kAssetPicture) {
                return true
            }
        }
        return false
    }

    /**
     * Requires the fragment to be hosted by SelectFilesActivity, since getActivity() is cast to
     * it.
     */
    private fun updateSelectedCount() {
        (getActivity() as SelectFilesActivity).updateSelectedCount()
    }

    /**
     * Redraws every cell when the fragment is shown again, so state changed while it was hidden
     * appears.
     */
    override fun didBecomeVisible() {
        super.didBecomeVisible()

        adapter.notifyDataSetChanged()
    }

    /**
     * newInstance stores the album as a Serializable argument under ARG_ALBUM, which onCreate
     * reads back.
     */
    companion object {
        @JvmStatic
        fun newInstance(album: PKDirectoryPhoneAsset) =
            SelectFilesFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(ARG_ALBUM, album)
                }
            }
    }
}
