/*
 * Holds the greeting card templates for two occasions, plus helpers that prepare card page images,
 * store them, share them and save them. Each CardTemplate pairs page drawables with photo and text
 * placeholders, each placed by centre, size and rotation. Every two-page template ends with the
 * inside-message placeholder built by getDefaultInsideTextPlaceholder. The helpers decode and
 * scale drawables, flip inside pages, write pages as PNGs to the external cache, re-encode them as
 * JPEGs under a size limit, and hand them to a share chooser or to Downloads. Some top-level
 * values read App.appContext and the current year while this file's values are first initialized,
 * so that context must be ready before anything here is touched, and the year defaults stay fixed
 * from then on.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.app.Activity
import android.content.ContentValues
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Layout.Alignment

import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.utils.getCurrentYearString
import com.seltemex.picturekeeperlibrary.utils.replaceLast
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream

// *******************************************************************************************************************
// *
// * Name :               GreetingCardModels.kt
// *
// * Description :        Contains the layout/template and other data for creating a greeting card, as well as helper
// *                      global functions for making and sending greeting cards.
// *
// * *******************************************************************************************************************

const val CARD_BACK_PAGE_FILE_NAME = "card_back_page"
/**
 * Base names for the four card page images, without an extension. saveBitmapAsPngFileToCacheFolder
 * and getGreetingCardBitmapFromFile both append ".png" and resolve it against the activity's
 * external cache directory. So a name passed to both, such as "card_front_page", names the same
 * file, card_front_page.png.
 */
const val CARD_FRONT_PAGE_FILE_NAME = "card_front_page"
const val CARD_INSIDE_LEFT_PAGE_FILE_NAME = "card_inside_left_page"
const val CARD_INSIDE_RIGHT_PAGE_FILE_NAME = "card_inside_right_page"
/**
 * Shared centre x for most centred placeholders and for getDefaultInsideTextPlaceholder. Changing
 * it moves every placeholder that references it, but not those that hard-code 500 or nearby values
 * such as 496 or 498.
 */
const val CENTER_X_LOCATION = 500
/**
 * Within these declarations it is read only by getDefaultInsideTextPlaceholder, so it sets the
 * vertical centre of the inside message on every two-page template.
 */
const val CENTER_Y_LOCATION = 772
/**
 * Page size as floats; with these values the height-to-width ratio is 3090 / 2000 = 1.545.
 */
const val PAGE_HEIGHT = 3090F
const val PAGE_WIDTH = 2000F

/**
 * A single-page template: insideLeftPageDrawableId and insidePagesMirroring are null, and it has
 * no shared inside placeholder. Instead it carries its own TextPlaceholder with hasSticker true
 * and the literal default "not used". Most single-page templates below have the same shape, so
 * code reading these fields must handle the nulls. Color.parseColor runs when the value is
 * initialized and throws IllegalArgumentException on a malformed string, which would fail the
 * initialization of every top-level value here.
 */
val mothersDayTemplate0 = CardTemplate(
        id = 0,
        occasion = Occasion.MOTHERS_DAY,
        isSinglePageTemplate = true,
        frontPageDrawableId = R.drawable.mothers_day_template0_front,
        insideLeftPageDrawableId = null,
        thumbnailDrawableId = R.drawable.mothers_day_template0_thumbnail,
        insidePagesMirroring = null,
        backgroundColor = Color.parseColor("#F8E0DA"), // Blank card!
        fontColor = Color.parseColor("#5B1516"),
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = CENTER_X_LOCATION,
                        centerY = 642,
                        widthPixels = 629,
                        heightPixels = 505,
                        rotationAngle = 0.0F
                ),
                TextPlaceholder(
                        exists = true,
                        centerX = CENTER_X_LOCATION,
                        centerY = 1200,
                        widthPixels = 920,
                        rotationAngle = 0.0F,
                        textDefault = "not used",
                        fontColor = Color.parseColor("#5B1614"),
                        textFontSize = 55,
                        textAlignment = Alignment.ALIGN_CENTER,
                        textTypeface = TypefaceOption.TUSCANY,
                        hasSticker = true
                )
        )
)

/**
 * A two-page template with InsidePageMirroring.NONE. It has one photo, one text with a fixed
 * default phrase, and the shared inside message narrowed from the default width of 870 to 780.
 */
val mothersDayTemplate1 = CardTemplate(
        id = 1,
        occasion = Occasion.MOTHERS_DAY,
        isSinglePageTemplate = false,
        frontPageDrawableId = R.drawable.mothers_day_template1_front,
        insideLeftPageDrawableId = R.drawable.mothers_day_template1_left,
        thumbnailDrawableId = R.drawable.mothers_day_template1_thumbnail,
        insidePagesMirroring = InsidePageMirroring.NONE,
        backgroundColor = Color.parseColor("#53313D"),
        fontColor = Color.WHITE,
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = CENTER_X_LOCATION,
                        centerY = 864,
                        widthPixels = 769,
                        heightPixels = 655,
                        rotationAngle = 0.0F
                ),
                TextPlaceholder(
                        exists = true,
                        centerX = CENTER_X_LOCATION,
                        centerY = 1349,
                        widthPixels = 671,
                        rotationAngle = 0.0F,
                        textDefault = "BEST MOM EVER!!",
                        fontColor = Color.WHITE,
                        textFontSize = 58,
                        textAlignment = Alignment.ALIGN_CENTER,
                        textTypeface = TypefaceOption.LATO_ITALIC,
                        hasSticker = false
                ),
                getDefaultInsideTextPlaceholder(width = 780)
        )
)

/**
 * Two-page and unmirrored, with one wide 979 × 650 photo placeholder and the inside message at the
 * default width of 870.
 */
val mothersDayTemplate2 = CardTemplate(
        id = 2,
        occasion = Occasion.MOTHERS_DAY,
        isSinglePageTemplate = false,
        frontPageDrawableId = R.drawable.mothers_day_template2_front,
        insideLeftPageDrawableId = R.drawable.mothers_day_template2_left,
        thumbnailDrawableId = R.drawable.mothers_day_template2_thumbnail,
        insidePagesMirroring = InsidePageMirroring.NONE,
        backgroundColor = Color.parseColor("#517C96"),
        fontColor = Color.parseColor("#F6FDFA"),
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = 510,
                        centerY = 403,
                        widthPixels = 979,
                        heightPixels = 650,
                        rotationAngle = 0.0F
                ),
                getDefaultInsideTextPlaceholder()
        )
)

/**
 * Single-page, with one photo and the sticker text. The sticker text's RAINDROPS typeface at size
 * 73 is reused by happyHolidaysTemplate4 and happyHolidaysTemplate6.
 */
val mothersDayTemplate3 = CardTemplate(
        id = 3,
        occasion = Occasion.MOTHERS_DAY,
        isSinglePageTemplate = true,
        frontPageDrawableId = R.drawable.mothers_day_template3_front,
        insideLeftPageDrawableId = null,
        thumbnailDrawableId = R.drawable.mothers_day_template3_thumbnail,
        insidePagesMirroring = null,
        backgroundColor = Color.WHITE, // Blank card!
        fontColor = Color.parseColor("#534500"),
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = 498,
                        centerY = 565,
                        widthPixels = 510,
                        heightPixels = 477,
                        rotationAngle = 0.0F
                ),
                TextPlaceholder(
                        exists = true,
                        centerX = CENTER_X_LOCATION,
                        centerY = 1224,
                        widthPixels = 920,
                        rotationAngle = 0.0F,
                        textDefault = "not used",
                        fontColor = Color.parseColor("#544400"),
                        textFontSize = 73,
                        textAlignment = Alignment.ALIGN_CENTER,
                        textTypeface = TypefaceOption.RAINDROPS,
                        hasSticker = true
                )
        )
)

