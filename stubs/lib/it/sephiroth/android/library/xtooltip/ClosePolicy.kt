/*
 * Stand-in for the xtooltip library's ClosePolicy (it.sephiroth.android.library.xtooltip), which
 * the registry does not serve. Only the policy the app uses: a touch inside or outside the tooltip
 * closes it, and the touch is consumed.
 */
package it.sephiroth.android.library.xtooltip

class ClosePolicy private constructor(
    internal val inside: Boolean,
    internal val outside: Boolean,
    internal val consume: Boolean
) {
    companion object {
        @JvmField
        val TOUCH_ANYWHERE_CONSUME = ClosePolicy(inside = true, outside = true, consume = true)
    }
}
