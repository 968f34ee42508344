package com.seltemex.picturekeeperlibrary.utils

import android.view.View

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.databinding.DeleteFilesProgressAlertDialogLayoutBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment

import kotlin.jvm.internal.Ref

fun BaseFragment.onDeleteFilesCompleted(
    itemsDeleted: Ref.IntRef,
    dialogBinding: DeleteFilesProgressAlertDialogLayoutBinding,
    deletionCompletedLambda: (ArrayList<UsbAsset>) -> Any?,
    assetsRemovedFromCurrentDirectory: ArrayList<UsbAsset>
) {
    // Skip if the fragment is no longer attached to an activity.
    if (activity == null) {
        // Returning here also skips the completion callback below.
        return
    }

    // One deletion gets the singular message and more than one gets the count in the plural
    // message. Zero or below reports failure.
    val statusMessage = when {
        itemsDeleted.element == 1 -> getString(R.string.view_files_delete_single_file_success)
        itemsDeleted.element > 1 -> String.format(
            getString(R.string.view_files_delete_multiple_files_success),
            itemsDeleted.element
        )
        else -> String.format(getString(R.string.view_files_delete_failed))
    }

    dialogBinding.progressMessageTextView.text = statusMessage
    // Cancel is swapped for Dismiss because there is nothing left to cancel.
    dialogBinding.buttonCancel.visibility = View.GONE
    dialogBinding.buttonDismiss.visibility = View.VISIBLE

    // Allow user to dismiss dialog by tapping anywhere outside of dialog area.
    alertDialog?.setCanceledOnTouchOutside(true)

    // Delete complete, so notify the caller.
    deletionCompletedLambda(assetsRemovedFromCurrentDirectory)
}