/**
 * Two-page, with the inside page mirrored horizontally. One large photo sits beside three small
 * ones stacked at centre y 294, 606 and 916, roughly 310 apart. The large photo is tilted -1.5 and
 * the small ones -1.6, and the inside message is narrowed to 740.
 */
val mothersDayTemplate4 = CardTemplate(
        id = 4,
        occasion = Occasion.MOTHERS_DAY,
        isSinglePageTemplate = false,
        frontPageDrawableId = R.drawable.mothers_day_template4_front,
        insideLeftPageDrawableId = R.drawable.mothers_day_template4_left,
        thumbnailDrawableId = R.drawable.mothers_day_template4_thumbnail,
        insidePagesMirroring = InsidePageMirroring.HORIZONTAL,
        backgroundColor = Color.parseColor("#FFFAEE"),
        fontColor = Color.parseColor("#4A2828"),
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = 350,
                        centerY = 616,
                        widthPixels = 576,
                        heightPixels = 923,
                        rotationAngle = -1.5F
                ),
                PhotoPlaceholder(
                        exists = true,
                        centerX = 783,
                        centerY = 294,
                        widthPixels = 288,
                        heightPixels = 300,
                        rotationAngle = -1.6F
                ),
                PhotoPlaceholder(
                        exists = true,
                        centerX = 792,
                        centerY = 606,
                        widthPixels = 288,
                        heightPixels = 300,
                        rotationAngle = -1.6F
                ),
                PhotoPlaceholder(
                        exists = true,
                        centerX = 800,
                        centerY = 916,
                        widthPixels = 289,
                        heightPixels = 300,
                        rotationAngle = -1.6F
                ),
                getDefaultInsideTextPlaceholder(width = 740)
        )
)

/**
 * Two-page and mirrored horizontally, with a single photo placed off-centre at x 368 and the
 * inside message at the default width of 870.
 */
val mothersDayTemplate5 = CardTemplate(
        id = 5,
        occasion = Occasion.MOTHERS_DAY,
        isSinglePageTemplate = false,
        frontPageDrawableId = R.drawable.mothers_day_template5_front,
        insideLeftPageDrawableId = R.drawable.mothers_day_template5_left,
        thumbnailDrawableId = R.drawable.mothers_day_template5_thumbnail,
        insidePagesMirroring = InsidePageMirroring.HORIZONTAL,
        backgroundColor = Color.parseColor("#FFF5F0"),
        fontColor = Color.parseColor("#9A5241"),
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = 368,
                        centerY = 1155,
                        widthPixels = 736,
                        heightPixels = 781,
                        rotationAngle = 0.0F
                ),
                getDefaultInsideTextPlaceholder()
        )
)

/**
 * Single-page. Unlike the other sticker placeholders, its text colour is resolved from a color
 * resource through App.appContext. Building this value, and so initializing every top-level value
 * here, therefore needs that context to be ready.
 */
val mothersDayTemplate6 = CardTemplate(
        id = 6,
        occasion = Occasion.MOTHERS_DAY,
        isSinglePageTemplate = true,
        frontPageDrawableId = R.drawable.mothers_day_template6_front,
        insideLeftPageDrawableId = null,
        thumbnailDrawableId = R.drawable.mothers_day_template6_thumbnail,
        insidePagesMirroring = null,
        backgroundColor = Color.WHITE, // Blank card!
        fontColor = Color.parseColor("#F85B6C"),
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = 503,
                        centerY = 525,
                        widthPixels = 694,
                        heightPixels = 499,
                        rotationAngle = -1.7F
                ),
                TextPlaceholder(
                        exists = true,
                        centerX = CENTER_X_LOCATION,
                        centerY = 1213,
                        widthPixels = 900,
                        rotationAngle = 0.0F,
                        textDefault = "not used",
                        fontColor = ContextCompat.getColor(App.appContext, R.color.color_on_background_contrast_10),
                        textFontSize = 51,
                        textAlignment = Alignment.ALIGN_CENTER,
                        textTypeface = TypefaceOption.SANDY_ITALIC,
                        hasSticker = true
                )
        )
)

/**
 * Two-page and mirrored, with two tilted photos (4.2 and -7.4) and a 300-wide text whose default
 * is a fixed phrase, followed by the default inside message.
 */
val mothersDayTemplate7 = CardTemplate(
        id = 7,
        occasion = Occasion.MOTHERS_DAY,
        isSinglePageTemplate = false,
        frontPageDrawableId = R.drawable.mothers_day_template7_front,
        insideLeftPageDrawableId = R.drawable.mothers_day_template7_left,
        thumbnailDrawableId = R.drawable.mothers_day_template7_thumbnail,
        insidePagesMirroring = InsidePageMirroring.HORIZONTAL,
        backgroundColor = Color.parseColor("#EBEBEB"),
        fontColor = Color.parseColor("#030E4A"),
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = 665,
                        centerY = 724,
                        widthPixels = 344,
                        heightPixels = 362,
                        rotationAngle = 4.2F
                ),
                PhotoPlaceholder(
                        exists = true,
                        centerX = 407,
                        centerY = 1212,
                        widthPixels = 448,
                        heightPixels = 446,
                        rotationAngle = -7.4F
                ),
                TextPlaceholder(
                        exists = true,
                        centerX = 297,
                        centerY = 613,
                        widthPixels = 300,
                        rotationAngle = 0.0F,
                        textDefault = "You are the best mom!",
                        fontColor = Color.parseColor("#040F4D"),
                        textFontSize = 60,
                        textAlignment = Alignment.ALIGN_CENTER,
                        textTypeface = TypefaceOption.LOBSTER,
                        hasSticker = false
                ),
                getDefaultInsideTextPlaceholder()
        )
)

/**
 * Single-page, with two tilted photos (13.3 and -10.7) whose boxes overlap before rotation. Their
 * x ranges are about 422–882 and 89–529, which share 422–529. The sticker text is narrowed to 620
 * and centred at x 360 rather than CENTER_X_LOCATION.
 */
val mothersDayTemplate8 = CardTemplate(
        id = 8,
        occasion = Occasion.MOTHERS_DAY,
        isSinglePageTemplate = true,
        frontPageDrawableId = R.drawable.mothers_day_template8_front,
        insideLeftPageDrawableId = null,
        thumbnailDrawableId = R.drawable.mothers_day_template8_thumbnail,
        insidePagesMirroring = null,
        backgroundColor = Color.WHITE, // Blank card!
        fontColor = Color.parseColor("#030E4A"),
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = 652,
                        centerY = 609,
                        widthPixels = 460,
                        heightPixels = 459,
                        rotationAngle = 13.3F
                ),
                PhotoPlaceholder(
                        exists = true,
                        centerX = 309,
                        centerY = 700,
                        widthPixels = 441,
                        heightPixels = 439,
                        rotationAngle = -10.7F
                ),
                TextPlaceholder(
                        exists = true,
                        centerX = 360,
                        centerY = 1265,
                        widthPixels = 620,
                        rotationAngle = 0.0F,
                        textDefault = "not used",
                        fontColor = Color.parseColor("#CD6B6B"),
                        textFontSize = 45,
                        textAlignment = Alignment.ALIGN_CENTER,
                        textTypeface = TypefaceOption.BLACKJACK,
                        hasSticker = true
                )
        )
)

/**
 * Two-page and unmirrored, with six equal 249 × 456 photos in a 3 × 2 grid at x 241, 495 and 749
 * and y 436 and 1113. The columns are 254 apart, which leaves a 5-pixel gap between neighbouring
 * 249-wide boxes. Two matching SANDY_BOLD texts sit above (y 168) and below (y 1378) the grid,
 * followed by the default inside message.
 */
