/*
 * Fills the instructions with the drive and app names and wires three buttons to the shared
 * MainViewModel's fragment stack: back removes this step alone, help adds a screen above it, and
 * done removes two.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.manualBackup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentManualBackupStep4Binding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.longAppName
import com.seltemex.picturekeeperlibrary.utils.shortDriveName

/**
 * The last step of a manual backup, after ManualBackupStep3Fragment told the user how to start the
 * computer program and sign in: the program copies the prepared files to the drive. Done returns
 * to the manual backup home screen below both steps.
 */
class ManualBackupStep4Fragment : BaseFragment() {

    private var _binding: FragmentManualBackupStep4Binding? = null
    private val binding get() = _binding!!

    /**
     * Scoped to the activity, so it is shared with the other screens of that activity.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentManualBackupStep4Binding.inflate(inflater, container, false)

        binding.textViewStep4Instructions.text = getString(R.string.manual_backup_step4_instructions, shortDriveName)
        binding.textViewFinishedInstructions.text = getString(R.string.manual_backup_step4_finished, longAppName, shortDriveName)

        // Leaves step 3 showing.
        binding.buttonBack.setOnClickListener { mainViewModel.removeCurrentFragment() }
        binding.buttonNeedHelp.setOnClickListener {
            // This step stays below the help screen.
            mainViewModel.addFragment(ManualBackupHelpFragment())
        }
        // Step 3 and this step close together.
        binding.buttonDone.setOnClickListener { mainViewModel.removeTopFragments(2) }

        return binding.root
    }

    /**
     * Clears the binding so the views can be freed while the fragment remains.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
