/*
 * Shows a help screen for drive problems with two buttons, both of which navigate through the
 * activity-scoped MainViewModel. Support pushes a new HelpFragment, and Back removes the current
 * fragment.
 */
package com.seltemex.picturekeeperlibrary.ui.noDrive

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.databinding.FragmentDriveHelpBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.settings.HelpFragment

class DriveHelpFragment : BaseFragment() {
   private var _binding: FragmentDriveHelpBinding? = null
   /**
    * Non-null view of _binding, which throws if read while _binding is still null, before
    * onCreateView has assigned it.
    */
   private val binding get() = _binding!!
   /**
    * Scoped to the host activity, so this is the same MainViewModel the activity and its other
    * fragments use for navigation.
    */
   private val mainViewModel: MainViewModel by activityViewModels()

   override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
      _binding = FragmentDriveHelpBinding.inflate(inflater, container, false)

      binding.buttonSupport.setOnClickListener { mainViewModel.addFragment( HelpFragment() ) }

      binding.buttonBack.setOnClickListener {
         mainViewModel.removeCurrentFragment()
      }
      return binding.root
   }
}