val mothersDayTemplate9 = CardTemplate(
        id = 9,
        occasion = Occasion.MOTHERS_DAY,
        isSinglePageTemplate = false,
        frontPageDrawableId = R.drawable.mothers_day_template9_front,
        insideLeftPageDrawableId = R.drawable.mothers_day_template9_left,
        thumbnailDrawableId = R.drawable.mothers_day_template9_thumbnail,
        insidePagesMirroring = InsidePageMirroring.NONE,
        backgroundColor = Color.parseColor("#E6C0B8"),
        fontColor = Color.WHITE,
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = 241,
                        centerY = 436,
                        widthPixels = 249,
                        heightPixels = 456,
                        rotationAngle = 0.0F
                ),
                PhotoPlaceholder(
                        exists = true,
                        centerX = 495,
                        centerY = 436,
                        widthPixels = 249,
                        heightPixels = 456,
                        rotationAngle = 0.0F
                ),
                PhotoPlaceholder(
                        exists = true,
                        centerX = 749,
                        centerY = 436,
                        widthPixels = 249,
                        heightPixels = 456,
                        rotationAngle = 0.0F
                ),
                PhotoPlaceholder(
                        exists = true,
                        centerX = 241,
                        centerY = 1113,
                        widthPixels = 249,
                        heightPixels = 456,
                        rotationAngle = 0.0F
                ),
                PhotoPlaceholder(
                        exists = true,
                        centerX = 495,
                        centerY = 1113,
                        widthPixels = 249,
                        heightPixels = 456,
                        rotationAngle = 0.0F
                ),
                PhotoPlaceholder(
                        exists = true,
                        centerX = 749,
                        centerY = 1113,
                        widthPixels = 249,
                        heightPixels = 456,
                        rotationAngle = 0.0F
                ),
                TextPlaceholder(
                        exists = true,
                        centerX = 500,
                        centerY = 168,
                        widthPixels = 750,
                        rotationAngle = 0.0F,
                        textDefault = "Affection, dedication, and love",
                        fontColor = Color.parseColor("#FBFAE8"),
                        textFontSize = 36,
                        textAlignment = Alignment.ALIGN_CENTER,
                        textTypeface = TypefaceOption.SANDY_BOLD,
                        hasSticker = false
                ),
                TextPlaceholder(
                        exists = true,
                        centerX = 500,
                        centerY = 1378,
                        widthPixels = 750,
                        rotationAngle = 0.0F,
                        textDefault = "Thanks for always being there!",
                        fontColor = Color.parseColor("#FBFAE8"),
                        textFontSize = 36,
                        textAlignment = Alignment.ALIGN_CENTER,
                        textTypeface = TypefaceOption.SANDY_BOLD,
                        hasSticker = false
                ),
                getDefaultInsideTextPlaceholder()
        )
)

/**
 * Two-page and mirrored, with both the photo (-7.2) and the 400-wide text below it (-7.7) tilted,
 * then the default inside message.
 */
val mothersDayTemplate10 = CardTemplate(
        id = 10,
        occasion = Occasion.MOTHERS_DAY,
        isSinglePageTemplate = false,
        frontPageDrawableId = R.drawable.mothers_day_template10_front,
        insideLeftPageDrawableId = R.drawable.mothers_day_template10_left,
        thumbnailDrawableId = R.drawable.mothers_day_template10_thumbnail,
        insidePagesMirroring = InsidePageMirroring.HORIZONTAL,
        backgroundColor = Color.parseColor("#E8CBD9"),
        fontColor = Color.parseColor("#030D4C"),
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = 504,
                        centerY = 996,
                        widthPixels = 636,
                        heightPixels = 607,
                        rotationAngle = -7.2F
                ),
                TextPlaceholder(
                        exists = true,
                        centerX = 555,
                        centerY = 1383,
                        widthPixels = 400,
                        rotationAngle = -7.7F,
                        textDefault = "We love you!",
                        fontColor = Color.parseColor("#040E4B"),
                        textFontSize = 58,
                        textAlignment = Alignment.ALIGN_CENTER,
                        textTypeface = TypefaceOption.GRAND_HOTEL,
                        hasSticker = false
                ),
                getDefaultInsideTextPlaceholder()
        )
)

/**
 * Single-page, with a 544 × 641 photo and the sticker text both centred on CENTER_X_LOCATION; the
 * text uses ALLURA at size 58.
 */
val mothersDayTemplate11 = CardTemplate(
        id = 11,
        occasion = Occasion.MOTHERS_DAY,
        isSinglePageTemplate = true,
        frontPageDrawableId = R.drawable.mothers_day_template11_front,
        insideLeftPageDrawableId = null,
        thumbnailDrawableId = R.drawable.mothers_day_template11_thumbnail,
        insidePagesMirroring = null,
        backgroundColor = Color.WHITE, // Blank card!
        fontColor = Color.parseColor("#633E38"),
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = CENTER_X_LOCATION,
                        centerY = 788,
                        widthPixels = 544,
                        heightPixels = 641,
                        rotationAngle = 0.0F
                ),
                TextPlaceholder(
                        exists = true,
                        centerX = CENTER_X_LOCATION,
                        centerY = 1338,
                        widthPixels = 920,
                        rotationAngle = 0.0F,
                        textDefault = "not used",
                        fontColor = Color.parseColor("#603831"),
                        textFontSize = 58,
                        textAlignment = Alignment.ALIGN_CENTER,
                        textTypeface = TypefaceOption.ALLURA,
                        hasSticker = true
                )
        )
)

/**
 * Two-page and mirrored, with two tilted photos (9.7 and -13.2). It has no text placeholder
 * besides the 740-wide inside message.
 */
val mothersDayTemplate12 = CardTemplate(
        id = 12,
        occasion = Occasion.MOTHERS_DAY,
        isSinglePageTemplate = false,
        frontPageDrawableId = R.drawable.mothers_day_template12_front,
        insideLeftPageDrawableId = R.drawable.mothers_day_template12_left,
        thumbnailDrawableId = R.drawable.mothers_day_template12_thumbnail,
        insidePagesMirroring = InsidePageMirroring.HORIZONTAL,
        backgroundColor = Color.parseColor("#F3F4F1"),
        fontColor = Color.parseColor("#778484"),
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = 697,
                        centerY = 680,
                        widthPixels = 448,
                        heightPixels = 435,
                        rotationAngle = 9.7F
                ),
                PhotoPlaceholder(
                        exists = true,
                        centerX = 294,
                        centerY = 697,
                        widthPixels = 421,
                        heightPixels = 407,
                        rotationAngle = -13.2F
                ),
                getDefaultInsideTextPlaceholder(width = 740)
        )
)

/**
 * Two-page and mirrored: three photos and three ALLURA texts, two of them tilted (-4.2 and -3.2),
 * then the default inside message. As in every template in these lists, the photo placeholders
 * come before the text placeholders.
 */
