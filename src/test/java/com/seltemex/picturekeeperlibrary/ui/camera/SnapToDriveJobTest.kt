/*
 * Checks the snap-to-drive camera screen end to end, with StandInCamera handing the app prepared
 * files instead of a real lens. The first test writes a 320x240 PNG and a short motion-JPEG AVI
 * into a session folder and sets them as the camera's next outputs. It then takes a photo and
 * records a video, each time waiting for the drive file list and reading this phone's Camera
 * folder. The second test leaves the outputs empty and expects the screen to close with a toast
 * and no folder made. nextPicture and nextVideo belong to StandInCamera itself rather than an
 * instance, so tearDown clears them after every test.
 */
package com.seltemex.picturekeeperlibrary.ui.camera

import android.Manifest
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import com.otaliastudios.cameraview.CameraView
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.start.UsbDriveSession
import com.seltemex.picturekeeperlibrary.start.UserJourney.click
import com.seltemex.picturekeeperlibrary.start.UserJourney.topFragment
import com.seltemex.picturekeeperlibrary.start.UserJourney.view
import com.seltemex.picturekeeperlibrary.start.UserJourney.waitUntil
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.standins.StandInCamera
import java.io.File
import nu.pattern.OpenCV
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.videoio.VideoWriter
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

/** Snap to drive: the camera tab takes a photo, then a video, and each lands in the drive's camera folder. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SnapToDriveJobTest {
    @get:Rule
    val session = UsbDriveSession()

    @After
    fun tearDown() {
        StandInCamera.nextPicture = null
        StandInCamera.nextVideo = null
    }

    @Test
    fun snapsAPhotoAndAVideoToTheDrive() {
        // Granted before the screen opens, so the test never answers a permission request here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val lens = session.newFolder("lens")
        StandInCamera.nextPicture = lensPicture(File(lens, "lens.png"))
        StandInCamera.nextVideo = shortVideo(File(lens, "lens.avi"))
        val main = session.signIn()
        val drive = session.connectDrive(main)
        // Both captures are expected in the Camera folder of this phone's backup.
        val cameraFolder = File(drive.folder, "Backups/${App.deviceName}/Camera")

        openSnapScreen(main)
        main.click(R.id.buttonCapture)
        waitUntil { topFragment(main) is DriveFileFlatFragment }
        // single() fails unless exactly one file is there.
        val photo = cameraFolder.listFiles()!!.single()
        assert(photo.name.endsWith(".jpg")) { photo.name }
        // inJustDecodeBounds reads only the size of the saved JPEG. 320x240 matches lensPicture,
        // so the picture was stored at full size.
        val size = BitmapFactory.Options().apply { inJustDecodeBounds = true }.also { BitmapFactory.decodeFile(photo.path, it) }
        assertEquals(320 to 240, size.outWidth to size.outHeight)

        openSnapScreen(main)
        // The switch moves capture from photo to video.
        main.click(R.id.switchSelectPhotoOrVideo)
        main.click(R.id.buttonCapture)
        waitUntil { main.view<CameraView>(R.id.cameraView).isTakingVideo }
        val recordingSince = System.currentTimeMillis()
        // Recording runs for more than 1.2 s of wall-clock time before the second tap stops it.
        waitUntil { System.currentTimeMillis() - recordingSince > 1_200 }
        main.click(R.id.buttonCapture)
        waitUntil { topFragment(main) is DriveFileFlatFragment }
        // The video is the one file that is not the earlier photo.
        val video = cameraFolder.listFiles()!!.single { it != photo }
        assert(video.name.endsWith(".mp4")) { video.name }
        // Byte-for-byte equal to the prepared AVI, so the recording is stored unchanged even
        // though it is named .mp4.
        assertArrayEquals(StandInCamera.nextVideo!!.readBytes(), video.readBytes())
    }

    @Test
    fun aCameraFaultClosesTheSnapScreenWithAWordAndNothingOnTheDrive() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        val main = session.signIn()
        val drive = session.connectDrive(main)

        // the camera hands over nothing
        openSnapScreen(main)
        main.click(R.id.buttonCapture)
        // With nextPicture null the camera hands over nothing, and the test waits only for the
        // snap screen to leave the top.
        waitUntil { topFragment(main) !is SnapToDriveFragment }
        assertEquals("Something went wrong while accessing your camera", ShadowToast.getTextOfLatestToast())
        // The folder is never created, let alone filled.
        assertFalse(File(drive.folder, "Backups/${App.deviceName}/Camera").exists())
    }

    /**
     * Called before each capture, because a capture leaves the snap screen for the drive file
     * list.
     */
    private fun openSnapScreen(main: MainActivity) {
        main.click(R.id.navigation_camera)
        waitUntil { topFragment(main) is CameraOptionsFragment }
        main.click(R.id.cardViewSnapToDrive)
        waitUntil { topFragment(main) is SnapToDriveFragment }
    }

    /** What the lens sees: a 320x240 picture. */
    private fun lensPicture(file: File): File {
        // A blue background with a yellow circle of radius 60 centred at 160,120, the middle of
        // the 320x240 frame.
        val bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply { drawColor(Color.rgb(40, 90, 160)); drawCircle(160f, 120f, 60f, android.graphics.Paint().apply { color = Color.YELLOW }) }
        // PNG at quality 100, so the picture the app receives is exactly what was drawn.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file
    }

    /** A half-second video (motion JPEG), written with OpenCV's own writer. */
    private fun shortVideo(file: File): File {
        // Loads OpenCV's native library before VideoWriter is used.
        OpenCV.loadLocally()
        // MJPG at 10 frames per second with 64x48 frames, so the five frames written below last
        // half a second.
        val writer = VideoWriter(file.path, VideoWriter.fourcc('M', 'J', 'P', 'G'), 10.0, Size(64.0, 48.0))
        // isOpened is false when the writer cannot open the file with that codec; check stops the
        // test there and names the file.
        check(writer.isOpened) { "OpenCV cannot write $file" }
        // Mat takes rows then columns, so 48x64 matches the writer's 64x48 frame size. The middle
        // channel goes 0, 40, 80, 120, 160 across the frames.
        repeat(5) { writer.write(Mat(48, 64, CvType.CV_8UC3, Scalar(0.0, 40.0 * it, 200.0))) }
        // release finishes the file so the app can read it whole.
        writer.release()
        return file
    }
}
