/*
 * Supports the photo tool screens at both ends of their work. decodeUprightPhoto gives a screen a
 * bitmap that is already turned upright and limited in size, and showUnreadablePhotoDialog covers
 * the case where it returns null. After editing, backUpPhotoToolOutput fills the shared BackupData
 * singleton with the one output file and starts a BackupCopier that reports to the fragment. The
 * fragment then shows the outcome with the complete, cancelled or failed helper, and each of these
 * first dismisses the progress view.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.widget.Toast
import androidx.exifinterface.media.ExifInterface
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupCopier
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatFragment
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatViewMode
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableAsset
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.getFormattedStringForFilename
import java.io.File

// What the magic erase and photo editor screens share: reading the picked photo upright, and
// backing up the edited photo the way PhotoToolsResultFragment backs up its output.

/**
 * Decodes the photo at uri, turned upright by its EXIF orientation and scaled down so that its
 * longer side is at most maxSide. Null when it can't be read.
 */
internal fun decodeUprightPhoto(context: Context, uri: Uri, maxSide: Int): Bitmap? {
    val contentResolver = context.contentResolver
    // Decoding uses up the first stream, so the EXIF orientation is read from a second stream of
    // the same uri. If the stream can't be opened or the image can't be decoded, the function
    // returns null here.
    val bitmap = contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } ?: return null
    val orientation = contentResolver.openInputStream(uri)?.use {
        ExifInterface(it).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    }
    val matrix = Matrix()
    // Only the three rotations are applied. Any other orientation value, or null when the second
    // stream can't be opened, leaves the photo unturned.
    when (orientation) {
        ExifInterface.ORIENTATION_ROTATE_90 -> matrix.postRotate(90f)
        ExifInterface.ORIENTATION_ROTATE_180 -> matrix.postRotate(180f)
        ExifInterface.ORIENTATION_ROTATE_270 -> matrix.postRotate(270f)
    }
    // The photo is never scaled up. Example: a 4000x3000 photo with maxSide 2000 gives 2000 / 4000
    // = 0.5, so the result is 2000x1500, or 1500x2000 when it is also turned by 90.
    val scale = minOf(1f, maxSide.toFloat() / maxOf(bitmap.width, bitmap.height))
    matrix.postScale(scale, scale)
    // One createBitmap applies the rotation and the scale together, and the final true filters the
    // scaled pixels.
    return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}

/** Tells that the picked photo can't be read, then leaves through goBack. */
internal fun BaseFragment.showUnreadablePhotoDialog(goBack: () -> Unit) {
    showAlertDialog {
        setMessage("Something went wrong. Please try again with a different photo.")
        positiveButton("Go back")
        // goBack is attached to the dialog's dismissal rather than to the button.
        setOnDismissListener { goBack() }
    }
}

/**
 * Backs up outputFile beside the original photo: same folder, named by the time and the tool, e.g.
 * "Photos/Trip/img.jpg" gives "Photos/Trip/<time>-photo_editor.jpg". The copier reports to the
 * fragment.
 */
internal fun <T> T.backUpPhotoToolOutput(outputFile: File,
                                         originalSwipeableAsset: SwipeableAsset,
                                         photoToolOperation: PhotoToolOperation) where T : BaseFragment, T : BackupCopierInterface {
    // Example: "Photos/Trip/img.jpg" loses its extension to become "Photos/Trip/img" and splits
    // into [Photos, Trip, img]. The second-to-last part, "Trip", is the folder name, so the path
    // is expected to contain at least one "/".
    val pathComponents = originalSwipeableAsset.relativePath.substringBeforeLast(".").split("/")
    val folderName = pathComponents[pathComponents.size - 2]
    // The extension comes from outputFile, not from the original photo, and the operation's text
    // is lowercased.
    val newFileName = "${getFormattedStringForFilename(System.currentTimeMillis())}-${photoToolOperation.toString().lowercase()}.${outputFile.extension}"
    // Keeps everything up to and including the last "/" and puts the new name after it.
    val outputFileRelativePath = originalSwipeableAsset.relativePath.replaceAfterLast("/", newFileName)

    // The shared backup state is reset first, so this file is the only asset in it. The type is
    // set before the copier starts.
    BackupData.instance.resetBackupData(true)
    BackupData.instance.addAssetToBackupFromFile(outputFile, outputFileRelativePath, newFileName, folderName)
    BackupData.instance.backupType = BackupData.BackupType.SELECT_FILES
    // The receiver fills both the BaseFragment role and the BackupCopierInterface role that the
    // type bounds require.
    BackupCopier.newInstance(this, requireActivity() as BaseActivity, this).startBackup()
}

/** In manual backup the photo waits for the computer; otherwise the drive's photos open. */
internal fun BaseFragment.showPhotoToolBackupComplete(mainViewModel: MainViewModel) {
    dismissProgressView()
    if (App.isManualBackup) {
        // Inside the dialog block, this refers to the block's receiver, so the fragment is
        // captured first for the dismiss listener.
        val fragment = this
        showAlertDialog {
            setTitle("Success")
            setMessage("The photo was prepared for backup! You can complete the backup process on your computer.")
            positiveButton("OK")
            setOnDismissListener { (fragment.requireActivity() as MainActivity).popAllBackStack() }
        }
    } else {
        Toast.makeText(requireActivity(), "The photo was successfully copied to your drive!", Toast.LENGTH_SHORT).show()
        (requireActivity() as MainActivity).setBottomNavigationViewIndex(2)
        val backupsFolder = UsbAsset.getAssetAtRelativePath("Backups", true, true)!!
        mainViewModel.replaceCurrentFragment(DriveFileFlatFragment.newInstance(DriveFileFlatViewMode.PHOTOS, backupsFolder.relativeOrFullPath))
    }
}

internal fun BaseFragment.showPhotoToolBackupCancelled() {
    dismissProgressView()
    showAlertDialog {
        setTitle(getString(R.string.common_error))
        setMessage("Failed to copy image to drive")
        positiveButton(getString(R.string.common_ok))
    }
}

internal fun BaseFragment.showPhotoToolBackupFailed() {
    dismissProgressView()
    // Only three failure statuses get their own message. Any other status shows the generic text.
    val text = when (BackupData.instance.backupStatus) {
        BackupData.BackupStatus.FAILURE_LOW_DRIVE_STORAGE -> "Your drive is full"
        BackupData.BackupStatus.FAILURE_LOW_BATTERY -> "Not enough battery to continue"
        BackupData.BackupStatus.FAILURE_DRIVE_DISCONNECTED -> "Drive disconnected"
        else -> "Something went wrong"
    }
    Toast.makeText(requireActivity(), text, Toast.LENGTH_SHORT).show()
}
