/*
 * Scans a drive built on disk and checks both the totals DriveData gathers and the index the scan
 * leaves behind. Only files under Backups count toward the totals, split into photos, videos and
 * others. The hidden file, the desktop app's folder and files outside Backups are left out of the
 * counts. The scan runs off the main thread while the main looper is idled.
 */
package com.seltemex.picturekeeperlibrary.drive

import android.app.Application
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.DriveTestSupport
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The drive scan: the index of the drive's files and the totals of what is backed up on it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScanFilesOnDriveTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Test
    fun countsTheFilesInsideBackupsOnly() {
        DriveTestSupport.startApp()
        val drive = folder.newFolder("drive")
        // Makes the parent folders, then writes size zero bytes, so every file's size is known
        // exactly.
        fun file(path: String, size: Int) = File(drive, path).apply { parentFile!!.mkdirs(); writeBytes(ByteArray(size)) }
        file("Backups/Pixel 7/Camera/IMG_1.jpg", 100)
        file("Backups/Pixel 7/Camera/04-2021-15-101500-IMG_2.jpg", 200)
        file("Backups/Tablet/Videos/VID_1.mp4", 1000)
        file("Backups/Tablet/Contacts/Ann.vcf", 10)
        file("Backups/.nomedia", 0)
        // The desktop app folder's name comes from the string resource, so the test follows
        // whatever name the app uses.
        val desktopAppFolder = RuntimeEnvironment.getApplication().getString(R.string.mac_app_folder_name_prefix)
        file("Backups/$desktopAppFolder/cache.db", 5000)
        file("Movies/holiday.mp4", 9000)
        DriveTestSupport.mountDrive(drive)
        val root = PKDrive.instance.rootDirectory!!

        DriveTestSupport.runWhileMainLooperRuns { ScanFilesOnDrive.instance.scanDirectory(root, false) }

        with(DriveData.instance) {
            // 4 = two photos, one video and the contact card; 300 = 100 + 200 for the two photos.
            assertEquals(4, filesSaved)
            assertEquals(2, photosSaved)
            assertEquals(1, videosSaved)
            assertEquals(1, othersSaved)
            assertEquals(300L, photoSize)
            assertEquals(1000L, videoSize)
            assertEquals(10L, otherSize)
        }
        // The scan leaves the whole tree indexed, hidden files aside.
        assertEquals(setOf(desktopAppFolder, "Pixel 7", "Tablet"), UsbAsset.getAssetAtRelativePath("Backups", false, false)!!.files.map { it.assetName }.toSet())
        // The Backups file count is 5 while filesSaved is 4, so this count includes a file that
        // the totals skip.
        assertEquals(5, UsbAsset.getAssetAtRelativePath("Backups", false, false)!!.directoryFileCount)
    }
}
