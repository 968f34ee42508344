/*
 * Lets the user design a one- or two-page greeting card from a chosen CardTemplate on a DoodleView
 * canvas, then share it, save it to the phone or copy it to a drive. newInstance must set the
 * template before the view is created, because onCreateView reads it at once. Taps on the canvas
 * go through a DoodleOnTouchGestureListener subclass, whose selection callback sets
 * doodlePhotoBeingEdited or doodleTextBeingEdited. Those fields are then read by the photo-picker
 * round trip (permission request, fragment result out, fragment result back) and by the text
 * editor panel, which includes font, size, colour, alignment and smart-text requests to a
 * chat-completion API under a daily quota. Each page is saved through doodleView.save, whose
 * onSaved writes a PNG into the external cache, and every output format is built from the saved
 * front-page PNG.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.pdf.PdfDocument
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.Layout
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsAnimationCompat
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import com.aallam.openai.api.chat.ChatCompletion
import com.aallam.openai.api.chat.ChatCompletionRequest
import com.aallam.openai.api.chat.ChatMessage
import com.aallam.openai.api.core.Role
import com.aallam.openai.api.http.Timeout
import com.aallam.openai.api.model.ModelId
import com.aallam.openai.client.OpenAI
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.AddItemBottomSheetLayoutBinding
import com.seltemex.picturekeeperlibrary.databinding.FontPickerBottomSheetLayoutBinding
import com.seltemex.picturekeeperlibrary.databinding.FragmentCardDesignerBinding
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData.BackupStatus
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableAsset
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.photoTools.FontPickerAdapter
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoToolOperation
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleOnTouchGestureListener
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodlePhoto
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleSelectableItemBase
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleShape
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleText
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleTouchDetector
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleView
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.IDoodleListener
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodle
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodleSelectableItem
import com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker.PhotoPickerAlbumFragment
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.REQUEST_CODE_PHOTO_TOOLS_PHOTO_PICKER
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.appIsInTestMode
import com.seltemex.picturekeeperlibrary.utils.containsPoint
import com.seltemex.picturekeeperlibrary.utils.convertPoint
import com.seltemex.picturekeeperlibrary.utils.decryptApiKey
import com.seltemex.picturekeeperlibrary.utils.dpToPx
import com.seltemex.picturekeeperlibrary.utils.getBitmapFromUri
import com.seltemex.picturekeeperlibrary.utils.getFormattedStringForFilename
import com.seltemex.picturekeeperlibrary.utils.isKeyboardVisible
import com.seltemex.picturekeeperlibrary.utils.setDrawableColor
import com.seltemex.picturekeeperlibrary.utils.setHeight
import com.seltemex.picturekeeperlibrary.utils.setLeftDrawable
import com.seltemex.picturekeeperlibrary.utils.shortDriveName
import com.seltemex.picturekeeperlibrary.utils.vibrateForSpecifiedTime
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonSizeSpec
import com.skydoves.colorpickerview.ColorPickerDialog
import com.skydoves.colorpickerview.listeners.ColorListener
import java.io.File
import java.io.OutputStream
import java.util.concurrent.CancellationException
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Acts as the backup copier's callback target and as the listener for the send-options sheet
 * opened for single-page cards.
 */
