/*
 * Scans a USB drive's folder tree on a background thread, rebuilding each directory's child list
 * and adding up counts and sizes of files under Backups into DriveData. One shared instance holds
 * a status flag and a list of listeners. startSearching sets the status to loading, posts a
 * started callback, walks the tree from the root with the recursive updateListForDirectory, then
 * posts completed or failed. Each directory is listed either from its file object or, when it has
 * a SAF tree URI on Lollipop and later, through a DocumentsContract child-documents query.
 */
package com.seltemex.picturekeeperlibrary.main.viewPrint.models

import android.content.ContentResolver
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.DocumentsContract

import com.seltemex.picturekeeperlibrary.PictureKeeperConnect
import com.seltemex.picturekeeperlibrary.drive.PKC_Drive
import com.seltemex.picturekeeperlibrary.drive.PKC_FileSystem
import com.seltemex.picturekeeperlibrary.drive.getFileAtPath
import com.seltemex.picturekeeperlibrary.drive.PKC_USBAsset
import com.seltemex.picturekeeperlibrary.infrastructure.DriveData
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset
import com.seltemex.picturekeeperlibrary.interfaces.LoadFilesOnDriveInterface
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.PhoneHomeData

import java.io.IOException

class LoadFilesOnDrive {
    // Looks for files on the PictureKeeper Drive and reports to the views.

    enum class LoadFilesStatus() {
        LOAD_FILES_NOT_STARTED,
        LOAD_FILES_LOADING,
        LOAD_FILES_COMPLETED,
        LOAD_FILES_FAILED
    }

    /**
     * Listeners that receive the start, completed and failed callbacks. addInterface skips
     * duplicates, so each listener is told once per event.
     */
    private val interfaces: ArrayList<LoadFilesOnDriveInterface> = arrayListOf()
    /**
     * Set by the worker thread. Only LOADING stops a new search, so a run can follow a COMPLETED
     * or FAILED one without calling reset.
     */
    var status = LoadFilesStatus.LOAD_FILES_NOT_STARTED

    /**
     * Bound to the main looper, so the callbacks posted through it reach the views on the UI
     * thread and not on the worker thread.
     */
    private var mainHandler = Handler(Looper.getMainLooper())

    companion object {
        // Single shared instance, so every caller sees the same status and listener list.
        val instance = LoadFilesOnDrive()
    }

    fun addInterface(viewFilesLoadingInterface: LoadFilesOnDriveInterface) {
        if (!interfaces.contains(viewFilesLoadingInterface)) {
            interfaces.add(viewFilesLoadingInterface)
        }
    }

    fun removeInterface(viewFilesLoadingInterface: LoadFilesOnDriveInterface) {
        interfaces.remove(viewFilesLoadingInterface)
    }

    fun startSearching() {
        // Make sure we're not already searching.
        LogTools.logMessage(TAG, "startSearching")
        val thread = Thread(
                Runnable {
                    // A search already running makes this thread exit without posting any
                    // callback.
                    if (status == LoadFilesStatus.LOAD_FILES_LOADING) {
                        // We're already searching so just return.
                        return@Runnable
                    }

                    status = LoadFilesStatus.LOAD_FILES_LOADING
                    mainHandler.post(searchStarted)

                    try {
                        // The walk only adds to the DriveData totals, so they are cleared first;
                        // without this, a second search would count every backed-up file twice.
                        DriveData.instance.resetData()
                        PKC_Drive.instance.startServer()
                        if (PKC_Drive.instance.getRootDirectory() != null) {
                            PKC_Drive.instance.getRootDirectory()!!.files.clear()
                            updateListForDirectory(PKC_Drive.instance.getRootDirectory()!!)

                            // Counts the entries directly under Backups and stores that number as
                            // a phone-home value. If the folder is missing, nothing is stored.
                            val backupsDir = PKC_FileSystem.fileSystem.getFileAtPath("Backups", false)
                            if (backupsDir != null) {
                                PhoneHomeData.getInstance().setIntegerValue(
                                        "devices_backed_up_to_drive",
                                        backupsDir.listFiles().count()
                                )
                            }
                            status = LoadFilesStatus.LOAD_FILES_COMPLETED
                            mainHandler.post(searchCompleted)
                        } else {
                            status = LoadFilesStatus.LOAD_FILES_FAILED
                            mainHandler.post(searchFailed)
                        }
                    } catch (e: Exception) {
                        status = LoadFilesStatus.LOAD_FILES_FAILED
                        LogTools.logMessage(TAG, "searchFailed $e")
                        mainHandler.post(searchFailed)
                    }
                }
        )
        thread.start()

    }

