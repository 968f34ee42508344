/*
 * Paints detection boxes and, optionally, contour outlines over the camera preview. setScanResults
 * stores one frame's results and that frame's size and asks for a redraw. onDraw then maps frame
 * coordinates to view coordinates with a single center-crop transform, so boxes and contours line
 * up with the preview. The two flags choose which layers appear and take effect at the next draw.
 */
package com.seltemex.picturekeeperlibrary.ui.camera.scanner.components

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.max
import org.opencv.core.MatOfPoint2f
import org.tensorflow.lite.task.gms.vision.detector.Detection

/**
 * Draws the photos found in the camera preview: their boxes and, when found, their outlines. Both
 * come in the coordinates of an upright frame of imageWidth x imageHeight, which the preview fills
 * the view with (centered, cropped).
 */
class ScanOverlayView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Read at each draw; changing a flag shows only after the next invalidate.
     */
    var shouldDrawRectangles = true
    var shouldDrawContours = false

    private var boundingBoxes: List<Detection> = emptyList()
    private var contours: List<MatOfPoint2f?> = emptyList()
    /**
     * Starting at 1 keeps the scale division finite before any results arrive.
     */
    private var imageWidth = 1
    private var imageHeight = 1

    private val rectanglePaint = Paint().apply {
        style = Paint.Style.STROKE
        strokeWidth = 8f
        color = Color.WHITE
    }
    /**
     * Copies the rectangle paint's stroke style and width, changing only the color.
     */
    private val contourPaint = Paint(rectanglePaint).apply { color = Color.GREEN }

    /** Shows these results; contours[i] belongs to boundingBoxes[i], relative to its top left. */
    fun setScanResults(boundingBoxes: List<Detection>, contours: List<MatOfPoint2f?>, imageWidth: Int, imageHeight: Int) {
        this.boundingBoxes = boundingBoxes
        this.contours = contours
        this.imageWidth = imageWidth
        this.imageHeight = imageHeight
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The larger factor makes the frame cover the view: a 1080 x 1920 view over a 480 x 640
        // frame gives max(2.25, 3) = 3, a 1440 x 1920 frame, and a shift of (1080 - 1440) / 2 =
        // -180, cropping 180 pixels on each side.
        val scale = max(width.toFloat() / imageWidth, height.toFloat() / imageHeight)
        canvas.save()
        canvas.translate((width - imageWidth * scale) / 2, (height - imageHeight * scale) / 2)
        // The canvas scale also widens the strokes, so an 8-pixel line is 24 view pixels at scale
        // 3.
        canvas.scale(scale, scale)
        for ((index, detection) in boundingBoxes.withIndex()) {
            val box = detection.boundingBox
            if (shouldDrawRectangles) {
                canvas.drawRect(box, rectanglePaint)
            }
            // A contour list shorter than the boxes, or a null entry, just leaves that box without
            // an outline.
            val points = contours.getOrNull(index)?.toArray()
            if (shouldDrawContours && points != null && points.isNotEmpty()) {
                val path = Path()
                points.forEachIndexed { i, point ->
                    val x = box.left + point.x.toFloat()
                    val y = box.top + point.y.toFloat()
                    if (i == 0) path.moveTo(x, y) else path.lineTo(x, y)
                }
                path.close()
                canvas.drawPath(path, contourPaint)
            }
        }
        // Undoes the translate and scale so later drawing by View uses plain view coordinates.
        canvas.restore()
    }
}
