/*
 * Prepares the delete progress dialog before deletion starts by showing the current count against
 * the total, sizing the progress bar to the number of selected assets, and logging that total
 * under the fragment's tag.
 */
package com.seltemex.picturekeeperlibrary.utils

import com.seltemex.picturekeeperlibrary.assets.PKAsset
import com.seltemex.picturekeeperlibrary.databinding.DeleteFilesProgressAlertDialogLayoutBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import kotlin.jvm.internal.Ref

/**
 * Block run to set up the delete progress display with the total number of selected files.
 */
fun updateDeleteProgressTotal(
    dialogBinding: DeleteFilesProgressAlertDialogLayoutBinding,
    itemsDeleted: Ref.IntRef,
    selectedAssets: List<PKAsset>,
    fragment: BaseFragment
) {
    dialogBinding.progressMessageTextView.text =
        "${itemsDeleted.element} of ${selectedAssets.size} deleted"
    // Progress updates set the raw deleted count, so the maximum must equal the asset count.
    dialogBinding.progressBar.max = selectedAssets.size
    logMessage(fragment.TAG, "User is deleting ${selectedAssets.size} files")
}
