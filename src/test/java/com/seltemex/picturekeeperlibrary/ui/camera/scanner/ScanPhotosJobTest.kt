package com.seltemex.picturekeeperlibrary.ui.camera.scanner

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.start.UsbDriveSession
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.topFragment
import com.seltemex.picturekeeperlibrary.start.UserJourney.view
import com.seltemex.picturekeeperlibrary.start.UserJourney.waitUntil
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.camera.CameraOptionsFragment
import com.seltemex.picturekeeperlibrary.ui.camera.scanner.components.ScanSurfaceView
import com.seltemex.picturekeeperlibrary.ui.camera.scanner.ui.CameraScanFragment
import com.seltemex.picturekeeperlibrary.ui.camera.scanner.ui.CropScanFragment
import com.seltemex.picturekeeperlibrary.ui.camera.scanner.ui.SaveScanFragment
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatFragment
import com.seltemex.standins.StandInCamera
import java.io.File
import kotlin.math.abs
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Scanning a printed photo: the camera sees a light photo on a dark table; its crop is saved to the drive. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ScanPhotosJobTest {
    @get:Rule
    val session = UsbDriveSession()

    /**
     * nextPicture belongs to StandInCamera itself, so clearing it keeps one test's picture from
     * reaching the next.
     */
    @After
    fun tearDown() {
        StandInCamera.nextPicture = null
    }

    @Test
    fun scansAPhotoAndSavesItsCropToTheDrive() {
        // single() also checks that exactly one scan was saved.
        val crop = scanToDrive(photoOnTable(File(session.newFolder("lens"), "table.png"), withPhoto = true)).single()
        // the photo alone, upright: its size, and no table left at its edges
        assertTrue("crop is ${crop.width}x${crop.height}", abs(crop.width - PHOTO_W) <= 8 && abs(crop.height - PHOTO_H) <= 8)
        // Samples 3 to 4 pixels in from each corner. The photo's red channel is 225 and the
        // table's is 30, so above 150 means no table is left at that edge.
        for ((x, y) in listOf(3 to 3, crop.width - 4 to 3, crop.width - 4 to crop.height - 4, 3 to crop.height - 4)) {
            assertTrue("dark at $x,$y", Color.red(crop.getPixel(x, y)) > 150)
        }
    }

    @Test
    fun withNoPhotoFoundTheCropIsTheMiddleOfThePicture() {
        // From the 640x480 picture: 0.6 × 640 = 384 and 0.4 × 480 = 192.
        val crop = scanToDrive(photoOnTable(File(session.newFolder("lens"), "table.png"), withPhoto = false)).single()
        // the crop screen's own box: the middle 60% of the width and 40% of the height
        assertTrue("crop is ${crop.width}x${crop.height}", abs(crop.width - 384) <= 8 && abs(crop.height - 192) <= 8)
    }

    @Test
    fun twoPhotosOnALargerPictureAreEachCroppedToTheirSize() {
        // 800x600 shows at 0.4 scale on the crop screen, where the photos' edge pixels blend into the table
        val picture = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888)
        Canvas(picture).apply {
            drawColor(Color.rgb(30, 30, 35))
            // The first photo is 300x210 (60 to 360 by 60 to 270), and the second, below, is
            // 260x190 (460 to 720 by 330 to 520).
            drawRect(60f, 60f, 360f, 270f, Paint().apply { color = Color.rgb(235, 225, 200) })
            drawRect(460f, 330f, 720f, 520f, Paint().apply { color = Color.rgb(190, 215, 240) })
        }
        val file = File(session.newFolder("lens"), "table.png").apply { outputStream().use { picture.compress(Bitmap.CompressFormat.PNG, 100, it) } }
        // Sorting by width puts the 260-wide crop first, matching the order of the expected sizes
        // zipped in below.
        val crops = scanToDrive(file, photos = 2).sortedBy { it.width }
        val sizes = crops.map { "${it.width}x${it.height}" }
        assertTrue("crops are $sizes", crops.zip(listOf(260 to 190, 300 to 210)).all { (crop, size) ->
            abs(crop.width - size.first) <= 8 && abs(crop.height - size.second) <= 8
        })
    }

    /** From the camera tab: scans what the camera sees, keeps the crops as found and saves them; gives the pictures on the drive. */
    private fun scanToDrive(picture: File, photos: Int = 1): List<Bitmap> {
        // Only the camera permission is needed for scanning.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        StandInCamera.nextPicture = picture
        val main = session.signIn()
        val drive = session.connectDrive(main)

        main.click(R.id.navigation_camera)
        waitUntil { topFragment(main) is CameraOptionsFragment }
        main.click(R.id.cardViewPhotoScanner)
        waitUntil { topFragment(main) is CameraScanFragment }
        // the camera has shown the detector a frame
        waitUntil { runCatching { main.view<ScanSurfaceView>(R.id.scanSurfaceView).tensorImageSize }.isSuccess }
        main.click(R.id.cameraCaptureButton)

        // the picture and an outline for each photo
        waitUntil { (topFragment(main) as? CropScanFragment)?.view?.findViewById<android.view.ViewGroup>(R.id.frameLayout)?.childCount == 1 + photos }
        main.click(R.id.buttonContinue)
        waitUntil { topFragment(main) is SaveScanFragment }
        main.click(R.id.buttonSave)
        waitUntil { topFragment(main) is DriveFileFlatFragment }

        // Every file in Scanned Photos is decoded, so the list holds one bitmap per saved scan.
        return File(drive.folder, "Backups/${App.deviceName}/Scanned Photos").listFiles()!!.map { BitmapFactory.decodeFile(it.path) }
    }

    /** A 640x480 picture of a dark table, with a light 320x200 photo on it, off the middle. */
    private fun photoOnTable(file: File, withPhoto: Boolean): File {
        val bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.rgb(30, 30, 35))
            // The photo spans 80 to 400 across and 60 to 260 down, so it sits off the middle.
            // Without it the picture is table only.
            if (withPhoto) drawRect(80f, 60f, 80f + PHOTO_W, 60f + PHOTO_H, Paint().apply { color = Color.rgb(225, 215, 200) })
        }
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /**
     * PHOTO_W and PHOTO_H are shared by the drawing and the size checks, so the two cannot drift
     * apart.
     */
    companion object {
        private const val PHOTO_W = 320
        private const val PHOTO_H = 200
    }
}
