/*
 * Runs BackupCopierAWS directly, with no app screens, against a backend and a cloud started for
 * each test. It checks the keys the copier uploads, what it reports to the backend, the listener's
 * events and what its database records. setUp signs a user in by storing a backend token in prefs,
 * then clears BackupData before any copier reads the queue. backUp queues the assets, starts the
 * copier and turns the main looper until a final event.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.models

import android.net.Uri
import com.amazonaws.mobile.client.AWSMobileClient
import com.seltemex.picturekeeperlibrary.assets.DriveTestSupport
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.start.Launcher
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.standins.BackendStandIn
import com.seltemex.standins.CloudStandIn
import java.io.File
import org.junit.After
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

/** The cloud copier: where each file goes in the bucket, and what counts as uploaded afterwards. */
@RunWith(RobolectricTestRunner::class)
class BackupCopierAWSTest {
    @get:Rule
    val folder = TemporaryFolder()
    private val backend = BackendStandIn()
    private val cloud = CloudStandIn(backend)
    /**
     * Listener calls in order: "name:true" or "name:false" for each file, then one of complete,
     * cancelled or failed.
     */
    private val events = mutableListOf<String>()

    private val listener = DriveTestSupport.copierEvents(events)

    @Before
    fun setUp() {
        // This test's prefs must be in place before userToken is written to them.
        Launcher.usePrefsOfThisTest()
        backend.start()
        cloud.start()
        backend.addUser(EMAIL, "secret12")
        prefs.userToken = backend.tokenFor(EMAIL)
        // BackupData.instance is shared by every test, so it is cleared both here and in tearDown.
        BackupData.instance.resetBackupData()
    }

    @After
    fun tearDown() {
        cloud.stop()
        backend.stop()
        BackupData.instance.resetBackupData()
        if (AWSMobileClient.getInstance().configuration != null) AWSMobileClient.getInstance().signOut()
    }

    private fun phoneFile(name: String, album: String, type: PKAssetType, size: Int = 1000): PhoneAsset {
        val file = File(folder.root, name).apply { writeBytes(ByteArray(size) { it.toByte() }) }
        // Backed by a real file in the temporary folder. The relative path is DCIM/<album>/<name>,
        // and the declared size matches the bytes written.
        return PhoneAsset(Uri.fromFile(file), "DCIM/$album/$name", name, album, type, size.toLong(), false, 1L, 1L, "external_primary")
    }

    /** Queues the assets as the backup searcher does, runs the cloud copier and waits for its end. */
    private fun backUp(vararg assets: PhoneAsset): BackupCopier {
        for (asset in assets) {
            BackupData.instance.addAssetToBackupData(asset)
            BackupData.instance.assetsToCopy.incrementAndGet()
        }
        val copier = BackupCopierAWS(BaseFragment(), Robolectric.buildActivity(BaseActivity::class.java).get(), listener)
        copier.startBackup()
        // Stops at the first final event; the per-file events have all arrived before it.
        DriveTestSupport.runMainLooperUntil { events.any { it in listOf("complete", "cancelled", "failed") } }
        return copier
    }

    @Test
    fun eachFileGoesUnderThePrefixByKindAndAlbumAndOnlyTheUploadedCountAsBackedUp() {
        val refused = phoneFile("IMG_2.jpg", "Camera", PKAssetType.PHOTO)
        val photo = phoneFile("IMG 1.jpg", "WhatsApp Images", PKAssetType.PHOTO)
        val video = phoneFile("VID_1.mp4", "Trips", PKAssetType.VIDEO)
        val contact = phoneFile("Ann Lee.vcf", "Contacts", PKAssetType.CONTACT)
        cloud.refuse = { it.endsWith("IMG_2.jpg") }
        val copier = backUp(refused, photo, video, contact)
        // the copier's last report to the backend goes out on its own after the copier ends
        DriveTestSupport.runMainLooperUntil { backend.transfers.singleOrNull()?.status == "done" }

        val transfer = backend.transfers.single()
        // Contacts go under Contacts/ and then their album, also Contacts, so the folder name
        // repeats. The space in "IMG 1.jpg" and "WhatsApp Images" is kept.
        val keys = listOf("Photos/WhatsApp Images/IMG 1.jpg", "Videos/Trips/VID_1.mp4", "Contacts/Contacts/Ann Lee.vcf")
        assertEquals(keys.map { transfer.prefix + it }.sorted(), cloud.keysUnder(transfer.prefix))
        // The backend hears of each uploaded file by its key less the prefix, the refused one not.
        assertEquals(mapOf("photos" to keys.take(1), "videos" to keys.slice(1..1), "contacts" to keys.takeLast(1)), transfer.uploaded)
        assertEquals("done", transfer.status)
        // One refused file makes the run end as failed, even though the other three succeed.
        // Events follow queue order.
        assertEquals(listOf("IMG_2.jpg:false", "IMG 1.jpg:true", "VID_1.mp4:true", "Ann Lee.vcf:true", "failed"), events)
        // The next backup leaves out what went up, and tries the refused file again.
        assertTrue(copier.backupDbHelper.assetIsAlreadyInDatabase(phoneFile("IMG 1.jpg", "WhatsApp Images", PKAssetType.PHOTO)))
        assertFalse(copier.backupDbHelper.assetIsAlreadyInDatabase(refused))
    }

    companion object {
        private const val EMAIL = "cloud@example.com"
    }
}
