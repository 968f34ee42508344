/*
 * Exercises the drive tab against files written straight into the drive folder: one folder for
 * this phone and one for a tablet, holding photos, a video and documents. openDriveTab signs in,
 * writes the files, connects the drive and opens the tab. Each test then covers one area: the
 * category cards and media viewer, the folder explorer, or search. Lists are driven through
 * RecyclerView helpers that scroll a row into view before touching it, and dialogs through answer.
 * Checks read both the screens and the disk, so a deletion is proven by the file being gone.
 */
package com.seltemex.picturekeeperlibrary.ui.driveFiles

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.start.UsbDriveSession
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.reachable
import com.seltemex.picturekeeperlibrary.start.UserJourney.nextStartedIntent
import com.seltemex.picturekeeperlibrary.start.UserJourney.shownDialog
import com.seltemex.picturekeeperlibrary.start.UserJourney.tap
import com.seltemex.picturekeeperlibrary.start.UserJourney.texts
import com.seltemex.picturekeeperlibrary.start.UserJourney.topFragment
import com.seltemex.picturekeeperlibrary.start.UserJourney.type
import com.seltemex.picturekeeperlibrary.start.UserJourney.view
import com.seltemex.picturekeeperlibrary.start.UserJourney.viewWithText
import com.seltemex.picturekeeperlibrary.start.UserJourney.waitUntil
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableMediaFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The drive tab: browsing the backed-up files, opening, sharing, deleting them and their info. */
@RunWith(RobolectricTestRunner::class)
class DriveFilesJobTest {
    @get:Rule
    val session = UsbDriveSession()

    /**
     * A getter, so the path uses App.deviceName as it stands when read, after sign-in.
     */
    private val device get() = File(session.driveFolder, "Backups/${App.deviceName}")

    /** Files as a backup of this phone and one of a tablet left them, older ones first. */
    private fun putBackupsOnDrive() {
        // Each put moves time on by 86,400,000 ms, one day, so the files are a day apart in the
        // order written and the tablet's IMG_9 is the newest.
        var time = 1_700_000_000_000L
        // A local function that captures time, so every call both stamps its file and advances the
        // clock.
        fun put(path: String, size: Int) = File(session.driveFolder, path).apply {
            parentFile!!.mkdirs()
            // Only the sizes matter to the checks: the video is 5000 bytes and the two documents
            // are 300 and 100.
            writeBytes(ByteArray(size) { it.toByte() })
            setLastModified(time)
            time += 86_400_000L
        }
        // Six files in all: three photos across two devices, one video and two documents, matching
        // the counts on the cards.
        put("Backups/${App.deviceName}/Camera/IMG_1.jpg", 1000)
        put("Backups/${App.deviceName}/Camera/IMG_2.jpg", 2000)
        put("Backups/${App.deviceName}/Camera/VID_1.mp4", 5000)
        put("Backups/${App.deviceName}/Documents/report.pdf", 300)
        put("Backups/${App.deviceName}/Documents/notes.txt", 100)
        put("Backups/Tablet/Camera/IMG_9.jpg", 4000)
    }

    private fun openDriveTab(): MainActivity {
        // signed in first: the app names this phone's backup folder by the device name it looks up at start
        val main = session.signIn()
        putBackupsOnDrive()
        session.connectDrive(main)
        main.click(R.id.navigation_my_drive)
        waitUntil { topFragment(main) is DriveFileRootFragment }
        return main
    }

