package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.start.DriveJourney
import com.seltemex.picturekeeperlibrary.start.Launcher
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.topFragment
import com.seltemex.picturekeeperlibrary.start.UserJourney.view
import com.seltemex.picturekeeperlibrary.start.UserJourney.waitUntil
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleView
import com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker.PhotoPickerAlbumFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker.PhotoPickerAlbumPhotoFragment
import com.seltemex.standins.BackendStandIn
import com.seltemex.standins.DriveStandIn
import com.seltemex.standins.EraseApiStandIn
import com.seltemex.standins.MediaStoreStandIn
import com.seltemex.standins.PhotoToolApiStandIn
import java.io.File
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoToolsJobsTest {
    @get:Rule val tmp = TemporaryFolder()
    private val backend = BackendStandIn()
    private val photoToolApi = PhotoToolApiStandIn()
    private val eraseApi = EraseApiStandIn()
    private lateinit var media: MediaStoreStandIn

    @Before
    fun setUp() {
        org.robolectric.shadows.ShadowLog.stream = System.out
        com.orhanobut.logger.Logger.addLogAdapter(com.orhanobut.logger.AndroidLogAdapter())
        backend.start().addUser("ann@example.com", "secret1")
        photoToolApi.start()
        eraseApi.start()
        media = MediaStoreStandIn.install(RuntimeEnvironment.getApplication(), tmp.newFolder("phone"))
        media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo("beach.jpg", 400, 300, Color.rgb(70, 140, 220), Color.rgb(230, 200, 140)), "DCIM/Camera/", "image/jpeg", 1_700_000_000_000)
        media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo("grandma.jpg", 300, 400, Color.DKGRAY, Color.LTGRAY), "DCIM/Camera/", "image/jpeg", 1_700_000_100_000)
    }

    @After
    fun tearDown() {
        photoToolApi.stop()
        eraseApi.stop()
        backend.stop()
    }

    private fun photo(name: String, width: Int, height: Int, top: Int, bottom: Int): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(top)
            drawRect(0f, height / 2f, width.toFloat(), height.toFloat(), Paint().apply { color = bottom })
            // something to erase: a red square high in the top half
            if (width > height) drawRect(150f, 50f, 174f, 74f, Paint().apply { color = Color.RED })
        }
        return File(tmp.root, name).apply { outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) } }
    }

    private fun openTool(main: MainActivity, toolId: Int) {
        main.findViewById<View>(R.id.navigation_photo_tools).performClick()
        waitUntil { topFragment(main) is PhotoToolsListFragment }
        main.click(toolId)
        DriveJourney.allowRequestedPermissions(main)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.button_get_started).performClick()
    }

    private fun pick(main: MainActivity, photoName: String) {
        waitUntil { topFragment(main) is PhotoPickerAlbumFragment }
        val albums = main.view<RecyclerView>(R.id.recyclerView_phone)
        waitUntil { albums.childCount > 0 }
        albums.getChildAt(0).performClick()
        waitUntil { topFragment(main) is PhotoPickerAlbumPhotoFragment }
        val photos = main.view<RecyclerView>(R.id.recyclerView)
        waitUntil { photos.childCount == 2 }
        Launcher.screenshot(main, File("target/photo-tools/picker.png"))
        val index = if (photoName == "grandma.jpg") 0 else 1
        photos.getChildAt(index).performClick()
    }

    @Test
    fun colorizeAPhotoAndSaveItToTheDrive() {
        val (main, drive) = DriveJourney.signInWithDriveReady("ann@example.com", "secret1", tmp.newFolder("drive"))
        openTool(main, R.id.constraintLayout_colorize)
        pick(main, "grandma.jpg")
        waitUntil(30_000) { (topFragment(main) as? PhotoToolsResultFragment)?.view?.findViewById<TextView>(R.id.textView_progress)?.text == "Your new photo is ready!" }
        Launcher.screenshot(main, File("target/photo-tools/colorized.png"))
        main.click(R.id.button_save_photo)
        waitUntil(30_000) { drive.folder.walk().any { it.name.endsWith("-colorize.jpg") } }
        println(drive.folder.walk().toList())
    }

    /** A finger drawn across the picture shown in [doodleView] from picture point (fromX, y) to (toX, y). */
    private fun stroke(doodleView: DoodleView, fromX: Float, toX: Float, y: Float) {
        val scale = 1 / doodleView.unitSize
        val left = (doodleView.width - doodleView.bitmap.width * scale) / 2
        val top = (doodleView.height - doodleView.bitmap.height * scale) / 2
        var time = SystemClock.uptimeMillis()
        fun touch(action: Int, x: Float) {
            time += 20
            MotionEvent.obtain(time, time, action, left + x * scale, top + y * scale, 0).also { doodleView.dispatchTouchEvent(it) }.recycle()
        }
        touch(MotionEvent.ACTION_DOWN, fromX)
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 10)
        touch(MotionEvent.ACTION_UP, toX)
        ShadowLooper.idleMainLooper()
    }

    private fun driveFile(drive: DriveStandIn, suffix: String): File? = drive.folder.walk().firstOrNull { it.name.endsWith(suffix) }

    @Test
    fun magicEraseRemovesWhatIsBrushedOverAndSavesToTheDrive() {
        val (main, drive) = DriveJourney.signInWithDriveReady("ann@example.com", "secret1", tmp.newFolder("drive"))
        openTool(main, R.id.constraintLayout_magic_erase)
        pick(main, "beach.jpg")
        waitUntil { (topFragment(main) as? MagicEraseFragment)?.let { it.sourceFileList.isNotEmpty() && it.view?.findViewById<View>(R.id.doodle_container)?.let { c -> (c as android.view.ViewGroup).childCount > 0 } == true } == true }
        val fragment = topFragment(main) as MagicEraseFragment
        waitUntil { fragment.doodleView.width > 0 }
        stroke(fragment.doodleView, 120f, 210f, 62f)
        Launcher.screenshot(main, File("target/photo-tools/erase-stroke.png"))
        main.click(R.id.button_erase_retry_or_save)
        waitUntil(60_000) { main.view<TextView>(R.id.textView_progress).text == "Your new photo is ready!" }
        Launcher.screenshot(main, File("target/photo-tools/erased.png"))
        val m = eraseApi.masks.single()
        val xs = m.indices.filter { x -> m[x].any { it } }
        val ys = m[0].indices.filter { y -> m.any { it[y] } }
        println("mask ${m.size}x${m[0].size} x ${xs.minOrNull()}..${xs.maxOrNull()} y ${ys.minOrNull()}..${ys.maxOrNull()} count ${m.sumOf { c -> c.count { it } }}")
        main.click(R.id.button_erase_retry_or_save)
        waitUntil(30_000) { topFragment(main) is com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatFragment }
        val erased = BitmapFactory.decodeFile(driveFile(drive, "-magic_erase.jpg")!!.path)
        println("erased ${erased.width}x${erased.height} ${Integer.toHexString(erased.getPixel(162, 62))} ${Integer.toHexString(erased.getPixel(10, 10))}")
    }

    @Test
    fun photoEditorDrawsAndWritesInAColourAndSavesToTheDrive() {
        val (main, drive) = DriveJourney.signInWithDriveReady("ann@example.com", "secret1", tmp.newFolder("drive"))
        openTool(main, R.id.constraintLayout_photo_editor)
        pick(main, "beach.jpg")
        waitUntil { (topFragment(main) as? PhotoEditorFragment)?.view?.findViewById<android.view.ViewGroup>(R.id.doodle_container)?.childCount == 1 }
        val fragment = topFragment(main) as PhotoEditorFragment
        waitUntil { fragment.doodleView.width > 0 }
        main.click(R.id.button_color)
        val colorDialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val picker = generateSequence(listOf<View>(colorDialog.window!!.decorView)) { level -> level.flatMap { v -> (v as? android.view.ViewGroup)?.let { g -> List(g.childCount) { g.getChildAt(it) } } ?: emptyList() }.ifEmpty { null } }
            .flatten().filterIsInstance<com.skydoves.colorpickerview.ColorPickerView>().first()
        ShadowLooper.idleMainLooper()
        picker.selectByHsvColor(Color.BLUE)
        colorDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        stroke(fragment.doodleView, 40f, 360f, 250f)
        main.click(R.id.button_text_mode)
        main.click(R.id.button_add_text)
        val textDialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        textDialog.findViewById<android.widget.EditText>(R.id.editText)!!.setText("Hello")
        textDialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        ShadowLooper.idleMainLooper()
        Launcher.screenshot(main, File("target/photo-tools/edited.png"))
        main.click(R.id.button_save)
        waitUntil(30_000) { topFragment(main) is com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatFragment }
        val edited = BitmapFactory.decodeFile(driveFile(drive, "-photo_editor.jpg")!!.path)
        println("edited ${edited.width}x${edited.height} ${Integer.toHexString(edited.getPixel(200, 250))} ${Integer.toHexString(edited.getPixel(200, 150))}")
    }
}
