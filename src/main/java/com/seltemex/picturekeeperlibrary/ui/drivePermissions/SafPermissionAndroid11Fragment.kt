/*
 * Shows the folder-permission instructions for Android 11 and later and opens the system folder
 * picker on request. The step images depend on the selected product, and the step texts are styled
 * at fixed character ranges. promptSAFPermissions asks StorageManager for a mounted removable
 * drive and starts the picker there, or at the picker's default location if none is found. As on
 * the Android 10 screen, the result goes to the activity under
 * MainActivity.SAF_USER_PICKED_MOUNTED_FOLDER_REQUEST_CODE. prefs.lastSafPermissionPromptResult is
 * overwritten when the view is created and again on each picker launch.
 */
package com.seltemex.picturekeeperlibrary.ui.drivePermissions

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.storage.StorageManager
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.activityViewModels

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentSafPermissionAndroid11Binding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.settings.HelpFragment
import com.seltemex.picturekeeperlibrary.utils.isRemovableVolumeAnSdCard
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs

class SafPermissionAndroid11Fragment: BaseFragment() {
    private val mainViewModel: MainViewModel by activityViewModels()
    private var _binding: FragmentSafPermissionAndroid11Binding? = null
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentSafPermissionAndroid11Binding.inflate(inflater, container, false)

        prefs.lastSafPermissionPromptResult = "User was shown the Drive Picker instruction screen but didn't click the \"Open Drive Picker\" button."

        // True only for the PKC and UB_4_IN_1 products; every other product value gets the SSD
        // drive images.
        val isRunningOnFlashDrive = listOf(Prefs.UserSelectedProduct.PKC, Prefs.UserSelectedProduct.UB_4_IN_1).contains(prefs.userSelectedProduct)
        binding.imageViewSafPermission1.setImageResource(if (isRunningOnFlashDrive) {
            R.drawable.drive_picker_flash_drives_android11_step1
        } else {
            R.drawable.drive_picker_ssd_drives_android11_step1
        })
        binding.imageViewSafPermission2.setImageResource(if (isRunningOnFlashDrive) {
            R.drawable.drive_picker_flash_drives_android11_step2
        } else {
            R.drawable.drive_picker_ssd_drives_android11_step2
        })

        val drivePickerMessage = getString(R.string.pkc_saf_permission_message)
        val drivePickerMessageSpannable = SpannableString(drivePickerMessage)
        // The span offsets are hard-coded character positions in the string resource. Changing or
        // translating its text moves which characters get styled, and an end offset past the
        // string's length makes setSpan throw IndexOutOfBoundsException. Each range gets a larger
        // size, bold and a colour.
        drivePickerMessageSpannable.setSpan(RelativeSizeSpan(1.07f), 42, 54, 0)
        drivePickerMessageSpannable.setSpan(StyleSpan(Typeface.BOLD), 42, 54, 0)
        drivePickerMessageSpannable.setSpan(ForegroundColorSpan(Color.parseColor("#CC000000")), 42, 54, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        drivePickerMessageSpannable.setSpan(RelativeSizeSpan(1.07f), 116, 133, 0)
        drivePickerMessageSpannable.setSpan(StyleSpan(Typeface.BOLD), 116, 133, 0)
        drivePickerMessageSpannable.setSpan(ForegroundColorSpan(Color.parseColor("#CC000000")), 116, 133, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.textViewSafPermissionInstructions.text = drivePickerMessageSpannable

        val drivePickerStep1 = getString(R.string.saf_permission_android_11_step_1_of_2)
        val drivePickerStep1Spannable = SpannableString(drivePickerStep1)
        // Range 0 to 12 is styled apart from the bold range at 24 to 39. The step 2 string reuses
        // 0 to 12, so both strings must keep their leading label within those characters.
        drivePickerStep1Spannable.setSpan(RelativeSizeSpan(1.07f), 0, 12, 0)
        drivePickerStep1Spannable.setSpan(StyleSpan(Typeface.BOLD), 0, 12, 0)
        drivePickerStep1Spannable.setSpan(ForegroundColorSpan(Color.parseColor("#FF0000")), 0, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        drivePickerStep1Spannable.setSpan(StyleSpan(Typeface.BOLD), 24, 39, 0)
        drivePickerStep1Spannable.setSpan(ForegroundColorSpan(Color.parseColor("#CC000000")), 24, 39, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.textViewStep1.text = drivePickerStep1Spannable

        val drivePickerStep2 = getString(R.string.saf_permission_android_11_step_2_of_2)
        val drivePickerStep2Spannable = SpannableString(drivePickerStep2)
        drivePickerStep2Spannable.setSpan(RelativeSizeSpan(1.07f), 0, 12, 0)
        drivePickerStep2Spannable.setSpan(StyleSpan(Typeface.BOLD), 0, 12, 0)
        drivePickerStep2Spannable.setSpan(ForegroundColorSpan(Color.parseColor("#FF0000")), 0, 12, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        // Only this bold range differs from step 1: it covers 20 to 25 instead of 24 to 39.
        drivePickerStep2Spannable.setSpan(StyleSpan(Typeface.BOLD), 20, 25, 0)
        drivePickerStep2Spannable.setSpan(ForegroundColorSpan(Color.parseColor("#CC000000")), 20, 25, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        binding.textViewStep2.text = drivePickerStep2Spannable

        binding.buttonOpenDrivePicker.setOnClickListener {
            promptSAFPermissions()
        }

        // These two buttons do what the adapter callbacks do on the Android 10 screen.
        binding.buttonHelp.setOnClickListener {
            mainViewModel.addFragment(HelpFragment())
        }

        binding.buttonVideoTutorial.setOnClickListener {
            mainViewModel.addFragment(YoutubeVideoPlayerFragment())
        }

        return binding.root
    }

    private fun promptSAFPermissions() {
        logMessage(TAG, "Opening Drive Picker (for Android 11 and above) after instructing user to grant permission")

        // StorageManager.recentStorageVolumes exists from API 30 on, so this method needs Android
        // 11 or later.
        val mStorageManager = requireActivity().getSystemService(Context.STORAGE_SERVICE) as StorageManager
        val volumes = mStorageManager.recentStorageVolumes

        // Start the picker on the first mounted removable drive that isn't an SD card, if there is one
        val volume = volumes.firstOrNull { v ->
            !v.isPrimary && v.isRemovable && v.state == "mounted" && !isRemovableVolumeAnSdCard(v)
        }
        // Example: the list holds the primary volume, a mounted removable volume that
        // isRemovableVolumeAnSdCard flags, and a third mounted removable volume that it does not
        // flag. Only the third passes the filter, so the picker opens on it. With no match, volume
        // is null and the plain ACTION_OPEN_DOCUMENT_TREE intent is used.
        val intent = if (volume != null && volume.state == "mounted") {
            // createOpenDocumentTreeIntent returns an ACTION_OPEN_DOCUMENT_TREE intent that starts
            // at that volume, so the flag added below applies to both branches.
            volume.createOpenDocumentTreeIntent()
        } else {
            Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
        }
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)
        // Uses the same request code as the Android 10 screen, so both paths share a single
        // result handler.
        requireActivity().startActivityForResult(intent, MainActivity.SAF_USER_PICKED_MOUNTED_FOLDER_REQUEST_CODE)

        // Written right after the launch call returns, while the picker is still open.
        prefs.lastSafPermissionPromptResult = "User clicked the \"Open Drive Picker\" button but didn't select a folder."
    }
}
