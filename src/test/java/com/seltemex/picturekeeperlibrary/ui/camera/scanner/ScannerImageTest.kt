/*
 * Tests the scanner's image steps directly on OpenCvNativeBridge and PolygonView, with no screens
 * involved. Each test draws a light quadrilateral through the given corners onto a dark 640x480
 * bitmap. The first checks that contour detection finds those four corners to within 4 px, that
 * PolygonView orders them, and that it falls back to the picture's own corners when given fewer
 * than four. The second checks the size and content of the straightened crop. OpenCV's native
 * library is loaded before each test.
 */
package com.seltemex.picturekeeperlibrary.ui.camera.scanner

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import org.robolectric.RuntimeEnvironment
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.ui.camera.scanner.components.PolygonView
import com.seltemex.picturekeeperlibrary.ui.camera.scanner.utils.OpenCvNativeBridge
import kotlin.math.hypot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** The scan job's image rules: a photo's corners, their order, the straightened crop. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = android.app.Application::class)
class ScannerImageTest {
    /**
     * The bridge is reached through its instance property rather than built here.
     */
    private val bridge = OpenCvNativeBridge.instance

    // a slightly turned photo: top left, top right, bottom right, bottom left
    private val corners = listOf(PointF(120f, 90f), PointF(520f, 130f), PointF(490f, 400f), PointF(90f, 360f))

    @Before
    fun loadOpenCv() = nu.pattern.OpenCV.loadLocally()

    /** A light quadrilateral on a dark 640x480 picture. */
    private fun picture(points: List<PointF>): Bitmap {
        val bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.rgb(30, 30, 35))
        val path = Path().apply {
            moveTo(points[0].x, points[0].y)
            // The path joins the corners in list order, and close() returns it to the first
            // corner.
            points.drop(1).forEach { lineTo(it.x, it.y) }
            close()
        }
        canvas.drawPath(path, Paint().apply { color = Color.rgb(225, 215, 200) })
        return bitmap
    }

    @Test
    fun findsAndOrdersThePhotosCorners() {
        val found = bridge.getContourEdgePoints(picture(corners))
        assertEquals(4, found.size)
        for (corner in corners) {
            assertTrue("no corner near $corner in $found", found.any { hypot(it.x - corner.x, it.y - corner.y) <= 4f })
        }
        // A new ARGB_8888 bitmap is fully transparent with no shape in it, so no quadrilateral is
        // found and the result is null.
        assertNull(bridge.detectLargestQuadrilateral(Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)))

        // the crop screen orders them top left, top right, bottom right, bottom left, less the padding,
        // and falls back to the picture's own corners without four
        val context = RuntimeEnvironment.getApplication()
        // The ordered points come back shifted by this padding, so the checks add it back before
        // comparing.
        val padding = context.resources.getDimension(R.dimen.zdc_point_padding)
        val view = PolygonView(context) { _, _ -> }
        // The points are shuffled so that the order has to come from their positions. Keys 0 to 3
        // are top left, top right, bottom right and bottom left.
        val ordered = view.getOrderedValidEdgePoints(picture(corners), found.shuffled())
        for (i in 0..3) {
            assertEquals(corners[i].x, ordered.getValue(i).x + padding, 4f)
            assertEquals(corners[i].y, ordered.getValue(i).y + padding, 4f)
        }
        // Three points are not enough, so the picture's corners are used instead; key 2, the
        // bottom right, is 640x480 less the padding.
        val fallback = view.getOrderedValidEdgePoints(picture(corners), found.take(3))
        assertEquals(PointF(640f - padding, 480f - padding), fallback.getValue(2))
    }

    @Test
    fun cropStraightensThePhotoToItsLongestSides() {
        val (tl, tr, br, bl) = corners
        // After the bitmap, the corners are passed as x,y pairs: top left, top right, bottom
        // right, bottom left.
        val scanned = bridge.getScannedBitmap(picture(corners), tl.x, tl.y, tr.x, tr.y, br.x, br.y, bl.x, bl.y)
        // top and bottom are 402 long, left and right 271.7
        assertEquals(402, scanned.width)
        assertEquals(272, scanned.height)
        // Pixels near the top-left and bottom-right corners of the crop both carry the photo's red
        // of 225, so no table was kept there.
        assertTrue(Color.red(scanned.getPixel(10, 10)) > 200 && Color.red(scanned.getPixel(390, 260)) > 200)
    }
}