val mothersDayTemplate13 = CardTemplate(
        id = 13,
        occasion = Occasion.MOTHERS_DAY,
        isSinglePageTemplate = false,
        frontPageDrawableId = R.drawable.mothers_day_template13_front,
        insideLeftPageDrawableId = R.drawable.mothers_day_template13_left,
        thumbnailDrawableId = R.drawable.mothers_day_template13_thumbnail,
        insidePagesMirroring = InsidePageMirroring.HORIZONTAL,
        backgroundColor = Color.parseColor("#FFE4E4"),
        fontColor = Color.BLACK,
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = 306,
                        centerY = 697,
                        widthPixels = 292,
                        heightPixels = 283,
                        rotationAngle = 4.9F
                ),
                PhotoPlaceholder(
                        exists = true,
                        centerX = 688,
                        centerY = 739,
                        widthPixels = 235,
                        heightPixels = 227,
                        rotationAngle = -2.3F
                ),
                PhotoPlaceholder(
                        exists = true,
                        centerX = 564,
                        centerY = 1118,
                        widthPixels = 428,
                        heightPixels = 415,
                        rotationAngle = -3.2F
                ),
                TextPlaceholder(
                        exists = true,
                        centerX = 720,
                        centerY = 532,
                        widthPixels = 220,
                        rotationAngle = 0.0F,
                        textDefault = "You are the best!",
                        fontColor = Color.BLACK,
                        textFontSize = 53,
                        textAlignment = Alignment.ALIGN_CENTER,
                        textTypeface = TypefaceOption.ALLURA,
                        hasSticker = false
                ),
                TextPlaceholder(
                        exists = true,
                        centerX = 174,
                        centerY = 1060,
                        widthPixels = 250,
                        rotationAngle = -4.2F,
                        textDefault = "We love you so much!",
                        fontColor = Color.BLACK,
                        textFontSize = 53,
                        textAlignment = Alignment.ALIGN_CENTER,
                        textTypeface = TypefaceOption.ALLURA,
                        hasSticker = false
                ),
                TextPlaceholder(
                        exists = true,
                        centerX = 574,
                        centerY = 1377,
                        widthPixels = 340,
                        rotationAngle = -3.2F,
                        textDefault = "Thanks mom!",
                        fontColor = Color.BLACK,
                        textFontSize = 68,
                        textAlignment = Alignment.ALIGN_CENTER,
                        textTypeface = TypefaceOption.ALLURA,
                        hasSticker = false
                ),
                getDefaultInsideTextPlaceholder()
        )
)

/**
 * Two-page and mirrored, with a 496 × 498 photo below centre at y 1034 and a narrow 240-wide text
 * at x 790, then the 740-wide inside message.
 */
val mothersDayTemplate14 = CardTemplate(
        id = 14,
        occasion = Occasion.MOTHERS_DAY,
        isSinglePageTemplate = false,
        frontPageDrawableId = R.drawable.mothers_day_template14_front,
        insideLeftPageDrawableId = R.drawable.mothers_day_template14_left,
        thumbnailDrawableId = R.drawable.mothers_day_template14_thumbnail,
        insidePagesMirroring = InsidePageMirroring.HORIZONTAL,
        backgroundColor = Color.parseColor("#FFFFFF"),
        fontColor = Color.parseColor("#8E336B"),
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = 486,
                        centerY = 1034,
                        widthPixels = 496,
                        heightPixels = 498,
                        rotationAngle = 0.0F
                ),
                TextPlaceholder(
                        exists = true,
                        centerX = 790,
                        centerY = 600,
                        widthPixels = 240,
                        rotationAngle = 0.0F,
                        textDefault = "You're the best!",
                        fontColor = Color.parseColor("#A34678"),
                        textFontSize = 58,
                        textAlignment = Alignment.ALIGN_CENTER,
                        textTypeface = TypefaceOption.SKETCHBOOK,
                        hasSticker = false
                ),
                getDefaultInsideTextPlaceholder(width = 740)
        )
)

/**
 * Single-page. The sticker text is 700 wide and shifted to x 580, and the photo is tilted by
 * -2.33.
 */
val mothersDayTemplate15 = CardTemplate(
        id = 15,
        occasion = Occasion.MOTHERS_DAY,
        isSinglePageTemplate = true,
        frontPageDrawableId = R.drawable.mothers_day_template15_front,
        insideLeftPageDrawableId = null,
        thumbnailDrawableId = R.drawable.mothers_day_template15_thumbnail,
        insidePagesMirroring = null,
        backgroundColor = Color.WHITE, // Blank card!
        fontColor = Color.parseColor("#C6687A"),
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = 498,
                        centerY = 730,
                        widthPixels = 524,
                        heightPixels = 496,
                        rotationAngle = -2.33F
                ),
                TextPlaceholder(
                        exists = true,
                        centerX = 580,
                        centerY = 1342,
                        widthPixels = 700,
                        rotationAngle = 0.0F,
                        textDefault = "not used",
                        fontColor = Color.parseColor("#BC6464"),
                        textFontSize = 44,
                        textAlignment = Alignment.ALIGN_CENTER,
                        textTypeface = TypefaceOption.TUSCANY,
                        hasSticker = true
                )
        )
)

/**
 * Two-page and mirrored, with two tilted photos and a 650-wide LATO_BOLD text with a fixed
 * default, followed by the 740-wide inside message.
 */
val mothersDayTemplate16 = CardTemplate(
        id = 16,
        occasion = Occasion.MOTHERS_DAY,
        isSinglePageTemplate = false,
        frontPageDrawableId = R.drawable.mothers_day_template16_front,
        insideLeftPageDrawableId = R.drawable.mothers_day_template16_left,
        thumbnailDrawableId = R.drawable.mothers_day_template16_thumbnail,
        insidePagesMirroring = InsidePageMirroring.HORIZONTAL,
        backgroundColor = Color.parseColor("#F1E7DF"),
        fontColor = Color.parseColor("#624B2C"),
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = 653,
                        centerY = 494,
                        widthPixels = 472,
                        heightPixels = 460,
                        rotationAngle = 6.4F
                ),
                PhotoPlaceholder(
                        exists = true,
                        centerX = 285,
                        centerY = 691,
                        widthPixels = 338,
                        heightPixels = 330,
                        rotationAngle = -13.7F
                ),
                TextPlaceholder(
                        exists = true,
                        centerX = 500,
                        centerY = 1250,
                        widthPixels = 650,
                        rotationAngle = 0.0F,
                        textDefault = "Thank you for always being there for me.",
                        fontColor = Color.parseColor("#624B2C"),
                        textFontSize = 35,
                        textAlignment = Alignment.ALIGN_CENTER,
                        textTypeface = TypefaceOption.LATO_BOLD,
                        hasSticker = false
                ),
                getDefaultInsideTextPlaceholder(width = 740)
        )
)

/**
 * Two-page and unmirrored, with one 690 × 534 photo shifted right to x 550 and the inside message
 * at the default width of 870.
 */
val mothersDayTemplate17 = CardTemplate(
        id = 17,
        occasion = Occasion.MOTHERS_DAY,
        isSinglePageTemplate = false,
        frontPageDrawableId = R.drawable.mothers_day_template17_front,
        insideLeftPageDrawableId = R.drawable.mothers_day_template17_left,
        thumbnailDrawableId = R.drawable.mothers_day_template17_thumbnail,
        insidePagesMirroring = InsidePageMirroring.NONE,
        backgroundColor = Color.parseColor("#FFF7E1"),
        fontColor = Color.parseColor("#555555"),
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = 550,
                        centerY = 781,
                        widthPixels = 690,
                        heightPixels = 534,
                        rotationAngle = 0.0F
                ),
                getDefaultInsideTextPlaceholder()
        )
)

/**
 * Mother's Day templates in picker order. Each template's id equals its index here, 0 through 17,
 * so an index and an id name the same template only in this list.
 */
val MOTHERS_DAY_CARD_TEMPLATES = listOf(
        mothersDayTemplate0,
        mothersDayTemplate1,
        mothersDayTemplate2,
        mothersDayTemplate3,
        mothersDayTemplate4,
        mothersDayTemplate5,
        mothersDayTemplate6,
        mothersDayTemplate7,
        mothersDayTemplate8,
        mothersDayTemplate9,
        mothersDayTemplate10,
        mothersDayTemplate11,
        mothersDayTemplate12,
        mothersDayTemplate13,
        mothersDayTemplate14,
        mothersDayTemplate15,
        mothersDayTemplate16,
        mothersDayTemplate17
)

/**
 * First holiday template. Its ids continue from 18, so they never collide with the Mother's Day
 * ids 0–17.
 */
