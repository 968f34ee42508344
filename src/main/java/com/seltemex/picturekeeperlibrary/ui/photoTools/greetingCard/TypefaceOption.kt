/*
 * Maps each font choice the card designer offers to an Android system family and style, with
 * fontName as the label shown to the user.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.graphics.Typeface

/**
 * The fonts a greeting card's text can take, in the order the font picker lists them. Each is
 * drawn with the system font family closest in kind (script, handwritten, serif or sans).
 */
enum class TypefaceOption(val fontName: String, private val familyName: String, private val style: Int) {
    DEFAULT("Default", "sans-serif", Typeface.NORMAL),
    ALLURA("Allura", "cursive", Typeface.NORMAL),
    ASAP("Asap", "sans-serif-condensed", Typeface.NORMAL),
    BLACKJACK("Blackjack", "cursive", Typeface.BOLD),
    GRAND_HOTEL("Grand Hotel", "cursive", Typeface.NORMAL),
    LATO_BOLD("Lato Bold", "sans-serif", Typeface.BOLD),
    LATO_ITALIC("Lato Italic", "sans-serif", Typeface.ITALIC),
    /**
     * Several options resolve to the same family and style, e.g. ALLURA and GRAND_HOTEL both
     * create cursive in NORMAL style, so they look the same on screen.
     */
    LOBSTER("Lobster", "cursive", Typeface.BOLD),
    RAINDROPS("Raindrops", "casual", Typeface.NORMAL),
    SANDY("Sandy", "casual", Typeface.NORMAL),
    SANDY_BOLD("Sandy Bold", "casual", Typeface.BOLD),
    SANDY_ITALIC("Sandy Italic", "casual", Typeface.ITALIC),
    SKETCHBOOK("Sketchbook", "casual", Typeface.BOLD_ITALIC),
    TUSCANY("Tuscany", "serif", Typeface.ITALIC);

    /**
     * Created on first read and then reused for the rest of the run; each constant holds its own
     * instance.
     */
    val typeface: Typeface by lazy { Typeface.create(familyName, style) }
}
