/*
 * Finds the outline of a photo in a picture and cuts it out straight, using OpenCV.
 * detectLargestQuadrilateral turns the bitmap gray, shrinks it, runs cannyEdges, and takes the
 * first of the largest outer outlines that simplifies to a convex four-cornered polygon, scaling
 * its corners back to full size. getContourEdgePoints hands those corners to the crop screen, and
 * getScannedBitmap warps the chosen corners to a rectangle. One shared instance holds the
 * settings, which are read at every call, so a change applies to the next detection.
 */
package com.seltemex.picturekeeperlibrary.ui.camera.scanner.utils

import android.graphics.Bitmap
import android.graphics.PointF
import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.roundToInt
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

/** The largest four-cornered outline found in a picture, in the picture's pixels. */
class Quadrilateral(val contour: MatOfPoint2f)

/**
 * The scanner's image work with OpenCV: edges, the outline of a photo and the perspective crop.
 * The OpenCV native library must be loaded first (CameraScanFragment does it). The settings can be
 * changed at run time from the test-mode inference settings dialog.
 */
class OpenCvNativeBridge private constructor() {
    /** approxPolyDP's tolerance, as a part of the outline's length */
    var EPSILON_CONSTANT = 0.02
    /** side of the square that closes gaps in the edges */
    var CLOSE_KERNEL_SIZE = 10.0
    /**
     * Canny's hysteresis: gradients above the high value start edges, those between the two values
     * join only when connected to one.
     */
    var CANNY_THRESHOLD_LOW = 75.0
    var CANNY_THRESHOLD_HIGH = 200.0
    /** after the contrast stretch, darker pixels are set to black (the background) */
    var CUTOFF_THRESHOLD = 155.0
    /** brighter pixels are cut down to this value, so glare on a photo doesn't make edges */
    var TRUNCATE_THRESHOLD = 150.0
    /**
     * Range that both contrast stretches in cannyEdges spread the pixels over.
     */
    var NORMALIZATION_MIN_VALUE = 0.0
    var NORMALIZATION_MAX_VALUE = 255.0
    /**
     * cannyEdges makes it odd before use.
     */
    var BLURRING_KERNEL_SIZE = 5.0
    /** longest side the picture is scaled down to before outlines are searched */
    var DOWNSCALE_IMAGE_SIZE = 600.0
    /** how many of the largest outlines are tried */
    var FIRST_MAX_CONTOURS = 10

    /** The edge image that outlines are searched in, for the test view. */
    fun fetchCannyBitmap(image: Mat): Bitmap = cannyEdges(toGray(image)).toBitmap()

    /** The largest convex four-cornered outline in the bitmap, or null when there is none. */
    fun detectLargestQuadrilateral(bitmap: Bitmap): Quadrilateral? {
        val gray = toGray(bitmap.toMat())
        // Example: a 3000 x 4000 picture gives 600 / 4000 = 0.15 and is resized to 450 x 600; a
        // picture whose longest side is at most 600 keeps scale 1.
        val scale = minOf(1.0, DOWNSCALE_IMAGE_SIZE / max(gray.width(), gray.height()))
        if (scale < 1.0) {
            Imgproc.resize(gray, gray, Size(gray.width() * scale, gray.height() * scale), 0.0, 0.0, Imgproc.INTER_AREA)
        }

        // RETR_EXTERNAL keeps only outermost outlines, and CHAIN_APPROX_SIMPLE keeps just the ends
        // of straight runs.
        val contours = ArrayList<MatOfPoint>()
        Imgproc.findContours(cannyEdges(gray), contours, Mat(), Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE)
        // Largest area first, so the first outline that passes below is the largest one that does.
        contours.sortByDescending { Imgproc.contourArea(it) }

        for (contour in contours.take(FIRST_MAX_CONTOURS)) {
            val curve = MatOfPoint2f(*contour.toArray())
            val approx = MatOfPoint2f()
            // The tolerance grows with the outline: a closed length of 2000 pixels allows 40
            // pixels at 0.02.
            Imgproc.approxPolyDP(curve, approx, EPSILON_CONSTANT * Imgproc.arcLength(curve, true), true)
            val corners = approx.toArray()
            if (corners.size == 4 && Imgproc.isContourConvex(MatOfPoint(*corners))) {
                // Dividing by the scale returns to full-size pixels: (300, 200) at 0.15 becomes
                // (2000, 1333.3). The corners stay in approxPolyDP's order, not sorted.
                return Quadrilateral(MatOfPoint2f(*corners.map { Point(it.x / scale, it.y / scale) }.toTypedArray()))
            }
        }
        return null
    }