val happyHolidaysTemplate0 = CardTemplate(
        id = 18,
        occasion = Occasion.HOLIDAYS,
        isSinglePageTemplate = false,
        frontPageDrawableId = R.drawable.happy_holidays_template0_front,
        insideLeftPageDrawableId = R.drawable.happy_holidays_template0_left,
        thumbnailDrawableId = R.drawable.happy_holidays_template0_thumbnail,
        insidePagesMirroring = InsidePageMirroring.HORIZONTAL,
        backgroundColor = Color.parseColor("#EAE7E4"),
        fontColor = Color.parseColor("#555555"),
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = 572,
                        centerY = 734,
                        widthPixels = 577,
                        heightPixels = 670,
                        rotationAngle = 2.8F
                ),
                getDefaultInsideTextPlaceholder(width = 740)
        )
)

/**
 * Its text default comes from getCurrentYearString(), which is called once when the top-level
 * values are initialized. The year shown therefore stays fixed for the life of the process, even
 * if the process keeps running into a new year.
 */
val happyHolidaysTemplate1 = CardTemplate(
        id = 19,
        occasion = Occasion.HOLIDAYS,
        isSinglePageTemplate = false,
        frontPageDrawableId = R.drawable.happy_holidays_template1_front,
        insideLeftPageDrawableId = R.drawable.happy_holidays_template1_left,
        thumbnailDrawableId = R.drawable.happy_holidays_template1_thumbnail,
        insidePagesMirroring = InsidePageMirroring.HORIZONTAL,
        backgroundColor = Color.parseColor("#641507"),
        fontColor = Color.parseColor("#FFFFFF"),
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = CENTER_X_LOCATION,
                        centerY = 590,
                        widthPixels = 817,
                        heightPixels = 915,
                        rotationAngle = 0.0F
                ),
                TextPlaceholder(
                        exists = true,
                        centerX = 496,
                        centerY = 1435,
                        widthPixels = 300,
                        rotationAngle = 0.0F,
                        textDefault = getCurrentYearString(),
                        fontColor = Color.parseColor("#AB332E"),
                        textFontSize = 70,
                        textAlignment = Alignment.ALIGN_CENTER,
                        textTypeface = TypefaceOption.ASAP,
                        hasSticker = false
                ),
                getDefaultInsideTextPlaceholder(width = 740)
        )
)

/**
 * Single-page, with a near-square 565 × 564 photo and a white sticker text in SANDY at size 45.
 */
val happyHolidaysTemplate2 = CardTemplate(
        id = 20,
        occasion = Occasion.HOLIDAYS,
        isSinglePageTemplate = true,
        frontPageDrawableId = R.drawable.happy_holidays_template2_front,
        insideLeftPageDrawableId = null,
        thumbnailDrawableId = R.drawable.happy_holidays_template2_thumbnail,
        insidePagesMirroring = InsidePageMirroring.HORIZONTAL,
        backgroundColor = Color.parseColor("#F5F5F5"), // Blank card!
        fontColor = Color.parseColor("#FFFFFF"),
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = CENTER_X_LOCATION,
                        centerY = 677,
                        widthPixels = 565,
                        heightPixels = 564,
                        rotationAngle = 0.0F
                ),
                TextPlaceholder(
                        exists = true,
                        centerX = CENTER_X_LOCATION,
                        centerY = 1244,
                        widthPixels = 920,
                        rotationAngle = 0.0F,
                        textDefault = "not used",
                        fontColor = Color.parseColor("#FFFFFF"),
                        textFontSize = 45,
                        textAlignment = Alignment.ALIGN_CENTER,
                        textTypeface = TypefaceOption.SANDY,
                        hasSticker = true
                )
        )
)

/**
 * Like happyHolidaysTemplate1, its text defaults to the year captured at initialization, here in
 * GRAND_HOTEL at size 90 inside a 200-wide box.
 */
val happyHolidaysTemplate3 = CardTemplate(
        id = 21,
        occasion = Occasion.HOLIDAYS,
        isSinglePageTemplate = false,
        frontPageDrawableId = R.drawable.happy_holidays_template3_front,
        insideLeftPageDrawableId = R.drawable.happy_holidays_template3_left,
        thumbnailDrawableId = R.drawable.happy_holidays_template3_thumbnail,
        insidePagesMirroring = InsidePageMirroring.HORIZONTAL,
        backgroundColor = Color.parseColor("#F3F3EF"),
        fontColor = Color.parseColor("#555555"),
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = CENTER_X_LOCATION,
                        centerY = 735,
                        widthPixels = 566,
                        heightPixels = 568,
                        rotationAngle = 0.0F
                ),
                TextPlaceholder(
                        exists = true,
                        centerX = 496,
                        centerY = 1305,
                        widthPixels = 200,
                        rotationAngle = 0.0F,
                        textDefault = getCurrentYearString(),
                        fontColor = Color.parseColor("#AB332E"),
                        textFontSize = 90,
                        textAlignment = Alignment.ALIGN_CENTER,
                        textTypeface = TypefaceOption.GRAND_HOTEL,
                        hasSticker = false
                ),
                getDefaultInsideTextPlaceholder(width = 740)
        )
)

/**
 * Single-page, with a square 536 × 536 photo centred on CENTER_X_LOCATION and a white RAINDROPS
 * sticker text at size 73.
 */
val happyHolidaysTemplate4 = CardTemplate(
        id = 22,
        occasion = Occasion.HOLIDAYS,
        isSinglePageTemplate = true,
        frontPageDrawableId = R.drawable.happy_holidays_template4_front,
        insideLeftPageDrawableId = null,
        thumbnailDrawableId = R.drawable.happy_holidays_template4_thumbnail,
        insidePagesMirroring = null,
        backgroundColor = Color.parseColor("#F5F5F5"), // Blank card!
        fontColor = Color.parseColor("#555555"),
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = CENTER_X_LOCATION,
                        centerY = 604,
                        widthPixels = 536,
                        heightPixels = 536,
                        rotationAngle = 0.0F
                ),
                TextPlaceholder(
                        exists = true,
                        centerX = CENTER_X_LOCATION,
                        centerY = 1218,
                        widthPixels = 920,
                        rotationAngle = 0.0F,
                        textDefault = "not used",
                        fontColor = Color.parseColor("#FFFFFF"),
                        textFontSize = 73,
                        textAlignment = Alignment.ALIGN_CENTER,
                        textTypeface = TypefaceOption.RAINDROPS,
                        hasSticker = true
                )
        )
)

/**
 * Two-page and mirrored, with one large 754 × 755 photo and the 740-wide inside message.
 */
val happyHolidaysTemplate5 = CardTemplate(
        id = 23,
        occasion = Occasion.HOLIDAYS,
        isSinglePageTemplate = false,
        frontPageDrawableId = R.drawable.happy_holidays_template5_front,
        insideLeftPageDrawableId = R.drawable.happy_holidays_template5_left,
        thumbnailDrawableId = R.drawable.happy_holidays_template5_thumbnail,
        insidePagesMirroring = InsidePageMirroring.HORIZONTAL,
        backgroundColor = Color.parseColor("#3C3860"),
        fontColor = Color.parseColor("#FFFFFF"),
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = 495,
                        centerY = 855,
                        widthPixels = 754,
                        heightPixels = 755,
                        rotationAngle = 0.0F
                ),
                getDefaultInsideTextPlaceholder(width = 740)
        )
)

/**
 * Single-page. Its sticker text uses the same typeface, size and colour as mothersDayTemplate3's,
 * but sits lower, at y 1270 instead of 1224.
 */
