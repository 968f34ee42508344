/*
 * Describes greeting card templates as plain data: the occasion each belongs to, the drawables
 * behind each page, the back page colours, and the photo and text slots the designer fills.
 * CardTemplate and the placeholder classes copy their constructor arguments into differently named
 * read-only properties. CardPlaceholder is sealed, so code that handles slots only needs to cover
 * PhotoPlaceholder and TextPlaceholder.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.text.Layout
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes

// The greeting card templates of GreetingCardModels.kt. Their constructors take the names the
// templates are written with; the designer and the preview read the properties.

enum class Occasion(val outputFileName: String) {
    MOTHERS_DAY("mothers-day-card"),
    HOLIDAYS("happy-holidays-card")
}

/** How the inside page's background is flipped from its drawable. */
enum class InsidePageMirroring { NONE, HORIZONTAL, VERTICAL, BOTH }

/**
 * A greeting card design. A single-page card has only its front; any other is folded, with an
 * inside left page (background only), an inside right page for the message, and a back page in
 * backgroundColor with the credit line in fontColor.
 */
class CardTemplate(
    val id: Int,
    val occasion: Occasion,
    val isSinglePageTemplate: Boolean,
    @DrawableRes frontPageDrawableId: Int,
    @DrawableRes insideLeftPageDrawableId: Int?,
    @DrawableRes val thumbnailDrawableId: Int,
    insidePagesMirroring: InsidePageMirroring?,
    @ColorInt backgroundColor: Int,
    @ColorInt fontColor: Int,
    val placeholders: List<CardPlaceholder>
) {
    /**
     * Both page drawables are kept exactly as given; the inside left one is nullable, so readers
     * must handle null, as they must for insidePageMirroring.
     */
    @DrawableRes val frontPageBackgroundImage = frontPageDrawableId
    @DrawableRes val insideLeftPageBackgroundImage = insideLeftPageDrawableId
    /** Also mirrors the inside right page's background, which is the inside left page's drawable. */
    val insidePageMirroring = insidePagesMirroring
    /**
     * The back page exists only on folded cards, so these two colours only matter when
     * isSinglePageTemplate is false.
     */
    @ColorInt val backPageBackgroundColor = backgroundColor
    @ColorInt val backPageTextColor = fontColor

    /**
     * Covers only id, occasion and page type, so logs leave out drawables, colours and
     * placeholders.
     */
    override fun toString() = "CardTemplate(id=$id, occasion=$occasion, isSinglePageTemplate=$isSinglePageTemplate)"
}

/**
 * A slot the designer fills on a page: template units are half the page's pixels, and the position
 * is the slot's centre. exists places it on the front page, otherwise on the inside right page.
 */
sealed class CardPlaceholder(exists: Boolean, centerX: Int, centerY: Int, widthPixels: Int, rotationAngle: Float) {
    /**
     * Values are stored as given, in template units, with no conversion to page pixels.
     */
    val isOnFrontPage = exists
    /**
     * The position is the slot's centre, not its corner: a slot centred at 300 with width 200
     * spans 200 to 400 across.
     */
    val positionX = centerX
    val positionY = centerY
    val width = widthPixels
    val rotation = rotationAngle
}

/** A photo slot: the user picks the photo that fills it. */
class PhotoPlaceholder(exists: Boolean, centerX: Int, centerY: Int, widthPixels: Int, heightPixels: Int, rotationAngle: Float) :
    CardPlaceholder(exists, centerX, centerY, widthPixels, rotationAngle) {
    /**
     * Only photo slots carry a height; a text slot has a width alone.
     */
    val height = heightPixels
}

/** A text slot: its text, or with a sticker a random message for the occasion in its place. */
class TextPlaceholder(
    exists: Boolean,
    centerX: Int,
    centerY: Int,
    widthPixels: Int,
    rotationAngle: Float,
    textDefault: String,
    @ColorInt fontColor: Int,
    textFontSize: Int,
    val textAlignment: Layout.Alignment,
    textTypeface: TypefaceOption,
    hasSticker: Boolean
) : CardPlaceholder(exists, centerX, centerY, widthPixels, rotationAngle) {
    val placeholderText = textDefault
    @ColorInt val textColor = fontColor
    val textSize = textFontSize
    /**
     * The renderer draws with this option's lazily created Typeface.
     */
    val typeface = textTypeface
    val useRandomMessage = hasSticker
}

/** What the smart text asks of the chat API for the text being edited. */
enum class SmartTextRequestType { REWRITE, LONGER, SHORTER }
