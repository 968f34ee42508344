/*
 * Shows two cards, a photo scanner and snap to Drive, and turns a click on either card into a
 * runtime permission request tagged with a request code. When the result arrives, any denied
 * permission ends the flow, and a denied camera permission can lead to the app settings screen.
 * Once every permission is granted, the request code decides which screen the activity-scoped
 * MainViewModel adds. Pressing back switches the bottom navigation to its first tab instead of
 * leaving.
 */
package com.seltemex.picturekeeperlibrary.ui.camera

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentCameraOptionsBinding
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.camera.scanner.ui.CameraScanFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.REQUEST_CODE_SCAN_PHOTO
import com.seltemex.picturekeeperlibrary.utils.REQUEST_CODE_SNAP_TO_DRIVE
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.navigateToAppSettingsScreen
import com.seltemex.picturekeeperlibrary.utils.setMargins
import com.seltemex.picturekeeperlibrary.utils.shortDriveName

class CameraOptionsFragment : BaseFragment() {
    /**
     * This is set in onCreateView, and binding dereferences it with !!, so binding is valid only
     * after inflation.
     */
    private var _binding: FragmentCameraOptionsBinding? = null

    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.VISIBLE

    private val binding get() = _binding!!

    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCameraOptionsBinding.inflate(inflater, container, false)

        if (isChromeOS()) {
            binding.cardViewPhotoScanner.visibility = View.GONE
            binding.cardViewSnapToDrive.setMargins(0, 0, 0, 0)  // The photo scanner card is hidden on Chrome OS, so the remaining card needs no margins.
        }

        binding.cardViewPhotoScanner.setOnClickListener {
            logAnalyticsEvent("photo_scanner_clicked")
            // REQUEST_CODE_SCAN_PHOTO routes the granted result to the scanner screen in
            // onRequestPermissionsResult.
            requestPermissions(arrayOf(Manifest.permission.CAMERA), REQUEST_CODE_SCAN_PHOTO)
        }

        binding.cardViewSnapToDrive.setOnClickListener {
            logAnalyticsEvent("snap_to_drive_clicked")
            // On API 30 (Android R) and above, only camera and audio are requested. Older versions
            // also ask for WRITE_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO
                    ), REQUEST_CODE_SNAP_TO_DRIVE
                )
            } else {
                requestPermissions(
                    arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.RECORD_AUDIO,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ), REQUEST_CODE_SNAP_TO_DRIVE
                )
            }
        }

        // Picks the manual or normal instruction string from App.isManualBackup() and formats
        // shortDriveName into it.
        binding.textViewSnapToDriveInstructions.text = getString(if (App.isManualBackup()) R.string.snap_photo_to_drive_manual_instructions else R.string.snap_photo_to_drive_normal_instructions, shortDriveName)

        // The callback is tied to viewLifecycleOwner, so it is removed when this view is
        // destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(
            viewLifecycleOwner,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    (requireActivity() as MainActivity).setBottomNavigationViewIndex(0)
                }
            }
        )

        return binding.root
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // The result arrays can be empty when the request is cancelled, and then nothing happens.
        if (grantResults.isEmpty()) {
            return
        }

        if (permissions.isEmpty()) return

        // The loop stops at the first denied entry. For example, snap to Drive with grantResults
        // [GRANTED, DENIED, GRANTED] fails at index 1, so no screen is added.
        for (i in grantResults.indices) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                // Continue processing permission
            } else {
                // Only permissions[0] is checked, and that is CAMERA in both requests. When no
                // rationale should be shown, the dialog offers the settings screen. Any other
                // denial returns silently.
                if (permissions[0] == Manifest.permission.CAMERA && !shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {

                    // The user pressed the "Don't ask again" option of the permissions request dialog.  Take them to the app's system settings page from where they can update the permission.
                    showAlertDialog {
                        setTitle("Permissions required")
                            .setMessage("In order to continue, this app needs permission to use your device's camera, microphone, and storage. You'll need to enable these permissions manually. Press CONTINUE below to go to the app's Settings screen.")
                            .setPositiveButton("Continue") { _, _ ->
                                requireActivity().navigateToAppSettingsScreen()
                            }
                            .setNegativeButton("Cancel", null)
                    }
                }

                // The fragment stays as it is, so to retry the user has to click a card again.
                return
            }
        }

        // All requested permissions have been granted at this point
        when (requestCode) {
            // Any other code throws.
            REQUEST_CODE_SNAP_TO_DRIVE -> mainViewModel.addFragment(SnapToDriveFragment(), false)
            // Snap to Drive passes false as the second addFragment argument, while the scanner
            // relies on its default.
            REQUEST_CODE_SCAN_PHOTO -> mainViewModel.addFragment(CameraScanFragment())
            else -> throw RuntimeException("Invalid requestCode")
        }
    }
}
