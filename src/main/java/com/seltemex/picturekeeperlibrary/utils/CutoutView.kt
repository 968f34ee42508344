/*
 * onDraw builds one even-odd path from the full bounds and an inset rounded rectangle and fills
 * it, so only the ring between them gets color; setting either property redraws the view.
 */
package com.seltemex.picturekeeperlibrary.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/**
 * A frame laid over a selected thumbnail: it paints the thumbnail's border in cutoutColor and
 * leaves a rounded window inset by cutoutInset, so the selected picture looks cut out of its cell.
 */
class CutoutView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    var cutoutColor: Int = Color.WHITE
        set(value) { field = value; paint.color = value; invalidate() }

    var cutoutInset: Float = 8f * resources.displayMetrics.density
        set(value) { field = value; invalidate() }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = cutoutColor }
    /**
     * Even-odd fill leaves the area covered by both shapes unpainted, which makes the inner
     * rectangle a hole.
     */
    private val path = Path().apply { fillType = Path.FillType.EVEN_ODD }
    private val window = RectF()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        path.reset()
        path.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        // Example: a 100×100 px view at density 2 has a 16 px inset, so the window spans 16 to 84
        // with 16 px corners.
        window.set(cutoutInset, cutoutInset, width - cutoutInset, height - cutoutInset)
        path.addRoundRect(window, cutoutInset, cutoutInset, Path.Direction.CW)
        canvas.drawPath(path, paint)
    }
}
