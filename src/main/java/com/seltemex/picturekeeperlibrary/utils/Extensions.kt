/*
 * Extension helpers for log tags, string trimming, USB drive URIs and Android view geometry,
 * colouring and margins. The two inset helpers register a listener that recomputes margins every
 * time window insets reach the view. One adds insets on top of the margins captured when it is
 * registered. The other replaces the margins with the insets alone and asks for an inset pass at
 * once. The helpers share no state.
 */
package com.seltemex.picturekeeperlibrary.utils

import android.graphics.PointF
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.Rect
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * Uses the runtime class, so a subclass instance gets the subclass name rather than the declaring
 * type's.
 */
val <T : Any> T.TAG: String get() {
    val tag = javaClass.simpleName
    // Log tags are cut to at most 23 characters
    return if (tag.length <= 23) {
        tag
    } else {
        tag.substring(0, 23)
    }
}

/**
 * Only the final match is replaced, e.g. "a.b.b" with "b"→"c": lastIndexOf gives 4, front "a.b.",
 * back "", result "a.b.c"; with no match the string comes back unchanged.
 */
fun String.replaceLast(substring: String, replacement: String): String {
    val startIndex = this.lastIndexOf(substring)
    return if (startIndex == -1) {
        this
    } else {
        val front = this.substring(0, startIndex)
        val back = this.substring(startIndex + substring.length)
        front + replacement + back
    }
}

/**
 * Splits on every dot and drops only the last piece: "photo.tar.gz" gives "photo.tar", a name with
 * no dot is returned as is, and ".hidden" becomes "".
 */
fun String.stringByDeletingFileExtension(): String {
    val fileName = this
    val components = fileName.split(".").toMutableList()
    if (components.count() <= 1) {
        return fileName
    }

    components.removeAt(components.lastIndex)
    return components.joinToString(".")
}

/**
 * Keeps the path text before the first colon, then the part after its last slash, e.g.
 * "/tree/ABCD-1234:DCIM" gives "ABCD-1234"; a null path or one with no colon gives "".
 */
fun Uri.getUuidForUsbDrive() : String {
    return this.path
        .orEmpty()
        .substringBefore(':', "")
        .substringAfterLast('/')
}

/**
 * Does nothing when the layout params are not margin params; requestLayout makes the new values
 * take effect.
 */
fun View.setMargins(l: Int, t: Int, r: Int, b: Int) {
    if (this.layoutParams is ViewGroup.MarginLayoutParams) {
        val p = this.layoutParams as ViewGroup.MarginLayoutParams
        p.setMargins(l, t, r, b)
        requestLayout()
    }
}

/**
 * Views whose params are not margin params are left unchanged, even though height exists on plain
 * layout params.
 */
fun View.setHeight(height: Int) {
    if (this.layoutParams is ViewGroup.MarginLayoutParams) {
        val p = this.layoutParams as ViewGroup.MarginLayoutParams
        p.height = height
        requestLayout()
    }
}

/**
 * Only the visible part of the view in window-global coordinates counts, and the test point is
 * truncated toward zero before the check.
 */
fun View.containsPoint(testPointX:Float, testPointY: Float) : Boolean {
    val bounds = Rect()
    this.getGlobalVisibleRect(bounds)
    return bounds.contains(testPointX.toInt(), testPointY.toInt())
}

/**
 * Moves a point from fromView's local space to toView's via their screen origins: from at
 * (100,200), to at (40,50), point (5,5) gives (65,155).
 */
fun convertPoint(fromPoint: PointF, fromView: View, toView: View): PointF {
    val fromLocation = IntArray(2)
    val toLocation  = IntArray(2)

    fromView.getLocationOnScreen(fromLocation)
    toView.getLocationOnScreen(toLocation)
    return PointF(fromLocation[0].toFloat() - toLocation[0].toFloat() + fromPoint.x, fromLocation[1].toFloat() - toLocation[1].toFloat()  + fromPoint.y)
}