val happyHolidaysTemplate6 = CardTemplate(
        id = 24,
        occasion = Occasion.HOLIDAYS,
        isSinglePageTemplate = true,
        frontPageDrawableId = R.drawable.happy_holidays_template6_front,
        insideLeftPageDrawableId = null,
        thumbnailDrawableId = R.drawable.happy_holidays_template6_thumbnail,
        insidePagesMirroring = null,
        backgroundColor = Color.parseColor("#FCE7EC"),
        fontColor = Color.parseColor("#555555"),
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = 496,
                        centerY = 660,
                        widthPixels = 503,
                        heightPixels = 507,
                        rotationAngle = 0.0F
                ),
                TextPlaceholder(
                        exists = true,
                        centerX = CENTER_X_LOCATION,
                        centerY = 1270,
                        widthPixels = 920,
                        rotationAngle = 0.0F,
                        textDefault = "not used",
                        fontColor = Color.parseColor("#544400"),
                        textFontSize = 73,
                        textAlignment = Alignment.ALIGN_CENTER,
                        textTypeface = TypefaceOption.RAINDROPS,
                        hasSticker = true
                )
        )
)

/**
 * Single-page, with four slightly rotated photos in a 2 × 2 arrangement, centred near x 320 and
 * 680 and y 427 and 790, plus a LOBSTER sticker text at size 48.
 */
val happyHolidaysTemplate7 = CardTemplate(
        id = 25,
        occasion = Occasion.HOLIDAYS,
        isSinglePageTemplate = true,
        frontPageDrawableId = R.drawable.happy_holidays_template7_front,
        insideLeftPageDrawableId = null,
        thumbnailDrawableId = R.drawable.happy_holidays_template7_thumbnail,
        insidePagesMirroring = null,
        backgroundColor = Color.parseColor("#F7EFE1"),
        fontColor = Color.parseColor("#555555"),
        placeholders = listOf(
                PhotoPlaceholder(
                        exists = true,
                        centerX = 320,
                        centerY = 424,
                        widthPixels = 340,
                        heightPixels = 336,
                        rotationAngle = 0.0F
                ),
                PhotoPlaceholder(
                        exists = true,
                        centerX = 676,
                        centerY = 430,
                        widthPixels = 334,
                        heightPixels = 327,
                        rotationAngle = 2.7F
                ),
                PhotoPlaceholder(
                        exists = true,
                        centerX = 320,
                        centerY = 794,
                        widthPixels = 362,
                        heightPixels = 349,
                        rotationAngle = -4.5F
                ),
                PhotoPlaceholder(
                        exists = true,
                        centerX = 685,
                        centerY = 787,
                        widthPixels = 340,
                        heightPixels = 334,
                        rotationAngle = 2.6F
                ),
                TextPlaceholder(
                        exists = true,
                        centerX = CENTER_X_LOCATION,
                        centerY = 1268,
                        widthPixels = 920,
                        rotationAngle = 0.0F,
                        textDefault = "not used",
                        fontColor = Color.parseColor("#544400"),
                        textFontSize = 48,
                        textAlignment = Alignment.ALIGN_CENTER,
                        textTypeface = TypefaceOption.LOBSTER,
                        hasSticker = true
                )
        )
)

/**
 * Holiday templates in picker order. Their ids run from 18 to 25, so here id equals index plus 18
 * (index 0 is id 18), and an id must not be used as an index into this list.
 */
val HAPPY_HOLIDAYS_CARD_TEMPLATES = listOf(
        happyHolidaysTemplate0,
        happyHolidaysTemplate1,
        happyHolidaysTemplate2,
        happyHolidaysTemplate3,
        happyHolidaysTemplate4,
        happyHolidaysTemplate5,
        happyHolidaysTemplate6,
        happyHolidaysTemplate7
)

/**
 * Builds a new TextPlaceholder for the inside message on each call, so no two templates share one
 * instance. It is centred at CENTER_X_LOCATION and CENTER_Y_LOCATION, unrotated, size 40,
 * LATO_ITALIC, with exists false and hasSticker true. The width defaults to 870; templates pass
 * 780 or 740 for a narrower box. Its colour is read from a color resource through App.appContext
 * when the function is called, which for these templates is during top-level initialization.
 */
private fun getDefaultInsideTextPlaceholder(width: Int = 870): TextPlaceholder {
    return TextPlaceholder(
            exists = false,
            centerX = CENTER_X_LOCATION,
            centerY = CENTER_Y_LOCATION,
            widthPixels = width,
            rotationAngle = 0.0F,
            textDefault = "not used",
            fontColor = ContextCompat.getColor(App.appContext, R.color.color_on_background_contrast_12),
            textFontSize = 40,
            textAlignment = Alignment.ALIGN_CENTER,
            textTypeface = TypefaceOption.LATO_ITALIC,
            hasSticker = true
    )
}

/**
 * A list of every TypefaceOption constant in declaration order, taken once when this file's values
 * are initialized. entries is the enum's entries list, and toList copies it into a plain List.
 */
val typefaceOptions = TypefaceOption.entries.toList()

/**
 * Returns one of 34 fixed Mother's Day messages, so each has a 1 in 34 chance. The list is rebuilt
 * on every call and is never empty, so random() cannot throw NoSuchElementException here. Adding a
 * message changes the odds: with 35 entries each has a 1 in 35 chance.
 */
fun fetchRandomMothersDayMessage(): String {
    val messages = mutableListOf<String>().apply {
        add("Thank you for all the love and support. You're the best!")
        add("Thank you for always being there for me!")
        add("For all you do and all you are, we love you with all our hearts.")
        add("Happy Mother's Day to the woman who means the world to me.")
        add("Mom, you sacrificed so I could rise. I want you to know I see that.")
        add("You are the most loving and selfless woman I know. Happy Mother's Day to the woman who shaped me into who I am today.")
        add("Your love fills our lives with warmth and happiness. We celebrate you for the incredible woman, role model, and friend you are.")
        add("Here's to you, Mom, for filling our lives with laughter, love, and endless joy.")
        add("Happy Mother's Day to the incredible mom who fills our lives with love and laughter!")
        add("Your support and boundless affection have shaped me into who I am today. I love you more than words can express!")
        add("There's truly no one like you. Happy Mother's Day to the one-of-a-kind mom who means the world to me.")
        add("I am who I am because of you. Your love, guidance, and support shaped my character and inspired my dreams.")
        add("Thank you for being my greatest teacher and role model. Happy Mother's Day to the most extraordinary person I know.")
        add("I'm filled with gratitude for your unwavering care and devotion, even in the toughest times. I love you.")
        add("Your selflessness and resilience inspire me daily. I love you more than words can express.")
        add("You're not just my greatest teacher but also my best friend. Your wisdom, patience, and unconditional love mean everything to me.")
        add("Thank you for all the beautiful moments you've given us. Happy Mother's Day to the incredible woman who brightens our world.")
        add("They say the proof is in the pudding, and just look at me... I turned out amazing! That's all thanks to the incredible mother you are.")
        add("Happy Mother's Day to the woman who not only gave me life but also taught me how to live it.")
        add("Your wisdom, love, and endless patience have shaped me in more ways than I can count. Thank you for everything, Mom!")
        add("Mom, you deserve the world. But for now, I hope this card will do! Happy Mother's Day to the most amazing mom ever!")
        add("Thank you for your infinite patience because we all know I didn't deserve it. You're the best!")
        add("Happy Mother's Day to the woman who does it all! I feel blessed to call you my mom.")
        add("I'll never take your sacrifices for granted. Your love and dedication mean everything to me. Happy Mother's Day!")
        add("Thanks for being the best mom a person could ask for. Your love and support mean everything to us. Happy Mother's Day!")
        add("Everything I'm proud to see in myself I learned from you. Happy Mother's Day to the most incredible role model!")
        add("To the woman who always puts her family first, Happy Mother's Day! You are an inspiration to us all.")
        add("Your selflessness and love brighten our lives every day. Thank you for everything, Mom.")
        add("You have always been there for me, no matter what. Your unwavering support means the world to me, Mom.")
        add("Your kindness, love, and generosity never cease to amaze me. Happy Mother's Day!")
        add("Well, you were right about... absolutely everything. Happy Mother's Day to the wisest and most wonderful mom ever!")
        add("Thank you for all the hugs, words of encouragement, and patience through the years. Happy Mother's Day!")
        add("I don't know what I'd do without you, Mom. Thank you for everything that you do! Your love and support are my greatest blessings.")
        add("Your strength and kindness shape my world, always guiding me forward. I love you.")
    }
    // random() draws uniformly from Kotlin's default Random, and nothing records earlier picks.
    // Two calls in a row can return the same message.
    return messages.random()
}

