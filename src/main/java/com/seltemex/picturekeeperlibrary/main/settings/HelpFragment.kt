/*
 * Shows the help menu, where each option has an image button and a text button bound to the same
 * action. Calling support dials a number directly and shows a dialog with the number when the call
 * cannot be started. Email support and the FAQ web page open as child fragments stacked in this
 * fragment's own container. Advanced options go through MainActivity's fragment stack, and both
 * back buttons call goBack.
 */
package com.seltemex.picturekeeperlibrary.main.settings

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.main.BaseFragment
import com.seltemex.picturekeeperlibrary.main.MainActivity
import com.seltemex.picturekeeperlibrary.main.WebFragment

class HelpFragment : BaseFragment() {
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_help, container, false)
        initUI(view)

        return view
    }

    private fun initUI(view: View){
        view.findViewById<ImageButton>(R.id.imageButtonCallSupport).setOnClickListener {
            callSupportClick()
        }
        view.findViewById<Button>(R.id.buttonCallSupport).setOnClickListener {
            callSupportClick()
        }
        view.findViewById<ImageButton>(R.id.imageButtonEmailSupport).setOnClickListener {
            emailSupportClick()
        }
        view.findViewById<Button>(R.id.buttonEmailSupport).setOnClickListener {
            emailSupportClick()
        }
        view.findViewById<ImageButton>(R.id.imageButtonFAQ).setOnClickListener {
            faqClick()
        }
        view.findViewById<Button>(R.id.buttonFAQ).setOnClickListener {
            faqClick()
        }
        view.findViewById<ImageButton>(R.id.imageButtonAdvancedOptions).setOnClickListener {
            advancedOptionsClick()
        }
        view.findViewById<Button>(R.id.buttonAdvancedOptions).setOnClickListener {
            advancedOptionsClick()
        }
        view.findViewById<Button>(R.id.buttonBack).setOnClickListener {
            goBack()
        }
        view.findViewById<ImageButton>(R.id.imageButtonBack).setOnClickListener {
            goBack()
        }
    }

    private fun callSupportClick(){
        try{
            // ACTION_CALL places the call with no dialer step. Any exception, such as a missing
            // call permission or no app to handle the intent, leads to the alert instead.
            startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "+5555550100")))
        } catch (e: Exception){
            showAlertDialog {
                setMessage("Our Support team can be reached at (555) 555-0100")
                val positiveText = getString(R.string.common_ok)
                positiveButton(positiveText)
            }
        }
    }
    private fun emailSupportClick(){
        addFragment(EmailSupportFragment(), "emailSupportFragment")
    }
    private fun faqClick(){
        val url = getString(R.string.url_faq)
        addFragment(WebFragment.newInstance(url, "FAQ"), "webFragment")
    }
    /**
     * Unlike the other options, this goes through the host activity, so it requires the fragment
     * to be hosted by MainActivity.
     */
    private fun advancedOptionsClick(){
        (activity as MainActivity).addFragment(
                AdvancedOptionsFragment(), "advancedOptionsFragment", false
        )
    }

    /**
     * Adds the fragment on top of the current child rather than replacing it, inside
     * R.id.fragmentContainer of this fragment's layout. It also records a back-stack entry, so
     * Back removes it.
     */
    private fun addFragment(fragment: BaseFragment, tag: String) {
        childFragmentManager
                .beginTransaction()
                .add(R.id.fragmentContainer, fragment, tag)
                .addToBackStack(null)
                .commit()
    }
}