fun TextView.setDrawableColor(@ColorRes color: Int) {
    for (drawable in compoundDrawables) {
        // Make sure there is a drawable to work with
        drawable ?: continue
        // SRC_IN keeps each drawable's shape but paints it in the resolved colour.
        drawable.colorFilter = PorterDuffColorFilter(ContextCompat.getColor(context, color), PorterDuff.Mode.SRC_IN)
    }
}

fun TextView.setLeftDrawable(@DrawableRes drawableResource: Int) {
    // Zero for the other three slots leaves them with no drawable.
    setCompoundDrawablesWithIntrinsicBounds(drawableResource, 0, 0, 0)
}

fun View.addSystemWindowInsetToMargin(
    left: Boolean = false,
    top: Boolean = false,
    right: Boolean = false,
    bottom: Boolean = false,
) {
    // Margins are read once here, so repeated inset passes add to these starting values instead of
    // piling up.
    val margin = layoutParams as? ViewGroup.MarginLayoutParams
    val leftMargin = margin?.leftMargin ?: 0
    val topMargin = margin?.topMargin ?: 0
    val rightMargin = margin?.rightMargin ?: 0
    val bottomMargin = margin?.bottomMargin ?: 0

    ViewCompat.setOnApplyWindowInsetsListener(this) { v, windowInsets ->
        val lp = v.layoutParams
        val insets = windowInsets.getInsets(
            WindowInsetsCompat.Type.systemBars()
        )
        val imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
        val keyboardVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime())

        if (lp is ViewGroup.MarginLayoutParams) {
            val subleft = if (left) insets.left + imeInsets.left else 0
            val subtop = if (top) insets.top + imeInsets.top else 0
            val subright = if (right) insets.right + imeInsets.right else 0

            // While the keyboard shows, the bar's bottom inset is dropped and only the keyboard
            // inset is added, e.g. nav bar 48 and keyboard 800 give 800.
            val bottomInsets = if (keyboardVisible) 0 else insets.bottom
            val subbottom = if (bottom) bottomInsets + imeInsets.bottom else 0
            lp.setMargins(
                leftMargin + subleft,
                topMargin + subtop,
                rightMargin + subright,
                bottomMargin + subbottom
            )
        }
        // Reassigning the params triggers a new layout; the insets are returned unconsumed so
        // children still receive them.
        v.layoutParams = lp
        windowInsets
    }
}

fun View.setSystemWindowInsets(
    left: Boolean = false,
    top: Boolean = false,
    right: Boolean = false,
    bottom: Boolean = false,
) {
    ViewCompat.setOnApplyWindowInsetsListener(this) { v, windowInsets ->
        val lp = v.layoutParams
        val insets = windowInsets.getInsets(
            WindowInsetsCompat.Type.systemBars()
        )
        val imeInsets = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
        val keyboardVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime())

        if (lp is ViewGroup.MarginLayoutParams) {
            val subleft = if (left) insets.left + imeInsets.left else 0
            val subtop = if (top) insets.top + imeInsets.top else 0
            val subright = if (right) insets.right + imeInsets.right else 0

            val bottomInsets = if (keyboardVisible) 0 else insets.bottom
            val subbottom = if (bottom) bottomInsets + imeInsets.bottom else 0
            lp.setMargins(
                subleft,
                subtop,
                subright,
                subbottom
            )
        }
        v.layoutParams = lp
        windowInsets
    }
    // Forces an inset pass now so the margins are set without waiting for the next dispatch.
    ViewCompat.requestApplyInsets(this)
}

/**
 * Empty text is not numeric; signs and decimal points fail, and isDigit accepts non-ASCII digits
 * too.
 */
fun String.isNumeric(): Boolean = isNotEmpty() && all { it.isDigit() }

@JvmName("isNumericText")
fun isNumeric(text: String): Boolean = text.isNumeric()