    /** The corners of the largest four-cornered outline in the bitmap; empty when there is none. */
    fun getContourEdgePoints(bitmap: Bitmap): List<PointF> {
        // An empty list when no outline passes, which PolygonView.getOrderedValidEdgePoints turns
        // into the bitmap's own corners.
        val quadrilateral = detectLargestQuadrilateral(bitmap) ?: return emptyList()
        return quadrilateral.contour.toArray().map { PointF(it.x.toFloat(), it.y.toFloat()) }
    }

    /**
     * The part of the bitmap inside the four corners (top left, top right, bottom right, bottom
     * left), straightened to a rectangle as long and as high as its longest sides.
     */
    fun getScannedBitmap(
        bitmap: Bitmap,
        x1: Float, y1: Float, x2: Float, y2: Float,
        x3: Float, y3: Float, x4: Float, y4: Float
    ): Bitmap {
        // The longer of the top and bottom edges: corners (0,0), (300,10), (290,400), (5,390) give
        // 300.2 and 285.2, so 300 wide. coerceAtLeast(1) keeps a nonzero size when corners
        // coincide.
        val width = max(hypot(x2 - x1, y2 - y1), hypot(x3 - x4, y3 - y4)).roundToInt().coerceAtLeast(1)
        val height = max(hypot(x4 - x1, y4 - y1), hypot(x3 - x2, y3 - y2)).roundToInt().coerceAtLeast(1)
        val source = MatOfPoint2f(
            Point(x1.toDouble(), y1.toDouble()), Point(x2.toDouble(), y2.toDouble()),
            Point(x3.toDouble(), y3.toDouble()), Point(x4.toDouble(), y4.toDouble())
        )
        // The target corners follow the same order as the source corners, so each source corner
        // lands on its rectangle corner.
        val target = MatOfPoint2f(
            Point(0.0, 0.0), Point(width.toDouble(), 0.0),
            Point(width.toDouble(), height.toDouble()), Point(0.0, height.toDouble())
        )
        val scanned = Mat()
        // The output size equals the target rectangle, so nothing is clipped or padded.
        Imgproc.warpPerspective(
            bitmap.toMat(), scanned, Imgproc.getPerspectiveTransform(source, target),
            Size(width.toDouble(), height.toDouble())
        )
        return scanned.toBitmap()
    }

    private fun toGray(image: Mat): Mat {
        val gray = Mat()
        // Any other channel count is copied as it is and taken for gray.
        when (image.channels()) {
            4 -> Imgproc.cvtColor(image, gray, Imgproc.COLOR_RGBA2GRAY)
            3 -> Imgproc.cvtColor(image, gray, Imgproc.COLOR_RGB2GRAY)
            else -> image.copyTo(gray)
        }
        return gray
    }

    /** Blur, contrast stretch, glare cut and background cut, then Canny edges closed into lines. */
    private fun cannyEdges(gray: Mat): Mat {
        // OR with 1 forces an odd size, which GaussianBlur needs: 4 and 5 give 5, 6 gives 7.
        val blurSize = BLURRING_KERNEL_SIZE.toInt() or 1
        val image = Mat()
        Imgproc.GaussianBlur(gray, image, Size(blurSize.toDouble(), blurSize.toDouble()), 0.0)
        // Stretches the darkest pixel to the minimum and the brightest to the maximum.
        Core.normalize(image, image, NORMALIZATION_MIN_VALUE, NORMALIZATION_MAX_VALUE, Core.NORM_MINMAX)
        // THRESH_TRUNC caps every value above the threshold at it.
        Imgproc.threshold(image, image, TRUNCATE_THRESHOLD, NORMALIZATION_MAX_VALUE, Imgproc.THRESH_TRUNC)
        // Stretches again, so the capped value becomes the maximum once more.
        Core.normalize(image, image, NORMALIZATION_MIN_VALUE, NORMALIZATION_MAX_VALUE, Core.NORM_MINMAX)
        // THRESH_TOZERO sets values at or below the threshold to 0 and keeps the others.
        Imgproc.threshold(image, image, CUTOFF_THRESHOLD, NORMALIZATION_MAX_VALUE, Imgproc.THRESH_TOZERO)

        val edges = Mat()
        Imgproc.Canny(image, edges, CANNY_THRESHOLD_LOW, CANNY_THRESHOLD_HIGH)
        val kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, Size(CLOSE_KERNEL_SIZE, CLOSE_KERNEL_SIZE))
        // Closing dilates then erodes, joining edge pieces separated by less than the kernel while
        // keeping their width.
        Imgproc.morphologyEx(edges, edges, Imgproc.MORPH_CLOSE, kernel)
        return edges
    }

    companion object {
        /**
         * Created on first use, and shared afterwards, so settings changed anywhere apply
         * everywhere.
         */
        val instance: OpenCvNativeBridge by lazy { OpenCvNativeBridge() }
    }
}
