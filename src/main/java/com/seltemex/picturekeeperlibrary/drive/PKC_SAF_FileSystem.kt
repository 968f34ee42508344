/*
 * Exposes a USB drive reached through the Storage Access Framework as a PKC_FileSystem. Setup
 * turns the stored persistable tree URI into the shared drive root, records the volume name and
 * size figures, and runs again once permissions are granted. Space queries read filesystem
 * statistics through a descriptor opened on that root URI. If that fails they fall back to StatFs
 * on the root's file path, and they return 0 when both fail.
 */
package com.seltemex.picturekeeperlibrary.drive

import android.app.Activity
import android.content.res.AssetFileDescriptor
import android.net.Uri
import android.os.Build
import android.os.StatFs
import android.system.Os
import androidx.documentfile.provider.DocumentFile
import com.seltemex.picturekeeperlibrary.PictureKeeperConnect
import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.Tools

class PKC_SAF_FileSystem : PKC_FileSystem() {

    override var volumeName = ""
        private set

    override val chunkSize = 1024

    /**
     * Runs setup at construction. If no tree URI is usable yet, setup fails quietly, and
     * permissionsGranted runs it again later.
     */
    init {
        setupDirectories()
    }

    override val totalSpace: Long
        get() {
            var pfd: AssetFileDescriptor? = null
            try {
                // Uses fstatvfs on the root URI's descriptor, so no file path is needed. Any
                // failure here, including a missing root or a null descriptor, drops through to
                // the StatFs fallback.
                pfd = PictureKeeperConnect.mContext.contentResolver.openAssetFileDescriptor(
                    PKC_Drive.instance.rootDirectory!!.safUri!!,
                    "r")
                assert(pfd != null)
                val stats = Os.fstatvfs(pfd!!.fileDescriptor)
                // Total bytes are the block count times the block size. For example, 1,000,000
                // blocks of 4096 bytes give 4,096,000,000.
                return stats.f_blocks * stats.f_bsize
            } catch (ex: Exception) {
                LogTools.logMessage(TAG, ex.message ?: "unknown error")
                ex.printStackTrace()
            } finally {
                try {
                    pfd?.close()
                } catch (ex: Exception) {
                    LogTools.logMessage(TAG, ex.message ?: "unknown error")
                    ex.printStackTrace()
                }
            }

            // Fall back to StatFs on the drive's file path
            try {
                val stats = StatFs(PKC_Drive.instance.rootDirectory!!.filePath)
                val blockSize = stats.blockSizeLong
                val totalBlocks = stats.blockCountLong
                return blockSize * totalBlocks
            } catch (e: Exception) {
                LogTools.logMessage(TAG, "Could not get total space on flash drive")
                LogTools.logMessage(TAG, e.toString())
                return 0
            }
        }

    override val freeSpace: Long
        get() {
            var pfd: AssetFileDescriptor? = null
            try {
                pfd = PictureKeeperConnect.mContext.contentResolver.openAssetFileDescriptor(
                    PKC_Drive.instance.rootDirectory!!.safUri!!,
                    "r")
                assert(pfd != null)
                val stats = Os.fstatvfs(pfd!!.fileDescriptor)
                // Counts only the blocks available to unprivileged callers (f_bavail), so the
                // result can be below the raw free count.
                return stats.f_bavail * stats.f_bsize
            } catch (ex: Exception) {
                LogTools.logMessage(TAG, ex.message ?: "unknown error")
                ex.printStackTrace()
            } finally {
                try {
                    pfd?.close()
                } catch (ex: Exception) {
                    LogTools.logMessage(TAG, ex.message ?: "unknown error")
                    ex.printStackTrace()
                }
            }

            // Fall back to StatFs on the drive's file path
            try {
                val stats = StatFs(PKC_Drive.instance.rootDirectory!!.filePath)
                val blockSize = stats.availableBlocksLong
                val freeBlocks = stats.blockSizeLong
                // The product of available blocks and block size, the same measure as the primary
                // path.
                return blockSize * freeBlocks
            } catch (e: Exception) {
                LogTools.logMessage(TAG, "Could not get free space on flash drive")
                LogTools.logMessage(TAG, e.message ?: "unknown error")
                return 0
            }
        }

    override fun hasDrivePermissions(activity: Activity): Boolean {
        LogTools.logMessage(TAG, "Checking USB (SAF) drive permission")
        try {
            // Allows up to three checks: at once, one second later and two seconds after the
            // start, spinning the calling thread in between.
            val timeToWait = System.currentTimeMillis() + 1000
            if (!checkCanReadStorage(activity)) {
                // Wait a second and check again, then once more after another second
                while (System.currentTimeMillis() < timeToWait) {
                    // busy-wait
                }

                if (!checkCanReadStorage(activity)) {
                    while (System.currentTimeMillis() < timeToWait + 1000) {
                        // busy-wait
                    }
                    return checkCanReadStorage(activity)
                }
            }
        } catch (e: Exception) {
            // Any exception, such as no stored URI, counts as having no permission.
            LogTools.logMessage(TAG, "App does not have permissions to access the drive")
            return false
        }

        LogTools.logMessage(TAG, "App has permissions to access the drive")
        return true
    }

    private fun checkCanReadStorage(activity: Activity): Boolean {
        val df = DocumentFile.fromTreeUri(activity,
                Uri.parse(PictureKeeperConnect.prefs!!.persistableUri))

        // Write access on the tree is required, not just read access.
        if (df == null || !df.canWrite()) {
            LogTools.logMessage(TAG, "App does not have permissions to access the drive")
            return false
        }

        return true
    }

    override fun permissionsGranted() {
        LogTools.logMessage(TAG, "SAF Permissions granted")
        // Reruns setup now that the tree URI should be accessible.
        setupDirectories()
    }

    companion object {

        var TAG = "PKC_SAF_FileSystem"
            private set
    }

    override fun setupDirectoriesTask(): Boolean {
        try {
            val uri = Uri.parse(PictureKeeperConnect.prefs!!.persistableUri)
            // Without a stored tree URI there is nothing to set up.
            if (uri == null || uri.toString().isEmpty()) {
                return false
            }

            // Replaces the shared drive root with an asset for this tree, so the space getters
            // used below query this root.
            val df = DocumentFile.fromTreeUri(PictureKeeperConnect.mContext, uri)!!
            PKC_Drive.instance.rootDirectory = PKC_USBAsset(df.uri, df.name, df.isDirectory,
                    0,
                    df.lastModified(), null, null)

            // The volume name comes from the drive object, not from the tree URI.
            volumeName = PKC_Drive.instance.getUsbDrive()!!.name

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Each read of totalSpace or freeSpace reopens the root and queries it again.
                PhoneHomeData.instance.setFloatValue("drive_size",
                        Tools.bytesToGB(totalSpace))
                PictureKeeperConnect.prefs!!.lastRecordedDriveSize = totalSpace
                PictureKeeperConnect.prefs!!.lastRecordedDriveFreeSpace = freeSpace
            }

            return true
        } catch (e: Exception) {
            LogTools.logMessage(TAG, "Set up common directories failed")
            LogTools.logMessage(TAG, e.toString())
            return false
        }
    }
}
