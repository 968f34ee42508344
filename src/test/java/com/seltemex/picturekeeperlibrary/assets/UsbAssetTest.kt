/*
 * Tests how UsbAsset.getAssetAtRelativePath walks a drive tree from its root. It covers lookups
 * that ignore case, making missing folders and files, rereading a folder from disk, hidden files,
 * names that differ only by case, and deletion. Before each test the app state is reset and a
 * temporary folder holding one 300-byte photo three folders deep is mounted as the drive. As the
 * tests use it, the second argument asks for missing parts to be made and the third asks for
 * folders to be reread from disk.
 */
package com.seltemex.picturekeeperlibrary.assets

import android.app.Application
import com.seltemex.picturekeeperlibrary.assets.UsbAsset.Companion.getAssetAtRelativePath
import com.seltemex.picturekeeperlibrary.drive.DriveData
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Finding and making files on the drive's document tree by their path from its root. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UsbAssetTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var drive: File

    @Before
    fun mountDrive() {
        // The app state is reset before mounting because mounting writes the root into the shared
        // drive object.
        DriveTestSupport.startApp()
        drive = folder.newFolder("drive")
        File(drive, "Backups/Pixel 7/Camera").mkdirs()
        File(drive, "Backups/Pixel 7/Camera/IMG_1.jpg").writeBytes(ByteArray(300))
        DriveTestSupport.mountDrive(drive)
    }

    @Test
    fun findsPathsWithoutRegardToCaseAndNothingThatIsMissing() {
        // Every part of the path is spelled in a different case from the disk, and the asset comes
        // back with the disk's spelling.
        val photo = getAssetAtRelativePath("backups/PIXEL 7/camera/img_1.JPG", false, false)!!
        assertEquals("Backups/Pixel 7/Camera/IMG_1.jpg", photo.relativeOrFullPath)
        assertEquals(PKAssetType.PHOTO, photo.assetType)
        assertEquals(300L, photo.fileSize)
        assertEquals("Camera", photo.albumName)
        assertEquals("Backups/Pixel 7/Camera", photo.parentAsset!!.relativeOrFullPath)
        // Rereading from disk without making anything, a missing folder gives null and nothing is
        // created.
        assertNull(getAssetAtRelativePath("Backups/Pixel 7/Screenshots", false, true))
        assertFalse(File(drive, "Backups/Pixel 7/Screenshots").exists())
    }

    @Test
    fun addToIndexMakesFoldersAndTheFileOnceOnly() {
        // Both folders and the file are made because none of them existed.
        val syncFile = getAssetAtRelativePath("App Data/Data/DriveSync.json", true, false)!!
        assertTrue(File(drive, "App Data/Data/DriveSync.json").isFile)
        assertFalse(syncFile.isDirectory)
        // A name without an extension is made as a folder.
        assertTrue(getAssetAtRelativePath("Backups/Pixel 7/Greeting Cards", true, false)!!.isDirectory)
        assertTrue(File(drive, "Backups/Pixel 7/Greeting Cards").isDirectory)

        // The second request returns the very same object and makes no second file.
        assertSame(syncFile, getAssetAtRelativePath("App Data/Data/DriveSync.json", true, false))
        assertEquals(listOf("DriveSync.json"), File(drive, "App Data/Data").list()!!.toList())
    }

    @Test
    fun loadFromDiskFindsWhatWasAddedAfterTheFolderWasListed() {
        val backups = getAssetAtRelativePath("Backups", false, false)!!
        // This first lookup lists the folder once: it holds one entry.
        assertEquals(1, backups.files.size)
        File(drive, "Backups/Tablet").mkdirs()

        // Without rereading from disk, the stored listing does not include the new folder.
        assertNull(getAssetAtRelativePath("Backups/Tablet", false, false))
        assertNotNull(getAssetAtRelativePath("Backups/Tablet", false, true))
        // Rereading refreshed the same Backups object, which now holds two entries.
        assertEquals(2, backups.files.size)
    }

    @Test
    fun hiddenFilesAreFoundAndKeptButNotListed() {
        File(drive, "Backups/.nomedia").writeText("")
        val backups = getAssetAtRelativePath("Backups", false, false)!!
        // .nomedia exists on disk but is left out of the listing.
        assertEquals(listOf("Pixel 7"), backups.files.map { it.assetName })

        // Even with making on, the hidden file is found rather than made again, so the folder
        // keeps just its two entries.
        val noMedia = getAssetAtRelativePath("Backups/.nomedia", true, false)
        assertEquals(".nomedia", noMedia!!.assetName)
        assertEquals(listOf(".nomedia", "Pixel 7"), File(drive, "Backups").list()!!.sorted())
    }

    @Test
    fun namesThatAnswerTwiceAreAConflictAndNothingIsMade() {
        File(drive, "Backups/photos").mkdirs()
        File(drive, "Backups/Photos").mkdirs()
        val backups = getAssetAtRelativePath("Backups", false, true)!!

        // Both folders answer an upper-case name, and two answers give Conflict.
        assertEquals(FindAssetState.Conflict, backups.findAssetInThisDirectory("PHOTOS"))
        // The conflict stops the walk, so neither folder gets a.jpg.
        assertNull(getAssetAtRelativePath("Backups/PHOTOS/a.jpg", true, true))
        assertTrue(File(drive, "Backups/photos").list()!!.isEmpty() && File(drive, "Backups/Photos").list()!!.isEmpty())
        // The exact spelling still picks one.
        val match = backups.findAssetInThisDirectory("Photos") as FindAssetState.Match
        assertEquals("Backups/Photos", match.usbAsset!!.relativeOrFullPath)
    }

    @Test
    fun deletingAFileTakesItOffTheDriveItsFolderAndTheDriveTotals() {
        val photo = getAssetAtRelativePath("Backups/Pixel 7/Camera/IMG_1.jpg", false, false)!!
        // The total is set by hand so the drop by the file's 300 bytes can be seen: 1000 becomes
        // 700.
        DriveData.instance.photoSize = 1000L
        val camera = photo.parentAsset!!
        photo.isSelected = true
        // selectedAssets on Backups reaches the photo two folders down.
        assertEquals(listOf(photo), getAssetAtRelativePath("Backups", false, false)!!.selectedAssets)

        assertTrue(photo.deleteThisAsset())
        assertFalse(File(drive, "Backups/Pixel 7/Camera/IMG_1.jpg").exists())
        // The folder's file count goes from one to zero.
        assertEquals(0, camera.directoryFileCount)
        assertEquals(700L, DriveData.instance.photoSize)
    }
}
