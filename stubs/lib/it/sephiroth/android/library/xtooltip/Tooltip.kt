/*
 * Stand-in for the xtooltip library's Tooltip (it.sephiroth.android.library.xtooltip), which the
 * registry does not serve. Only the members the app calls: a popup with the text, placed above or
 * below its anchor, styled by a TextView style, closed by its close policy or after its duration.
 */
package it.sephiroth.android.library.xtooltip

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView

class Tooltip private constructor(private val context: Context, builder: Builder) {
    enum class Gravity { TOP, BOTTOM }

    private val anchor = builder.anchor
    private val text = builder.text
    private val closePolicy = builder.closePolicy
    private val styleId = builder.styleId
    private val showDuration = builder.showDuration
    private val maxWidth = builder.maxWidth
    private var popup: PopupWindow? = null
    private var onHidden: ((Tooltip) -> Unit)? = null

    fun doOnHidden(func: ((tooltip: Tooltip) -> Unit)?): Tooltip {
        onHidden = func
        return this
    }

    /**
     * Shows the tooltip in [parent]'s window, centred on the anchor (or on [parent]) and above or
     * below it; [fitToScreen] keeps it inside the screen.
     */
    fun show(parent: View, gravity: Gravity, fitToScreen: Boolean = false) {
        val target = anchor ?: parent
        val textView = TextView(context, null, 0, styleId ?: 0)
        textView.text = text
        val screen = context.resources.displayMetrics
        if (maxWidth > 0) textView.maxWidth = maxWidth
        textView.measure(
            View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.AT_MOST),
            View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.AT_MOST)
        )
        val width = textView.measuredWidth
        val height = textView.measuredHeight

        val location = IntArray(2)
        target.getLocationOnScreen(location)
        var x = location[0] + (target.width - width) / 2
        var y = if (gravity == Gravity.TOP) location[1] - height else location[1] + target.height
        if (fitToScreen) {
            x = x.coerceIn(0, (screen.widthPixels - width).coerceAtLeast(0))
            y = y.coerceIn(0, (screen.heightPixels - height).coerceAtLeast(0))
        }

        val window = PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        window.isOutsideTouchable = closePolicy.outside
        // A focusable popup takes the outside touch that closes it, so it doesn't reach the screen.
        window.isFocusable = closePolicy.outside && closePolicy.consume
        window.setTouchInterceptor { _, event ->
            val outside = event.action == MotionEvent.ACTION_OUTSIDE
            if (event.action == MotionEvent.ACTION_DOWN && closePolicy.inside || outside && closePolicy.outside) {
                hide()
                closePolicy.consume
            } else {
                false
            }
        }
        window.setOnDismissListener {
            popup = null
            onHidden?.invoke(this)
        }
        popup = window
        window.showAtLocation(parent, android.view.Gravity.NO_GRAVITY, x, y)
        if (showDuration > 0) textView.postDelayed({ hide() }, showDuration)
    }

    fun hide() {
        popup?.dismiss()
    }

    class Builder(private val context: Context) {
        internal var anchor: View? = null
        internal var text: CharSequence = ""
        internal var closePolicy = ClosePolicy.TOUCH_ANYWHERE_CONSUME
        internal var styleId: Int? = null
        internal var showDuration = 0L
        internal var maxWidth = 0

        fun anchor(view: View): Builder {
            anchor = view
            return this
        }

        fun text(text: CharSequence): Builder {
            this.text = text
            return this
        }

        fun closePolicy(policy: ClosePolicy): Builder {
            closePolicy = policy
            return this
        }

        /** A TextView style: its text appearance, background and padding. */
        fun styleId(styleId: Int?): Builder {
            this.styleId = styleId
            return this
        }

        /** Milliseconds until the tooltip hides itself; 0 keeps it. */
        fun showDuration(duration: Long): Builder {
            showDuration = duration
            return this
        }

        fun maxWidth(w: Int): Builder {
            maxWidth = w
            return this
        }

        fun create(): Tooltip = Tooltip(context, this)
    }
}
