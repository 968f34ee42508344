/*
 * Draws a four-cornered outline over the crop screen's image and lets the user drag its corners.
 * The caller sets points, usually from getOrderedValidEdgePoints, which orders detected corners
 * and shifts them by the point padding. onDraw and onTouchEvent both add pointPadding +
 * viewPadding to reach view coordinates. A touch-down picks the nearest corner within three handle
 * radii and keeps a reference to that very PointF, so moves change the map's own point in place.
 * Every event until the finger lifts is passed to onPointMoved.
 */
package com.seltemex.picturekeeperlibrary.ui.camera.scanner.components

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import com.seltemex.picturekeeperlibrary.R
import kotlin.math.abs
import kotlin.math.hypot

/**
 * The four corners of one photo on the crop screen, which the user drags into place.
 *
 * Points are keyed 0 top left, 1 top right, 2 bottom right, 3 bottom left, and stand in the
 * shown image's pixels less the point padding (R.dimen.zdc_point_padding): a point p marks the
 * image pixel p + padding. The view is larger than the image by R.dimen.zdc_polygon_dimens and
 * centered on it, so corners at the image's edge keep room for their handles.
 * [onPointMoved] gets each touch's action and the dragged point while a corner is held.
 */
@SuppressLint("ViewConstructor")
class PolygonView(context: Context, private val onPointMoved: (Int, PointF) -> Unit) : View(context) {
    /**
     * Also the radius of each handle circle, and a third of the distance within which a touch
     * grabs a corner.
     */
    private val pointPadding = resources.getDimension(R.dimen.zdc_point_padding)
    /**
     * Half the extra size, so this is the margin on each side between the view's edge and the
     * image's edge.
     */
    private val viewPadding = resources.getDimension(R.dimen.zdc_polygon_dimens) / 2

    /**
     * Only assigning a new map redraws; a point changed inside the map does not, so onTouchEvent
     * calls invalidate itself.
     */
    var points: Map<Int, PointF> = emptyMap()
        set(value) {
            field = value
            invalidate()
        }

    /**
     * The same PointF object that is stored in points, not a copy, so writing to it moves the
     * corner in the map; null while no corner is held.
     */
    private var heldPoint: PointF? = null

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.rgb(0x1E, 0x88, 0xE5)
        strokeWidth = 4f
    }
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = 6f
    }

    /**
     * The four corners of [bitmap] that [edgePoints] name, ordered and in point coordinates; the
     * bitmap's own corners when they are not four corners of a convex outline covering at least a
     * quarter of the bitmap (a smaller one can't be the photo that the bitmap frames).
     */
    fun getOrderedValidEdgePoints(bitmap: Bitmap, edgePoints: List<PointF>): Map<Int, PointF> {
        val w = bitmap.width.toFloat()
        val h = bitmap.height.toFloat()
        // The outline must cover at least a quarter of the bitmap: for 1000 x 800 pixels, the
        // shoelace area must reach 200000, or the bitmap's own corners are used.
        val ordered = orderedPoints(edgePoints)
            ?.takeIf { isConvex(it) && area(it) >= w * h / 4 }
            ?: listOf(PointF(0f, 0f), PointF(w, 0f), PointF(w, h), PointF(0f, h))
        // Key i is the position in the ordered list; a corner at image pixel (0, 0) becomes
        // (-padding, -padding).
        return ordered.withIndex().associate { (i, p) -> i to PointF(p.x - pointPadding, p.y - pointPadding) }
    }

    /** Top left has the smallest x + y, bottom right the largest; top right the largest x - y. */
    private fun orderedPoints(points: List<PointF>): List<PointF>? {
        // Any count but four, including an empty list when nothing was detected, gives null and so
        // the bitmap's corners.
        if (points.size != 4) return null
        // The list holds four points here, so these min and max calls never return null. For
        // (0,0), (10,0), (10,10), (0,10): x + y gives 0, 10, 20, 10, so top left is (0,0) and
        // bottom right (10,10); x - y gives 0, 10, 0, -10, so top right is (10,0) and bottom left
        // (0,10).
        val topLeft = points.minByOrNull { it.x + it.y }!!
        val bottomRight = points.maxByOrNull { it.x + it.y }!!
        val topRight = points.maxByOrNull { it.x - it.y }!!
        val bottomLeft = points.minByOrNull { it.x - it.y }!!
        val ordered = listOf(topLeft, topRight, bottomRight, bottomLeft)
        // When one point wins two roles, as in a strongly skewed set, the set holds fewer than
        // four distinct points and null sends the caller to the bitmap's corners.
        return if (ordered.toSet().size == 4) ordered else null
    }

    private fun isConvex(p: List<PointF>): Boolean {
        // The z part of the cross product of each edge with the next gives the direction of each
        // turn; on the square above all four are 100.
        val turns = p.indices.map { i ->
            val a = p[i]
            val b = p[(i + 1) % 4]
            val c = p[(i + 2) % 4]
            (b.x - a.x) * (c.y - b.y) - (b.y - a.y) * (c.x - b.x)
        }
        // Convex means every turn has the same sign; a zero turn from three points in a line fails
        // both tests.
        return turns.all { it > 0 } || turns.all { it < 0 }
    }

    /**
     * Shoelace formula: for the 10 x 10 square the terms are 0, 100, 100, 0, so the area is 200 /
     * 2 = 100, whichever way the corners run.
     */
    private fun area(p: List<PointF>) =
        abs(p.indices.sumOf { i -> (p[i].x * p[(i + 1) % 4].y - p[(i + 1) % 4].x * p[i].y).toDouble() }) / 2

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn until all four corners exist, since getValue would throw on a missing
        // key.
        if (points.size != 4) return
        val offset = pointPadding + viewPadding
        // The (i + 1) % 4 wraps corner 3 back to corner 0, which closes the outline.
        for (i in 0 until 4) {
            val a = points.getValue(i)
            val b = points.getValue((i + 1) % 4)
            canvas.drawLine(a.x + offset, a.y + offset, b.x + offset, b.y + offset, linePaint)
        }
        for (point in points.values) {
            canvas.drawCircle(point.x + offset, point.y + offset, pointPadding, handlePaint)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val offset = pointPadding + viewPadding
        val x = event.x - offset
        val y = event.y - offset
        // A corner is picked only when the finger goes down; later events keep whichever corner
        // was picked then.
        if (event.actionMasked == MotionEvent.ACTION_DOWN) {
            heldPoint = points.values
                .minByOrNull { hypot(it.x - x, it.y - y) }
                ?.takeIf { hypot(it.x - x, it.y - y) <= pointPadding * 3 }
        }
        // Returning false when the touch-down missed every handle tells Android not to send this
        // gesture's further events here.
        val point = heldPoint ?: return false
        if (event.actionMasked == MotionEvent.ACTION_MOVE) {
            // kept on the image, whose pixels run from -padding to its size less padding here
            point.x = x.coerceIn(-pointPadding, width - 2 * viewPadding - pointPadding)
            point.y = y.coerceIn(-pointPadding, height - 2 * viewPadding - pointPadding)
            invalidate()
        }
        // The point is released only after this event, so the final position is still reported
        // below.
        if (event.actionMasked == MotionEvent.ACTION_UP || event.actionMasked == MotionEvent.ACTION_CANCEL) {
            heldPoint = null
        }
        // Called for the down, every move and the up or cancel of a held gesture, with the event's
        // action as the first argument.
        onPointMoved(event.actionMasked, point)
        return true
    }
}