/**
 * Returns one of 27 fixed holiday messages, each with a 1 in 27 chance. Like the Mother's Day
 * pool, the list is rebuilt on every call and is never empty.
 */
fun fetchRandomHappyHolidaysMessage(): String {
    val messages = mutableListOf<String>().apply {
        add("Wishing you a season filled with warmth, joy, and laughter! May your holidays be merry and bright, filled with unforgettable moments.")
        add("Wishing you a joyful holiday season filled with warmth and laughter! Happy Holidays!")
        add("Wishing you a holiday season filled with warmth, joy, and cherished moments. May you find peace and happiness in every celebration!")
        add("As the year comes to a close, may your holidays be filled with laughter, love, and the company of good friends. Happy Holidays!")
        add("May this festive season bring you closer to those you love and fill your heart with joy.")
        add("Sending you warm wishes for a holiday season that sparkles with joy, laughter, and unforgettable moments.")
        add("May your days be filled with warmth, your heart with love, and your home with happiness. Cheers to a wonderful season!")
        add("Wishing you a joyful holiday season surrounded by the love of family and friends. May your days be merry and your heart light!")
        add("May the magic of the holidays fill your home with joy and your heart with warmth. Wishing you peace and happiness this season!")
        add("Sending you heartfelt wishes for a holiday season brimming with joy, laughter, and the warmth of loved ones.")
        add("Wishing you a season filled with love, laughter, and precious moments with those who matter most. Have a truly wonderful holiday!")
        add("May your holiday season be bright with joy and laughter, and may the new year bring you peace and happiness.")
        add("Wishing you a joyful holiday season filled with family love and laughter. Here’s to a bright New Year ahead!")
        add("May this holiday season bring you closer to family and fill your heart with joy. Cheers to a wonderful New Year!")
        add("Sending warm wishes for a holiday season surrounded by loved ones. May the New Year bring you happiness and new adventures!")
        add("Happy Holidays! May your days be filled with family gatherings, joy, and a New Year full of promise and excitement!")
        add("Wishing you a festive season filled with love, laughter, and cherished moments with family. Here’s to a bright New Year ahead!")
        add("May the magic of the holidays fill your home with joy and your heart with warmth. Wishing you and your family a wonderful New Year!")
        add("Happy Holidays! Enjoy the time spent with family and friends, and may the New Year bring you peace and prosperity!")
        add("Sending you joyful wishes for a holiday season filled with family love. May the New Year bring you health and happiness!")
        add("Wishing you a season of celebration with family and friends. May the New Year be a beautiful journey of joy and fulfillment!")
        add("May your holidays be merry and bright, filled with family warmth. Here’s to a joyful New Year filled with endless possibilities!")
        add("Happy Holidays! May your relatives be only mildly annoying and your New Year’s hangover be short-lived!")
        add("Sending you festive wishes! Remember, calories don’t count during the holidays. So enjoy that fruitcake and pass the cookies!")
        add("Happy Holidays! May your holiday shopping be stress-free and your family gatherings be filled with laughter (and wine)!")
        add("Wishing you all the joy of the season without the holiday chaos! May your New Year’s resolutions last longer than your leftovers!")
        add("Wishing you a holiday season that’s so much fun, you’ll forget all about your New Year’s resolutions - at least for a few weeks!")
    }
    // Uniform pick with no memory of earlier calls, so repeats are possible.
    return messages.random()
}

/**
 * Picks the message pool that matches the occasion. Any other Occasion value falls to the else
 * branch and gets a fixed string instead of an exception, so callers always get non-empty text.
 */
fun fetchRandomMessageForOccasion(occasion: Occasion): String {
    return when (occasion) {
        Occasion.MOTHERS_DAY -> fetchRandomMothersDayMessage()
        Occasion.HOLIDAYS -> fetchRandomHappyHolidaysMessage()
        else -> "Random messages not yet added for this occasion" // Occasions without their own message list.
    }
}

/**
 * Returns a bitmap flipped as mirroring asks, by applying a ±1 scale matrix to the whole source
 * through Bitmap.createBitmap. A pure flip keeps the source's width and height. Filtering is off
 * because a ±1 scale maps each pixel to exactly one pixel, so there is nothing to interpolate.
 */
fun mirrorBitmap(sourceBitmap: Bitmap,
                 mirroring: InsidePageMirroring): Bitmap {
    // Starts as the identity matrix; each branch changes only the signs of the x and y scales.
    val matrix = Matrix()
    when (mirroring) {
        InsidePageMirroring.NONE -> {
            // Scaling by 1 on both axes leaves the identity, so NONE keeps every pixel in its
            // original position.
            matrix.preScale(1.0F, 1.0F)
        }
        InsidePageMirroring.HORIZONTAL -> {
            // -1 on x flips left to right; in a 1000-pixel-wide source, the pixel at column 0 ends
            // up at column 999.
            matrix.preScale(-1.0F, 1.0F)
        }
        InsidePageMirroring.VERTICAL -> {
            // -1 on y flips top to bottom; in a 1545-pixel-high source, row 0 ends up at row 1544.
            matrix.preScale(1.0F, -1.0F)
        }
        // Negating both axes flips left to right and top to bottom at once, which equals a
        // 180-degree rotation.
        InsidePageMirroring.BOTH -> {
            matrix.preScale(-1.0F, -1.0F)
        }
    }
    // Uses the full source rectangle from (0, 0), so the whole image is transformed and none of it
    // is cropped.
    return Bitmap.createBitmap(sourceBitmap, 0, 0, sourceBitmap.width, sourceBitmap.height, matrix, false)
}

/**
 * Writes bitmap as a PNG named fileName plus ".png" in the activity's external cache directory and
 * returns that File. FileOutputStream replaces any existing file of the same name. PNG is
 * lossless, so the quality argument of 100 does not change the output.
 */
fun saveBitmapAsPngFileToCacheFolder(activity: Activity,
                                     bitmap: Bitmap,
                                     fileName: String): File {
    val file = File(activity.externalCacheDir, "$fileName.png")
    BufferedOutputStream(FileOutputStream(file)).apply {
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, this)
        // Closing flushes the buffered stream; without it the end of the PNG could stay in memory
        // and the file on disk would be cut short.
        close()
    }
    return file
}

/**
 * Produces a sibling file at a path built from the PNG's absolute path by replaceLast(".png",
 * ".jpg"). It first copies the PNG's bytes there. If that copy exceeds 550000 bytes, it rewrites
 * the file as a JPEG at the highest quality step whose output is under the limit, going no lower
 * than quality 5.
 */
