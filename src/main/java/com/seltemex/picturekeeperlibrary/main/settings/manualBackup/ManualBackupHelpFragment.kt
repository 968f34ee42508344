/*
 * Shows the manual backup help screen and sends each of its three support options to a handler: a
 * phone call, an email form and an FAQ web page. The layout is inflated in onCreateView and its
 * buttons are wired in onViewCreated. The email and FAQ handlers push fragments through
 * MainActivity, so this fragment only works while hosted by that activity.
 */
package com.seltemex.picturekeeperlibrary.main.settings.manualBackup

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
import com.seltemex.picturekeeperlibrary.main.settings.EmailSupportFragment

class ManualBackupHelpFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_manual_backup_help, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)
    }

    /**
     * Each option has an icon button and a text button that call the same handler, so both targets
     * behave the same. Every id must exist in the inflated layout, or the lookup has no view to
     * attach a listener to.
     */
    private fun initUI(view: View) {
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
    }

    private fun callSupportClick(){
        try {
            // ACTION_CALL dials without showing the dialer first. A missing call permission or no
            // app to handle the intent throws, which falls through to the dialog below.
            val intent = Intent(Intent.ACTION_CALL, Uri.parse("tel:+5555550100"))
            startActivity(intent)
        } catch (e: Exception) {
            // The fallback shows the number as text so the user can still dial it by hand.
            showAlertDialog {
                setMessage("Our Support team can be reached at (555) 555-0100")
                positiveButton(getString(R.string.common_ok))
            }
        }
    }

    /**
     * The casts to MainActivity throw if another activity hosts this fragment.
     */
    private fun emailSupportClick(){
        (activity as MainActivity).addFragment(EmailSupportFragment(), "emailSupportFragment", true)
    }

    /**
     * The FAQ address comes from string resources and opens in the in-app WebFragment with the
     * title FAQ.
     */
    private fun faqClick(){
        (activity as MainActivity).addFragment(WebFragment.newInstance(getString(R.string.url_faq), "FAQ"), "webFragment", true)
    }
}