class CardDesignerFragment : BaseFragment(), BackupCopierInterface,
    CardSendingOptionsBottomSheetListener {
    /**
     * Set only by newInstance. It is not restored from arguments, and onCreateView logs it on its
     * first lines, so it must be assigned before the view is created.
     */
    private lateinit var cardTemplateChosen: CardTemplate
    private var _binding: FragmentCardDesignerBinding? = null
    /**
     * Non-null accessor over _binding; usable only after onCreateView has inflated the layout.
     */
    internal val binding get() = _binding!!
    private val mainViewModel: MainViewModel by activityViewModels()
    /**
     * Holds whichever bottom sheet (font picker or add item) was shown last, so onDestroyView can
     * dismiss it.
     */
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * The most recent size or alignment popup; a new Balloon replaces it on each tap, and
     * setVisibilityOfTextEditingControls dismisses it.
     */
    private var balloon: Balloon? = null
    /**
     * A fragment field, so the canvas and its items outlive view recreation; onCreateView
     * reattaches the same instance instead of building a new one.
     */
    private lateinit var doodleView: DoodleView
    private lateinit var touchGestureListener: DoodleOnTouchGestureListener
    /**
     * Set when a photo is selected or when "new photo" is chosen in the add-item sheet. Both the
     * permission result and the picker result read it, so it must be assigned before
     * openPhotoPicker runs.
     */
    private lateinit var doodlePhotoBeingEdited: DoodlePhoto
    /**
     * The text item the editor panel writes to. The selection listener sets it, and nothing here
     * resets it to null after that.
     */
    var doodleTextBeingEdited: DoodleText? = null
    /**
     * Becomes true in the DoodleView's onReady callback; until then the page buttons and the add
     * button ignore taps.
     */
    var isDoodleViewInitialized = false
    /**
     * Stack of earlier texts popped by the smart-text undo button; cleared whenever the selection
     * changes, so undo never restores one item's text into another.
     */
    val smartTextUndoList = ArrayList<String>()
    /**
     * Kept so that hiding the editing controls can cancel a smart-text request still in flight.
     */
    private var openAiCoroutineJob: Job? = null

    /**
     * Held in a field so onDestroyView can remove exactly this listener from the parent fragment
     * manager.
     */
    private var onBackStackChangeListener: FragmentManager.OnBackStackChangedListener? = null

    /**
     * BaseFragment hooks: white status and navigation bars with dark icons, and the bottom
     * navigation hidden while designing.
     */
    override var statusBarColor = R.color.white
    override var isStatusBarColorLight = true
    override var navigationBarColor = R.color.white
    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.GONE

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCardDesignerBinding.inflate(inflater, container, false)

        // Counts a tool use each time the view is created, which includes every return from the
        // photo picker.
        logAnalyticsEvent("photo_tool_used", listOf("photo_tool_used_name" to "Greeting Card Maker"))
        logMessage(TAG, "User picked template: $cardTemplateChosen")

        // The view is made again on return from the photo picker: the card and its pages stay.
        if (::doodleView.isInitialized) {
            (doodleView.parent as? ViewGroup)?.removeView(doodleView)
            // A View can have only one parent, so the canvas is detached from its old container
            // first; addView would throw otherwise.
            binding.doodleContainer.addView(doodleView)
        } else {
            //delete all cached files
            requireActivity().externalCacheDir?.deleteRecursively()
            // First creation only: the cache is wiped so no PNG or PDF from an earlier card
            // survives, then the canvas is built.
            initializeDoodleView()
        }

        // Starting label for page 0; changePage rewrites it when the user moves between pages.
        binding.textViewInstructions.text = if (cardTemplateChosen.isSinglePageTemplate)
            "Customize your greeting card"
        else "Customize the front page"

        binding.buttonClose.setOnClickListener { showConfirmDiscardOrExitAlertDialog() }

        // Only single-page templates get these adjusted horizontal paddings on both step buttons;
        // multi-page templates keep the layout's padding.
        if (cardTemplateChosen.isSinglePageTemplate) {
            with(binding.buttonPreviousStep) {
                setPadding(
                    dpToPx(12f, requireActivity()),
                    paddingTop,
                    dpToPx(23f, requireActivity()),
                    paddingBottom
                )
            }
            with(binding.buttonNextStep) {
                setPadding(
                    dpToPx(28f, requireActivity()),
                    paddingTop,
                    dpToPx(18f, requireActivity()),
                    paddingBottom
                )
            }
        }

        //THIS BUTTON CAN BE PRESSED TO GO BACK A PAGE OR TO DISCARD THE CARD AND GO BACK TO SELECTION
        binding.buttonPreviousStep.setOnClickListener setOnClickListener1@{
            // The canvas has not reported onReady yet, so there is no page to leave.
            if (!isDoodleViewInitialized) return@setOnClickListener1

            // The current page is saved first, and the page number drops only inside the save
            // callback, so changePage sees the new number. changePage hides the progress view
            // again at its end.
            if (doodleView.currentPageNumber > 0) {
                //IF THERE'S A PREVIOUS PAGE, GO TO THAT PAGE
                binding.constraintLayoutProgressView.visibility = View.VISIBLE
                doodleView.save {
                    doodleView.currentPageNumber--
                    changePage()
                }
            } else {
                //IF RETURNING WILL DISCARD THE CARD, CONFIRM THAT THE USER WANTS TO
                showConfirmDiscardOrExitAlertDialog()
            }
        }

        //THIS BUTTON CAN BE PRESSED TO GO FORWARD A PAGE OR TO FINALIZE AND PREVIEW AND SHARE THE CARD
        binding.buttonNextStep.text = if (doodleView.indexOfLastPage > doodleView.currentPageNumber)
            "Next Page"
        else
            if (cardTemplateChosen.isSinglePageTemplate) "Send" else "Preview & Send"
        // The label set just above compares the last page index with the current page: a two-page
        // card on page 0 (1 > 0) shows "Next Page", while a single-page card (0 > 0 false) shows
        // "Send".
        binding.buttonNextStep.setOnClickListener setOnClickListener2@{
            if (!isDoodleViewInitialized) return@setOnClickListener2
            // Locked photos are the template's placeholders. The second count is how many of them
            // still show the placeholder image instead of a picked photo.
            val numberOfPhotosOnCanvas = doodleView.allItems.count { it is DoodlePhoto && it.isLocked }
            val numberOfPlaceholdersShowing = doodleView.allItems.count { it is DoodlePhoto && it.isPlaceholderShowing }
            // Going forward is blocked while any placeholder is unfilled, except in test mode.
            if (numberOfPlaceholdersShowing > 0 && !appIsInTestMode) {
                // The singular wording is used only when the page has exactly one placeholder
                // photo and it is unfilled. For example, two placeholders with one unfilled get
                // the plural message.
                val errorMessage = if (numberOfPhotosOnCanvas == 1 && numberOfPlaceholdersShowing == 1)
                    "Before proceeding, pick a photo for the placeholder above."
                else
                    "Before proceeding, choose photos for all the placeholders above."

                vibrateForSpecifiedTime(100L)
                Toast.makeText(requireActivity(), errorMessage, Toast.LENGTH_LONG).show()
                return@setOnClickListener2
            }

            // Single-page cards open the send sheet straight after saving, so only multi-page
            // cards show the progress overlay.
            if (!cardTemplateChosen.isSinglePageTemplate) {
                //SAVING WILL TAKE SOME TIME, SHOW PROGRESS BAR
                binding.constraintLayoutProgressView.visibility = View.VISIBLE
            }

            // Navigation and sending wait for the save callback, so each page is written out
            // before the user leaves it.
            doodleView.save {
                if (doodleView.currentPageNumber < doodleView.indexOfLastPage) {
                    //THERE'S ANOTHER PAGE TO GO TO
                    doodleView.currentPageNumber++
                    changePage()
                } else {
                    // On the last page, a single-page card goes straight to the send options, with
                    // this fragment as listener (the onShare/onSave callbacks below). A multi-page
                    // card opens the preview screen instead.
                    if (cardTemplateChosen.isSinglePageTemplate) {
                        showSendGreetingCardBottomSheet(cardTemplateChosen, this)
                    } else {
                        mainViewModel.addFragment(CardPreviewFragment.newInstance(cardTemplateChosen))
                    }
                }
            }
        }

        // Uses the item the selection listener last stored: photos go back through the permission
        // request and picker, and texts open the inline editor.
        binding.buttonEditItem.setOnClickListener {
            if (touchGestureListener.selectedItem is DoodlePhoto) {
                openPhotoPicker()
            } else if (touchGestureListener.selectedItem is DoodleText) {
                openTextEditor()
            }
        }

        binding.buttonAddItem.setOnClickListener {
            if (!isDoodleViewInitialized) return@setOnClickListener
            showAddItemBottomSheet()
        }

        // The editor listeners are wired on every view creation, because each creation inflates a
        // new binding.
        initializeTextEditingViews()

        //attach a listener that deals with system "Back" button event
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                binding.buttonPreviousStep.callOnClick()
            }
        })

        //this is used to listen for the transition between the this fragment and the photo picker fragment
        onBackStackChangeListener = FragmentManager.OnBackStackChangedListener {
            //when returning from the photo picker fragment, hide the progress view
            val lastVisibleFragment = parentFragmentManager.fragments.findLast { it.isVisible }
            // Hides the overlay once this fragment is again the topmost visible fragment in the
            // parent manager, for example after leaving the photo picker.
            if (lastVisibleFragment is CardDesignerFragment) {
                binding.constraintLayoutProgressView.visibility = View.GONE
            }
        }

        // Registered on the parent manager, which outlives this view; onDestroyView removes it so
        // recreated views don't stack duplicate listeners.
        parentFragmentManager.addOnBackStackChangedListener(onBackStackChangeListener!!)

        //when receiving a result from the photo picker fragment, put the picked photo on the card
        setFragmentResultListener("dataForCardDesignerFragment") { _, bundle ->
            val swipeableAsset = bundle.getParcelable<SwipeableAsset>("originalSwipeableAsset")
            // The picker must put a SwipeableAsset under "originalSwipeableAsset"; the !! throws
            // if the bundle lacks it.
            handlePhotoPickerResult(swipeableAsset!!)
        }

        return binding.root
    }

    //show alert dialog to ask user to confirm discarding the card or exiting
    private fun showConfirmDiscardOrExitAlertDialog() = showAlertDialog {
        setTitle(
            resources.getString(
                if (cardTemplateChosen.isSinglePageTemplate)
                    R.string.greeting_card_alert_dialog_title_exit
                else
                    R.string.greeting_card_alert_dialog_title_discard
            )
        )
        setMessage(
            resources.getString(
                if (cardTemplateChosen.isSinglePageTemplate)
                    R.string.greeting_card_alert_dialog_message_exit
                else
                    R.string.greeting_card_alert_dialog_message_discard
            )
        )
        positiveButton(
            resources.getString(
                if (cardTemplateChosen.isSinglePageTemplate)
                    R.string.greeting_card_alert_dialog_positive_button_exit
                else
                    R.string.greeting_card_alert_dialog_positive_button_discard
            )
        ) { }
        negativeButton(
            resources.getString(
                if (cardTemplateChosen.isSinglePageTemplate)
                    R.string.greeting_card_alert_dialog_neutral_button_exit
                else
                    R.string.greeting_card_alert_dialog_neutral_button_discard
            )
        ) {
            mainViewModel.removeCurrentFragment()
        }
    }

    /**
     * Builds the canvas over the scaled front-page background. It wires a save callback that
     * writes PNGs, an onReady callback that enables the buttons and adds page 0's placeholders,
     * and the drag and selection behaviour, then places the canvas in the container.
     */
    private fun initializeDoodleView() {
        val frontPageBackground = fetchAndScaleBitmapFromResource(requireActivity(), cardTemplateChosen.frontPageBackgroundImage)
        doodleView = DoodleView(
            requireActivity(),
            frontPageBackground,
            false,
            0.95f,
            object : IDoodleListener {
                // Called when doodleView.save finishes. A null bitmap only shows a toast and
                // writes nothing.
                override fun onSaved(doodle: IDoodle?, doodleBitmap: Bitmap?) {
                    if (doodleBitmap == null) {
                        Toast.makeText(requireActivity(), "Something went wrong while saving your greeting card", Toast.LENGTH_LONG).show()
                        logMessage(TAG, "doodleBitmap was null after saving")
                        return
                    }

                    // The file name depends on the page being saved: page 0 gives card_front_page,
                    // and any other page gives card_inside_right_page. fetchOutputFile later reads
                    // card_front_page.png from externalCacheDir.
                    val savedFileName = if (doodleView.currentPageNumber == 0) "card_front_page" else "card_inside_right_page"

                    saveBitmapAsPngFileToCacheFolder(requireActivity(), doodleBitmap, savedFileName)
                }

                // First point at which the canvas has a size, so the view is centred at default
                // scale here and page 0's placeholders are placed.
                override fun onReady(doodle: IDoodle) {
                    isDoodleViewInitialized = true
                    touchGestureListener.centerAndSetScale(doodleView.doodleDefaultScale)
                    addPlaceholders(cardTemplateChosen)
                }
            }
        )

        // Turns a drag into a keyboard dismissal while the keyboard is up. Otherwise it shows the
        // delete target while an unlocked item is being dragged and deletes the item if it is
        // dropped there.
        touchGestureListener = object : DoodleOnTouchGestureListener(doodleView, null) {
            override fun onScrollBegin(event: MotionEvent?) {
                if (isKeyboardVisible(binding.root)) {
                    hideKeyboardIfNeeded()
                } else {
                    super.onScrollBegin(event)
                    // Locked placeholders, empty selections and canvas panning (isScrollingDoodle
                    // false) leave the toolbar as it is.
                    if (touchGestureListener.selectedItem == null
                        || touchGestureListener.selectedItem.isLocked
                        || !doodleView.isScrollingDoodle
                    ) return

                    // Clipping to the page is turned off while dragging and turned back on in
                    // onScrollEnd.
                    touchGestureListener.selectedItem.setNeedClipOutside(false)
                    binding.constraintLayoutBottomSection.visibility = View.GONE
                    binding.textEditorLayout.root.visibility = View.GONE
                    binding.buttonDelete.visibility = View.VISIBLE
                }
            }

            // Ends a drag by restoring clipping and the toolbar. The text editor panel comes back
            // only if the keyboard is still visible.
            override fun onScrollEnd(event: MotionEvent?) {
                super.onScrollEnd(event)
                if (touchGestureListener.selectedItem == null
                    || touchGestureListener.selectedItem.isLocked) return

                touchGestureListener.selectedItem.setNeedClipOutside(true)
                binding.constraintLayoutBottomSection.visibility = View.VISIBLE
                binding.textEditorLayout.root.visibility = if (isKeyboardVisible(binding.root)) View.VISIBLE else View.GONE
                binding.buttonDelete.visibility = View.GONE
                // Called after every drag end, as it is after each text edit.
                touchGestureListener.limitBound(false)

                //if the doodle item was dragged over the delete button, remove it
                if (event!!.isItemDraggingOverDeleteButton()) {
                    doodleView.removeItem(touchGestureListener.selectedItem)
                    touchGestureListener.selectedItem = null
                    Toast.makeText(requireActivity(), "Item has been deleted", Toast.LENGTH_SHORT).show()
                }
            }

            // Restyles the delete target on every scroll step. While the finger is over it, the
            // button turns to the hover background with white text and an open trash icon;
            // otherwise it shows red text and a closed trash icon.
            override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
                val draggedItemIsHoveringOverDelete = e2.isItemDraggingOverDeleteButton()
                val backgroundColor = if (draggedItemIsHoveringOverDelete) R.drawable.greeting_card_delete_hover_background else R.drawable.greeting_card_delete_background
                val textColor = if (draggedItemIsHoveringOverDelete) R.color.white else R.color.pk_red
                val leftDrawableResource = if (draggedItemIsHoveringOverDelete) R.drawable.ic_trash_open else R.drawable.ic_trash_closed
                val leftDrawableTintColor = if (draggedItemIsHoveringOverDelete) R.color.white else R.color.pk_red
                binding.buttonDelete.background = ResourcesCompat.getDrawable(resources, backgroundColor, null)
                binding.buttonDelete.setTextColor(ResourcesCompat.getColor(resources, textColor, null))
                binding.buttonDelete.setLeftDrawable(leftDrawableResource)
                binding.buttonDelete.setDrawableColor(leftDrawableTintColor)

                return super.onScroll(e1, e2, distanceX, distanceY)
            }
        }

        // Runs on every select and deselect. It keeps the keyboard, the undo button, the Edit and
        // Close buttons and the "being edited" fields in step with the canvas selection.
        touchGestureListener.apply {
            setSelectionListener(object : DoodleOnTouchGestureListener.ISelectionListener {
                override fun onSelectedItem(doodle: IDoodle?, selectableItem: IDoodleSelectableItem?, isSelected: Boolean) {
                    //hide the keyboard if a text is unselected or a photo is selected
                    if (!isSelected || selectableItem is DoodlePhoto) hideKeyboardIfNeeded()

                    //clear the smart text undo list and update the undo button
                    smartTextUndoList.clear()
                    // With the list just cleared, this disables and dims the undo button.
                    updateSmartTextUndoButton()

                    if (isSelected && selectableItem != null && !selectableItem.isLocked) {
                        //the selected item might be overlapped by other items
                        //to move it to above other items, need to remove it and add it again
                        doodleView.removeItem(selectableItem)
                        doodleView.addItem(selectableItem)
                    }

                    //all items except a locked one can be edited
                    binding.buttonEditItem.visibility =
                        if (isSelected && selectableItem != null && !selectableItem.isLocked) View.VISIBLE
                        else
                            View.GONE

                    // Close and Edit share the toolbar slot: exactly one of them is visible.
                    binding.buttonClose.visibility =
                        if (binding.buttonEditItem.visibility == View.VISIBLE) View.GONE else View.VISIBLE

                    // The label is set even when the button is hidden, so it is correct the next
                    // time the button appears.
                    binding.buttonEditItem.text = if (selectableItem is DoodlePhoto) "Edit Photo" else "Edit Text"

                    // Selecting a locked photo goes straight to the photo picker; an unlocked
                    // photo waits for the Edit Photo button.
                    if (selectableItem is DoodlePhoto && isSelected) {
                        doodlePhotoBeingEdited = selectableItem
                        if (doodlePhotoBeingEdited.isLocked) {
                            //a locked photo is a placeholder, open the photo picker so the user can fill it
                            openPhotoPicker()
                        }
                    } else if (selectableItem is DoodleText && isSelected) {
                        // Likewise, a locked text opens the editor as soon as it is selected,
                        // while an unlocked text uses the Edit Text button.
                        doodleTextBeingEdited = selectableItem
                        if (doodleTextBeingEdited!!.isLocked) {
                            openTextEditor()
                        }
                    }
                }
            })
        }

        // The last page index (0 for single-page, 1 otherwise) drives the step buttons' labels and
        // the page changes.
        doodleView.apply {
            setDefaultTouchDetector(DoodleTouchDetector(requireActivity(), touchGestureListener))
            setEditAndPanEnabled(true)
            setDrawDropShadow(true)
            setIndexOfLastPage(if (cardTemplateChosen.isSinglePageTemplate) 0 else 1)
            setShape(DoodleShape.HAND_WRITE)
        }

        // The container is emptied first so that the canvas is its only child.
        with(binding.doodleContainer) {
            //remove all views first so the container only holds the doodle view
            removeAllViews()
            addView(doodleView)
        }
    }

    /**
     * Runs inside the save callback after currentPageNumber has changed. It resets scale and
     * labels, swaps the background, adds placeholders if needed, clears the selection and hides
     * the progress overlay.
     */
    private fun changePage() {
        touchGestureListener.centerAndSetScale(doodleView.doodleDefaultScale)
        binding.textViewInstructions.text =
            if (doodleView.currentPageNumber == 0) "Customize the front page" else "Customize the inside page"
        binding.buttonPreviousStep.text = if (doodleView.currentPageNumber == 0) "Discard" else "Previous Page"
        // For a two-page card on page 1, 1 > 1 is false, so the label becomes "Preview & Send". A
        // single-page card never reaches this method, because its page number stays at 0.
        binding.buttonNextStep.text = if (doodleView.indexOfLastPage > doodleView.currentPageNumber) "Next Page" else "Preview & Send"
        // Any page other than 0 uses the inside-left background, and the mirroring setting below
        // is also read with !!, so multi-page templates must define both.
        val imageResource = if (doodleView.currentPageNumber == 0)
            cardTemplateChosen.frontPageBackgroundImage
        else
            cardTemplateChosen.insideLeftPageBackgroundImage!!

        val bitmap = fetchAndScaleBitmapFromResource(requireActivity(), imageResource)

        if (doodleView.currentPageNumber == 0) {
            doodleView.setNewBitmap(bitmap)
        } else {
            //mirror the inside page background as the template requires
            val mirrorBitmap = mirrorBitmap(bitmap, cardTemplateChosen.insidePageMirroring!!)
            doodleView.setNewBitmap(mirrorBitmap)
        }

        //only add placeholders if there are none on the current page
        val noPlaceholdersOnPage = doodleView.allItems.firstOrNull { it is DoodleSelectableItemBase && it.isLocked } == null
        if (noPlaceholdersOnPage) addPlaceholders(cardTemplateChosen)

        // Clears the selection so nothing from the previous page stays selected.
        touchGestureListener.selectedItem = null
        binding.constraintLayoutProgressView.visibility = View.GONE
    }

    /**
     * Shows the text editor panel only while the keyboard is visible and the caller has not forced
     * it hidden. For example, onResume passes true, which hides it even if the keyboard is up. It
     * does nothing until some text has been selected.
     */
    fun setVisibilityOfTextEditingControls(hideControlsUnconditionally: Boolean? = null) {
        if (doodleTextBeingEdited == null) return

        // Dismissed first so that no popup stays anchored to a panel that is about to hide.
        balloon?.dismiss()

        // A null argument counts as false, so the insets callbacks decide only from keyboard
        // visibility.
        val showEditingControls = isKeyboardVisible(binding.root) && !(hideControlsUnconditionally ?: false)

        binding.textEditorLayout.constraintLayoutRoot.visibility = if (showEditingControls) View.VISIBLE else View.GONE
        binding.constraintLayoutTopToolbar.visibility = if (showEditingControls) View.GONE else View.VISIBLE
        // While editing, the bottom section takes the editor's height; otherwise it wraps its
        // content.
        binding.constraintLayoutBottomSection.setHeight(
            if (showEditingControls) binding.textEditorLayout.root.height else ViewGroup.LayoutParams.WRAP_CONTENT
        )

        binding.textEditorLayout.constraintLayoutSmartTextProgressBarContainer.visibility = View.GONE
        // Closing the editor cancels any pending smart-text request. The request's own catch
        // ignores CancellationException, so no error is shown.
        if (!showEditingControls) openAiCoroutineJob?.cancel()

        // A locked text is deselected when editing closes, so the next tap selects it again and
        // reopens the editor through the selection listener.
        if (!showEditingControls && doodleTextBeingEdited!!.isLocked) {
            touchGestureListener.selectedItem = null
        }

        touchGestureListener.centerAndSetScale(doodleView.doodleDefaultScale)
    }

    /**
     * The picker itself opens only from onRequestPermissionsResult, after every requested
     * permission is granted.
     */
    private fun openPhotoPicker() {
        requestStoragePermission()
    }

    /**
     * Requested permissions by API level: 33+ asks for media location and images, 29 to 32 for
     * media location and storage write, and older versions for storage write alone.
     */
    private fun requestStoragePermission() {
        val permissionsToRequest = arrayListOf<String>()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionsToRequest.add(Manifest.permission.ACCESS_MEDIA_LOCATION)
            permissionsToRequest.add(Manifest.permission.READ_MEDIA_IMAGES)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            permissionsToRequest.add(Manifest.permission.ACCESS_MEDIA_LOCATION)
            permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

        // The request code is matched in onRequestPermissionsResult.
        requestPermissions(permissionsToRequest.toTypedArray(), REQUEST_CODE_PHOTO_TOOLS_PHOTO_PICKER)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Empty arrays (an interrupted request) do nothing.
        if (grantResults.isEmpty() || permissions.isEmpty()) return
        // If any permission is denied, the picker is not opened and no message is shown.
        if (grantResults.any { it != PackageManager.PERMISSION_GRANTED }) return

        when (requestCode) {
            // The current photo's bounds and lock state are sent as a fragment result before the
            // picker is added. The key string must match the one the picker listens on.
            REQUEST_CODE_PHOTO_TOOLS_PHOTO_PICKER -> {
                //storage permission granted, open the photo picker
                setFragmentResult(
                    "dateForPhotoPickerAlbumFragment",
                    bundleOf(
                        "photoToolOperation" to PhotoToolOperation.GREETING_CARD_MAKER,
                        "doodlePhotoBounds" to doodlePhotoBeingEdited.bounds,
                        "isLocked" to doodlePhotoBeingEdited.isLocked
                    )
                )

                mainViewModel.addFragment(PhotoPickerAlbumFragment())
            }

            else -> throw RuntimeException("Invalid requestCode")
        }
    }

    /**
     * Puts the picked image into doodlePhotoBeingEdited. A new photo from the add-item sheet, not
     * yet on the canvas, is centred on the page. For example, on a 2000-pixel-wide page a
     * 1500-wide photo gets x = 1000 − 750 = 250.
     */
    private fun handlePhotoPickerResult(pickedSwipeableAsset: SwipeableAsset) {
        logMessage(TAG, "User picked photo in CardDesignerFragment with path: ${pickedSwipeableAsset.relativePath}")

        val originalBitmap = getBitmapFromUri(Uri.parse(pickedSwipeableAsset.uriString))
        // Bitmap.copy returns a new ARGB_8888 bitmap, marked immutable by the false flag.
        val coloredBitmap = originalBitmap.copy(Bitmap.Config.ARGB_8888, false)
        doodlePhotoBeingEdited.setBitmap(coloredBitmap)

        val listOfDoodleItemsOnPage = doodleView.allItems
        // Placeholders and photos already on the page are in allItems, so they keep their position
        // and only get the new bitmap.
        if (!listOfDoodleItemsOnPage.contains(doodlePhotoBeingEdited)) {
            doodlePhotoBeingEdited.setLocation(
                doodleView.bitmap.width / 2f - doodlePhotoBeingEdited.bounds.width() / 2f,
                doodleView.bitmap.height / 2f - doodlePhotoBeingEdited.bounds.height() / 2f
            )

            doodleView.addItem(doodlePhotoBeingEdited)
        }

        // A filled placeholder is left unselected. An unlocked photo is selected without the
        // listener, so its steps (re-adding to the top, clearing undo, opening the picker for
        // locked photos) don't run again; the buttons are set by hand below.
        if (doodlePhotoBeingEdited.isLocked) {
            touchGestureListener.selectedItem = null
        } else {
            touchGestureListener.setSelectedItemWithoutCallingListener(doodlePhotoBeingEdited)
        }
        binding.buttonEditItem.visibility = if (!doodlePhotoBeingEdited.isLocked) View.VISIBLE else View.GONE
        binding.buttonEditItem.text = "Edit Photo"
        binding.buttonClose.visibility = if (binding.buttonEditItem.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        // Tells the canvas that this item's drawing has finished.
        doodleView.notifyItemFinishedDrawing(doodlePhotoBeingEdited)
    }

    /**
     * Loads the selected text into the editor. The caret goes to the end, except that the default
     * "Enter your text here" is fully selected so typing replaces it. setText also fires the text
     * watcher, which writes the same text back to the item.
     */
    private fun openTextEditor() {
        binding.textEditorLayout.editTextChangeText.setText(doodleTextBeingEdited?.text)
        binding.textEditorLayout.editTextChangeText.setSelection(binding.textEditorLayout.editTextChangeText.text.length)
        //select the default text so typing replaces it
        if (doodleTextBeingEdited?.text == "Enter your text here") {
            binding.textEditorLayout.editTextChangeText.selectAll()
        }

        // Size, colour, alignment and typeface controls are all synced to the item before the
        // keyboard appears.
        binding.textEditorLayout.spinnerTextSize.text = doodleTextBeingEdited!!.textSize.toInt().toString()
        binding.textEditorLayout.imageViewTextColor.setColorFilter(doodleTextBeingEdited!!.textColor)
        binding.textEditorLayout.imageViewTextAlign.setImageResource(fetchImageAlignmentDrawable(doodleTextBeingEdited!!.textAlignment))
        binding.textEditorLayout.spinnerTypeface.text = doodleTextBeingEdited!!.typefaceOption.fontName
        binding.textEditorLayout.spinnerTypeface.typeface = doodleTextBeingEdited!!.typefaceOption.typeface

        // Clicking both "hide" buttons in code collapses the font and smart-text panels, so the
        // editor always opens with both toggle buttons visible.
        binding.textEditorLayout.buttonHideFontOptions.callOnClick()
        binding.textEditorLayout.buttonHideSmartText.callOnClick()
        showKeyboardForEditor()
    }

    /**
     * Adds the template placeholders that belong to the current page: front-page placeholders on
     * page 0 and the others on page 1. Positions, widths and text sizes are doubled; for example,
     * a placeholder at x 100 with width 300 lands at x 200 with width 600.
     */
    private fun addPlaceholders(cardTemplate: CardTemplate) {
        val listOfPlaceholders = cardTemplate.placeholders

        listOfPlaceholders
            .filter {
                (doodleView.currentPageNumber == 0 && it.isOnFrontPage)
                        || (doodleView.currentPageNumber == 1 && !it.isOnFrontPage)
            }
            .forEach {
                if (it is PhotoPlaceholder) {
                    // The placeholder drawable is decoded again for each photo placeholder.
                    val bitmap = BitmapFactory.decodeResource(requireContext().resources, R.drawable.placeholder)
                    // extractThumbnail scales and centre-crops the image to exactly the doubled
                    // width and height.
                    val resizedBitmap = ThumbnailUtils.extractThumbnail(bitmap, it.width * 2, it.height * 2)
                    val item = DoodlePhoto(
                        doodleView,
                        true,
                        it.positionX * 2,
                        it.positionY * 2,
                        it.width * 2,
                        it.rotation,
                        resizedBitmap
                    )
                    doodleView.addItem(item)
                } else if (it is TextPlaceholder) {
                    // Placeholders flagged for a random message get one for the template's
                    // occasion instead of their fixed text.
                    val text =
                        if (it.useRandomMessage) fetchRandomMessageForOccasion(cardTemplateChosen.occasion) else it.placeholderText
                    val item = DoodleText(
                        doodleView,
                        true,
                        it.positionX * 2,
                        it.positionY * 2,
                        it.width * 2,
                        it.rotation,
                        text,
                        it.textSize * 2,
                        it.textColor,
                        it.textAlignment,
                        it.typeface
                    )
                    doodleView.addItem(item)
                }
            }
        // One refresh after all placeholders are added.
        doodleView.refresh()
    }

    //TEXT EDITING LOGIC
    private fun initializeTextEditingViews() {
        // Watches the keyboard animation and recomputes the editor's visibility when it starts and
        // when it ends.
        ViewCompat.setWindowInsetsAnimationCallback(
            binding.root,
            object : WindowInsetsAnimationCompat.Callback(WindowInsetsAnimationCompat.Callback.DISPATCH_MODE_STOP) {
                // Insets pass through unchanged; only start and end matter here.
                override fun onProgress(
                    insets: WindowInsetsCompat,
                    runningAnimations: MutableList<WindowInsetsAnimationCompat>,
                ): WindowInsetsCompat = insets

                override fun onStart(
                    animation: WindowInsetsAnimationCompat,
                    bounds: WindowInsetsAnimationCompat.BoundsCompat,
                ): WindowInsetsAnimationCompat.BoundsCompat {
                    //this lets the balloon window disappear before insets change so there's no weirdness when hiding the keyboard
                    setVisibilityOfTextEditingControls()
                    return super.onStart(animation, bounds)
                }

                override fun onEnd(animation: WindowInsetsAnimationCompat) {
                    super.onEnd(animation)
                    setVisibilityOfTextEditingControls()
                }
            }
        )

        //this will change the text of the selected item as text is typed
        binding.textEditorLayout.editTextChangeText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // Each keystroke replaces the item's whole text and then re-runs limitBound on the
            // canvas.
            override fun afterTextChanged(s: Editable?) {
                doodleTextBeingEdited?.apply { text = s.toString() }
                touchGestureListener.limitBound(false)
            }
        })

        //THIS WILL DISMISS THE KEYBOARD
        binding.textEditorLayout.buttonConfirmText.setOnClickListener {
            // Closing the keyboard ends editing, since the insets callback then hides the panel.
            hideKeyboardIfNeeded()
        }

        //LINK THE FONT OPTION BUTTONS
        binding.textEditorLayout.buttonFontOptions.setOnClickListener {
            // The font and smart-text panels share one slot. Opening either one makes both toggle
            // buttons INVISIBLE, which keeps their layout space.
            binding.textEditorLayout.constraintLayoutFontOptions.visibility = View.VISIBLE
            binding.textEditorLayout.buttonFontOptions.visibility = View.INVISIBLE
            binding.textEditorLayout.buttonSmartText.visibility = View.INVISIBLE

            //show the current text size
            binding.textEditorLayout.spinnerTextSize.text = doodleTextBeingEdited!!.textSize.toInt().toString()
        }

        // Hides the font panel and brings both toggle buttons back.
        binding.textEditorLayout.buttonHideFontOptions.setOnClickListener {
            binding.textEditorLayout.constraintLayoutFontOptions.visibility = View.INVISIBLE
            binding.textEditorLayout.buttonFontOptions.visibility = View.VISIBLE
            binding.textEditorLayout.buttonSmartText.visibility = View.VISIBLE
        }

        // Opens the smart-text panel in the same slot the font panel uses.
        binding.textEditorLayout.buttonSmartText.setOnClickListener {
            binding.textEditorLayout.constraintLayoutSmartText.visibility = View.VISIBLE
            binding.textEditorLayout.buttonFontOptions.visibility = View.INVISIBLE
            binding.textEditorLayout.buttonSmartText.visibility = View.INVISIBLE
        }

        // The matching close for the smart-text panel, which openTextEditor also triggers.
        binding.textEditorLayout.buttonHideSmartText.setOnClickListener {
            binding.textEditorLayout.constraintLayoutSmartText.visibility = View.INVISIBLE
            binding.textEditorLayout.buttonFontOptions.visibility = View.VISIBLE
            binding.textEditorLayout.buttonSmartText.visibility = View.VISIBLE
        }

        //TEXT SIZE SPINNER
        binding.textEditorLayout.spinnerTextSize.setOnClickListener {
            // The seek bar's 0 stands for this size. For example, a size-120 text starts at
            // progress 100, and dragging to progress 40 sets size 60.
            val minimumTextSize = 20
            // A new popup is built on each tap and replaces the balloon field; the lifecycle owner
            // ties it to this fragment.
            balloon = Balloon.Builder(requireActivity()!!)
                .setWidth(BalloonSizeSpec.WRAP)
                .setHeight(BalloonSizeSpec.WRAP)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowSize(10)
                .setArrowPosition(0.5f)
                .setPadding(8)
                .setAlpha(0.86f)
                .setCornerRadius(8f)
                .setFocusable(false)
                .setLayout(R.layout.greeting_card_maker_text_size_balloon_layout)
                .setBackgroundColorResource(R.color.white)
                .setLifecycleOwner(this)
                .build()

            val seekBar = balloon?.getContentView()?.findViewById<SeekBar>(R.id.seekBar_text_size)
            // textSize is truncated to an Int before the offset is taken.
            seekBar?.progress = doodleTextBeingEdited!!.textSize.toInt() - minimumTextSize
            seekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Applies each change at once, to both the item and the size label.
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    //the seek bar starts at the minimum text size
                    val newTextSize = progress + minimumTextSize
                    doodleTextBeingEdited?.apply { textSize = newTextSize.toFloat() }
                    binding.textEditorLayout.spinnerTextSize.text = newTextSize.toString()
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {}
                override fun onStopTrackingTouch(seekBar: SeekBar?) {}
            })

            balloon?.getContentView()?.findViewById<ImageView>(R.id.button_close)?.setOnClickListener {
                balloon?.dismiss()
            }

            // Anchored under the tapped size control.
            balloon!!.showAsDropDown(it)
        }

        //TEXT COLOR SPINNER
        binding.textEditorLayout.spinnerTextColor.setOnClickListener {
            // Starts from the item's current colour. Confirm applies the choice to both the swatch
            // and the text; Cancel only closes the dialog.
            ColorPickerDialog
                .Builder(requireContext())
                .setTitle("Text Color")
                .setPositiveButton("Confirm", ColorListener { color, _ ->
                    binding.textEditorLayout.imageViewTextColor.setColorFilter(color)
                    doodleTextBeingEdited?.apply { textColor = color }
                })
                .setNegativeButton("Cancel") { dialogInterface, _ -> dialogInterface.dismiss() }
                .attachBrightnessSlideBar(true)
                .attachAlphaSlideBar(false)
                .setBottomSpace(12)
                .apply {
                    colorPickerView.setInitialColor(doodleTextBeingEdited!!.textColor)
                }
                .show()
        }

        //TEXT ALIGN SPINNER
        binding.textEditorLayout.spinnerTextAlign.setOnClickListener {
            // Applies an alignment to the item and the toolbar icon, dims all three popup icons,
            // then highlights one. The list order (left, center, right) must match the order of
            // the when branches.
            fun setNewImageAlignmentValue(alignment: Layout.Alignment, listOfImageViews: List<ImageView>) {
                doodleTextBeingEdited?.apply { textAlignment = alignment }
                binding.textEditorLayout.imageViewTextAlign.setImageResource(fetchImageAlignmentDrawable(alignment))
                listOfImageViews.forEach { it.setColorFilter(ContextCompat.getColor(requireActivity(), R.color.color_on_background_contrast_2)) }
                when (alignment) {
                    Layout.Alignment.ALIGN_NORMAL -> listOfImageViews[0].setColorFilter(ContextCompat.getColor(requireActivity(), R.color.color_on_background_contrast_8))
                    Layout.Alignment.ALIGN_CENTER -> listOfImageViews[1].setColorFilter(ContextCompat.getColor(requireActivity(), R.color.color_on_background_contrast_8))
                    Layout.Alignment.ALIGN_OPPOSITE -> listOfImageViews[2].setColorFilter(ContextCompat.getColor(requireActivity(), R.color.color_on_background_contrast_8))
                    // The platform's hidden ALIGN_LEFT and ALIGN_RIGHT; no text here takes them.
                    else -> {}
                }
            }
            balloon = Balloon.Builder(requireActivity()!!)
                .setWidth(BalloonSizeSpec.WRAP)
                .setHeight(BalloonSizeSpec.WRAP)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowSize(10)
                .setArrowPosition(0.5f)
                .setPadding(8)
                .setCornerRadius(8f)
                .setAlpha(0.86f)
                .setFocusable(false)
                .setLayout(R.layout.greeting_card_maker_text_align_balloon_layout)
                .setBackgroundColorResource(R.color.white)
                .setLifecycleOwner(this)
                .build()

            val imageViewAlignmentLeft = balloon!!.getContentView().findViewById<ImageView>(R.id.imageView_alignment_left)
            val imageViewAlignmentCenter = balloon!!.getContentView().findViewById<ImageView>(R.id.imageView_alignment_center)
            val imageViewAlignmentRight = balloon!!.getContentView().findViewById<ImageView>(R.id.imageView_alignment_right)
            val listOfImageViews = listOf(imageViewAlignmentLeft, imageViewAlignmentCenter, imageViewAlignmentRight)

            // Highlights the current alignment as soon as the popup opens.
            setNewImageAlignmentValue(doodleTextBeingEdited!!.textAlignment, listOfImageViews)

            imageViewAlignmentLeft.setOnClickListener {
                setNewImageAlignmentValue(Layout.Alignment.ALIGN_NORMAL, listOfImageViews)
            }
            imageViewAlignmentCenter.setOnClickListener {
                setNewImageAlignmentValue(Layout.Alignment.ALIGN_CENTER, listOfImageViews)
            }
            imageViewAlignmentRight.setOnClickListener {
                setNewImageAlignmentValue(Layout.Alignment.ALIGN_OPPOSITE, listOfImageViews)
            }
            balloon?.getContentView()?.findViewById<ImageView>(R.id.button_close)?.setOnClickListener {
                balloon?.dismiss()
            }

            balloon?.showAsDropDown(it)
        }

        // Choosing a font in the sheet applies it and closes the sheet; dismissing the sheet
        // brings the keyboard back.
        binding.textEditorLayout.spinnerTypeface.setOnClickListener {
            showFontPickerBottomSheet()
        }

        // The three smart-text buttons differ only in the request type they pass.
        binding.textEditorLayout.buttonSmartTextRewrite.setOnClickListener {
            performSmartTextRequest(SmartTextRequestType.REWRITE)
        }

        binding.textEditorLayout.buttonSmartTextLonger.setOnClickListener {
            performSmartTextRequest(SmartTextRequestType.LONGER)
        }

        binding.textEditorLayout.buttonSmartTextShorter.setOnClickListener {
            performSmartTextRequest(SmartTextRequestType.SHORTER)
        }

        binding.textEditorLayout.buttonSmartTextUndo.setOnClickListener {
            // last() would throw on an empty list; updateSmartTextUndoButton disables the button
            // whenever the list is empty. setText goes through the text watcher, so the restored
            // text reaches the canvas item.
            binding.textEditorLayout.editTextChangeText.setText(smartTextUndoList.last())
            smartTextUndoList.removeAt(smartTextUndoList.lastIndex)
            updateSmartTextUndoButton()
        }
    }

    /**
     * An empty stack dims the button to 20% alpha and disables it.
     */
    fun updateSmartTextUndoButton() {
        val buttonShouldBeDisabled = smartTextUndoList.isEmpty()
        binding.textEditorLayout.buttonSmartTextUndo.alpha = if (buttonShouldBeDisabled) 0.2f else 1f
        binding.textEditorLayout.buttonSmartTextUndo.isEnabled = !buttonShouldBeDisabled
    }

    /**
     * Runs on lifecycleScope, so it is cancelled with the fragment or through openAiCoroutineJob.
     * In order, it checks the daily quota, shows progress, builds a client, composes an
     * occasion-specific command and sends the text; the reply or error is handled on Main.
     */
    private fun performSmartTextRequest(requestType: SmartTextRequestType) {
        openAiCoroutineJob = lifecycleScope.launch {
            //increase number of photo tool API calls and see if user has exceeded quota
            if (userHasExceededQuota()) return@launch

            withContext(Dispatchers.Main) { showSmartTextProgress() }

            val encryptedApiKey = getString(R.string.open_ai_api_key_encrypted)
            val secretKey = getString(R.string.secret_key_for_apis)
            val decryptedApiKey = decryptApiKey(encryptedApiKey, secretKey)
            // A new client is made for every request, with a 30-second socket timeout.
            val openAI = OpenAI(token = decryptedApiKey, timeout = Timeout(socket = 30.seconds))

            // A "longer" request on text of 300 or more characters is sent as a rewrite. For
            // example, 320 characters become REWRITE, while 299 stay LONGER.
            val originalText = doodleTextBeingEdited!!
            //only use the longer command when the string is short, if it's long, use rewrite instead
            val input = if (requestType == SmartTextRequestType.LONGER && originalText.text.length >= 300)
                SmartTextRequestType.REWRITE else requestType

            // Splits on runs of whitespace: "Happy Mother's Day" gives 3. A leading space adds an
            // empty first piece to the count.
            val originalWordCount = originalText.text.split(Regex("\\s+")).size

            // The when covers both Occasion values, so adding an occasion makes this fail to
            // compile until it gets a name.
            val occasionName = when (cardTemplateChosen.occasion) {
                Occasion.MOTHERS_DAY -> "Mother's Day"
                Occasion.HOLIDAYS -> "holiday"
            }
            // The targets are Doubles put into the prompt text: a 20-word message asks for about
            // 30.0 words when made longer, and for 0.7 times the count when made shorter.
            val command = when (input) {
                SmartTextRequestType.REWRITE -> "Rewrite the user's $occasionName message. The new message's length should be approximately the same as the length of the user's original message."
                SmartTextRequestType.LONGER -> "Extend the length of the user's $occasionName message so it has about ${1.5 * originalWordCount} words."
                SmartTextRequestType.SHORTER -> "Shorten the length of the user's $occasionName message so it has about ${0.7 * originalWordCount} words."
            }

            // The command goes in the system message and the current text in the user message.
            // maxTokens caps the reply length.
            val chatCompletionRequest = ChatCompletionRequest(
                model = ModelId("gpt-3.5-turbo"),
                messages = listOf(
                    ChatMessage(
                        role = Role.System,
                        content = command
                    ),
                    ChatMessage(
                        role = Role.User,
                        content = doodleTextBeingEdited?.text
                    )
                ),
                maxTokens = 300
            )

            try {
                val completion: ChatCompletion = openAI.chatCompletion(chatCompletionRequest)

                logMessage(TAG, "$completion")
                // The result is handed back on Main because `handleSmartTextResponse` updates views of
                // this fragment.
                withContext(Dispatchers.Main) { handleSmartTextResponse(this, completion) }
            } catch (e: Throwable) {
                // java.util.concurrent.CancellationException is what coroutine cancellation throws
                // on the JVM, so a cancelled request ends quietly without an error dialog.
                if (e is CancellationException) return@launch

                withContext(Dispatchers.Main) { handleSmartTextError(this, e) }
            }
        }
    }

    /**
     * The window resets once more than 24 hours have passed since the stored reset time. The call
     * is counted before the check, so the 50th call of the window is allowed and the 51st (51 >
     * 50) is refused. handleQuotaExceeded receives the flag whether or not it is exceeded.
     */
    private suspend fun userHasExceededQuota(): Boolean {
        //see if the user has exceeded their quota for the day
        if (System.currentTimeMillis() - prefs.photoToolApiCallResetTimestamp > 24 * 60 * 60 * 1000L) {
            //if it's been more than 24 hours since the last reset, reset the number of photo tool API calls and timestamp
            prefs.photoToolApiCallResetTimestamp = System.currentTimeMillis()
            prefs.numberOfPhotoToolApiCallsToday = 0
        }
        //count this API call
        prefs.numberOfPhotoToolApiCallsToday++

        //if the user has exceeded their quota, return true
        val quotaExceeded = prefs.numberOfPhotoToolApiCallsToday > 50 && !appIsInTestMode

        withContext(Dispatchers.Main) { handleQuotaExceeded(quotaExceeded, this@CardDesignerFragment) }

        return quotaExceeded
    }

    /**
     * Maps an alignment to its toolbar icon; anything else falls back to the left icon.
     */
    private fun fetchImageAlignmentDrawable(alignment: Layout.Alignment): Int = when (alignment) {
        Layout.Alignment.ALIGN_NORMAL -> R.drawable.ic_format_align_left
        Layout.Alignment.ALIGN_CENTER -> R.drawable.ic_format_align_center
        Layout.Alignment.ALIGN_OPPOSITE -> R.drawable.ic_format_align_right
        // The platform's hidden ALIGN_LEFT and ALIGN_RIGHT; no text here takes them.
        else -> R.drawable.ic_format_align_left
    }

    /**
     * Hides the keyboard while the sheet is open. skipCollapsed plus a zero peek height keep the
     * sheet from settling half open.
     */
    private fun showFontPickerBottomSheet() {
        hideKeyboardIfNeeded()
        bottomSheetDialog = BottomSheetDialog(requireActivity())
        val fontPickerBindingView = FontPickerBottomSheetLayoutBinding.inflate(LayoutInflater.from(requireActivity()))
        bottomSheetDialog?.setContentView(fontPickerBindingView.root)
        bottomSheetDialog?.behavior?.state = BottomSheetBehavior.STATE_EXPANDED

        //hack used to prevent BottomSheetDialog from bouncing to partially expanded
        bottomSheetDialog?.behavior?.skipCollapsed = true
        bottomSheetDialog?.behavior?.peekHeight = 0

        fontPickerBindingView.buttonClose.setOnClickListener { bottomSheetDialog?.dismiss() }

        fontPickerBindingView.recyclerViewTypeface.adapter = FontPickerAdapter { fontOption, _ ->
            doodleTextBeingEdited?.apply { typefaceOption = fontOption }
            binding.textEditorLayout.spinnerTypeface.text = fontOption.fontName
            binding.textEditorLayout.spinnerTypeface.typeface = fontOption.typeface
            bottomSheetDialog?.dismiss()
        }

        // Runs on any dismissal, whether Close, a font pick or a swipe, and brings the keyboard
        // back for more editing.
        bottomSheetDialog?.setOnDismissListener {
            lifecycleScope.launch {
                //bring the keyboard back so the user can keep editing the text
                showKeyboardForEditor()
            }
        }

        bottomSheetDialog?.show()
    }

    /**
     * Offers a new photo or a new text box. Both reset the canvas to default scale around its
     * centre before adding.
     */
    private fun showAddItemBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(requireActivity())
        val addItemBindingView = AddItemBottomSheetLayoutBinding.inflate(LayoutInflater.from(requireActivity()))
        bottomSheetDialog?.setContentView(addItemBindingView.root)

        addItemBindingView.buttonClose.setOnClickListener { bottomSheetDialog?.dismiss() }

        addItemBindingView.constraintLayoutNewPhoto.setOnClickListener {
            //resets scale back to default before adding the item
            doodleView.setDoodleScale(doodleView.doodleDefaultScale, (doodleView.width/2f), (doodleView.height/2f))
            touchGestureListener.limitBound(false)
            // Unlocked, with no bitmap yet, at 75% of the page width (a 2000-pixel page gives
            // 1500). It joins the canvas only in handlePhotoPickerResult, after a photo is picked.
            doodlePhotoBeingEdited = DoodlePhoto(
                doodleView,
                false,
                0,
                0,
                (doodleView.bitmap.width * 0.75).toInt(), //default the photo to 75% page width
                0f,
                null
            )

            openPhotoPicker()
            bottomSheetDialog?.dismiss()
        }

        addItemBindingView.constraintLayoutNewTextBox.setOnClickListener {
            //resets scale back to default before adding the item
            doodleView.setDoodleScale(doodleView.doodleDefaultScale, (doodleView.width/2f), (doodleView.height/2f))
            touchGestureListener.limitBound(false)
            // A fixed starting position, a width of the page minus 64, size 120, red, centred and
            // in the default typeface.
            val newTextItem = DoodleText(
                doodleView,
                false,
                1000,
                1544,
                doodleView.bitmap.width - 64, //leaves 32 pixels on either side
                0f,
                "Enter your text here",
                120,
                ContextCompat.getColor(requireActivity(), R.color.pk_red),
                Layout.Alignment.ALIGN_CENTER,
                TypefaceOption.DEFAULT
            )

            doodleView.addItem(newTextItem)
            // Selecting the new text right away lets the user edit it without another tap.
            touchGestureListener.selectedItem = newTextItem
            bottomSheetDialog?.dismiss()
        }

        bottomSheetDialog?.show()
    }

    /**
     * Builds a one-page PDF of the saved front page only. The bitmap is drawn at the origin
     * without scaling on a PAGE_WIDTH by PAGE_HEIGHT page, and the file is named after the
     * occasion in the external cache.
     */
    private fun fetchFinalPdfFile(): File {
        val originalBitmap = getGreetingCardBitmapFromFile(requireActivity(), "card_front_page")!!

        val document = PdfDocument()
        val pageInfo = PdfDocument.PageInfo.Builder(PAGE_WIDTH.toInt(), PAGE_HEIGHT.toInt(), 1).create()
        val page = document.startPage(pageInfo)
        page.canvas.drawBitmap(originalBitmap, 0f, 0f, null)
        document.finishPage(page)

        val path = "${requireContext().externalCacheDir?.path}/${cardTemplateChosen.occasion.outputFileName}.pdf"
        val myPdfRef = File(path)
        val outputStream: OutputStream? = requireContext().contentResolver.openOutputStream(Uri.fromFile(myPdfRef))
        if (outputStream != null) {
            document.writeTo(outputStream)
            outputStream.close()
        }
        // Closing the document releases its pages after writing.
        document.close()

        return myPdfRef
    }

    /**
     * The file is built on IO because it may involve compression or PDF writing; sharing happens
     * back on Main.
     */
    override fun onShareButtonClicked(outputFileType: OutputFileType) {
        lifecycleScope.launch(Dispatchers.IO) {
            val fileToShare = fetchOutputFile(outputFileType)
            withContext(Dispatchers.Main) {
                shareOutputFile(fileToShare)
            }
        }
    }

    override fun onSaveToDriveButtonClicked(outputFileType: OutputFileType) {
        // Manual backups only prepare the file, so the progress label differs.
        showProgressView(if (App.isManualBackup) "Preparing file..." else "Saving to $shortDriveName...")

        // Backup data is reset before the single card file is queued.
        BackupData.instance.resetBackupData(true)
        lifecycleScope.launch(Dispatchers.IO) {
            val fileToShare = fetchOutputFile(outputFileType)
            val occasionName = cardTemplateChosen.occasion.outputFileName
            val timeString = getFormattedStringForFilename(System.currentTimeMillis())
            // The enum name is lowercased for the extension, so JPG gives "jpg". The full name
            // reads "<occasion>-<time>.jpg", stored under Backups/<device>/Greeting Cards.
            val fileExtension = outputFileType.name.lowercase()
            val fileName = "$occasionName-$timeString.$fileExtension"
            val relativePath = "Backups/${App.deviceName}/Greeting Cards/$fileName"
            BackupData.instance.addAssetToBackupFromFile(fileToShare, relativePath, fileName, "Greeting Cards")

            // The result comes back through backupCopierComplete, backupCopierCancelled or
            // backupCopierFailed.
            withContext(Dispatchers.Main) { startDriveBackup() }
        }
    }

    override fun onSaveToPhoneButtonClicked(outputFileType: OutputFileType) {
        showProgressView("Saving to phone...", true)

        lifecycleScope.launch(Dispatchers.IO) {
            val fileToShare = fetchOutputFile(outputFileType)
            val occasionName = cardTemplateChosen.occasion.outputFileName
            val timeString = getFormattedStringForFilename(System.currentTimeMillis())
            // Unlike the drive copy, this name has no extension; the MIME type below describes the
            // format instead.
            val fileName = "$occasionName-$timeString"
            val mimeType = when(outputFileType) {
                OutputFileType.JPG -> "image/jpeg"
                OutputFileType.PNG -> "image/png"
                OutputFileType.PDF -> "application/pdf"
            }
            val fileUri = Uri.fromFile(fileToShare)
            // Reads from the fragment's activity on the IO thread. The result flag tells
            // `showSaveToPhoneResult` whether to report success.
            val fileWasSaved = saveGreetingCardFileToDownloadsDirectory(requireActivity(), fileUri, fileName, mimeType)

            withContext(Dispatchers.Main) {
                showSaveToPhoneResult(fileWasSaved)
            }
        }
    }

    /**
     * All three formats start from card_front_page.png in the external cache, which onSaved writes
     * for page 0. JPG converts it, PNG returns it as it is and PDF wraps it.
     */
    private fun fetchOutputFile(outputFileType: OutputFileType): File = when(outputFileType) {
        OutputFileType.JPG -> requireActivity().externalCacheDir!!.path.let { "$it/card_front_page.png" }.let {
            val pngFile = File(it)
            fetchRenamedAndCompressedJpgFileFromPngFile(pngFile)
        }
        OutputFileType.PNG -> requireActivity().externalCacheDir!!.path.let { "$it/card_front_page.png" }.let { File(it) }
        OutputFileType.PDF -> fetchFinalPdfFile()
    }

    override fun backupCopierComplete() {
        dismissProgressView()
        // A manual backup reports success with a dialog; otherwise a short toast is shown.
        if (App.isManualBackup) {
            showAlertDialog {
                setTitle("Success")
                setMessage("Your greeting card was prepared for backup! You can complete the backup process on your computer.")
                positiveButton("OK")
            }
        } else {
            Toast.makeText(requireActivity(), "Your greeting card was successfully copied to your drive!", Toast.LENGTH_SHORT).show()
        }
    }

    override fun backupCopierCancelled() {
        dismissProgressView()
        showAlertDialog {
            setTitle(getString(R.string.common_error))
            setMessage("Failed to copy greeting card to drive")
            positiveButton(getString(R.string.common_ok))
        }
    }

    override fun backupCopierFailed() {
        dismissProgressView()
        // Only three backup statuses get their own message; every other status shows a generic
        // one.
        val message = when (BackupData.instance.backupStatus) {
            BackupStatus.FAILURE_LOW_DRIVE_STORAGE -> "Your drive is full"
            BackupStatus.FAILURE_LOW_BATTERY -> "Not enough battery to continue"
            BackupStatus.FAILURE_DRIVE_DISCONNECTED -> "Drive disconnected"
            else -> "Something went wrong"
        }
        Toast.makeText(requireActivity(), message, Toast.LENGTH_SHORT).show()
    }

    override fun onResume() {
        super.onResume()
        // Forces the editing controls hidden when the fragment resumes, for example after
        // returning from the picker.
        setVisibilityOfTextEditingControls(true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismisses any open sheet so it does not outlive the view, then removes the back-stack
        // listener.
        bottomSheetDialog?.dismiss()
        onBackStackChangeListener?.let {
            parentFragmentManager.removeOnBackStackChangedListener(it)
        }
    }

    companion object {
        /**
         * The template is assigned straight onto the new instance, not through arguments.
         */
        fun newInstance(cardTemplateChosen: CardTemplate) = CardDesignerFragment().apply {
            this.cardTemplateChosen = cardTemplateChosen
        }
    }

    /**
     * Maps the touch point from canvas coordinates into the root view and tests it against the
     * delete button's bounds.
     */
    private fun MotionEvent.isItemDraggingOverDeleteButton(): Boolean {
        val pointTouched = PointF(x, y)
        val touchedPointConverted = convertPoint(pointTouched, doodleView, binding.root)
        val rootWindowInsets = ViewCompat.getRootWindowInsets(binding.root)!!
        val statusBarHeight = rootWindowInsets.getInsets(WindowInsetsCompat.Type.systemBars()).top
        // The converted y is shifted down by the top system-bars inset before the hit test.
        touchedPointConverted.y += statusBarHeight
        return binding.buttonDelete.containsPoint(touchedPointConverted.x, touchedPointConverted.y)
    }
}
