package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.provider.MediaStore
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
import com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker.PhotoPickerAlbumFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker.PhotoPickerAlbumPhotoFragment
import com.seltemex.standins.BackendStandIn
import com.seltemex.standins.DriveStandIn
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

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PhotoToolsJobsTest {
    @get:Rule val tmp = TemporaryFolder()
    private val backend = BackendStandIn()
    private val photoToolApi = PhotoToolApiStandIn()
    private lateinit var media: MediaStoreStandIn

    @Before
    fun setUp() {
        backend.start().addUser("ann@example.com", "secret1")
        photoToolApi.start()
        media = MediaStoreStandIn.install(RuntimeEnvironment.getApplication(), tmp.newFolder("phone"))
        media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo("beach.jpg", 400, 300, Color.rgb(70, 140, 220), Color.rgb(230, 200, 140)), "DCIM/Camera/", "image/jpeg", 1_700_000_000_000)
        media.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo("grandma.jpg", 300, 400, Color.DKGRAY, Color.LTGRAY), "DCIM/Camera/", "image/jpeg", 1_700_000_100_000)
    }

    @After
    fun tearDown() {
        photoToolApi.stop()
        backend.stop()
    }

    private fun photo(name: String, width: Int, height: Int, top: Int, bottom: Int): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(top)
            drawRect(0f, height / 2f, width.toFloat(), height.toFloat(), Paint().apply { color = bottom })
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
}
