/*
 * Renders one numbered step of a four-step walkthrough for granting drive access. bind picks a
 * builder by position. Each builder assembles styled instruction text in a SpannableStringBuilder,
 * sets it on the text view, then loads a matching screenshot into the image view through Glide.
 * The product read from prefs when the holder is created decides whether steps 2 to 4 show
 * flash-drive or SSD screenshots. All four builders share the same red header pattern and differ
 * only in body text, emphasized words and image.
 */
package com.seltemex.picturekeeperlibrary.ui.drivePermissions

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.PermissionStepsItemLayoutBinding
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.expectedVolumeLabel
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp

/**
 * Each bind replaces the whole text and starts a new image load, so nothing from an earlier bind
 * on the same binding survives for positions 1 to 4.
 */
class StepViewHolder(private var binding: PermissionStepsItemLayoutBinding): PermissionItemViewHolder(binding.root) {

    /**
     * Read once at construction, so a holder keeps this value even if the selection in prefs
     * changes later. It is true only for the two listed products; every other product counts as
     * not a flash drive.
     */
    private val isFlashDrive = prefs.userSelectedProduct in listOf(Prefs.UserSelectedProduct.PKC, Prefs.UserSelectedProduct.UB_4_IN_1)

    override fun bind(position: Int) {
        val context = binding.root.context
        // Positions other than 1 to 4, including 0, match no branch and leave the text and image
        // as they were.
        when(position) {
            1 -> {
                customizeTextForStep1(context)
            }
            2 -> {
                customizeTextForStep2(context)
            }
            3 -> {
                customizeTextForStep3(context)
            }
            4 -> {
                customizeTextForStep4(context)
            }
        }
    }

