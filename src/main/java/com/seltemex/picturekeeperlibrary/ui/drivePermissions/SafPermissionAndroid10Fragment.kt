/*
 * Shows the folder-permission instructions for Android 10 and below, and opens the system folder
 * picker when the user taps the button. onCreateView inflates the binding and attaches a
 * PermissionStepsAdapter. The adapter's help and tutorial callbacks push fragments through the
 * activity-scoped MainViewModel, and the button calls promptSAFPermissions. Both methods overwrite
 * prefs.lastSafPermissionPromptResult, so the stored text records how far the user got on this
 * screen.
 */
package com.seltemex.picturekeeperlibrary.ui.drivePermissions

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.activityViewModels

import com.seltemex.picturekeeperlibrary.databinding.FragmentSafPermissionAndroid10Binding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.settings.HelpFragment
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

class SafPermissionAndroid10Fragment : BaseFragment() {
    private val mainViewModel: MainViewModel by activityViewModels()
    private var _binding: FragmentSafPermissionAndroid10Binding? = null
    /**
     * Throws if read while _binding is null, so use it only after onCreateView has set it.
     */
    private val binding get() = _binding!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        _binding = FragmentSafPermissionAndroid10Binding.inflate(inflater, container, false)

        // Runs each time the view is created, so returning to this screen resets the recorded
        // stage to shown but not clicked.
        prefs.lastSafPermissionPromptResult = "User was shown the Drive Picker instruction screen but didn't click the \"Open Drive Picker\" button."

        val stepsAdapter = PermissionStepsAdapter(
            helpClickLambda = {
                mainViewModel.addFragment(HelpFragment())
            },
            videoTutorialClickLambda = {
                mainViewModel.addFragment(YoutubeVideoPlayerFragment())
            }
        )
        binding.recyclerView.adapter = stepsAdapter

        binding.buttonOpenDrivePicker.setOnClickListener {
            promptSAFPermissions()
        }

        return binding.root
    }

    private fun promptSAFPermissions() {
        logMessage(TAG, "Opening Drive Picker (for Android 10 and below) after instructing user to grant permission")
        val intent = Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)

        // Lets the granted folder URI be kept across restarts through
        // takePersistableUriPermission.
        intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION)

        // Launched on the activity rather than the fragment, so the result is delivered to the
        // activity's onActivityResult, not to this fragment.
        requireActivity().startActivityForResult(intent, MainActivity.SAF_USER_PICKED_MOUNTED_FOLDER_REQUEST_CODE)

        // startActivityForResult returns without waiting for the user, so this text is stored
        // while the picker is still open.
        prefs.lastSafPermissionPromptResult = "User clicked the \"Open Drive Picker\" button but didn't select a folder."
    }
}