    @Throws(IOException::class)
    fun updateListForDirectory(directory: PKC_USBAsset) {
        // Folders whose path is Android or LOST.DIR are neither listed nor entered, and their
        // files list is left unchanged.
        if (directory.filePath != "Android") {
            if (directory.filePath != "LOST.DIR") {
                val children = ArrayList<PKAsset>()

                // Plain file listing is used when the directory has no SAF URI or the device is
                // older than Lollipop.
                if (directory.safUri == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    directory.otgFile.listFiles().forEach {
                        val asset: PKC_USBAsset = PKC_USBAsset(it, directory)
                        if (asset.isDirectory) {
                            // Recursion happens before the child is added, so a subfolder's own
                            // files list is filled depth-first.
                            updateListForDirectory(asset)
                        }
                        children.add(asset)
                        // The prefix match ignores case and skips directories. For example, a
                        // picture at Backups/phone/a.jpg with fileSize 2048 adds 1 to filesSaved
                        // and 2048 to photoSize.
                        if (asset.filePath.startsWith("Backups", true) && !asset.isDirectory) {
                            // increment the files on drive total.

                            DriveData.instance.filesSaved++

                            when (asset.assetType) {
                                PKAsset.PKAssetType.kAssetPicture -> {
                                    DriveData.instance.photoSize += asset.fileSize
                                }
                                PKAsset.PKAssetType.kAssetVideo -> {
                                    DriveData.instance.videoSize += asset.fileSize
                                }
                                else -> {
                                    DriveData.instance.otherSize += asset.fileSize
                                }
                            }
                        }
                    }
                } else {

                    // LOLLIPOP+
                    var docId = directory.documentId
                            ?: DocumentsContract.getTreeDocumentId(directory.safUri)
                    // Needs PictureKeeperConnect.mContext to be set before a search runs.
                    val context = PictureKeeperConnect.mContext
                    val contentResolver: ContentResolver = context.getContentResolver()

                    // Children are queried under the parent's tree URI. The root has no parent
                    // with a URI, so it falls back to its own.
                    var parentUri = (directory.parent as? PKC_USBAsset)?.safUri
                    if (parentUri == null) {
                        parentUri = directory.safUri
                    }

                    val childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(parentUri, docId)
                    val projection = arrayOf<String>(
                            DocumentsContract.Document.COLUMN_DOCUMENT_ID,
                            DocumentsContract.Document.COLUMN_DISPLAY_NAME,
                            DocumentsContract.Document.COLUMN_MIME_TYPE,
                            DocumentsContract.Document.COLUMN_LAST_MODIFIED,
                            DocumentsContract.Document.COLUMN_SIZE
                    )

                    // The column order in the projection sets the indexes 0 to 4 used in the reads
                    // below.
                    val cursor = contentResolver.query(childrenUri, projection, null, null, null)!!

                    while (cursor.moveToNext()) {
                        // docId is reused for each row, so each child's URI is built from its own
                        // document ID.
                        docId = cursor.getString(0)
                        val name = cursor.getString(1)
                        val mime = cursor.getString(2)
                        val modifiedTime = cursor.getLong(3)
                        val docSize = cursor.getLong(4)

                        // Each child's URI is built on this directory's tree, and that becomes
                        // parentUri when the child is walked in turn.
                        val docUri = DocumentsContract.buildDocumentUriUsingTree(directory.safUri, docId)

                        if (name.first() != '.') {
                            // We're ignoring all items that start with a dot.

                            val child = PKC_USBAsset(docUri, name, DocumentsContract.Document.MIME_TYPE_DIR == mime, docSize, modifiedTime, docId, directory)
                            // The SAF branch recurses before adding the child, the same way as the
                            // file-listing branch.
                            if (child.isDirectory) {
                                updateListForDirectory(child)
                            }
                            children.add(child)

                            val filePath = child.filePath
                            // Same tally as the file-listing branch: non-directory entries whose
                            // path starts with Backups, ignoring case, add to filesSaved and to
                            // the size matching their asset type.
                            if (filePath.startsWith("Backups", true) && !child.isDirectory) {
                                // increment the files on drive total.

                                DriveData.instance.filesSaved++

                                if (child.assetType == PKAsset.PKAssetType.kAssetPicture) {
                                    DriveData.instance.photoSize += child.fileSize
                                } else if (child.assetType == PKAsset.PKAssetType.kAssetVideo) {
                                    DriveData.instance.videoSize += child.fileSize
                                } else {
                                    DriveData.instance.otherSize += child.fileSize
                                }
                            }
                        }
                    }

                    cursor.close()
                }

                // Replaces the directory's list as a whole instead of appending, so items removed
                // from the drive drop out.
                directory.files = children
            }
        }
    }

    /**
     * Returns the status to NOT_STARTED. Only the status changes; listeners and DriveData are left
     * as they are.
     */
    fun reset() {
        status = LoadFilesStatus.LOAD_FILES_NOT_STARTED
    }

    /**
     * Runs on the main thread through mainHandler and tells each registered listener that loading
     * has begun.
     */
    private val searchStarted: Runnable = Runnable {
        LogTools.logMessage(TAG, "searchStarted")
        for (lfodi: LoadFilesOnDriveInterface in interfaces) {
            lfodi.loadFilesStarted()
        }
    }

    /**
     * Posted only after the status is set to COMPLETED, so listeners that read the status see the
     * finished state.
     */
    private val searchCompleted: Runnable = Runnable() {
        LogTools.logMessage(TAG, "searchCompleted")
        for (lfodi: LoadFilesOnDriveInterface in interfaces) {
            lfodi.loadFilesCompleted()
        }
    }

    /**
     * Posted when the root directory is null or when the search throws.
     */
    private val searchFailed: Runnable = Runnable() {
        LogTools.logMessage(TAG, "searchFailed")
        for (lfodi: LoadFilesOnDriveInterface in interfaces) {
            lfodi.loadFilesFailed()
        }
    }
}