fun fetchRenamedAndCompressedJpgFileFromPngFile(pngFile: File): File {
    val filePath = pngFile.absolutePath
    val outputFilePath = filePath.replaceLast(".png", ".jpg")
    val newJpgFile = File(outputFilePath)
    // overwrite = true replaces an earlier file at that path. A file at or under the limit is
    // returned as this byte copy, so its contents are still PNG-encoded.
    pngFile.copyTo(newJpgFile, true)
    if (newJpgFile.length() > 550000) { // Let's keep output file size below 550K when possible.
        // Starts at 105 so that the first pass, after subtracting 5, compresses at quality 100.
        var quality = 105
        val outputStream = ByteArrayOutputStream()
        // Starting size at the limit makes the loop body run at least once.
        var size = 550000
        // Tries qualities 100, 95, … 5, at most 20 passes. It stops at the first pass whose output
        // is under 550000 bytes, or after the pass at quality 5 even if that output is still too
        // large.
        while (size >= 550000 && quality > 5) {
            // Clears the previous pass's bytes so the buffer holds only the current attempt.
            // Closing a ByteArrayOutputStream has no effect, so the same buffer stays usable on
            // the next pass.
            outputStream.use {
                it.flush()
                it.reset()
            }
            quality -= 5
            // Decodes newJpgFile, which still holds the copied PNG bytes on every pass because the
            // file is rewritten only after the loop. Each attempt therefore starts from the same
            // lossless source instead of adding JPEG loss on top of JPEG loss.
            val bitmap = BitmapFactory.decodeFile(newJpgFile.absolutePath, BitmapFactory.Options())
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)
            val byteArray = outputStream.toByteArray()
            // Measures the encoded JPEG bytes, not the decoded bitmap. For example, a 560000-byte
            // result at quality 100 leads to another pass at 95.
            size = byteArray.size
        }
        // Replaces the copied PNG bytes with the last attempt's JPEG bytes, which can still be
        // over the limit if the loop ended at quality 5.
        FileOutputStream(newJpgFile).use {
            it.write(outputStream.toByteArray())
        }
    }
    return newJpgFile
}

/**
 * Opens the system chooser for the given files, each exposed as a content URI by FileProvider
 * under the authority packageName + ".provider". That authority has to match a provider declared
 * for the app, and getUriForFile throws IllegalArgumentException for a file outside that
 * provider's configured paths.
 */
fun showShareMenuForGreetingCardMaker(activity: Activity,
                                      files: List<File>) {
    Intent().apply {
        // Exactly one file takes this branch with ACTION_SEND and a single stream extra. Any other
        // count, including an empty list, takes the ACTION_SEND_MULTIPLE branch.
        if (files.size == 1) {
            action = Intent.ACTION_SEND
            putExtra(Intent.EXTRA_STREAM,
                    FileProvider.getUriForFile(activity,
                            App.appContext.packageName + ".provider", files[0]))
            type = "application/pdf"
        } else {
            action = Intent.ACTION_SEND_MULTIPLE
            // For ACTION_SEND_MULTIPLE, EXTRA_STREAM is read as an ArrayList of Uri, which is why
            // the mapped URIs are collected with toCollection(ArrayList()) and not left as a plain
            // List.
            putParcelableArrayListExtra(
                    Intent.EXTRA_STREAM,
                    files.map { file: File ->
                        FileProvider.getUriForFile(activity,
                                App.appContext.packageName + ".provider", file)
                    }.toCollection(ArrayList())
            )
            type = "image/png"
        }
    }.let {
        // createChooser wraps the intent so the user picks a target each time, under the title
        // "Send Greeting Card".
        activity.startActivity(Intent.createChooser(it, "Send Greeting Card"))
    }
}

/**
 * Shows SendGreetingCardBottomSheetFragment in the host fragment's child fragment manager, unless
 * a fragment with the same tag is already there, so repeated taps don't stack sheets. Only the
 * chosen template's isSinglePageTemplate flag is passed, in the arguments Bundle; no other
 * template field reaches the sheet.
 */
fun showSendGreetingCardBottomSheet(cardTemplateChosen: CardTemplate,
                                    hostFragment: BaseFragment) {
    // The lookup tag and the tag given to show() below are the same literal; the guard only works
    // while the two strings stay identical.
    val currentSendGreetingCardBottomSheetFragment =
            hostFragment.childFragmentManager.findFragmentByTag("send_greeting_card_bottom_sheet_fragment")
    if (currentSendGreetingCardBottomSheetFragment != null) {
        return
    } else {
        hostFragment.childFragmentManager.let {
            SendGreetingCardBottomSheetFragment().apply {
                arguments = Bundle().apply {
                    // The Bundle key is the literal "isSinglePageTemplate", so whatever reads the
                    // sheet's arguments must use the same key.
                    putBoolean("isSinglePageTemplate",
                            cardTemplateChosen.isSinglePageTemplate)
                }
            }.show(it, "send_greeting_card_bottom_sheet_fragment")
        }
    }
}

/**
 * Decodes a drawable resource and returns it resized by scaleFactor on both axes with filtering
 * on. For example, a decoded 1000 × 1545 bitmap with the default 2.0 becomes 2000 × 3090, and
 * fractional sizes are truncated by toInt. decodeResource can already scale for screen density, so
 * the factor applies to the density-adjusted size.
 */
fun fetchAndScaleBitmapFromResource(
        activity: Activity,
        @DrawableRes drawableResourceId: Int,
        scaleFactor: Float = 2.0F
): Bitmap {
    val originalBitmap = BitmapFactory.decodeResource(activity.resources, drawableResourceId)
    val scaledBitmap = Bitmap.createScaledBitmap(
            originalBitmap,
            (originalBitmap.width * scaleFactor).toInt(),
            (originalBitmap.height * scaleFactor).toInt(),
            true
    )
    // Recycles the decoded original once the scaled bitmap exists, which frees its pixel memory
    // before the function returns.
    originalBitmap.recycle()
    return scaledBitmap
}

/**
 * Reads back a page saved by saveBitmapAsPngFileToCacheFolder by rebuilding the same path: the
 * external cache path, a slash, fileName and ".png". It returns null when BitmapFactory cannot
 * find or decode the file. The !! throws NullPointerException when external cache storage is
 * unavailable.
 */
fun getGreetingCardBitmapFromFile(activity: Activity,
                                  fileName: String): Bitmap? {
    return BitmapFactory.decodeFile(activity.externalCacheDir!!.path + "/" + fileName + ".png")
}

/**
 * Copies the content at inputUri into the public Downloads location as fileName, returning true
 * when no exception is thrown and false otherwise. Because the catch takes Throwable, errors as
 * well as exceptions end up logged and returned as false.
 */
fun saveGreetingCardFileToDownloadsDirectory(activity: Activity,
                                             inputUri: Uri,
                                             fileName: String,
                                             mimeType: String): Boolean {
    try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { // Android 10 and above store using MediaStore.
            // These columns describe the new Downloads entry: its name, its MIME type and a
            // relative path that puts it under the Download folder instead of the volume root.
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS)
            }
            // insert returns the URI of the newly created entry or null; the let block below runs
            // only for a non-null URI.
            val destinationUri =
                activity.contentResolver.insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, contentValues)
            // Both streams are closed by use, even if the copy throws. A null input stream skips
            // the copy through ?., while a null output stream throws at !! and lands in the catch.
            destinationUri?.let { uri ->
                activity.contentResolver.openInputStream(inputUri).use { sourceStream ->
                    activity.contentResolver.openOutputStream(uri).use { destinationStream ->
                        sourceStream?.copyTo(destinationStream!!, bufferSize = 8192)
                    }
                }
            }
        } else { // Android 9 and below.
            // On versions before Android 10 the file is written straight into the public Downloads
            // directory by path. FileOutputStream replaces an existing file of the same name, and
            // writing there needs the app to hold external storage write permission.
            val destinationFile = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    fileName)
            // Here copyTo uses its default buffer size; as in the other branch, both streams are
            // closed by use whether or not the copy succeeds.
            activity.contentResolver.openInputStream(inputUri).use { sourceStream ->
                FileOutputStream(destinationFile).use { destinationStream ->
                    sourceStream?.copyTo(destinationStream)
                }
            }
        }
        // Reached only when neither branch threw, so true means no exception was thrown, not that
        // bytes were checked.
        return true
    } catch (exception: Throwable) {
        // Logs the full stack trace under the tag "GreetingCardModels", so a failure is visible in
        // the log while the caller only sees false.
        logMessage("GreetingCardModels",
                "Error in saveGreetingCardFileToDownloadsDirectory(): ${exception.stackTraceToString()}")
        return false
    }
}