    private fun customizeTextForStep1(context: Context) {
        val textView = binding.textView

        val builder = SpannableStringBuilder()

        // "Pre-Normal" text
        val mediumSize1 = RelativeSizeSpan(1.07f) // medium size
        // All three header spans start at the same index, taken before the append. Here it is 0
        // because the builder is empty, so after "Step 1 of 4:" (12 characters) each span covers 0
        // to 12.
        val mediumStart1 = builder.length
        // Bold "Pre-Normal" text
        val boldSpan1 = StyleSpan(Typeface.BOLD)
        val boldStart1 = builder.length
        // Make "RED" text
        val specialColor = Color.parseColor("#FF0000") // pure red
        val colorSpan = ForegroundColorSpan(specialColor)
        val colorStart = builder.length
        builder.append("Step 1 of 4:")
        // The end is exclusive, so text appended later is not absorbed into the red, bold, larger
        // header; only an insert at the start would extend it.
        builder.setSpan(colorSpan, colorStart, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(boldSpan1, boldStart1, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(mediumSize1, mediumStart1, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // Plain body text, outside every span set above.
        builder.append("  Press the menu button in the top-left corner of the screen:")
        textView.text = builder

        // Step 1 uses one screenshot for every product. The placeholder shows until the image
        // loads, and DiskCacheStrategy.NONE keeps the drawable out of Glide's disk cache. Loading
        // into the same view replaces any earlier request for it.
        GlideApp.with(context)
            .load(R.drawable.drive_picker_all_drives_android10_step1)
            .apply(RequestOptions().placeholder(R.drawable.loading_animation))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(binding.imageView)
    }

    private fun customizeTextForStep2(context: Context) {
        val textView = binding.textView

        val builder = SpannableStringBuilder()

        // "Pre-Normal" text
        val mediumSize1 = RelativeSizeSpan(1.07f) // medium size
        val mediumStart1 = builder.length
        // Bold "Pre-Normal" text
        val boldSpan1 = StyleSpan(Typeface.BOLD)
        val boldStart1 = builder.length
        // Make "RED" text
        val specialColor = Color.parseColor("#FF0000") // pure red
        val colorSpan = ForegroundColorSpan(specialColor)
        val colorStart = builder.length
        builder.append("Step 2 of 4:")
        builder.setSpan(colorSpan, colorStart, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(boldSpan1, boldStart1, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(mediumSize1, mediumStart1, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // The label spans start at the builder's length after this text, so only the label itself
        // is emphasized, not the surrounding sentence.
        builder.append("  Select the USB drive (usually named ")

        // "Bold-Large" text
        val mediumSize3 = RelativeSizeSpan(1.07f) // medium size
        val mediumStart3 = builder.length
        // Bold "Bold-Large" text
        val boldSpan3 = StyleSpan(Typeface.BOLD)
        val boldStart3 = builder.length
        // black "Bold-Large" text
        val blackColor = Color.parseColor("#CC000000") // 80% opaque black
        val blackColorSpan = ForegroundColorSpan(blackColor)
        // Calculate the start and end indices for the text to apply the span
        val blackStart = builder.length
        // The emphasized range is exactly as long as expectedVolumeLabel. Its spans end at the
        // current length, so the closing text appended next stays plain.
        builder.append(expectedVolumeLabel)
        builder.setSpan(blackColorSpan, blackStart, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(boldSpan3, boldStart3, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(mediumSize3, mediumStart3, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        builder.append(", but this can vary):")
        textView.text = builder

        // Steps 2 to 4 pick the flash-drive or SSD screenshot from isFlashDrive, with the same
        // placeholder and no disk caching as step 1.
        GlideApp.with(context)
            .load(if (isFlashDrive) R.drawable.drive_picker_flash_drives_android10_step2
                else R.drawable.drive_picker_ssd_drives_android10_step2)
            .apply(RequestOptions().placeholder(R.drawable.loading_animation))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(binding.imageView)
    }

    private fun customizeTextForStep3(context: Context) {
        val textView = binding.textView

        val builder = SpannableStringBuilder()

        // "Pre-Normal" text
        val mediumSize1 = RelativeSizeSpan(1.07f) // medium size
        val mediumStart1 = builder.length
        // Bold "Pre-Normal" text
        val boldSpan1 = StyleSpan(Typeface.BOLD)
        val boldStart1 = builder.length
        // Make "RED" text
        val specialColor = Color.parseColor("#FF0000") // pure red
        val colorSpan = ForegroundColorSpan(specialColor)
        val colorStart = builder.length
        builder.append("Step 3 of 4:")
        builder.setSpan(colorSpan, colorStart, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(boldSpan1, boldStart1, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(mediumSize1, mediumStart1, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        builder.append("  Press ")

        // "Bold-Large" text
        val mediumSize3 = RelativeSizeSpan(1.07f) // medium size
        val mediumStart3 = builder.length
        // Bold "Bold-Large" text
        val boldSpan3 = StyleSpan(Typeface.BOLD)
        val boldStart3 = builder.length
        // black "Bold-Large" text
        val blackColor = Color.parseColor("#CC000000") // 80% opaque black
        val blackColorSpan = ForegroundColorSpan(blackColor)
        // Calculate the start and end indices for the text to apply the span
        val blackStart = builder.length
        // The label is wrapped in escaped quotes, and the color, bold and size spans cover the
        // whole phrase, quotes included.
        builder.append("ALLOW ACCESS TO \"$expectedVolumeLabel\"")
        builder.setSpan(blackColorSpan, blackStart, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(boldSpan3, boldStart3, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(mediumSize3, mediumStart3, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        builder.append(" (button text may vary):")
        textView.text = builder

        // Same flash-drive or SSD choice as step 2, with the step 3 drawables.
        GlideApp.with(context)
            .load(if (isFlashDrive) R.drawable.drive_picker_flash_drives_android10_step3
                else R.drawable.drive_picker_ssd_drives_android10_step3)
            .apply(RequestOptions().placeholder(R.drawable.loading_animation))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(binding.imageView)
    }

    private fun customizeTextForStep4(context: Context) {
        val textView = binding.textView
        
        val builder = SpannableStringBuilder()

        // "Pre-Normal" text
        val mediumSize1 = RelativeSizeSpan(1.07f) // medium size
        val mediumStart1 = builder.length
        // Bold "Pre-Normal" text
        val boldSpan1 = StyleSpan(Typeface.BOLD)
        val boldStart1 = builder.length
        // Make "RED" text
        val specialColor = Color.parseColor("#FF0000") // pure red
        val colorSpan = ForegroundColorSpan(specialColor)
        val colorStart = builder.length
        builder.append("Step 4 of 4:")
        builder.setSpan(colorSpan, colorStart, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(boldSpan1, boldStart1, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(mediumSize1, mediumStart1, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        builder.append("  Press ")

        // Bold text
        val boldSpan3 = StyleSpan(Typeface.BOLD)
        // Unlike steps 2 and 3, the emphasized word here gets only bold and the 80% black color,
        // with no RelativeSizeSpan, so ALLOW stays at normal size.
        val boldStart3 = builder.length
        // black bold text
        val blackColor = Color.parseColor("#CC000000") // 80% opaque black
        val blackColorSpan = ForegroundColorSpan(blackColor)
        // Calculate the start and end indices for the text to apply the span
        val blackStart = builder.length
        builder.append("ALLOW")
        builder.setSpan(blackColorSpan, blackStart, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.setSpan(boldSpan3, boldStart3, builder.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)

        // Appended after the spans end, so this closing text is unstyled.
        builder.append(" in the pop-up box that appears on the screen:")
        textView.text = builder

        GlideApp.with(context)
            .load(if (isFlashDrive) R.drawable.drive_picker_flash_drives_android10_step4
                else R.drawable.drive_picker_ssd_drives_android10_step4)
            .apply(RequestOptions().placeholder(R.drawable.loading_animation))
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(binding.imageView)
    }
}
