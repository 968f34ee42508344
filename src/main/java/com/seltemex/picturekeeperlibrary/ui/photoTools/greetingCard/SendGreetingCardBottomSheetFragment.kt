/*
 * Defines the send sheet and the contract it reports through. The sheet reads isSinglePageTemplate
 * from its arguments and preselects a suggested file type. On any of its three actions it
 * dismisses itself, then calls the matching listener method on its parent fragment with the type
 * the spinner shows. OutputFileType's declaration order is also the spinner's order, so spinner
 * positions and enum ordinals are interchangeable.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import androidx.appcompat.app.AlertDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.SendGreetingCardBottomSheetLayoutBinding
import com.seltemex.picturekeeperlibrary.databinding.SendGreetingCardFileTypeDropdownItemBinding
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.utils.shortDriveName

/** The file a finished card is sent as. */
enum class OutputFileType { JPG, PNG, PDF }

/** What the send sheet asks of the screen that opened it, with the file type chosen. */
interface CardSendingOptionsBottomSheetListener {
    /**
     * Each method is called once the sheet has been told to dismiss, with the file type selected
     * at the moment of the tap.
     */
    fun onShareButtonClicked(outputFileType: OutputFileType)
    fun onSaveToDriveButtonClicked(outputFileType: OutputFileType)
    fun onSaveToPhoneButtonClicked(outputFileType: OutputFileType)
}

/**
 * The send sheet of a finished card: pick the file type, then share it, save it to the drive or
 * save it to the phone. It is shown in the child fragment manager of the screen it reports to
 * (showSendGreetingCardBottomSheet). A folded card is suggested as a PDF to print, a single page as
 * a JPG.
 */
class SendGreetingCardBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; binding throws if read outside that
     * window.
     */
    private var _binding: SendGreetingCardBottomSheetLayoutBinding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = SendGreetingCardBottomSheetLayoutBinding.inflate(inflater, container, false)
        // requireArguments throws when no arguments were set, and a missing key reads as false, so
        // the card is treated as folded: PDF is suggested and the printing tips show.
        val isSinglePageTemplate = requireArguments().getBoolean("isSinglePageTemplate")
        val suggestedFileType = if (isSinglePageTemplate) OutputFileType.JPG else OutputFileType.PDF
        // The cast throws when the sheet has no parent fragment or the parent doesn't implement
        // the listener.
        val listener = parentFragment as CardSendingOptionsBottomSheetListener

        binding.textViewTitle.text = "Send Greeting Card"
        binding.textViewInstructions.text = "Share your card, or save it to keep or print."
        binding.textViewFileTypeLabel.text = "File type"
        binding.spinnerFileType.adapter = FileTypeAdapter(suggestedFileType)
        // Works because the adapter lists OutputFileType.entries in declaration order; PDF, for
        // instance, has ordinal 2 and is the third row.
        binding.spinnerFileType.setSelection(suggestedFileType.ordinal)
        // Only the label changes with App.isManualBackup; the tap still goes to
        // onSaveToDriveButtonClicked.
        binding.buttonSaveToDrive.text = if (App.isManualBackup) "Back up" else "Save to $shortDriveName"

        // The inverse of setSelection above, read at click time so the latest choice is sent.
        fun chosenFileType() = OutputFileType.entries[binding.spinnerFileType.selectedItemPosition]
        // The sheet is dismissed before the listener is called; the file type is still read from
        // the spinner within the same click.
        binding.buttonShare.setOnClickListener { dismiss(); listener.onShareButtonClicked(chosenFileType()) }
        binding.buttonSaveToDrive.setOnClickListener { dismiss(); listener.onSaveToDriveButtonClicked(chosenFileType()) }
        binding.buttonSaveToPhone.setOnClickListener { dismiss(); listener.onSaveToPhoneButtonClicked(chosenFileType()) }
        binding.buttonClose.setOnClickListener { dismiss() }

        // Printing tips only apply to folded cards, so single-page cards hide the link.
        binding.textViewShowPrintingTips.visibility = if (isSinglePageTemplate) View.GONE else View.VISIBLE
        binding.textViewShowPrintingTips.text = "Printing tips"
        binding.textViewShowPrintingTips.setOnClickListener {
            AlertDialog.Builder(requireContext(), R.style.MyAlertDialogTheme)
                .setTitle("Printing tips")
                .setMessage("Save the card as a PDF and print it on both sides of one sheet, flipping on the short edge. Fold it in half with the front page outside.")
                .setPositiveButton("OK", null)
                .show()
        }
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    /**
     * Makes a new row for every call, with convertView unused; the Suggested tag shows only on the
     * row whose type equals suggestedFileType. BaseAdapter's drop-down rows come from getView too,
     * so the tag appears both in the closed spinner and in its list.
     */
    private inner class FileTypeAdapter(private val suggestedFileType: OutputFileType) : BaseAdapter() {
        override fun getCount() = OutputFileType.entries.size
        override fun getItem(position: Int) = OutputFileType.entries[position]
        /**
         * Ids are positions, matching the ordinal order of getItem.
         */
        override fun getItemId(position: Int) = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            val itemBinding = SendGreetingCardFileTypeDropdownItemBinding.inflate(layoutInflater, parent, false)
            itemBinding.textViewFileType.text = getItem(position).name
            itemBinding.textViewSuggestedTag.text = "Suggested"
            itemBinding.textViewSuggestedTag.visibility = if (getItem(position) == suggestedFileType) View.VISIBLE else View.GONE
            return itemBinding.root
        }
    }
}
