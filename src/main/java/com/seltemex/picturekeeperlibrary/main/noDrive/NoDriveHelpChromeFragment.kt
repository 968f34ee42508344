/*
 * Shows the no-drive help screen used on Chrome OS, with three buttons. One leaves the screen
 * through the host's back handling, one pushes HelpFragment, and one opens an external device
 * guide. initUI wires them once the view exists, and the first two hard-cast the host to
 * MainActivity.
 */
package com.seltemex.picturekeeperlibrary.main.noDrive

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.main.BaseFragment
import com.seltemex.picturekeeperlibrary.main.MainActivity
import com.seltemex.picturekeeperlibrary.main.settings.HelpFragment

class NoDriveHelpChromeFragment : BaseFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_no_drive_help_chrome, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)
    }

    fun initUI(view: View) {
        val buttonGotIt : Button = view.findViewById(R.id.buttonGotIt)
        buttonGotIt.setOnClickListener {
            gotItClick()
        }
        val buttonSupport : Button = view.findViewById(R.id.buttonSupport)
        buttonSupport.setOnClickListener {
            supportClick()
        }
        val buttonInstructions : Button = view.findViewById(R.id.buttonInstructions)
        buttonInstructions.setOnClickListener {
            instructionsClick()
        }
    }

    /**
     * Closes this screen by calling the host activity's onBackPressed.
     */
    private fun gotItClick() {
        (activity as MainActivity).onBackPressed()
    }

    private fun supportClick() {
        (activity as MainActivity).addFragment(HelpFragment() as BaseFragment, "helpFragment", true)
    }

    private fun instructionsClick() {
        // Prefer opening the guide in Chrome, fall back to any browser
        var intent = Intent(Intent.ACTION_VIEW, Uri.parse("googlechrome://navigate?url=" + "https://vendor.example/pages/device-guide"))
        // If no installed app handles the Chrome scheme, resolveActivity returns null, so the data
        // is replaced with the plain web address that any browser can open. The activity!! call
        // requires the fragment to be attached.
        if (intent.resolveActivity(activity!!.packageManager) == null) {
            intent.setData(Uri.parse("https://vendor.example/pages/device-guide"))
        }
        activity?.startActivity(intent)
    }
}
