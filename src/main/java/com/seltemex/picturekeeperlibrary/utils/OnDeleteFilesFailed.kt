/*
 * Shows a long failure toast, then dismisses the fragment's alert dialog if one exists.
 */
package com.seltemex.picturekeeperlibrary.utils

import android.widget.Toast

import com.seltemex.picturekeeperlibrary.ui.BaseFragment

fun BaseFragment.onDeleteFilesFailed() {
    Toast.makeText(requireActivity(), "Something went wrong", Toast.LENGTH_LONG).show()
    alertDialog?.dismiss()
}