    @Test
    fun photosAndVideosOpenInTheViewerAndAreSharedAndDeletedFromIt() {
        val main = openDriveTab()
        // Three photos (IMG_1, IMG_2 and the tablet's IMG_9), one video and six files counting
        // both devices.
        assertEquals("3 files", main.view<TextView>(R.id.textViewPhotosSubtitle).text)
        assertEquals("1 file", main.view<TextView>(R.id.textViewVideosSubtitle).text)
        assertEquals("6 files", main.view<TextView>(R.id.textViewExploreDriveSubtitle).text)

        // No music was backed up: the category says so instead of opening.
        main.click(R.id.constraintLayoutMusic)
        // No music file was written, so the card shows this dialog and the test closes it before
        // going on.
        assertEquals("No Music", shownDialog()!!.texts().substringBefore(":"))
        (shownDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).tap()

        // The video plays in the viewer.
        main.click(R.id.constraintLayoutVideos)
        waitUntil { topFragment(main) is DriveFileFlatFragment }
        // Position 1 opens VID_1, as the player's uri shows.
        main.list(R.id.recyclerView).clickItem(1)
        waitUntil { (topFragment(main) as? SwipeableMediaFragment)?.exoPlayer != null }
        val player = (topFragment(main) as SwipeableMediaFragment).exoPlayer!!
        // The uri ends with the encoded path of Camera/VID_1.mp4, where %2F stands for a slash.
        assertTrue(player.currentMediaItem!!.localConfiguration!!.uri.toString().endsWith("Camera%2FVID_1.mp4"))
        // Photo tools are for photos only.
        main.click(R.id.buttonPhotoTools)
        main.click(R.id.buttonClose)
        waitUntil { topFragment(main) is DriveFileFlatFragment }
        main.click(R.id.buttonBack)
        waitUntil { topFragment(main) is DriveFileRootFragment }
        // Back on the tab, the device chooser still offers all devices and each of the two.
        assertEquals(3, main.view<Spinner>(R.id.spinnerDeviceSelector).also { it.reachable() }.adapter.count)
        main.viewWithText("All Devices")

        // Photos, newest first: the tablet's photo, then this phone's IMG_2. Two selected, their
        // info, and back: selecting has ended, so a tap opens the photo.
        main.click(R.id.constraintLayoutPhotos)
        waitUntil { topFragment(main) is DriveFileFlatFragment }
        main.click(R.id.buttonSelect)
        // In select mode, taps select rows instead of opening them.
        main.list(R.id.recyclerView).clickItem(1)
        main.list(R.id.recyclerView).clickItem(3)
        main.click(R.id.buttonFileInfo)
        waitUntil { topFragment(main) is ViewFileInfoFragment }
        // With two files selected, the info screen shows a count where a single file's name would
        // go.
        assertEquals("2 files", main.view<TextView>(R.id.textView_file_name).text)
        main.click(R.id.buttonBack)
        waitUntil { topFragment(main) is DriveFileFlatFragment }
        // Selecting has ended, so the tap opens the viewer, and the info check below shows the row
        // is IMG_2.
        main.list(R.id.recyclerView).clickItem(3)
        waitUntil { topFragment(main) is SwipeableMediaFragment }
        // The photo's info, and back to the same photo, whose buttons work.
        main.click(R.id.buttonFileInfo)
        waitUntil { topFragment(main) is ViewFileInfoFragment }
        assertEquals("IMG_2.jpg", main.view<TextView>(R.id.textView_file_name).text)
        main.click(R.id.buttonBack)
        waitUntil { topFragment(main) is SwipeableMediaFragment }
        // The result is dropped; the call after the share tap is the one checked.
        nextStartedIntent()
        main.click(R.id.buttonShare)
        waitUntil { true }
        val chooser = nextStartedIntent()!!
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the actual ACTION_SEND intent in EXTRA_INTENT.
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertTrue(share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM).toString().endsWith("Camera%2FIMG_2.jpg"))

