/*
 * Starts enabled, so every back press goes to the fragment's save-changes-or-go-back handler
 * instead of default back navigation.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import androidx.activity.OnBackPressedCallback

class BackPressedCallback(private val fragment: MagicEraseFragment) :
        OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        fragment.showSaveChangesAlertDialogOrGoBack()
    }
}
