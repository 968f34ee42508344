/*
 * Switches the Magic Erase screen into its busy state: records an analytics event, runs a shimmer
 * over the image and a frame animation in the progress icon, hides the editing controls and shows
 * Cancel.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.view.View
import com.seltemex.picturekeeperlibrary.R
import com.facebook.shimmer.Shimmer
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleColor
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent

internal suspend fun showErasingProgress(fragment: MagicEraseFragment) {
    logAnalyticsEvent(
        "photo_tool_used",
        listOf("photo_tool_used_name" to "Magic Erase")
    )
    // The alpha shimmer sweeps left to right over 1800 ms with a linear band tilted 45 degrees,
    // and a base alpha of 0.6 keeps the image partly visible.
    val shimmer = Shimmer.AlphaHighlightBuilder()
        .setBaseAlpha(0.6f)
        .setDuration(1800)
        .setIntensity(0.15f)
        .setDirection(Shimmer.Direction.LEFT_TO_RIGHT)
        .setTilt(45f)
        .setShape(Shimmer.Shape.LINEAR)
        .build()

    fragment.binding.shimmerFrameLayout.setShimmer(shimmer)
    fragment.binding.shimmerFrameLayout.showShimmer(true)
    fragment.binding.imageViewProgress.visibility = View.VISIBLE
    fragment.binding.lottieAnimationViewProgress.visibility = View.GONE
    // Clears any foreground image, such as the success icon from an earlier run, so only the
    // animated background shows.
    fragment.binding.imageViewProgress.setImageResource(0)
    // The cast on the following line requires gear_animation to be an animation-list drawable; any
    // other drawable type throws ClassCastException there.
    fragment.binding.imageViewProgress.setBackgroundResource(R.drawable.gear_animation)
    (fragment.binding.imageViewProgress.background as AnimationDrawable).start()
    fragment.binding.textViewProgress.text = "Erasing in progress..."
    fragment.binding.buttonEraseRetryOrSave.visibility = View.GONE
    fragment.binding.buttonCancel.visibility = View.VISIBLE
    fragment.binding.buttonUndo.visibility = View.GONE
    fragment.binding.buttonRedo.visibility = View.GONE
    fragment.binding.buttonBrushSize.visibility = View.GONE
    // Drawing is disabled while erasing by switching the brush to a transparent color
    fragment.doodleView.setColor(DoodleColor(Color.TRANSPARENT))
}
