/*
 * Shows the app version plus a title and message that track PKDrive's drive state and are
 * rewritten on each emission from its mediator. The subscription is tied to viewLifecycleOwner, so
 * updates follow the lifetime of this view. Only NOT_MOUNTABLE, EJECTING and UNMOUNTED change the
 * text, so any other state leaves the last text in place. A help button pushes DriveHelpFragment
 * through the activity-scoped MainViewModel.
 */
package com.seltemex.picturekeeperlibrary.ui.noDrive

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.databinding.FragmentDriveStateInfoBinding
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.getAppVersionInfo

class DriveStateInfoFragment : BaseFragment() {
   private var _binding: FragmentDriveStateInfoBinding? = null
   private val binding get() = _binding!!
   private val mainViewModel: MainViewModel by activityViewModels()

   override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
      _binding = FragmentDriveStateInfoBinding.inflate(inflater, container, false)

      // Set once when the view is created, outside the observer, so drive state changes never
      // touch it.
      binding.textViewVersion.text = getAppVersionInfo(requireActivity())

      // viewLifecycleOwner is used rather than the fragment itself because the fragment can
      // outlive its view, and updates must stop before the binding's views are gone.
      PKDrive.instance.driveStateMediator.observe(viewLifecycleOwner) { driveState ->
         when (driveState) {
            is DriveState.NOT_MOUNTABLE -> {
               binding.textViewTitleDriveStateInfoFragment.text = "We've got a problem"
               // The raw errorState is placed inside quotes in the message, for example "...in the
               // "X" state...".
               binding.textViewDriveStateInfoMessage.text = "The drive can't currently be used because it's in the \"" + driveState.errorState + "\" state. This usually means the drive is not formatted, but it's possible that simply unplugging and replugging the drive will fix this."
            }
            DriveState.EJECTING          -> {
               binding.textViewTitleDriveStateInfoFragment.text = "Drive is ejecting"
               binding.textViewDriveStateInfoMessage.text = "The drive is currently being ejected. Please wait..."
            }
            DriveState.UNMOUNTED         -> {
               binding.textViewTitleDriveStateInfoFragment.text = "Drive has been ejected"
               binding.textViewDriveStateInfoMessage.text = "You can safely disconnect the drive now.\n\nIf you wish to continue using the drive, please disconnect and then reconnect it now."
            }
            else                         -> {}
         }
      }

      // A new DriveHelpFragment is created on every tap, so repeated taps each push another
      // instance.
      binding.buttonHelp.setOnClickListener { mainViewModel.addFragment( DriveHelpFragment() ) }

      return binding.root
   }
}
