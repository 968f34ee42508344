/*
 * Loads a photo handed over through a fragment result into a drawing canvas and writes the edited
 * result out as a backup. The asset arrives in the result listener, and a coroutine on the IO
 * dispatcher starts the load. The decoded bitmap is then wrapped in a DoodleView on the main
 * thread. The mode, colour, undo and save handlers are attached only after that, because they all
 * use doodleView and touchGestureListener. Sizes the user sees are turned into photo pixels
 * through doodleView.unitSize once the view reports ready. Saving compresses the rendered bitmap
 * to a cache file and passes it to the backup flow, whose outcome comes back through the
 * BackupCopierInterface callbacks.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Layout
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentPhotoEditorBinding
import com.seltemex.picturekeeperlibrary.databinding.PhotoEditorTextEntryAlertDialogLayoutBinding
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableAsset
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleColor
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleOnTouchGestureListener
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleShape
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleText
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleTouchDetector
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleView
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.IDoodleListener
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodle
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodleSelectableItem
import com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard.TypefaceOption
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.skydoves.colorpickerview.ColorPickerDialog
import com.skydoves.colorpickerview.listeners.ColorListener
import java.io.File
import java.io.FileOutputStream
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The photo editor: brush strokes and text boxes in a chosen colour over the picked photo, with
 * undo. In brush mode a finger draws; in text mode it picks and moves texts, and the size bar sets
 * the picked text's size. Save draws everything into the photo and backs it up beside the original,
 * as the other photo tools do. The editor does not count against the photo tools' quota.
 */
class PhotoEditorFragment : BaseFragment(), BackupCopierInterface {

    /**
     * The editor sits on black system bars that are not marked light, and the bottom navigation is
     * gone while it is open.
     */
    override var statusBarColor = R.color.black
    override var isStatusBarColorLight = false
    override var navigationBarColor = R.color.black
    override var isNavigationBarColorLight = false
    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.GONE

    private var _binding: FragmentPhotoEditorBinding? = null
    /**
     * Valid only between onCreateView and onDestroyView; the !! throws if binding is read outside
     * that span.
     */
    internal val binding get() = _binding!!
    /**
     * Scoped to the activity, so this is the same instance the activity's other fragments get.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Set in the fragment result listener; reading it before a result arrives throws.
     */
    private lateinit var originalSwipeableAsset: SwipeableAsset
    /**
     * Set only once the photo decodes. closeEditor checks isInitialized because back can be
     * pressed before that.
     */
    lateinit var doodleView: DoodleView
    private lateinit var touchGestureListener: DoodleOnTouchGestureListener

    /** The brush width on screen, in pixels while the photo is fitted to the view. */
    var paintBrushSize = DEFAULT_BRUSH_SIZE

    /** The size the user picks for a text; it is drawn at this times [doodleTextFontSizeScaleFactor]. */
    var doodleTextFontSizeShownToUser = DEFAULT_TEXT_SIZE

    /** Photo pixels per sp while the photo is fitted to the view, so a text looks its size on screen. */
    var doodleTextFontSizeScaleFactor = 1f

