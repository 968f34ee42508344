/*
 * Checks the doodle view directly, without the photo tools screens: a 200 x 100 white picture laid
 * out in a 400 x 200 view, driven by MotionEvents. Touches go through dispatchTouchEvent, and
 * results are read back through save(), which hands the drawn bitmap to the listener's onSaved.
 * One test rebuilds the magic erase mask by hand from the saved strokes. Others check selection
 * and moving by touch with the gesture listener, and that a text item keeps its size and colour.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.doodle

import android.app.Application
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.os.SystemClock
import android.text.Layout
import android.view.MotionEvent
import android.view.View
import org.robolectric.RuntimeEnvironment
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodle
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodleSelectableItem
import com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard.TypefaceOption
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The drawing rules the photo tools rest on: strokes drawn by touch land in the saved bitmap, the
 * erase mask marks the painted pixels, items are selected and moved by touch, and a text item keeps
 * its size and colour. The picture is 200 x 100, shown in a 400 x 200 view: 2 screen pixels per
 * picture pixel at scale 1, so the unit size is 0.5.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application::class)
class DoodleDrawingTest {

    /**
     * Pure white, so any drawn pixel shows as a difference from it.
     */
    private val picture = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
    /**
     * Set by onSaved; save() reads it right after doodleView.save(), so it expects the callback to
     * have run by then, or !! throws.
     */
    private var saved: Bitmap? = null
    /**
     * Measured and laid out at once at 400 x 200, so touches map to the picture at 2 screen pixels
     * per picture pixel from the start.
     */
    private val doodleView = DoodleView(RuntimeEnvironment.getApplication(), picture, false, 1f,
        object : IDoodleListener {
            override fun onSaved(doodle: IDoodle?, doodleBitmap: Bitmap?) {
                saved = doodleBitmap
            }

            override fun onReady(doodle: IDoodle) {}
        }).apply {
        measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        layout(0, 0, 400, 200)
    }
    /**
     * Event times move on 20 ms per event from a shared clock, so events across several drags stay
     * in order.
     */
    private var time = SystemClock.uptimeMillis()

    private fun touch(action: Int, x: Float, y: Float) {
        time += 20
        // Down time and event time are the same for every event.
        val event = MotionEvent.obtain(time, time, action, x, y, 0)
        doodleView.dispatchTouchEvent(event)
        event.recycle()
    }

    /** A finger put down at (fromX, y), moved in steps to (toX, y) and lifted, in view pixels. */
    private fun drag(fromX: Float, toX: Float, y: Float) {
        // Ten moves and an up at the end point: the finger lifts where the last move ended.
        touch(MotionEvent.ACTION_DOWN, fromX, y)
        for (step in 1..10) touch(MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * step / 10, y)
        touch(MotionEvent.ACTION_UP, toX, y)
    }

    private fun save(): Bitmap {
        doodleView.save()
        return saved!!
    }

    @Test
    fun strokeDrawnByTouchLandsInSavedBitmapUnderTheFinger() {
        doodleView.setColor(DoodleColor(Color.BLUE))
        // 8 units at unitSize 0.5 is 4 picture pixels, the width the comment below checks.
        doodleView.setSize(8 * doodleView.unitSize)
        // Screen y 40 at 2 screen pixels per picture pixel is picture row 20; x 100 to 300 becomes
        // 50 to 150.
        drag(100f, 300f, 40f)

        val bitmap = save()
        assertEquals(200, bitmap.width)
        assertEquals(100, bitmap.height)
        // The finger went from picture point (50, 20) to (150, 20); the stroke is 4 pixels wide.
        assertEquals(Color.BLUE, bitmap.getPixel(100, 20))
        assertEquals(Color.BLUE, bitmap.getPixel(148, 21))
        assertEquals(Color.WHITE, bitmap.getPixel(100, 25))
        assertEquals(Color.WHITE, bitmap.getPixel(40, 20))

        // Zoomed in twice around the view's centre, the same screen line lies on picture row 35.
        doodleView.setDoodleScale(2f, 200f, 100f)
        doodleView.setColor(DoodleColor(Color.RED))
        // With scale 2 around (200, 100), the centre keeps picture point (100, 50), and screen y
        // 40 is 60 screen pixels above it, 60 / 4 = 15 picture pixels, so row 35.
        drag(100f, 300f, 40f)
        val zoomed = save()
        assertEquals(Color.RED, zoomed.getPixel(100, 35))
        assertEquals(Color.BLUE, zoomed.getPixel(100, 20))

        // A transparent brush (used while the erase request runs) paints nothing.
        doodleView.setColor(DoodleColor(Color.TRANSPARENT))
        drag(100f, 300f, 160f)
        // sameAs compares every pixel, so the transparent stroke changed none of them.
        assertTrue(save().sameAs(zoomed))
    }

    @Test
    fun eraseMaskMarksPaintedPixelsWhiteAndOthersBlack() {
        val brushSize = 4
        // Half-transparent red still changes every pixel it covers, so the mask comparison finds
        // the stroke.
        doodleView.setColor(DoodleColor(Color.argb(128, 255, 0, 0)))
        doodleView.size = brushSize * doodleView.unitSize
        // Screen y 100 is picture row 50; x 100 to 300 is 50 to 150.
        drag(100f, 300f, 100f)

        // The mask is built as GenerateMaskCoroutine builds it: the saved drawing, with every stroke
        // drawn again 5 units wider, compared pixel by pixel with the original picture.
        val doodleBitmap = save()
        // A mutable copy, since a Canvas can only draw into a mutable bitmap.
        val mask = doodleBitmap.copy(doodleBitmap.config!!, true)
        val canvas = Canvas(mask)
        for (doodle in doodleView.allItems) {
            // Brush size 4 plus 5 is 9 units, 4.5 picture pixels; the size is put back after each
            // draw.
            doodle.size = (brushSize + 5) * doodleView.unitSize
            doodle.draw(canvas)
            doodle.size = brushSize * doodleView.unitSize
        }
        for (x in 0 until picture.width) for (y in 0 until picture.height) {
            // A pixel is white wherever it differs from the original picture, black wherever it is
            // unchanged.
            mask.setPixel(x, y, if (picture.getPixel(x, y) == mask.getPixel(x, y)) Color.BLACK else Color.WHITE)
        }

        // The stroke runs along picture row 50 from x 50 to 150: 2 pixels wide, 4.5 in the mask.
        assertEquals(Color.WHITE, mask.getPixel(100, 50))
        // Row 52 is 2 off the stroke's centre, inside the 4.5-pixel band; row 56 is 6 off, outside
        // it.
        assertEquals(Color.WHITE, mask.getPixel(100, 52))
        assertEquals(Color.WHITE, mask.getPixel(151, 50))
        assertEquals(Color.BLACK, mask.getPixel(100, 56))
        assertEquals(Color.BLACK, mask.getPixel(40, 50))
        assertEquals(Color.BLACK, mask.getPixel(0, 0))
        // The strokes keep the brush size for the next mask.
        assertEquals(brushSize * doodleView.unitSize, doodleView.allItems.single().size, 0f)
    }

    @Test
    fun editModeSelectsAndMovesItemsInsteadOfDrawing() {
        val text = DoodleText(doodleView, false, 100, 50, 60, 0f, "Hi", 20, Color.BLACK,
            Layout.Alignment.ALIGN_CENTER, TypefaceOption.DEFAULT)
        val placeholder = DoodlePhoto(doodleView, true, 30, 30, 20, 0f,
            Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888))
        // Added before the text, with the placeholder at picture (30, 30), bounds 20 to 40 on both
        // axes.
        doodleView.addItem(placeholder)
        doodleView.addItem(text)
        // Edit and pan mode, with a new gesture listener installed, makes touches select and move
        // items instead of drawing.
        doodleView.setEditAndPanEnabled(true)
        val gestures = DoodleOnTouchGestureListener(doodleView, null)
        doodleView.setDefaultTouchDetector(DoodleTouchDetector(doodleView.context, gestures))
        val selections = mutableListOf<Pair<IDoodleSelectableItem?, Boolean>>()
        gestures.setSelectionListener(object : DoodleOnTouchGestureListener.ISelectionListener {
            override fun onSelectedItem(doodle: IDoodle?, selectableItem: IDoodleSelectableItem?, isSelected: Boolean) {
                selections += selectableItem to isSelected
            }
        })

        // A tap on the placeholder selects it; a drag starting on it pans but leaves it in place.
        touch(MotionEvent.ACTION_DOWN, 60f, 60f)
        touch(MotionEvent.ACTION_UP, 60f, 60f)
        assertSame(placeholder, gestures.selectedItem)
        drag(60f, 100f, 60f)
        // The placeholder's bounds are unchanged after the drag.
        assertEquals(Rect(20, 20, 40, 40), placeholder.bounds)

        // A drag that starts on the free text selects it and moves it with the finger, at half speed
        // on the picture; nothing is drawn.
        val before = text.bounds
        // Screen (200, 100) is picture (100, 50), where the text sits; 60 screen pixels are 30
        // picture pixels.
        drag(200f, 260f, 100f)
        // Selecting the text first deselects the placeholder, giving three events in this order.
        assertEquals(listOf<Pair<IDoodleSelectableItem?, Boolean>>(placeholder to true, placeholder to false, text to true), selections)
        assertSame(text, gestures.selectedItem)
        // The text moved right by 30 picture pixels and not at all vertically, and the drag added
        // no stroke item.
        assertEquals(before.left + 30, text.bounds.left)
        assertEquals(before.top, text.bounds.top)
        assertEquals(2, doodleView.allItems.size)

        // A tap on empty picture clears the selection.
        touch(MotionEvent.ACTION_DOWN, 380f, 20f)
        touch(MotionEvent.ACTION_UP, 380f, 20f)
        assertEquals(null, gestures.selectedItem)
        assertEquals(text to false, selections.last())
    }

    @Test
    fun textItemKeepsItsSizeAndColour() {
        val red = Color.rgb(200, 0, 0)
        val text = DoodleText(doodleView, false, 100, 50, 180, 0f, "H", 40, red,
            Layout.Alignment.ALIGN_CENTER, TypefaceOption.DEFAULT)
        doodleView.addItem(text)
        // The height of a capital H at 40 px in the default font, the yardstick for the drawn
        // text.
        val capHeight = Rect().also { Paint().apply { textSize = 40f }.getTextBounds("H", 0, 1, it) }.height()

        // Within one row of that height: the text is drawn at its own size, not scaled by the
        // view.
        assertEquals(capHeight.toDouble(), inkHeight(save(), red).toDouble(), 1.0)
        // Typing and a new font leave the size and colour as they were.
        text.text = "HH H"
        text.typefaceOption = TypefaceOption.LATO_BOLD
        assertEquals(40f, text.textSize, 0f)
        assertEquals(red, text.textColor)
        assertEquals(capHeight.toDouble(), inkHeight(save(), red).toDouble(), 1.0)
        // The size slider's new size is drawn as such.
        text.setTextSize(60f)
        // 60 is 1.5 times 40, so the ink should be 1.5 times as tall, within 2 rows.
        assertEquals(capHeight * 1.5, inkHeight(save(), red).toDouble(), 2.0)
    }

    /** The number of rows holding a pixel of exactly this colour; every inked pixel is of its hue. */
    private fun inkHeight(bitmap: Bitmap, color: Int): Int {
        var rows = 0
        for (y in 0 until bitmap.height) {
            var inked = false
            for (x in 0 until bitmap.width) {
                val pixel = bitmap.getPixel(x, y)
                // The white background, pure red text and any blend of the two all have equal
                // green and blue, so any other pixel fails here.
                assertEquals(0, Color.green(pixel) - Color.blue(pixel))
                if (pixel == color) inked = true
            }
            if (inked) rows++
        }
        return rows
    }
}
