/*
 * Builds a screen that walks the user through ejecting a drive from the system storage settings,
 * in two illustrated steps. When the view is created, it picks the step images from the product
 * saved in preferences, styles three blocks of instruction text with spans, and wires four
 * buttons. Navigation goes through the activity-scoped MainViewModel: Back removes this screen,
 * while Help and the alternate-method button push new fragments. Proceed launches the internal
 * storage settings screen and logs a message if that launch fails.
 */
package com.seltemex.picturekeeperlibrary.ui.ejectDrive

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.provider.Settings
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentEjectFromStorageSettingsBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.settings.HelpFragment
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.expectedVolumeLabel
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.pxToDp
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs

class EjectFromStorageSettingsFragment : BaseFragment() {
    /**
     * Scoped to the host activity, so the add and remove calls act on the same navigation state
     * that the activity and other fragments share.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    private var _binding: FragmentEjectFromStorageSettingsBinding? = null
    /**
     * Valid only after onCreateView assigns the backing field; reading it while the field is null
     * throws.
     */
    private val binding: FragmentEjectFromStorageSettingsBinding
        get() = _binding!!

    @SuppressLint("SetTextI18n")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentEjectFromStorageSettingsBinding.inflate(inflater, container, false)

        // True only when the saved product is PKC or UB_4_IN_1; every other product value falls
        // through to the SSD images.
        val showBackupBeforeEjectSettings = listOf(
            Prefs.UserSelectedProduct.PKC,
            Prefs.UserSelectedProduct.UB_4_IN_1,
        ).any { it == prefs.userSelectedProduct }

        binding.apply {
            imageViewStep1.setImageResource(
                if (showBackupBeforeEjectSettings)
                    R.drawable.eject_from_storage_settings_flash_drives_step1
                else
                    R.drawable.eject_from_storage_settings_ssd_drives_step1
            )
            imageViewStep2.setImageResource(
                if (showBackupBeforeEjectSettings)
                    R.drawable.eject_from_storage_settings_flash_drives_step2
                else
                    R.drawable.eject_from_storage_settings_ssd_drives_step2
            )
        }

        // These spans use fixed character offsets into the string resource, so editing or
        // translating that text moves the emphasized range, and setSpan throws if the text becomes
        // shorter than the end offset.
        getString(
            R.string.eject_from_storage_settings_top_instructions
        ).let { instructions ->
            val spannedInstructions = SpannableString(instructions)
            // Emphasizes a fixed character range of the instructions text
            spannedInstructions.setSpan(
                RelativeSizeSpan(1.07f),
                66,
                73,
                0
            )
            spannedInstructions.setSpan(
                StyleSpan(Typeface.BOLD),
                66,
                73,
                0,
                )
            spannedInstructions.setSpan(
                ForegroundColorSpan(Color.parseColor("#CC000000")),
                66,
                73,
                0,
            )
            binding.textViewTopInstructions.setText(spannedInstructions)
        }


        binding.textViewStep1.setText(
            SpannableStringBuilder().apply {
                // The heading length, 12, is the end of the heading spans and also the base offset
                // for the label styling below.
                val instructionsBoldLength = "Step 1 of 2:".length
                // append returns the builder itself, so this setSpan and the next two style the
                // same characters, 0 until 12.
                append("Step 1 of 2:").setSpan(
                    ForegroundColorSpan(Color.RED),
                    0,
                    instructionsBoldLength,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    instructionsBoldLength,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                setSpan(
                    RelativeSizeSpan(1.07f),
                    0,
                    instructionsBoldLength,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                )
                // The two spaces and "Tap " add six characters, so the span start is 12 + 6 = 18
                // and only the volume label, from 18 to the builder's current end, is enlarged,
                // bolded and darkened.
                val drivenText = "  Tap $expectedVolumeLabel"
                append(drivenText).apply {
                    setSpan(
                        RelativeSizeSpan(
                            1.07f
                        ),
                        instructionsBoldLength + 6,
                        this.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    setSpan(
                        StyleSpan(
                            Typeface.BOLD
                        ),
                        instructionsBoldLength + 6,
                        this.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE
                    )
                    setSpan(
                        ForegroundColorSpan(
                            Color.parseColor("#CC000000")
                        ),
                        instructionsBoldLength + 6,
                        this.length,
                        Spannable.SPAN_INCLUSIVE_EXCLUSIVE,
                    )
                }
                // This period is appended after the spans are set, and the exclusive end flag
                // keeps it unstyled.
                append(".")
            }
        )

        getString(
            R.string.eject_from_storage_settings_instructions_step_2_of_2
        ).let { instructionsStep2 ->
            val spannedInstructionsStep2 = SpannableString(instructionsStep2)
            // This styles the first 12 characters of the resource text, whatever they are, so the
            // resource heading has to match this literal's length to be styled exactly.
            val step2BoldLength = "Step 2 of 2:".length
            spannedInstructionsStep2.apply {
                setSpan(
                    RelativeSizeSpan(1.07f),
                    0,
                    step2BoldLength,
                    0
                )
                setSpan(
                    StyleSpan(Typeface.BOLD),
                    0,
                    step2BoldLength,
                    0,
                    )
                setSpan(
                    ForegroundColorSpan(Color.parseColor("#FF0000")),
                    0,
                    step2BoldLength,
                    0
                )
            }

            // Like the top instructions, these bold ranges are fixed offsets into the resource
            // text and shift if the wording changes.
            spannedInstructionsStep2.setSpan(
                StyleSpan(Typeface.BOLD),
                22,
                29,
                0,
                )

            spannedInstructionsStep2.setSpan(
                StyleSpan(Typeface.BOLD),
                33,
                38,
                0,
                )

            binding.textViewStep2.setText(spannedInstructionsStep2)
        }

        binding.buttonBack.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        binding.buttonHelp.setOnClickListener {
            mainViewModel.addFragment(HelpFragment())
        }

        // When the pixel width converted with pxToDp is under 360, the button gets the shorter
        // label; otherwise it gets the longer one.
        val anotherWayButtonText = if (resources.displayMetrics.widthPixels.pxToDp(requireActivity()) < 360)
            "Alternate method"
        else
            "Another way to eject"
        binding.buttonAnotherWayToEject.text = anotherWayButtonText
        binding.buttonAnotherWayToEject.setOnClickListener {
            mainViewModel.addFragment(EjectFromNotificationInstructionsFragment())
        }

        binding.buttonProceed.setOnClickListener {
            // If no activity can handle the storage settings action, startActivity throws;
            // runCatching turns that into a log line, so the tap does nothing instead of crashing.
            runCatching {
                Intent().apply {
                    action = Settings.ACTION_INTERNAL_STORAGE_SETTINGS
                    // NEW_TASK starts Settings in its own task rather than on this app's back
                    // stack.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(this)
                }
            }.onFailure {
                logMessage(TAG, "Unable to open Settings app to Storage screen.")
            }
        }

        // Returns the inflated root; all the texts and listeners set above belong to views under
        // it.
        return binding.root
    }
}