        // Deleting asks twice, then the file leaves the drive and the list.
        main.click(R.id.buttonDelete)
        // The first confirmation; the second one follows.
        answer(DialogInterface.BUTTON_POSITIVE)
        answer(DialogInterface.BUTTON_POSITIVE)
        // Both must hold: the list is back on top and the file is gone from disk.
        waitUntil { topFragment(main) is DriveFileFlatFragment && !File(device, "Camera/IMG_2.jpg").exists() }
        waitUntil { main.list(R.id.recyclerView).adapter!!.itemCount == 4 }
        // Only IMG_2 was deleted; its older neighbour stays.
        assertTrue(File(device, "Camera/IMG_1.jpg").exists())
    }

    @Test
    fun exploringFoldersOpensDocumentsAndShowsAndDeletesTheSelection() {
        val main = openDriveTab()
        main.click(R.id.constraintLayoutExploreDrive)
        waitUntil { topFragment(main) is ExploreDriveFragment }
        // Two devices: the explorer starts at the backups folder.
        val explorer = main.list(R.id.recyclerView_files)
        // With two device folders the explorer opens at Backups. Names are sorted because the
        // order of the rows is not checked.
        assertEquals(listOf(App.deviceName, "Tablet").sorted(), (0 until explorer.adapter!!.itemCount).map { explorer.nameAt(it) }.sorted())
        // This phone's row is found by name among the two.
        explorer.clickItem((0..1).first { explorer.nameAt(it) == App.deviceName })
        // This phone's folder has two entries, Camera and Documents.
        waitUntil { explorer.adapter!!.itemCount == 2 }
        explorer.clickItem((0..1).first { explorer.nameAt(it) == "Documents" })
        // Waits until the Documents listing has replaced the device listing.
        waitUntil { explorer.adapter!!.itemCount == 2 && explorer.nameAt(0) in listOf("report.pdf", "notes.txt") }

        // A document opens in an app that views it.
        nextStartedIntent()
        // Nothing opens inside the app; an outside viewer is asked for.
        explorer.clickItem((0..1).first { explorer.nameAt(it) == "report.pdf" })
        waitUntil { true }
        val view = nextStartedIntent()!!
        assertEquals(Intent.ACTION_VIEW, view.action)
        // The view intent carries the PDF type and the file's uri.
        assertEquals("application/pdf", view.type)
        assertTrue(view.data.toString().endsWith("Documents%2Freport.pdf"))

        // Info and delete without a selection are refused; then both documents are selected.
        main.click(R.id.button_select)
        main.click(R.id.button_delete)
        // Select mode is on but nothing is selected, so delete is refused.
        assertEquals("No files selected", shownDialog()!!.texts().substringBefore(":"))
        answer(DialogInterface.BUTTON_POSITIVE)
        main.click(R.id.button_exit_select_mode)
        explorer.longClickItem(0)
        explorer.clickItem(0)
        explorer.clickItem(1)
        // After the long press and the two taps, both documents count as selected.
        assertEquals("2 selected", main.view<TextView>(R.id.textView_selected_count).text)
        main.click(R.id.button_file_info)
        waitUntil { topFragment(main) is ViewFileInfoFragment }
        // 300 + 100 = 400 bytes. The single-file details are hidden for a multiple selection.
        assertEquals("400 B", main.view<TextView>(R.id.textView_file_size).text)
        assertEquals(View.GONE, main.view<View>(R.id.linearLayout_single_file_details).visibility)
        main.click(R.id.buttonBack)
        waitUntil { topFragment(main) is ExploreDriveFragment }

        // Deleting both empties the folder, which goes too, and the explorer climbs back to the
        // device's folder.
        val list = main.list(R.id.recyclerView_files)
        main.click(R.id.button_select)
        list.clickItem(0)
        list.clickItem(1)
        main.click(R.id.button_delete)
        answer(DialogInterface.BUTTON_POSITIVE)
        // The second dialog is the final warning, and only its confirmation deletes.
        assertTrue(shownDialog()!!.texts().startsWith("Final warning"))
        answer(DialogInterface.BUTTON_POSITIVE)
        // The folder is removed from disk once its last two files are gone.
        waitUntil { !File(device, "Documents").exists() }
        // The explorer returns to the device folder, where only Camera is left.
        waitUntil { list.adapter!!.itemCount == 1 && list.nameAt(0) == "Camera" }
        // Camera is untouched: IMG_1, IMG_2 and VID_1.
        assertEquals(3, File(device, "Camera").list()!!.size)
    }

    @Test
    fun searchFindsFilesOfEveryDeviceByPartOfTheirName() {
        val main = openDriveTab()
        main.click(R.id.buttonSearch)
        waitUntil { topFragment(main) is DriveFileSearchFragment }
        val results = main.list(R.id.recyclerView)
        // Names in the adapter's own order.
        fun found() = (0 until results.adapter!!.itemCount).map { results.nameAt(it) }

        // "IMG" matches photos on both devices: IMG_1 and IMG_2 here, and IMG_9 on the tablet.
        main.type(R.id.editTextSearch, "IMG")
        waitUntil { true }
        assertEquals(listOf("IMG_1.jpg", "IMG_2.jpg", "IMG_9.jpg"), found())
        // The new text replaces the old query, since "o" alone matches only notes.txt and
        // report.pdf.
        main.type(R.id.editTextSearch, "o")
        assertEquals(listOf("notes.txt", "report.pdf"), found())
        // A document opens in an app that views it, and the wait shown meanwhile goes away.
        nextStartedIntent()
        // Position 1 is report.pdf.
        results.clickItem(1)
        assertEquals(Intent.ACTION_VIEW, nextStartedIntent()!!.action)
        // The wait shown while opening is hidden again once the viewer intent has started.
        assertEquals(View.GONE, main.view<View>(R.id.progressViewWithText).visibility)
        // Nothing matches: no results, and the hint stays hidden while text is typed.
        main.type(R.id.editTextSearch, "holiday")
        assertEquals(emptyList<String>(), found())
        // With text typed, the empty hint stays hidden even though nothing matched; it shows again
        // once the field is cleared.
        assertEquals(View.GONE, main.view<View>(R.id.linearLayoutEmptyView).visibility)
        main.type(R.id.editTextSearch, "")
        assertEquals(View.VISIBLE, main.view<View>(R.id.linearLayoutEmptyView).visibility)

        // One result's info: its name, type, size and folder.
        main.type(R.id.editTextSearch, "vid")
        // Lowercase "vid" finds VID_1.mp4, so matching ignores case.
        results.longClickItem(0)
        results.clickItem(0)
        main.click(R.id.buttonFileInfo)
        waitUntil { topFragment(main) is ViewFileInfoFragment }
        assertEquals("VID_1.mp4", main.view<TextView>(R.id.textView_file_name).text)
        assertEquals("Video", main.view<TextView>(R.id.textView_file_type).text)
        // 5000 / 1024 = 4.8828…, shown as 4.88 KB.
        assertEquals("4.88 KB", main.view<TextView>(R.id.textView_file_size).text)
        // The path is given relative to the drive folder.
        assertEquals("Backups/${App.deviceName}/Camera", main.view<TextView>(R.id.textView_file_path).text)

        // Back, the file is still selected: a long press counts it, and clearing it ends selecting.
        main.click(R.id.buttonBack)
        waitUntil { topFragment(main) is DriveFileSearchFragment }
        main.list(R.id.recyclerView).longClickItem(0)
        // A long press on the still-selected row keeps the count at one.
        assertEquals("1 selected", main.view<TextView>(R.id.textViewSelectedCount).text)
        main.list(R.id.recyclerView).clickItem(0)
        // Clearing the only selection hides the count and ends selecting.
        assertEquals(View.GONE, main.view<View>(R.id.textViewSelectedCount).visibility)
    }

    private fun answer(button: Int) {
        (shownDialog() as AlertDialog).getButton(button).tap()
        waitUntil { true }
    }

    /**
     * Looks the list up by id and calls waitUntil once before returning it.
     */
    private fun MainActivity.list(id: Int): RecyclerView = view<RecyclerView>(id).also { waitUntil { true } }

    /** The row at [position], scrolled to as a user would. */
    private fun RecyclerView.holder(position: Int): View {
        // Rows off screen have no holder, so the list is scrolled first and then waited on until
        // the holder exists.
        scrollToPosition(position)
        waitUntil { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun RecyclerView.clickItem(position: Int) {
        // Taps the row the user would see, then calls waitUntil once before the caller goes on.
        holder(position).tap()
        waitUntil { true }
    }

    private fun RecyclerView.longClickItem(position: Int) {
        // The row is checked with reachable before the long press, as with a tap.
        holder(position).reachable().performLongClick()
        waitUntil { true }
    }

    /** The name a row shows. */
    private fun RecyclerView.nameAt(position: Int): String = holder(position).let { row ->
        listOf(R.id.textViewTitle, R.id.textView_title, R.id.textViewFolderName).firstNotNullOfOrNull { row.findViewById<TextView>(it) }?.text.toString()
    }
}
