/*
 * Declares the callback a parent fragment implements to receive the chosen birthday string.
 */
package com.seltemex.picturekeeperlibrary.ui.onboarding

interface DatePickerBottomSheetListener {
    fun onDatePickerSubmitButtonClicked(formattedBirthdayString: String?)
}
