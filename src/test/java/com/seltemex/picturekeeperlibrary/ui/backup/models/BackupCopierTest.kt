/*
 * Runs the drive BackupCopier with one temporary folder mounted as the drive and another holding
 * the phone's files. It checks the copies, the listener events, BackupData's status and counters,
 * DriveData's totals and the copier's database. Each backUp resets BackupData and the event list,
 * queues the assets with their weighted progress, starts a new copier and turns the main looper
 * until a final event. Because of that reset, a test can call backUp several times in a row. The
 * last test calls relativePathOnDrive directly to check the drive layout without copying anything.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.models

import android.app.Application
import android.net.Uri
import com.seltemex.picturekeeperlibrary.assets.DriveTestSupport
import com.seltemex.picturekeeperlibrary.assets.GooglePhotosAsset
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.drive.DriveData
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.storage.BackupDbHelper
import java.io.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import com.seltemex.standins.DriveStandIn

/** Backing up phone files to the drive, and what a later backup still needs. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class BackupCopierTest {
    @get:Rule
    val folder = TemporaryFolder()
    private lateinit var drive: File
    private lateinit var phone: File
    private lateinit var driveStandIn: DriveStandIn
    private val events = mutableListOf<String>()

    private val listener = DriveTestSupport.copierEvents(events)

    @Before
    fun setUp() {
        DriveTestSupport.startApp()
        // Fixes the device folder name so paths read Backups/Pixel 7/... The last test changes it,
        // and each setUp sets it again.
        App.deviceName = "Pixel 7"
        BackupData.instance.resetBackupData()
        drive = folder.newFolder("drive")
        phone = folder.newFolder("phone")
        // The returned handle lets a test set the free space the drive reports.
        driveStandIn = DriveTestSupport.mountDrive(drive)
    }

    private fun phoneFile(name: String, size: Int, album: String = "Camera"): PhoneAsset {
        val file = File(phone, name).apply { writeBytes(ByteArray(size) { it.toByte() }) }
        // The type comes from the file name, so IMG_1.jpg counts toward photosSaved and VID_1.mp4
        // toward videosSaved.
        return PhoneAsset(Uri.fromFile(file), "DCIM/$album/$name", name, album, PKAssetType.fromFileName(name), size.toLong(), false, 1L, 1L, "external_primary")
    }

    /** Queues the assets as the backup searcher does, runs a copier and waits for its end. */
    private fun backUp(vararg assets: PhoneAsset): BackupCopier {
        // The reset happens at the start rather than the end, so a test can read status and
        // counters after backUp returns.
        BackupData.instance.resetBackupData()
        events.clear()
        for (asset in assets) {
            BackupData.instance.addAssetToBackupData(asset)
            // Adds each asset's weight to the copy phase's progress total. The first test expects
            // the current value to reach exactly this total.
            BackupData.instance.updateWeightedProgressForCopyPhase(asset)
            BackupData.instance.assetsToCopy.incrementAndGet()
        }
        val activity = Robolectric.buildActivity(BaseActivity::class.java).get()
        val copier = BackupCopier.newInstance(BaseFragment(), activity, listener)
        copier.startBackup()
        DriveTestSupport.runMainLooperUntil { events.any { it in listOf("complete", "cancelled", "failed") } }
        return copier
    }

    @Test
    fun copiesNewPhoneFilesToTheDeviceFolderAndRecordsThem() {
        val photo = phoneFile("IMG_1.jpg", 5000)
        val video = phoneFile("VID_1.mp4", 7000)
        val copier = backUp(photo, video)

        assertEquals(listOf("IMG_1.jpg:true", "VID_1.mp4:true", "complete"), events)
        assertArrayEquals(File(phone, "IMG_1.jpg").readBytes(), File(drive, "Backups/Pixel 7/Camera/IMG_1.jpg").readBytes())
        assertEquals(7000L, File(drive, "Backups/Pixel 7/Camera/VID_1.mp4").length())
        assertEquals(BackupData.BackupStatus.SUCCESS, BackupData.instance.backupStatus)
        assertEquals(2, BackupData.instance.assetsCopied.get())
        assertEquals(1, DriveData.instance.photosSaved)
        assertEquals(1, DriveData.instance.videosSaved)
        // By the end, the copy phase's progress equals its total, which here is the weight of both
        // files.
        assertEquals(BackupData.instance.weightedProgressTotalForCopyPhase.get(), BackupData.instance.weightedProgressCurrentValueForCopyPhase.get())
        // The next backup leaves out what was copied, but not a file that changed since.
        assertTrue(copier.backupDbHelper.assetIsAlreadyInDatabase(phoneFile("IMG_1.jpg", 5000)))
        // The same name with 5001 bytes is not found, so size is part of the match. A different
        // name with the same size is not found either.
        assertFalse(copier.backupDbHelper.assetIsAlreadyInDatabase(phoneFile("IMG_1.jpg", 5001)))
        assertFalse(copier.backupDbHelper.assetIsAlreadyInDatabase(phoneFile("IMG_2.jpg", 5000)))
    }

    @Test
    fun aFileAlreadyOnTheDriveIsNotWrittenAgainUnlessCloning() {
        backUp(phoneFile("IMG_1.jpg", 5000))
        val onDrive = File(drive, "Backups/Pixel 7/Camera/IMG_1.jpg")
        // An old modification time marks the drive copy, so any rewrite becomes visible.
        onDrive.setLastModified(1000L)

        backUp(phoneFile("IMG_1.jpg", 5000))
        // The file still reports success, but the drive copy keeps its time of 1000 and
        // photosSaved stays at 1.
        assertEquals(listOf("IMG_1.jpg:true", "complete"), events)
        assertEquals(1000L, onDrive.lastModified())
        assertEquals(1, DriveData.instance.photosSaved)

        prefs.isCloneBackupEnabled = true
        // Clone mode rewrites the file, so its time moves on. No second file appears beside it.
        backUp(phoneFile("IMG_1.jpg", 5000))
        assertTrue(onDrive.lastModified() > 1000L)
        assertEquals(listOf("IMG_1.jpg"), File(drive, "Backups/Pixel 7/Camera").list()!!.toList())
        // Clone mode lasts for one backup.
        assertFalse(prefs.isCloneBackupEnabled)
    }

    @Test
    fun aFileThatCantBeReadFailsAloneAndTheBackupReportsIt() {
        // No file is ever written for gone.jpg.
        val missing = PhoneAsset(Uri.fromFile(File(phone, "gone.jpg")), "DCIM/Camera/gone.jpg", "gone.jpg", "Camera", PKAssetType.PHOTO, 10L, false, 1L, 1L)
        backUp(missing, phoneFile("IMG_2.jpg", 10))

        // The unreadable file fails, the next file still copies, and the run then ends as failed.
        assertEquals(listOf("gone.jpg:false", "IMG_2.jpg:true", "failed"), events)
        assertEquals(BackupData.BackupStatus.FAILURE_IO_ERROR, BackupData.instance.backupStatus)
        // A new BackupDbHelper on the application's context reads the same database, and the
        // failed asset is not in it.
        assertFalse(BackupDbHelper(RuntimeEnvironment.getApplication()).assetIsAlreadyInDatabase(missing))
    }

    @Test
    fun aFileTooLargeForTheSpaceLeftEndsTheBackupAsDriveFull() {
        // With 8192 bytes free, the first 5000-byte file copies and the second does not. The run
        // ends cancelled rather than failed.
        driveStandIn.freeSpace = 8192L
        backUp(phoneFile("IMG_1.jpg", 5000), phoneFile("IMG_2.jpg", 5000))

        assertEquals(listOf("IMG_1.jpg:true", "cancelled"), events)
        assertEquals(BackupData.BackupStatus.FAILURE_LOW_DRIVE_STORAGE, BackupData.instance.backupStatus)
        assertFalse(File(drive, "Backups/Pixel 7/Camera/IMG_2.jpg").exists())
    }

    @Test
    fun aDisconnectedDriveCancelsTheBackupWithItsReason() {
        val activity = Robolectric.buildActivity(BaseActivity::class.java).get()
        // Queued without raising assetsToCopy or the progress total; this test only exercises the
        // cancel path.
        BackupData.instance.addAssetToBackupData(phoneFile("IMG_1.jpg", 10))
        val copier = BackupCopier.newInstance(BaseFragment(), activity, listener)
        // Marking the drive disconnected before startBackup cancels the run before anything is
        // written, not even the Backups folder.
        copier.usbWasDisconnected()
        copier.startBackup()
        // Waits for any event, since this run sends only the one.
        DriveTestSupport.runMainLooperUntil { events.isNotEmpty() }

        assertEquals(listOf("cancelled"), events)
        assertEquals(BackupData.BackupStatus.FAILURE_DRIVE_DISCONNECTED, BackupData.instance.backupStatus)
        assertFalse(File(drive, "Backups").exists())
    }

    @Test
    fun eachKindOfFileHasItsPlaceOnTheDrive() {
        assertEquals("Backups/Pixel 7/Camera/IMG_1.jpg", BackupCopier.relativePathOnDrive(phoneFile("IMG_1.jpg", 1)))
        // A picked Google Photos asset uses its album string as the folder name.
        val picked = GooglePhotosAsset(PKAssetType.PHOTO, "Google Photos from 2023", "beach.jpg", "id1", 0L, 0L, "https://photos/id1")
        assertEquals("Backups/Pixel 7/Google Photos from 2023/beach.jpg", BackupCopier.relativePathOnDrive(picked))
        // A file the app made names its own place; names are made safe for the drive.
        BackupData.instance.addAssetToBackupFromFile(File(phone, "scan.jpg"), "Backups/Pixel 7/Scanned Photos/scan-1.jpg", "scan-1.jpg", "Scanned Photos")
        assertEquals("Backups/Pixel 7/Scanned Photos/scan-1.jpg", BackupCopier.relativePathOnDrive(BackupData.instance.backupPhotos.single()))
        App.deviceName = "Pixel 7/8"
        // The slash in the device name, and the colon and trailing dot in the file name, each
        // become an underscore. So Pixel 7/8 gives Pixel 7_8, and a:b. gives a_b._.
        assertEquals("Backups/Pixel 7_8/Camera/a_b._", BackupCopier.relativePathOnDrive(phoneFile("a:b.", 1)))
    }
}
