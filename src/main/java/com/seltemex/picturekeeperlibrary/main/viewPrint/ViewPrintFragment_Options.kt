/*
 * Extension functions on ViewPrintFragment that share, print and delete the pictures selected in
 * the "Backups" folder under the drive's root directory. Share, print and delete each launch a
 * coroutine on the Main dispatcher, gather or delete assets in an async block on
 * Dispatchers.Default, and await it before touching the UI again. A progress message is shown
 * while this work runs and hidden afterwards. Pictures that need a local copy are decoded into
 * bitmaps and written as PNG files to the app's external pictures directory. Deletion is a chain:
 * deleteClick, two confirmation dialogs, deleteSelectedFiles, then a summary dialog whose OK
 * button calls reloadAssets.
 */
package com.seltemex.picturekeeperlibrary.main.viewPrint

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.FileProvider
import com.elsadex.libs.spa.FFImage
import com.elsadex.libs.spa.FujifilmSPA
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.drive.PKC_Drive
import com.seltemex.picturekeeperlibrary.drive.PKC_FileSystem
import com.seltemex.picturekeeperlibrary.drive.PKC_SAF_FileSystem
import com.seltemex.picturekeeperlibrary.drive.PKC_USBAsset
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset
import com.seltemex.picturekeeperlibrary.utils.PhoneHomeData
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

fun ViewPrintFragment.shareClick() {
    // The async block fills this list on a background thread, and Main reads it only after await,
    // so the intent always sees the finished list.
    val files = ArrayList<Uri>()
    showProgressWithMessage("Loading. Please wait...")
    val scope = CoroutineScope(Dispatchers.Main).launch {
        val deferredJob = async(Dispatchers.Default) {
            var uri: Uri
            val path = PKC_Drive.getInstance().getRootDirectory()
            path?.let {
                val dir = it.findFile("Backups")
                dir?.let {
                    dir.getSelectedAssets()?.let {
                        for (asset in it) {
                            // Only picture assets are shared. Any other asset type is skipped
                            // without notice.
                            if (asset.assetType == PKAsset.PKAssetType.kAssetPicture) {
                                // With the SAF file system the asset url is passed on as the URI.
                                // Otherwise the picture is decoded and copied to a local PNG so
                                // that a content URI can be shared.
                                if (PKC_FileSystem.getFileSystem() is PKC_SAF_FileSystem) {
                                    uri = Uri.parse(asset.url)
                                    files.add(uri)
                                } else {
                                    // Outside SAF every selected picture must be a PKC_USBAsset,
                                    // or this cast throws.
                                    val usbAsset: PKC_USBAsset = asset as PKC_USBAsset
                                    // decodeStream returns null if the stream cannot be decoded,
                                    // and such a picture is skipped.
                                    val bitmap = BitmapFactory.decodeStream(usbAsset.inputStream) ?: continue
                                    // A null URI, returned when the fragment has no context, drops
                                    // this picture from the share list.
                                    getLocalBitmapUri(bitmap)?.let {
                                        files.add(it)
                                    }
                                }

                            }
                        }
                    }
                }

            }
        }
        // The deferred result itself is unused; awaiting only orders the chooser after loading. If
        // no picture was collected, the chooser still opens with an empty EXTRA_STREAM list.
        deferredJob.await().let {
            hideProgress()
            val shareIntent = Intent()
            shareIntent.action = Intent.ACTION_SEND_MULTIPLE
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files)
            shareIntent.type = "image/*"
            startActivity(Intent.createChooser(shareIntent, "Share Image"))
        }
    }

}
/**
 * Saves bmp as a PNG named share_image_<current millis>.png, for example share_image_12345.png.
 * Two calls in the same millisecond write to the same file. It then returns a FileProvider content
 * URI for that file.
 */
@Throws(IOException::class)
fun ViewPrintFragment.getLocalBitmapUri(bmp: Bitmap): Uri? {
    var bmpUri: Uri? = null
    // Returns null while the fragment is not attached to a context.
    if(context == null) {
        return null
    }
    val context = context!!
    // Store image in the app's external pictures directory
    // Get access to the URI for the bitmap
    val file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png")
    val out = FileOutputStream(file)
    bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
    out.close()
    // Wrap File object into a content URI through the FileProvider
    bmpUri = FileProvider.getUriForFile(context, getString(R.string.app_id) + ".provider", file)

    return bmpUri
}
/**
 * Writes the same kind of PNG file as getLocalBitmapUri but returns its absolute path, which
 * printClick wraps in an FFImage.
 */
@Throws(FileNotFoundException::class)
fun ViewPrintFragment.getLocalBitmapPath(bmp: Bitmap): String? {
    var bmpPath: String? = null
    if(context == null) {
        return null
    }
    val context = context!!
    // Store image in the app's external pictures directory
    val file = File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png")
    val out = FileOutputStream(file)
    bmp.compress(Bitmap.CompressFormat.PNG, 100, out)
    out.close()
    bmpPath = file.absolutePath

    return bmpPath
}

