/*
 * Builds the help screen: it inflates the layout with view binding and wires the back button and
 * the two support cards to the activity-scoped MainViewModel, which adds or removes fragments. It
 * also fills the common-question entries with text containing shortDriveName, and each entry opens
 * a web page from a string resource when tapped. The question section shows only when
 * isPictureKeeperConnect is true. The bottom navigation bar stays hidden while a NoDriveFragment
 * is in the activity's fragment manager.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentHelpBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.noDrive.NoDriveFragment
import com.seltemex.picturekeeperlibrary.utils.isPictureKeeperConnect
import com.seltemex.picturekeeperlibrary.utils.openWebPage
import com.seltemex.picturekeeperlibrary.utils.shortDriveName

class HelpFragment : BaseFragment() {

    /**
     * Null until onCreateView assigns it.
     */
    private var _binding: FragmentHelpBinding? = null

    /**
     * Throws a NullPointerException if read while _binding is null, so use it only after
     * onCreateView has inflated the layout.
     */
    private val binding get() = _binding!!

    /**
     * Scoped to the host activity, so every navigation request from this screen goes to the same
     * MainViewModel instance the activity holds.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Starts as GONE, and onCreateView may switch it to VISIBLE.
     */
    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.GONE


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentHelpBinding.inflate(inflater, container, false)

        // Example: if the help screen is opened on top of a NoDriveFragment, the bar stays GONE;
        // with no NoDriveFragment present, it becomes VISIBLE. Nothing here sets it back to GONE.
        if (requireActivity().supportFragmentManager.fragments.any { it is NoDriveFragment }.not()) {
            bottomNavigationViewVisibility = BottomNavigationViewVisibility.VISIBLE
        }

        binding.buttonBack.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        binding.cardViewCallSupport.setOnClickListener {
            // The two support cards differ only in this flag: true here and false for the email
            // card below.
            mainViewModel.addFragment(ContactSupportFragment.newInstance(true))
        }

        binding.cardViewEmailSupport.setOnClickListener {
            mainViewModel.addFragment(ContactSupportFragment.newInstance(false))
        }

        // The instructions text and the question card hide together when isPictureKeeperConnect is
        // false.
        binding.textViewCommonQuestionsInstructions.isVisible = isPictureKeeperConnect
        binding.cardViewCommonQuestions.isVisible = isPictureKeeperConnect

        // Only questions 1, 2, 6, 8, 9 and 10 are formatted with shortDriveName; questions 3, 4, 5
        // and 7 keep the text set in the layout.
        binding.textViewCommonQuestion1.text = resources.getString(R.string.common_questions_text_1, shortDriveName)
        binding.textViewCommonQuestion2.text = resources.getString(R.string.common_questions_text_2, shortDriveName)
        binding.textViewCommonQuestion6.text = resources.getString(R.string.common_questions_text_6, shortDriveName)
        binding.textViewCommonQuestion8.text = resources.getString(R.string.common_questions_text_8, shortDriveName)
        binding.textViewCommonQuestion9.text = resources.getString(R.string.common_questions_text_9, shortDriveName)
        binding.textViewCommonQuestion10.text = resources.getString(R.string.common_questions_text_10, shortDriveName)

        // Each question opens the URL resource with the same index, and requireActivity is called
        // at click time, not when the listener is set.
        binding.textViewCommonQuestion1.setOnClickListener { openWebPage(requireActivity(), getString(R.string.common_questions_url_1)) }
        binding.textViewCommonQuestion2.setOnClickListener { openWebPage(requireActivity(), getString(R.string.common_questions_url_2)) }
        binding.textViewCommonQuestion3.setOnClickListener { openWebPage(requireActivity(), getString(R.string.common_questions_url_3)) }
        binding.textViewCommonQuestion4.setOnClickListener { openWebPage(requireActivity(), getString(R.string.common_questions_url_4)) }
        binding.textViewCommonQuestion5.setOnClickListener { openWebPage(requireActivity(), getString(R.string.common_questions_url_5)) }
        binding.textViewCommonQuestion6.setOnClickListener { openWebPage(requireActivity(), getString(R.string.common_questions_url_6)) }
        binding.textViewCommonQuestion7.setOnClickListener { openWebPage(requireActivity(), getString(R.string.common_questions_url_7)) }
        binding.textViewCommonQuestion8.setOnClickListener { openWebPage(requireActivity(), getString(R.string.common_questions_url_8)) }
        binding.textViewCommonQuestion9.setOnClickListener { openWebPage(requireActivity(), getString(R.string.common_questions_url_9)) }
        binding.textViewCommonQuestion10.setOnClickListener { openWebPage(requireActivity(), getString(R.string.common_questions_url_10)) }

        // This link uses its own string resource rather than one of the numbered question URLs.
        binding.textViewCommonQuestionsFindMoreAnswers.setOnClickListener { openWebPage(requireActivity(), getString(R.string.common_questions_find_more_answers)) }

        // Returns the root of the binding inflated above, detached from container because
        // attachToParent was false.
        return binding.root
    }

}
