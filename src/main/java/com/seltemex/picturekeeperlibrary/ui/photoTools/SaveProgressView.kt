/*
 * Shows the editor's progress view, with wording that depends on whether App.isManualBackup is
 * set.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import com.seltemex.picturekeeperlibrary.ui.App

internal fun showSaveProgress(fragment: PhotoEditorFragment) =
    fragment.showProgressView(progressViewText = if (App.isManualBackup) "Preparing file..." else "Backing up...")
