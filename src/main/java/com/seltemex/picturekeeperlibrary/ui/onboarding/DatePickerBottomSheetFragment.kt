/*
 * Shows a bottom sheet where the user picks a birthday month and reports the result to the parent
 * fragment. onAttach takes the listener from the parent fragment. onCreateView fills the month
 * picker and seeds it from a "yyyy-MM-dd" argument. The confirm button sends the value built by
 * getFormattedBirthdayString to the listener and then closes the sheet. onCreateDialog keeps the
 * sheet fully expanded and fixed in place.
 */
package com.seltemex.picturekeeperlibrary.ui.onboarding

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.seltemex.picturekeeperlibrary.databinding.FragmentDatePickerBottomSheetBinding
import com.seltemex.picturekeeperlibrary.utils.MONTHS
import com.seltemex.picturekeeperlibrary.utils.isNumeric

class DatePickerBottomSheetFragment : BottomSheetDialogFragment() {
    private var _binding: FragmentDatePickerBottomSheetBinding? = null
    /**
     * Throws if used before onCreateView has assigned _binding.
     */
    private val binding get() = _binding!!
    /**
     * Holds the display name of the chosen month. It is filled by the parsed argument or by a
     * picker change, and it stays empty until one of these happens.
     */
    private var monthToDisplayString: String = ""
    /**
     * Filled only by a successful parse of the argument. While it is empty, confirming sends null.
     */
    private var dayToDisplayString: String = ""
    /**
     * Assigned in onAttach, so it is ready before any button can be clicked.
     */
    lateinit var listener: DatePickerBottomSheetListener

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentDatePickerBottomSheetBinding.inflate(inflater, container, false)
        // The picker's indexes 0 to MONTHS.size - 1 map one-to-one onto the MONTHS labels.
        binding.monthPicker.displayedValues = MONTHS
        binding.monthPicker.minValue = 0
        binding.monthPicker.maxValue = MONTHS.size - 1
        binding.buttonConfirmBirthday.setOnClickListener {
            listener.onDatePickerSubmitButtonClicked(getFormattedBirthdayString())
            dismiss()
        }
        binding.buttonGoBack.setOnClickListener {
            dismiss()
        }
        binding.monthPicker.setOnValueChangedListener { picker, oldVal, newVal ->
            monthToDisplayString = MONTHS[newVal]
        }

        // requireArguments throws if the fragment was created without an arguments bundle.
        val formattedBirthdayString = requireArguments().getString("formattedBirthdayString")

        // A missing or empty argument falls back to January, so the picker always has a starting
        // month.
        setDatePickerUsingFormattedBirthdayString(if (formattedBirthdayString.isNullOrEmpty())
            "1900-01-01"
        else
            formattedBirthdayString)

        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            // The host must be a parent fragment, not the activity. Any other host turns the cast
            // failure into a ClassCastException with a clearer message.
            listener = requireParentFragment() as DatePickerBottomSheetListener
        } catch (e: ClassCastException) {
            throw ClassCastException("$context must implement DatePickerBottomSheetListener")
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // theme is the DialogFragment theme, so the sheet keeps the fragment's styling.
        val dialog = BottomSheetDialog(requireContext(), theme)

        // Keep the bottom sheet fully expanded and not draggable once it is shown.
        dialog.setOnShowListener {
            val bottomSheetDialog = dialog
            val parentLayout =
                bottomSheetDialog.findViewById<FrameLayout>(com.google.android.material.R.id.design_bottom_sheet)
            if (parentLayout != null) {
                val bottomSheetBehaviour = BottomSheetBehavior.from<View>(parentLayout)
                parentLayout.layoutParams = parentLayout.layoutParams
                bottomSheetBehaviour.state = BottomSheetBehavior.STATE_EXPANDED
                bottomSheetBehaviour.isDraggable = false
            }
        }
        return dialog
    }

    private fun setDatePickerUsingFormattedBirthdayString(formattedBirthdayString: String?) {
        // Only the month and day of a "yyyy-MM-dd" string are used; the year is ignored.
        if (formattedBirthdayString != null) {
            // For example, "1985-07-23" splits into ["1985", "07", "23"], giving day "23", month
            // MONTHS[6] and picker index 6.
            val splitString =
                formattedBirthdayString.split("-")
            if (splitString.size >= 3) {
                val monthString = splitString[1]
                val dayString = splitString[2]
                // If either part fails isNumeric, nothing is set, so the day string stays empty
                // and confirming will send null.
                if (isNumeric(monthString) && isNumeric(dayString)) {
                    dayToDisplayString = dayString.toInt().toString()
                    // Setting the picker value from code does not fire its value-changed listener,
                    // so the month string is set directly here.
                    monthToDisplayString = MONTHS[monthString.toInt() - 1]
                    binding.monthPicker.value = monthString.toInt() - 1
                }
            }
        }
    }

    private fun getFormattedBirthdayString(): String? {
        // A malformed but non-empty argument leaves both strings empty, so the listener receives
        // null.
        return if (monthToDisplayString.isEmpty() || dayToDisplayString.isEmpty())
            null
        else {
            // Note: We add one because the month picker values go from 0-11, whereas our
            // standard months go from 1-12
            var monthStandardFormat = binding.monthPicker.value + 1
            // Zero-pads to two digits. Picker value 2 becomes 3, which gives "03" and
            // "1900-03-01"; value 11 gives "1900-12-01".
            val monthStandardFormatString =
                if (monthStandardFormat < 10) {
                    "0$monthStandardFormat"
                } else {
                    monthStandardFormat.toString()
                }
            return "1900-${monthStandardFormatString}-01"
        }
    }
}
