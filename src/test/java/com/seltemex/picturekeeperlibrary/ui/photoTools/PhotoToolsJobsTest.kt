/*
 * Drives the photo tools tab end to end on a signed-in session with the drive attached, using two
 * JPEGs placed in the phone's camera folder. Each test goes the same way: mainWithDrive, then
 * openTool to pass the tab, permission and info dialog, then pick to choose a photo. After that
 * the test waits on the result, erase, editor or card screen and checks what reached photoToolApi,
 * eraseApi or chatApi, the saved files on the drive, and the daily count in prefs. The three API
 * objects are started before every test and stopped after it, once any drive scan begun by a save
 * has ended.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.drive.ScanFilesOnDrive
import com.seltemex.picturekeeperlibrary.start.Keyboard
import com.seltemex.picturekeeperlibrary.start.Launcher
import com.seltemex.picturekeeperlibrary.start.UsbDriveSession
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.reachable
import com.seltemex.picturekeeperlibrary.start.UserJourney.tap
import com.seltemex.picturekeeperlibrary.start.UserJourney.topFragment
import com.seltemex.picturekeeperlibrary.start.UserJourney.view
import com.seltemex.picturekeeperlibrary.start.UserJourney.waitUntil
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodlePhoto
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleText
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleView
import com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard.CardDesignerFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard.CardPreviewFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard.CardTemplateFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard.OutputFileType
import com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker.PhotoPickerAlbumFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker.PhotoPickerAlbumPhotoFragment
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.standins.ChatApiStandIn
import com.seltemex.standins.DriveStandIn
import com.seltemex.standins.EraseApiStandIn
import com.seltemex.standins.PhotoToolApiStandIn
import java.io.ByteArrayOutputStream
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** The photo tools tab's jobs, signed in with the drive attached, on two photos of the phone. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoToolsJobsTest {
    /**
     * The session rule gives the signed-in main activity, the connected drive and the phone's
     * media store; every test reaches the app through it.
     */
    @get:Rule val session = UsbDriveSession()
    /**
     * Each API object records what it receives (calls, masks, prompts) and has an acceptedKey that
     * tests swap to make requests fail.
     */
    private val photoToolApi = PhotoToolApiStandIn()
    private val eraseApi = EraseApiStandIn()
    private val chatApi = ChatApiStandIn()
    /**
     * The beach photo's sky colour; the card test looks for it again on the saved front page to
     * prove the photo was placed.
     */
    private val blue = Color.rgb(70, 140, 220)

    @Before
    fun setUp() {
        // Started before any photo is added, so the servers are up before a tool can send a
        // request.
        photoToolApi.start()
        eraseApi.start()
        chatApi.start()
        // beach.jpg is 400 x 300, blue above and sand below, with a green square at x 150..174, y
        // 50..74 for magic erase to remove; grandma.jpg is 300 x 400 and grey with no square.
        val images = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        // grandma.jpg is taken later, so it comes first in the picker
        session.phone.addMedia(images, "DCIM/Camera/", "beach.jpg", photo(400, 300, blue, Color.rgb(230, 200, 140), Color.rgb(40, 160, 60)), 1_700_000_000_000)
        session.phone.addMedia(images, "DCIM/Camera/", "grandma.jpg", photo(300, 400, Color.DKGRAY, Color.LTGRAY, null), 1_700_000_100_000)
    }

    @After
    fun tearDown() {
        // a drive scan that a save started ends before the session resets the drive for the next test
        runCatching { waitUntil(30_000) { ScanFilesOnDrive.instance.status != ScanFilesOnDrive.ScanFilesStatus.IN_PROGRESS } }
        photoToolApi.stop()
        eraseApi.stop()
        chatApi.stop()
    }

    /** Two halves in [top] and [bottom], with a small square in [spot] high in the top half. */
    private fun photo(width: Int, height: Int, top: Int, bottom: Int, spot: Int?): ByteArray {
        // ARGB_8888 so that drawColor and the JPEG encoder work on full colour.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(top)
            drawRect(0f, height / 2f, width.toFloat(), height.toFloat(), Paint().apply { color = bottom })
            // The square sits in the top half of any photo at least 174 x 74 pixels, so with 400 x
            // 300 it lies wholly in the sky.
            if (spot != null) drawRect(150f, 50f, 174f, 74f, Paint().apply { color = spot })
        }
        // JPEG at quality 95 keeps the colours close enough for the tests' pixel thresholds after
        // decoding.
        return ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }.toByteArray()
    }

    private fun mainWithDrive(): Pair<MainActivity, DriveStandIn> {
        val main = session.signIn()
        // connectDrive signals its timeout with IllegalStateException; it is turned into an
        // AssertionError naming the screen it stopped on, with a screenshot.
        return main to try { session.connectDrive(main) } catch (e: IllegalStateException) {
            Launcher.screenshot(main, File("target/photo-tools/timeout-connect.png"))
            throw AssertionError("connect: timed out at ${topFragment(main)}", e)
        }
    }

    /** Opens a tool from the Photo Tools tab and passes its permission request and info dialog. */
    private fun openTool(main: MainActivity, toolId: Int, asksPermission: Boolean = true) {
        // Starts from the tab each time, so it also works after backTo has left the list showing.
        main.findViewById<View>(R.id.navigation_photo_tools).tap()
        waitUntil { topFragment(main) is PhotoToolsListFragment }
        main.click(toolId)
        // The greeting card maker asks for no permission at this point, so its caller passes
        // false; answering then would find nothing to answer.
        if (asksPermission) session.answerPermissions(main)
        // The info dialog is taken as the latest dialog shown, so any dialog opened after the
        // tool's would be tapped instead.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_get_started).tap()
        ShadowLooper.idleMainLooper()
    }

    /** Picks [photoName] in the phone's first album. */
    private fun pick(main: MainActivity, photoName: String) {
        // Relies on the phone's first album holding both photos; the grid must show exactly two
        // before a child is chosen by position.
        waitUntil { topFragment(main) is PhotoPickerAlbumFragment }
        val albums = main.view<RecyclerView>(R.id.recyclerView_phone)
        waitUntil { albums.childCount > 0 }
        albums.getChildAt(0).tap()
        waitUntil { topFragment(main) is PhotoPickerAlbumPhotoFragment }
        val photos = main.view<RecyclerView>(R.id.recyclerView)
        waitUntil { photos.childCount == 2 }
        // The newer grandma.jpg is first, at index 0, and beach.jpg second; any other name picks
        // beach.jpg.
        photos.getChildAt(if (photoName == "grandma.jpg") 0 else 1).tap()
        ShadowLooper.idleMainLooper()
    }

    /**
     * Null whenever the top screen is not the result screen, so waits on it simply keep polling
     * during navigation.
     */
    private fun progressText(main: MainActivity) = (topFragment(main) as? PhotoToolsResultFragment)?.view?.findViewById<TextView>(R.id.textView_progress)?.text?.toString()

    /**
     * Files are matched by the suffix a tool adds to the saved name, such as "-colorize.jpg"; the
     * first match in a depth-first walk wins.
     */
    private fun driveFile(drive: DriveStandIn, suffix: String): File? = drive.folder.walk().firstOrNull { it.name.endsWith(suffix) }

    /**
     * Presses back at most six times, stopping as soon as done() holds; a press that leaves the
     * same screen on top is waited on for 3 seconds and then ignored.
     */
    private fun backTo(main: MainActivity, done: () -> Boolean) {
        repeat(6) {
            if (done()) return
            val before = topFragment(main)
            main.onBackPressedDispatcher.onBackPressed()
            runCatching { waitUntil(3_000) { topFragment(main) !== before } }
        }
        // Fails naming the last screen if six presses were not enough.
        check(done()) { "Stuck at ${topFragment(main)}" }
    }

    /** [waitUntil], telling on a timeout which screen showed (and keeping a picture of it). */
    private fun waitOn(main: MainActivity, step: String, timeoutMillis: Long = 15_000, done: () -> Boolean) {
        // waitUntil throws IllegalStateException on timeout; it is turned into an AssertionError
        // carrying the step, the top fragment and the last toast.
        try {
            waitUntil(timeoutMillis, done)
        } catch (e: IllegalStateException) {
            Launcher.screenshot(main, File("target/photo-tools/timeout-$step.png"))
            throw AssertionError("$step: timed out at ${topFragment(main)}, last toast: ${ShadowToast.getTextOfLatestToast()}", e)
        }
    }

    /**
     * Casts without a check, so it is used only once an AlertDialog is known to be showing;
     * alertTitle below is the null-safe form for polling.
     */
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog

    private fun alertTitle() = (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text?.toString()

    @Test
    fun colorizeAPhotoAndSaveItToTheDrive() {
        val (main, drive) = mainWithDrive()
        openTool(main, R.id.constraintLayout_colorize)
        pick(main, "grandma.jpg")
        waitUntil(30_000) { progressText(main) == "Your new photo is ready!" }
        // One request, to the colorizer model with no extra option; the pair is (model, option).
        assertEquals(listOf("colorizer" to null), photoToolApi.calls.toList())
        Launcher.screenshot(main, File("target/photo-tools/colorized.png"))
        main.click(R.id.button_save_photo)
        waitUntil(30_000) { topFragment(main) is DriveFileFlatFragment }
        val saved = BitmapFactory.decodeFile(driveFile(drive, "-colorize.jpg")!!.path)
        // the grey photo came back warm: more red than blue
        val pixel = saved.getPixel(150, 100)
        // The test photo was grey with equal channels, so a red lead of over 20 at (150, 100)
        // shows the colour came from the server's result.
        assertTrue(Color.red(pixel) > Color.blue(pixel) + 20)
        // Every photo tool request adds one to the day's count in prefs.
        assertEquals(1, prefs.numberOfPhotoToolApiCallsToday)
    }

    @Test
    fun eachAiToolSendsItsOwnRequest() {
        val (main, _) = mainWithDrive()
        // Each tool is paired with the (model, option) pair it must send: retouch has no option,
        // and the three image-editor tools differ only by option.
        val tools = listOf(
            R.id.constraintLayout_retouch to ("torch-srgan" to null),
            R.id.constraintLayout_renaissance to ("image-editor" to "renaissance"),
            R.id.constraintLayout_cartoon to ("image-editor" to "cartoon"),
            R.id.constraintLayout_caricature to ("image-editor" to "caricature"),
        )
        for ((toolId, request) in tools) {
            openTool(main, toolId)
            pick(main, "beach.jpg")
            waitUntil(30_000) { progressText(main) == "Your new photo is ready!" }
            // Only the last call is checked, as earlier loops have already added theirs.
            assertEquals(request, photoToolApi.calls.last())
            main.click(R.id.button_discard)
            // Discarding leaves the result screen; back presses then return to the list so
            // openTool can start the next tool.
            backTo(main) { topFragment(main) is PhotoToolsListFragment }
        }
        // Four calls for four tools: none was repeated or skipped.
        assertEquals(4, photoToolApi.calls.size)
    }

    @Test
    fun dailyQuotaRefusesThe51stCallAndResetsAfter24Hours() {
        val (main, _) = mainWithDrive()
        // The window began an hour ago and 50 calls are already used.
        prefs.photoToolApiCallResetTimestamp = System.currentTimeMillis() - 3_600_000
        prefs.numberOfPhotoToolApiCallsToday = 50
        openTool(main, R.id.constraintLayout_cartoon)
        pick(main, "beach.jpg")
        // Waits on the message text as well, because an earlier dialog (the tool's info) may still
        // be the latest one.
        waitUntil { ShadowDialog.getLatestDialog()?.isShowing == true && latestAlert().findViewById<TextView>(android.R.id.message)?.text?.contains("50 Photo Tools operations") == true }
        // The window started an hour ago, and the title expected for it is 22 hours.
        assertEquals("Try again in 22 hours", alertTitle())
        assertTrue(photoToolApi.calls.isEmpty())
        // The refused 51st try is still counted, and the call list shows nothing reached the
        // server.
        assertEquals(51, prefs.numberOfPhotoToolApiCallsToday)
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).tap()
        // Confirming the dialog leaves the result screen without a photo.
        waitUntil { topFragment(main) !is PhotoToolsResultFragment }

        // a day after the window began, the count starts again
        prefs.photoToolApiCallResetTimestamp = System.currentTimeMillis() - 86_400_001
        // One day and 1 ms after the window start, the next call must open a new window.
        backTo(main) { topFragment(main) is PhotoToolsListFragment }
        openTool(main, R.id.constraintLayout_cartoon)
        pick(main, "beach.jpg")
        waitUntil(30_000) { progressText(main) == "Your new photo is ready!" }
        // The count restarts at 1 for the call that opened the new window.
        assertEquals(1, prefs.numberOfPhotoToolApiCallsToday)
        // The window start moves to the time of that call, within a minute of now.
        assertTrue(System.currentTimeMillis() - prefs.photoToolApiCallResetTimestamp < 60_000)
    }

    @Test
    fun aRefusedKeyShowsTheErrorAndRetryWorksOnceTheKeyIsAccepted() {
        val (main, _) = mainWithDrive()
        // Kept so the key can be restored for the retry.
        val appKey = photoToolApi.acceptedKey
        photoToolApi.acceptedKey = "another account's key"
        openTool(main, R.id.constraintLayout_retouch)
        pick(main, "beach.jpg")
        // With the key refused, the result screen shows the error and its cancel button turns into
        // Retry.
        waitUntil(30_000) { progressText(main) == "Something went wrong." }
        assertEquals("Retry", main.view<TextView>(R.id.button_cancel_or_retry).text.toString())
        photoToolApi.acceptedKey = appKey
        main.click(R.id.button_cancel_or_retry)
        waitUntil(30_000) { progressText(main) == "Your new photo is ready!" }
        // The refused request is not among the recorded calls; only the retry that succeeded is.
        assertEquals(1, photoToolApi.calls.size)
    }

    // ---- magic erase

    /** Where the picture point (x, y) shows on [doodleView], with the picture centred at its scale. */
    private fun onScreen(doodleView: DoodleView, x: Float, y: Float): Pair<Float, Float> {
        // Screen pixels per picture pixel: doodleScale divided by unitSize.
        val scale = doodleView.doodleScale / doodleView.unitSize
        // The picture is centred, so each axis adds half the spare room; for a 200 x 100 picture
        // in a 400 x 200 view with unitSize 0.5 and doodleScale 1 the scale is 2 and both offsets
        // are 0, so (50, 20) maps to (100, 40).
        return (doodleView.width - doodleView.bitmap.width * scale) / 2 + x * scale to (doodleView.height - doodleView.bitmap.height * scale) / 2 + y * scale
    }

    private fun touch(doodleView: DoodleView, points: List<Pair<Float, Float>>) {
        val down = SystemClock.uptimeMillis()
        // The first point presses, the last lifts and the rest move, so a list must hold at least
        // two points.
        points.forEachIndexed { i, (x, y) ->
            val action = when (i) { 0 -> MotionEvent.ACTION_DOWN; points.lastIndex -> MotionEvent.ACTION_UP; else -> MotionEvent.ACTION_MOVE }
            val (sx, sy) = onScreen(doodleView, x, y)
            // Every event shares the down time and moves on 20 ms per point; each is recycled
            // after dispatch.
            MotionEvent.obtain(down, down + i * 20L, action, sx, sy, 0).also { doodleView.dispatchTouchEvent(it) }.recycle()
        }
        ShadowLooper.idleMainLooper()
    }

    /** A finger drawn across the picture from (fromX, y) to (toX, y). */
    private fun stroke(doodleView: DoodleView, fromX: Float, toX: Float, y: Float) =
        touch(doodleView, (0..10).map { fromX + (toX - fromX) * it / 10 to y } + listOf(toX to y))

    /**
     * Two identical points give a down and an up at the same spot, which the view reads as a tap.
     */
    private fun tap(doodleView: DoodleView, x: Float, y: Float) = touch(doodleView, listOf(x to y, x to y))

    /** Opens magic erase on beach.jpg and brushes over the green square; gives the screen. */
    private fun brushOverTheGreenSquare(main: MainActivity): MagicEraseFragment {
        openTool(main, R.id.constraintLayout_magic_erase)
        pick(main, "beach.jpg")
        // The doodle view is added to the container only once the photo is loaded; one child means
        // it is there.
        waitUntil { (topFragment(main) as? MagicEraseFragment)?.view?.findViewById<ViewGroup>(R.id.doodle_container)?.childCount == 1 }
        val fragment = topFragment(main) as MagicEraseFragment
        // onScreen needs the laid-out width, so nothing is touched before layout.
        waitUntil { fragment.doodleView.width > 0 }
        // Row 62 runs through the middle of the green square (y 50..74), and x 120..210 spans past
        // both its sides (150..174).
        stroke(fragment.doodleView, 120f, 210f, 62f)
        return fragment
    }

    @Test
    fun magicEraseRemovesWhatIsBrushedOverAndSavesToTheDrive() {
        val (main, drive) = mainWithDrive()
        brushOverTheGreenSquare(main)
        // The same button erases first and saves once the result is ready.
        main.click(R.id.button_erase_retry_or_save)
        waitUntil(60_000) { main.view<TextView>(R.id.textView_progress).text == "Your new photo is ready!" }
        Launcher.screenshot(main, File("target/photo-tools/erased.png"))
        main.click(R.id.button_erase_retry_or_save)
        waitUntil(30_000) { topFragment(main) is DriveFileFlatFragment }
        val erased = BitmapFactory.decodeFile(driveFile(drive, "-magic_erase.jpg")!!.path)
        // The saved result keeps the photo's full 400 x 300 size.
        assertEquals(400 to 300, erased.width to erased.height)
        // the green square is filled from the blue around it
        val pixel = erased.getPixel(162, 62)
        // (162, 62) is the middle of the former square; the hex value shows in the message if the
        // colour check fails.
        assertTrue(Integer.toHexString(pixel), Color.blue(pixel) > 180 && Color.red(pixel) < 120)
    }

    @Test
    fun magicEraseShowsTheErrorForARefusedKeyAndTheQuotaMessageOnceUsedUp() {
        val (main, _) = mainWithDrive()
        // Only the erase server refuses; the photo tool server is unaffected.
        eraseApi.acceptedKey = "another account's key"
        brushOverTheGreenSquare(main)
        main.click(R.id.button_erase_retry_or_save)
        // The same button now reads Retry, as the next assertion checks.
        waitOn(main, "erase-refused", 30_000) { main.view<TextView>(R.id.textView_progress).text == "Something went wrong." }
        assertEquals("Retry", main.view<TextView>(R.id.button_erase_retry_or_save).text.toString())

        // the day's operations used up: the next try is refused before anything is sent
        prefs.numberOfPhotoToolApiCallsToday = 50
        main.click(R.id.button_erase_retry_or_save)
        waitOn(main, "erase-quota") { alertTitle()?.startsWith("Try again in") == true }
        // The refused try still raises the count from 50 to 51.
        assertEquals(51, prefs.numberOfPhotoToolApiCallsToday)
        latestAlert().getButton(AlertDialog.BUTTON_POSITIVE).tap()
        waitOn(main, "erase-left") { topFragment(main) !is MagicEraseFragment }
        // Both the refused request and the quota-blocked one left no mask recorded.
        assertTrue(eraseApi.masks.isEmpty())
    }

    @Test
    fun theMaskIsWhiteWhereBrushedAndBlackElsewhere() {
        val (main, _) = mainWithDrive()
        val fragment = brushOverTheGreenSquare(main)
        main.click(R.id.button_erase_retry_or_save)
        waitUntil(60_000) { eraseApi.masks.isNotEmpty() }
        // Exactly one erase request was made; the mask is indexed [x][y], hence 400 columns of 300
        // values.
        val mask = eraseApi.masks.single()
        assertEquals(400 to 300, mask.size to mask[0].size)
        // a band along the stroke, as wide as the brush and 5 more, in picture pixels
        val half = (fragment.brushSize + 5) * fragment.doodleView.unitSize / 2
        // x 165 lies well inside the stroke's span of 120..210, so this column crosses the band
        // once.
        val column = (0 until 300).filter { mask[165][it] }
        // The band's edges lie within 3 pixels of the stroke row minus and plus the half width.
        assertEquals(62f - half, column.first().toFloat(), 3f)
        assertEquals(62f + half, column.last().toFloat(), 3f)
        val xs = mask.indices.filter { x -> mask[x].any { it } }
        // The whole stroke row from 120 to 210 is marked; the message shows the marked x range if
        // not.
        assertTrue("white x ${xs.firstOrNull()}..${xs.lastOrNull()}", (120..210).all { mask[it][62] })
        // Row 200 lies far below the stroke and column 20 far to its left, so neither may hold a
        // mark.
        assertTrue((0 until 400).none { mask[it][200] } && (0 until 300).none { mask[20][it] })
    }

    @Test
    fun aStrokeKeepsItsWidthInTheMaskWhenTheBrushSizeChangesAfterIt() {
        val (main, _) = mainWithDrive()
        val fragment = brushOverTheGreenSquare(main)
        // Computed before the brush changes, from the size the stroke was drawn with.
        val half = (fragment.brushSize + 5) * fragment.doodleView.unitSize / 2
        // the brush made its largest after the stroke, before erasing
        main.click(R.id.button_brush_size)
        // The size slider lives in a popup window, reached through the application's latest popup.
        shadowOf(main.application).latestPopupWindow.contentView.findViewById<SeekBar>(R.id.seekBar_size).apply { progress = max }
        main.click(R.id.button_erase_retry_or_save)
        waitUntil(60_000) { eraseApi.masks.isNotEmpty() }
        // The band's edges still match the stroke's own size, not the brush's new maximum.
        val column = (0 until 300).filter { eraseApi.masks.single()[165][it] }
        assertEquals(62f - half, column.first().toFloat(), 3f)
        assertEquals(62f + half, column.last().toFloat(), 3f)
    }

    // ---- photo editor

    @Test
    fun photoEditorDrawsAndWritesInAColourAndSavesToTheDrive() {
        val (main, drive) = mainWithDrive()
        openTool(main, R.id.constraintLayout_photo_editor)
        pick(main, "beach.jpg")
        waitUntil { (topFragment(main) as? PhotoEditorFragment)?.view?.findViewById<ViewGroup>(R.id.doodle_container)?.childCount == 1 }
        val fragment = topFragment(main) as PhotoEditorFragment
        waitUntil { fragment.doodleView.width > 0 }
        main.click(R.id.button_color)
        val colorDialog = latestAlert()
        // Walks the colour dialog's view tree one level at a time, each level being the children
        // of the last, and stops when a level is empty; the first ColorPickerView found is the
        // picker.
        val picker = generateSequence(listOf<View>(colorDialog.window!!.decorView)) { level -> level.flatMap { v -> (v as? ViewGroup)?.let { g -> List(g.childCount) { g.getChildAt(it) } } ?: emptyList() }.ifEmpty { null } }
            .flatten().filterIsInstance<com.skydoves.colorpickerview.ColorPickerView>().first()
        ShadowLooper.idleMainLooper()
        // The main looper is idled first so the picker is laid out before a colour is chosen.
        picker.selectByHsvColor(Color.GREEN)
        colorDialog.getButton(AlertDialog.BUTTON_POSITIVE).tap()
        ShadowLooper.idleMainLooper()
        // Row 250 is in the sand half of beach.jpg, from x 40 to 360.
        stroke(fragment.doodleView, 40f, 360f, 250f)
        // Switches to text mode before adding text, so the text dialog can open.
        main.click(R.id.button_text_mode)
        main.click(R.id.button_add_text)
        val textDialog = latestAlert()
        textDialog.findViewById<EditText>(R.id.editText)!!.setText("Hello")
        textDialog.getButton(AlertDialog.BUTTON_POSITIVE).tap()
        ShadowLooper.idleMainLooper()
        Launcher.screenshot(main, File("target/photo-tools/edited.png"))
        main.click(R.id.button_save)
        waitUntil(30_000) { topFragment(main) is DriveFileFlatFragment }
        val edited = BitmapFactory.decodeFile(driveFile(drive, "-photo_editor.jpg")!!.path)
        // Pure green from the picker, allowing for JPEG loss: green high, red and blue low.
        fun green(pixel: Int) = Color.green(pixel) > 180 && Color.red(pixel) < 100 && Color.blue(pixel) < 100
        // the stroke across the sand, and the text in the middle of the sky
        assertTrue(green(edited.getPixel(200, 250)))
        // The text is searched for in a 200 x 40 area of the sky, since its exact pixels are not
        // known.
        assertTrue((100..300).any { x -> (130..170).any { y -> green(edited.getPixel(x, y)) } })
        // The top left corner must stay untouched sky.
        assertTrue(!green(edited.getPixel(20, 20)))
    }

    // ---- greeting cards

    private fun doodleViewOf(fragment: CardDesignerFragment) = fragment.requireView().findViewById<ViewGroup>(R.id.doodleContainer).getChildAt(0) as DoodleView

    /**
     * The item's bounds centre, in picture coordinates, which tap turns into screen coordinates.
     */
    private fun centreOf(item: com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodleSelectableItem) = item.bounds.exactCenterX() to item.bounds.exactCenterY()

    /** Opens the designer on the folded template whose front holds a photo and a text. */
    private fun openCardDesigner(main: MainActivity): CardDesignerFragment {
        // The card maker opens straight onto templates without a permission request.
        openTool(main, R.id.constraintLayout_greeting_card_maker, asksPermission = false)
        waitUntil { topFragment(main) is CardTemplateFragment }
        val templates = main.view<RecyclerView>(R.id.recyclerView)
        waitUntil { templates.childCount > 1 }
        // The second template is the folded one with a photo and a text on its front.
        templates.getChildAt(1).tap()
        // Waits until the doodle view exists, as the tests read its items right after.
        waitUntil { (topFragment(main) as? CardDesignerFragment)?.isDoodleViewInitialized == true }
        // The card's text editor shows only with the keyboard up, so the keyboard is attached
        // first.
        Keyboard.attach(main)
        return topFragment(main) as CardDesignerFragment
    }

    /** The photo from the phone in the card's placeholder, the text made longer by smart text; gives the preview. */
    private fun designCard(main: MainActivity): CardPreviewFragment {
        val designer = openCardDesigner(main)
        val doodleView = doodleViewOf(designer)
        // The front holds exactly one photo item, still showing its placeholder.
        val placeholder = doodleView.allItems.filterIsInstance<DoodlePhoto>().single()
        // Tapping the placeholder opens the photo picker, after the phone's permission request.
        centreOf(placeholder).let { (x, y) -> tap(doodleView, x, y) }
        session.answerPermissions(main)
        pick(main, "beach.jpg")
        // The designer is back on top and the placeholder now shows the picked photo.
        waitOn(main, "card-photo") { topFragment(main) === designer && !placeholder.isPlaceholderShowing }

        val text = doodleView.allItems.filterIsInstance<DoodleText>().single()
        // the text editor shows only once a text is chosen and the keyboard is up
        assertTrue(!main.view<View>(R.id.textEditorLayout).isShown)
        centreOf(text).let { (x, y) -> tap(doodleView, x, y) }
        waitUntil { main.view<View>(R.id.textEditorLayout).isShown }
        main.click(R.id.buttonSmartText)
        main.click(R.id.buttonSmartTextLonger)
        // A change from smart text is recorded in the undo list, so a non-empty list means the
        // answer arrived.
        waitOn(main, "smart-text", 30_000) { designer.smartTextUndoList.isNotEmpty() }
        // The edit box and the text item hold the same new text.
        assertEquals(text.text, main.view<EditText>(R.id.editTextChangeText).text.toString())
        main.click(R.id.buttonConfirmText)

        // The first press moves to the inside page (page 1), the second to the preview.
        main.click(R.id.buttonNextStep)
        waitOn(main, "inside-page") { doodleView.currentPageNumber == 1 }
        main.click(R.id.buttonNextStep)
        waitOn(main, "preview") { topFragment(main) is CardPreviewFragment }
        return topFragment(main) as CardPreviewFragment
    }

    private fun send(main: MainActivity, preview: CardPreviewFragment, button: Int) {
        // The bottom sheet is a child fragment of the preview, found by its tag once its view
        // exists.
        main.click(R.id.buttonSend)
        waitUntil { preview.childFragmentManager.findFragmentByTag("send_greeting_card_bottom_sheet_fragment")?.view != null }
        val sheet = preview.childFragmentManager.findFragmentByTag("send_greeting_card_bottom_sheet_fragment")!!.requireView()
        // JPG pages: a PDF needs Android's native PDF writer, which Robolectric lacks
        sheet.findViewById<android.widget.Spinner>(R.id.spinner_file_type).reachable().setSelection(OutputFileType.JPG.ordinal)
        sheet.findViewById<View>(button).tap()
        // The sheet closes after the action is started, so consecutive sends each open a fresh
        // sheet.
        waitUntil { preview.childFragmentManager.findFragmentByTag("send_greeting_card_bottom_sheet_fragment") == null }
    }

    @Test
    @Config(shadows = [Keyboard::class])
    fun greetingCardWithSmartTextIsSharedAndSavedToTheDriveAndToDownloads() {
        val (main, drive) = mainWithDrive()
        val preview = designCard(main)
        // One request to the chat server, as a system prompt and a user prompt.
        val (system, user) = chatApi.prompts.single()
        assertEquals("BEST MOM EVER!!", user)
        // The system prompt must name a target length of about 4.5 words.
        assertTrue(system, system.contains("about 4.5 words"))
        Launcher.screenshot(main, File("target/photo-tools/card-preview.png"))

        // Drains activities started earlier, so the next started activity is the share.
        while (shadowOf(main).nextStartedActivity != null) Unit
        send(main, preview, R.id.button_share)
        waitUntil(30_000) { shadowOf(main).peekNextStartedActivity() != null }
        // A chooser wraps the real share intent in EXTRA_INTENT; either form is accepted.
        val share = shadowOf(main).nextStartedActivity.let { if (it.action == Intent.ACTION_CHOOSER) it.getParcelableExtra(Intent.EXTRA_INTENT)!! else it }
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        // Four page images are shared together.
        assertEquals(4, share.getParcelableArrayListExtra<android.net.Uri>(Intent.EXTRA_STREAM)!!.size)

        send(main, preview, R.id.button_save_to_drive)
        // The pages go to a "Greeting Cards" folder on the drive; the wait ends when all four are
        // there.
        waitOn(main, "saved-to-drive", 30_000) { drive.folder.walk().count { it.parentFile?.name == "Greeting Cards" } == 4 }
        // the saved pages: page 1 the back in the template's colour, page 2 the front with the photo
        val pages = drive.folder.walk().filter { it.parentFile?.name == "Greeting Cards" }.sortedBy { it.name }.toList()
        // Sorted by name, the files carry page1 to page4 in order.
        assertEquals((1..4).map { "-page$it-" }, pages.map { Regex("-page\\d-").find(it.name)?.value })
        // Within 20 on each of red, green and blue, to allow for JPEG loss.
        fun near(pixel: Int, colour: Int) = listOf(Color::red, Color::green, Color::blue).all { Math.abs(it(pixel) - it(colour)) < 20 }
        val back = BitmapFactory.decodeFile(pages[0].path)
        // A point a quarter of the way down the middle of the back page.
        assertTrue(near(back.getPixel(back.width / 2, back.height / 4), Color.parseColor("#53313D")))
        val front = BitmapFactory.decodeFile(pages[1].path)
        // A coarse search, every 20 pixels, for any point of the beach sky colour.
        assertTrue((0 until front.width step 20).any { x -> (0 until front.height step 20).any { y -> near(front.getPixel(x, y), blue) } })

        send(main, preview, R.id.button_save_to_phone)
        waitOn(main, "saved-to-phone", 30_000) { alertTitle() == "Success" }
        // the card's pages, back, front, inside left and inside right, in the phone's Download folder
        val saved = session.phone.paths(MediaStore.Downloads.EXTERNAL_CONTENT_URI)
        // Every file is under Download/; the list shows in the message if not.
        assertTrue(saved.toString(), saved.all { it.startsWith("Download/") })
        assertEquals((1..4).map { "-page$it-" }, saved.map { Regex("-page\\d-").find(it)?.value })
    }

    @Test
    @Config(shadows = [Keyboard::class])
    fun smartTextShowsTheErrorForARefusedKeyAndTheQuotaMessageOnceUsedUp() {
        val (main, _) = mainWithDrive()
        // Only the chat server refuses; the card still opens normally.
        chatApi.acceptedKey = "another account's key"
        val designer = openCardDesigner(main)
        val doodleView = doodleViewOf(designer)
        centreOf(doodleView.allItems.filterIsInstance<DoodleText>().single()).let { (x, y) -> tap(doodleView, x, y) }
        waitUntil { main.view<View>(R.id.textEditorLayout).isShown }
        main.click(R.id.buttonSmartText)
        main.click(R.id.buttonSmartTextShorter)
        // A refused key shows as a toast rather than on the card.
        waitOn(main, "smart-text-refused", 30_000) { ShadowToast.getTextOfLatestToast() == "A network error occurred while fetching Smart Text response" }
        // The text is left as it was in the template.
        assertEquals("BEST MOM EVER!!", main.view<EditText>(R.id.editTextChangeText).text.toString())

        // the day's operations used up: the next request is refused before anything is sent
        prefs.numberOfPhotoToolApiCallsToday = 50
        main.click(R.id.buttonSmartTextShorter)
        waitOn(main, "smart-text-quota") { alertTitle()?.startsWith("Try again in") == true }
        // Again the blocked try still raises the count to 51.
        assertEquals(51, prefs.numberOfPhotoToolApiCallsToday)
        // Neither the refused nor the blocked request reached the chat server's prompt list.
        assertTrue(chatApi.prompts.isEmpty())
    }
}
