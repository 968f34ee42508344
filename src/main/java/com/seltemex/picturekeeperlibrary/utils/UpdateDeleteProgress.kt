package com.seltemex.picturekeeperlibrary.utils

import com.seltemex.picturekeeperlibrary.assets.PKAsset
import com.seltemex.picturekeeperlibrary.databinding.DeleteFilesProgressAlertDialogLayoutBinding

import kotlin.jvm.internal.Ref

/**
 * Block run in response to the reception of a delete progress update.
 */
fun updateDeleteProgress(
    dialogBinding: DeleteFilesProgressAlertDialogLayoutBinding,
    itemsDeleted: Ref.IntRef,
    selectedAssets: List<PKAsset>
) {
    dialogBinding.progressMessageTextView.text =
        "${itemsDeleted.element} of ${selectedAssets.size} deleted"
    // Relies on updateDeleteProgressTotal having set max to the selection size, so 2 deleted of 4
    // shows half full.
    dialogBinding.progressBar.progress = itemsDeleted.element
}
