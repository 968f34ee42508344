/*
 * Shows a help panel for manual backup whose options close it, dial support, swap it for the
 * contact-support screen, or open help articles in a browser, all through the activity-scoped
 * MainViewModel. The root view also works as a dismiss area: a touch-down records the content
 * panel's bounds, and a touch-up outside them removes the fragment. onCreateView inflates the
 * binding before it installs the touch listener, because the listener reads binding on every
 * touch.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.manualBackup

import android.annotation.SuppressLint
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.activityViewModels

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentManualBackupHelpBinding
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.settings.ContactSupportFragment
import com.seltemex.picturekeeperlibrary.utils.dialSupportNumber
import com.seltemex.picturekeeperlibrary.utils.openWebPage

class ManualBackupHelpFragment : BaseFragment() {

    private var _binding: FragmentManualBackupHelpBinding? = null
    private val binding get() = _binding!!

    /**
     * Set on each ACTION_DOWN and read on the following ACTION_UP, so a touch-up depends on an
     * earlier touch-down having initialized it.
     */
    private lateinit var dialogContentRect: Rect
    private var rootFragmentRef: View? = null
    private var linearLayoutMainContentManualBackupHelpFragmentRef: View? = null

    private val mainViewModel: MainViewModel by activityViewModels()

    /*
        Lifecycle Methods
    */

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentManualBackupHelpBinding.inflate(inflater, container, false)

        binding.apply {

            buttonNeedHelp.setOnClickListener {
                // Removes only this panel, which returns the user to whatever screen lies beneath
                // it.
                mainViewModel.removeCurrentFragment()
            }

            linearLayoutCallSupport.setOnClickListener {
                dialSupportNumber(requireActivity() as BaseActivity)
                // The dialer opens first, and then the panel is removed, so the user comes back to
                // the underlying screen.
                mainViewModel.removeCurrentFragment()
            }

            linearLayoutEmailSupport.setOnClickListener {
                // Uses replace rather than remove, so the contact-support screen takes this
                // panel's place in the stack.
                mainViewModel.replaceCurrentFragment(ContactSupportFragment())
            }

            linearLayoutQuestions.setOnClickListener {
                // The panel stays open after the browser is launched.
                openWebPage(requireActivity(), getString(R.string.url_help_articles))
            }
        }

        rootFragmentRef = binding.rootManualBackupHelpFragment
        linearLayoutMainContentManualBackupHelpFragmentRef = binding.linearLayoutMainContentManualBackupHelpFragment

        setDismissWhenClickOutsideListener()

        return binding.root
    }

    /*
        Helpers
     */

    @SuppressLint("ClickableViewAccessibility")
    private fun setDismissWhenClickOutsideListener() {

        // Touches that reach the root but not the content panel's own clickable views drive the
        // dismiss behaviour.
        binding.rootManualBackupHelpFragment.setOnTouchListener { view: View?, event: MotionEvent? ->

            view ?: return@setOnTouchListener true

            when (event!!.action) {
                MotionEvent.ACTION_DOWN -> {
                    dialogContentRect = Rect(
                        binding.linearLayoutMainContentManualBackupHelpFragment.left,
                        binding.linearLayoutMainContentManualBackupHelpFragment.top,
                        binding.linearLayoutMainContentManualBackupHelpFragment.right,
                        binding.linearLayoutMainContentManualBackupHelpFragment.bottom
                    )
                    // Consuming ACTION_DOWN is required for Android to deliver the later ACTION_UP
                    // to this listener.
                    true
                }
                MotionEvent.ACTION_UP -> {
                    // event.x and event.y are relative to the root view, so the root's left and
                    // top are added before the test. For example, with the root at (0, 0) and a
                    // touch at (10, 20), the point (10, 20) is checked against the panel
                    // rectangle.
                    val isEventOutOfBounds = !dialogContentRect.contains(
                        view.left + event.x.toInt(),
                        view.top + event.y.toInt()
                    )
                    if (isEventOutOfBounds) {
                        mainViewModel.removeCurrentFragment()
                        return@setOnTouchListener true
                    }
                    // A touch-up inside the panel is left unconsumed, and the fragment stays open.
                    false
                }
                else -> true
            }
        }
    }
}
