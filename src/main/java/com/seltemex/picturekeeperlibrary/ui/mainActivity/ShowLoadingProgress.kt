package com.seltemex.picturekeeperlibrary.ui.mainActivity

/**
 * uriIndex is zero-based, so index 0 of 3 shows "Loading 1 of 3".
 */
internal fun showLoadingProgress(
    activity: MainActivity,
    uriIndex: Int,
    uriCount: Int,
) {
    // show a progress to let the user know we are copying
    // the selected files
    // ------------------------------------------------------
    activity.showProgressDialogWithMessage(
        "Loading ${uriIndex + 1} of $uriCount. " +
                "Please wait..."
    )
}