    /**
     * Starts as red. It seeds the brush and new texts, and the colour picker replaces it.
     */
    private var currentColor = Color.RED

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPhotoEditorBinding.inflate(inflater, container, false)
        // Tied to the view lifecycle, so the callback is removed with the view; back goes through
        // the same discard check as the close button.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = closeEditor()
        })
        binding.buttonClose.setOnClickListener { closeEditor() }

        // The photo loads only when a result is set under this key, so the editor stays empty
        // until some caller sends one.
        setFragmentResultListener("dataForPhotoEditorFragment") { _, bundle ->
            originalSwipeableAsset = bundle.getParcelable("originalSwipeableAsset")!!
            logMessage(TAG, "PhotoEditorFragment opened with file at path: ${originalSwipeableAsset.relativePath}")
            logAnalyticsEvent("photo_tool_used", listOf("photo_tool_used_name" to PhotoToolOperation.PHOTO_EDITOR.name))
            // Uses the view's scope, so the load is cancelled if the view is destroyed first.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) { fetchInitialBitmapOnViewCreated(this@PhotoEditorFragment) }
        }
        return binding.root
    }

    /**
     * Decodes on the caller's dispatcher, then switches to main, because the dialog and the doodle
     * view must be created there. A null bitmap shows the unreadable-photo dialog, whose callback
     * leaves the editor.
     */
    suspend fun fetchInitialBitmap() {
        val bitmap = decodeUprightPhoto(requireContext(), Uri.parse(originalSwipeableAsset.uriString), MAX_PHOTO_SIDE)
        withContext(Dispatchers.Main) {
            if (bitmap == null) showUnreadablePhotoDialog { goBack() } else initializeDoodleView(bitmap)
        }
    }

    private fun initializeDoodleView(bitmap: Bitmap) {
        doodleView = DoodleView(requireActivity(), bitmap, false, 1f, object : IDoodleListener {
            override fun onSaved(doodle: IDoodle, doodleBitmap: Bitmap) {
                // Compression and the file write run on IO, and the backup call goes back to main.
                // This is the fragment's lifecycleScope rather than the view's, so a save in
                // flight is tied to the fragment, not the view.
                lifecycleScope.launch(Dispatchers.IO) {
                    // Each save gets a new millisecond-stamped JPEG name under cache/photo_editor.
                    // mkdirs creates the folder the first time and does nothing when it already
                    // exists.
                    val file = File(File(requireContext().cacheDir, "photo_editor").apply { mkdirs() },
                        "edited_${System.currentTimeMillis()}.jpg")
                    FileOutputStream(file).use { doodleBitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
                    withContext(Dispatchers.Main) {
                        backUpPhotoToolOutput(file, originalSwipeableAsset, PhotoToolOperation.PHOTO_EDITOR)
                    }
                }
            }

            override fun onReady(doodle: IDoodle) {
                // unitSize is only known once the view has fitted the photo. Example: unitSize 2
                // and scaledDensity 3 give a factor of 6, so a text of size 32 is drawn at 192
                // photo pixels.
                doodleTextFontSizeScaleFactor = doodleView.unitSize * resources.displayMetrics.scaledDensity
                // The brush is scaled the same way: width 10 at unitSize 2 becomes a 20-pixel
                // stroke on the photo.
                doodleView.setSize(paintBrushSize * doodleView.unitSize)
            }
        })
        touchGestureListener = DoodleOnTouchGestureListener(doodleView, object : DoodleOnTouchGestureListener.ISelectionListener {
            override fun onSelectedItem(doodle: IDoodle, selectableItem: IDoodleSelectableItem, isSelected: Boolean) {
                // Deselecting, or picking an item that is not a DoodleText, passes null, which
                // hides the text size bar.
                showTextSizeSelector(if (isSelected) selectableItem as? DoodleText else null)
            }
        })
        doodleView.setDefaultTouchDetector(DoodleTouchDetector(requireActivity(), touchGestureListener))
        // Freehand strokes in the current colour are the starting tool.
        doodleView.shape = DoodleShape.HAND_WRITE
        doodleView.color = DoodleColor(currentColor)
        binding.doodleContainer.addView(doodleView)

        // A SeekBar starts at 0, so the bar is offset by the minimum. Max 58 spans sizes 2 to 60,
        // and the default 10 sits at progress 8; the same minimum is handed to the listener.
        binding.seekBarPaintModeSize.max = MAXIMUM_BRUSH_SIZE - MINIMUM_BRUSH_SIZE
        binding.seekBarPaintModeSize.progress = paintBrushSize - MINIMUM_BRUSH_SIZE
        binding.seekBarPaintModeSize.setOnSeekBarChangeListener(DoodleBrushSizeListener(this, MINIMUM_BRUSH_SIZE))
        binding.textViewPaintModeSizeSelectorValue.text = paintBrushSize.toString()
        // Max 88 covers text sizes 8 to 96. Its progress is set for each picked text in
        // showTextSizeSelector.
        binding.seekBarTextModeSize.max = MAXIMUM_TEXT_SIZE - MINIMUM_TEXT_SIZE
        binding.buttonColor.setTextColor(currentColor)

        binding.buttonPaintMode.setOnClickListener { setPaintMode(true) }
        binding.buttonTextMode.setOnClickListener { setPaintMode(false) }
        binding.buttonAddText.setOnClickListener { showTextEntryDialog() }
        binding.buttonColor.setOnClickListener { showColorPicker() }
        binding.buttonUndo.setOnClickListener {
            // The pick is dropped first, so no text stays picked while undo changes the items.
            touchGestureListener.selectedItem = null
            doodleView.undo()
        }
        binding.buttonSave.setOnClickListener {
            // The pick is cleared and the progress overlay shown before the doodle view renders
            // the save.
            touchGestureListener.selectedItem = null
            showSaveProgress(this)
            // onSaved backs up the photo with everything drawn on it.
            doodleView.save()
        }
        // Brush mode is where editing starts, and it also hides the text size row.
        setPaintMode(true)
    }

    /** Brush mode draws; text mode picks, moves and sizes texts. */
    private fun setPaintMode(paintMode: Boolean) {
        // Any switch drops the pick, so no text stays picked across modes.
        touchGestureListener.selectedItem = null
        // Editing and panning are on only in text mode; in brush mode a touch draws.
        doodleView.setEditAndPanEnabled(!paintMode)
        binding.linearLayoutPaintModeSizeSelector.visibility = if (paintMode) View.VISIBLE else View.GONE
        binding.linearLayoutTextModeSizeSelector.visibility = if (paintMode) View.GONE else View.VISIBLE
        val selected = ContextCompat.getColor(requireContext(), R.color.colorPrimary)
        val unselected = ContextCompat.getColor(requireContext(), R.color.white)
        binding.buttonPaintMode.setTextColor(if (paintMode) selected else unselected)
        binding.buttonTextMode.setTextColor(if (paintMode) unselected else selected)
    }

    /** The text size bar shows and changes the picked text; with none picked it hides. */
    private fun showTextSizeSelector(doodleText: DoodleText?) {
        // INVISIBLE rather than GONE keeps the row's space, so the layout does not shift when a
        // text is picked.
        val visibility = if (doodleText == null) View.INVISIBLE else View.VISIBLE
        binding.seekBarTextModeSize.visibility = visibility
        binding.textViewTextModeSizeSelectorValue.visibility = visibility
        // The old listener is removed before progress is set, so moving the bar to the new text's
        // size cannot resize the previously picked text.
        binding.seekBarTextModeSize.setOnSeekBarChangeListener(null)
        doodleText ?: return
        // Converts back from photo pixels: a textSize of 192 at factor 6 shows as 32. That value
        // also becomes the size of the next added text.
        doodleTextFontSizeShownToUser = (doodleText.textSize / doodleTextFontSizeScaleFactor).roundToInt()
        binding.seekBarTextModeSize.progress = doodleTextFontSizeShownToUser - MINIMUM_TEXT_SIZE
        binding.textViewTextModeSizeSelectorValue.text = doodleTextFontSizeShownToUser.toString()
        binding.seekBarTextModeSize.setOnSeekBarChangeListener(DoodleTextSizeListener(this, MINIMUM_TEXT_SIZE, doodleText))
    }

    private fun showTextEntryDialog() {
        val dialogBinding = PhotoEditorTextEntryAlertDialogLayoutBinding.inflate(layoutInflater)
        showAlertDialog {
            setTitle("Add Text")
            setView(dialogBinding.root)
            // Blank input is discarded in addText.
            positiveButton("Add") { addText(dialogBinding.editText.text.toString()) }
            negativeButton("Cancel")
        }
    }

    /** A new text is centred on the photo, 80% of its width, in the current colour, and picked. */
    private fun addText(text: String) {
        if (text.isBlank()) return
        val photo = doodleView.bitmap
        // Example: on a 2000×1500 photo the text is centred at (1000, 750) in a 1600-pixel-wide
        // box, drawn at the last shown size times the scale factor.
        val doodleText = DoodleText(doodleView, false, photo.width / 2, photo.height / 2,
            (photo.width * 0.8).toInt(), 0f, text,
            (doodleTextFontSizeShownToUser * doodleTextFontSizeScaleFactor).roundToInt(), currentColor,
            Layout.Alignment.ALIGN_CENTER, TypefaceOption.DEFAULT)
        doodleView.addItem(doodleText)
        // Marking the new text as picked lets a colour change apply to it straight away.
        touchGestureListener.selectedItem = doodleText
    }

    /** The colour of new strokes and texts, and of the picked text. */
    private fun showColorPicker() {
        // No alpha slider is attached, and the dialog opens on the current colour.
        ColorPickerDialog.Builder(requireContext())
            .setTitle("Colour")
            .setPositiveButton("Confirm", ColorListener { color, _ ->
                currentColor = color
                doodleView.color = DoodleColor(color)
                (touchGestureListener.selectedItem as? DoodleText)?.textColor = color
                binding.buttonColor.setTextColor(color)
            })
            .setNegativeButton("Cancel") { dialogInterface, _ -> dialogInterface.dismiss() }
            .attachBrightnessSlideBar(true)
            .attachAlphaSlideBar(false)
            .apply { colorPickerView.setInitialColor(currentColor) }
            .show()
    }

    /** Leaving with something drawn asks first. */
    private fun closeEditor() {
        // With no photo loaded or no item added there is nothing to lose, so the editor leaves at
        // once.
        if (!::doodleView.isInitialized || doodleView.allItems.isEmpty()) {
            goBack()
            return
        }
        showAlertDialog {
            setMessage("Would you like to discard your changes? Your original photo won't be modified.")
            positiveButton("Discard") {
                Toast.makeText(requireActivity(), "Changes discarded", Toast.LENGTH_SHORT).show()
                goBack()
            }
            negativeButton("Keep Editing")
        }
    }

    /** The editor's own progress overlay covers the photo while it is saved. */
    override fun showProgressView(progressViewText: String, withDelay: Boolean) {
        // withDelay is not used here; the overlay shows at once.
        binding.textViewProgressViewText.text = progressViewText
        binding.linearLayoutProgressView.visibility = View.VISIBLE
    }

    override fun dismissProgressView() {
        binding.linearLayoutProgressView.visibility = View.GONE
    }

    /**
     * Backup outcomes go to the shared photo-tool handlers, and only completion needs the view
     * model.
     */
    override fun backupCopierComplete() = showPhotoToolBackupComplete(mainViewModel)

    override fun backupCopierCancelled() = showPhotoToolBackupCancelled()

    override fun backupCopierFailed() = showPhotoToolBackupFailed()

    private fun goBack() {
        // Leaving goes through the activity-scoped view model, not through this fragment's own
        // back stack.
        mainViewModel.removeCurrentFragment()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clears the binding so this fragment does not keep the destroyed views.
        _binding = null
    }

    companion object {
        /**
         * MAX_PHOTO_SIDE is passed to the decoder as the side limit. The brush and text ranges set
         * the two size bars above.
         */
        private const val MAX_PHOTO_SIDE = 2000
        private const val MINIMUM_BRUSH_SIZE = 2
        private const val MAXIMUM_BRUSH_SIZE = 60
        private const val DEFAULT_BRUSH_SIZE = 10
        private const val MINIMUM_TEXT_SIZE = 8
        private const val MAXIMUM_TEXT_SIZE = 96
        private const val DEFAULT_TEXT_SIZE = 32
    }
}