fun ViewPrintFragment.printClick() {

    if(context == null || activity == null) {
        return
    }
    // Printing needs API 21 or newer. Older devices only get an alert, and no assets are loaded.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        showAlertDialog {
            setTitle("Attention")
            setMessage("Printing is not supported on your device")
            positiveButton("OK")
        }
        return
    }

    // Records in PhoneHomeData that printing was started.
    PhoneHomeData.getInstance().setBoolValue("is_print_clicked", true)
    val res = context!!.getResources()
    val config = res.getConfiguration()
    val country = config.locale.country

    val selectedAssets = ArrayList<FFImage>()
    showProgressWithMessage("Loading. Please wait...")
    val scope = CoroutineScope(Dispatchers.Main).launch {
        val deferredJob = async(Dispatchers.Default) {
            val path = PKC_Drive.getInstance().getRootDirectory()
            path?.let {
                val dir = it.findFile("Backups")
                dir?.let {
                    dir.getSelectedAssets()?.let {
                        for (asset in it) {
                            if (asset.assetType == PKAsset.PKAssetType.kAssetPicture) {
                                // Unlike shareClick, this path casts every picture to PKC_USBAsset
                                // whatever the file system is.
                                val usbAsset: PKC_USBAsset = asset as PKC_USBAsset
                                // A picture whose stream cannot be decoded is left out of the
                                // print list.
                                val bitmap = BitmapFactory.decodeStream(usbAsset.inputStream) ?: continue
                                val filePath = getLocalBitmapPath(bitmap)
                                selectedAssets.add(FFImage(filePath))
                            }
                        }
                    }
                }
            }
        }
        deferredJob.await().let {
            // Runs on Main after all local copies exist, and hands the collected images to
            // FujifilmSPA checkout with the values given here.
            FujifilmSPA.getInstance().checkout(activity,433, getString(R.string.print_key_production),
                FujifilmSPA.SdkEnvironment.Production,
                null, true,  selectedAssets,  null,  FujifilmSPA.LaunchPage.Home,  null)
            // The progress message is hidden only after the checkout call returns.
            hideProgress()
        }
    }

}

/**
 * Records the click, then starts the two-step confirmation. Nothing is deleted until both dialogs
 * are answered Yes.
 */
fun ViewPrintFragment.deleteClick() {
    PhoneHomeData.getInstance().setBoolValue("is_delete_clicked", true)
    displayFirstDeletePrompt()
}
fun ViewPrintFragment.displayFirstDeletePrompt() {
    // The dialog cannot be cancelled, so only its buttons close it. The message is formatted with
    // selectedCount, and "No" just dismisses the dialog.
    showAlertDialog {
        setTitle(getString(R.string.common_attention))
        var message = getString(R.string.view_files_delete_first_message)
        message = String.format(message, selectedCount)
        setMessage(message)
        setCancelable(false)
        negativeButton(getString(R.string.common_no))
        positiveButton(getString(R.string.common_yes)) {
            displaySecondDeletePrompt()
        }
    }
}
fun ViewPrintFragment.displaySecondDeletePrompt() {
    // Second confirmation. Only "Yes" here starts the deletion.
    showAlertDialog {
        setTitle(getString(R.string.common_attention))
        var message = getString(R.string.view_files_delete_second_message)
        message = String.format(message, selectedCount)
        setMessage(message)
        setCancelable(false)
        negativeButton(getString(R.string.common_no))
        positiveButton(getString(R.string.common_yes)) {
            deleteSelectedFiles()
        }
    }
}
fun ViewPrintFragment.displayDeleteComplete(itemsDeleted: Int, itemsToDelete: Int) {
    if(context == null) {
        return
    }
    var message = getString(R.string.view_files_delete_success)
    message = String.format(message, itemsDeleted)
    // Example: 3 of 5 deleted gives the failure text formatted with 3 and 5, while 5 of 5 gives
    // the success text with 5.
    if(itemsDeleted < itemsToDelete) {
        message = getString(R.string.view_files_delete_failed)
        message = String.format(message, itemsDeleted, itemsToDelete)
    }

    showAlertDialog {
        setTitle(getString(R.string.common_attention))
        setMessage(message)
        setCancelable(false)
        positiveButton(getString(R.string.common_ok)) {
            reloadAssets()
        }
    }
}
fun ViewPrintFragment.deleteSelectedFiles() {
    // Both counters are written inside the background block and read on Main only after await.
    var itemsToDelete: Int = 0
    var itemsDeleted: Int = 0
    val scope = CoroutineScope(Dispatchers.Main).launch {

        showProgressWithMessage(getString(R.string.view_files_deleting))
        val deferredJob = async(Dispatchers.Default) {
            val path = PKC_Drive.getInstance().getRootDirectory()
            // If the root or Backups folder is missing, both counts stay 0 and the summary reports
            // success with 0.
            var backupDir = path?.findFile("Backups")
            var selectedAssets = backupDir?.selectedAssets
            itemsToDelete = selectedAssets?.size ?: 0
            selectedAssets?.let {
                for (asset in it) {
                    val usbAsset: PKC_USBAsset = asset as PKC_USBAsset
                    // Only assets whose delete returns true are counted and removed from the
                    // fragment's assets list. Failed ones remain.
                    if(usbAsset.delete()) {
                        itemsDeleted++
                        assets.remove(asset)
                    }
                }
            }
        }
        deferredJob.await().let {
            hideProgress()
            selectClick()
            displayDeleteComplete(itemsDeleted, itemsToDelete)
        }
    }

}
