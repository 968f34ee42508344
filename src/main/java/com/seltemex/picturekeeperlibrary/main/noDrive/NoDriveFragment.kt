package com.seltemex.picturekeeperlibrary.main.noDrive

import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.main.BaseFragment
import com.seltemex.picturekeeperlibrary.main.MainActivity
import com.seltemex.picturekeeperlibrary.main.WebFragment
import com.seltemex.picturekeeperlibrary.utils.Tools
import java.util.Calendar

class NoDriveFragment : BaseFragment() {
    private lateinit var textViewCopyright : TextView
    private lateinit var textViewVersion : TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_no_drive, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)
    }

    /*
     * Init UI elements
     */
    fun initUI(view: View) {
        textViewCopyright = view.findViewById(R.id.textViewCopyright)
        textViewVersion = view.findViewById(R.id.textViewVersion)
        val buttonPurchaseDrive : Button = view.findViewById(R.id.buttonPurchaseDrive)
        buttonPurchaseDrive.setOnClickListener {
            purchaseDriveClick()
        }
        val buttonHelp : Button = view.findViewById(R.id.buttonHelp)
        buttonHelp.setOnClickListener {
            helpClick()
        }
        updateVersionAndCopyright()
    }

    private fun updateVersionAndCopyright() {
        val copyrightString = getString(R.string.home_copyright)
        textViewCopyright.text = String.format(copyrightString, Calendar.getInstance().get(Calendar.YEAR))

        try {
            // Requires the fragment to be attached. If the lookup fails, the trace is printed and
            // the version text keeps its layout value.
            val pInfo: PackageInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
            val versionString = getString(R.string.intro_version)
            textViewVersion.text = String.format(versionString, pInfo.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }

    private fun purchaseDriveClick() {
        val activity = activity as MainActivity
        // Opens the purchase page in a WebFragment built from the url_additional_drive string with
        // an empty second argument, under the tag webFragment. It passes false to addFragment,
        // where both help screens pass true.
        activity.addFragment(WebFragment.newInstance(getString(R.string.url_additional_drive), "") as BaseFragment, "webFragment", false)
    }

    private fun helpClick() {
        // When Tools.isChromeOS() returns true, the Chrome OS help screen is shown. Any other
        // device gets the generic help screen, and each uses its own tag.
        if (Tools.isChromeOS()) {
            (activity as MainActivity).addFragment(NoDriveHelpChromeFragment() as BaseFragment, "noDriveHelpChromeFragment", true)
        } else {
            (activity as MainActivity).addFragment(NoDriveHelpFragment() as BaseFragment, "noDriveHelpFragment", true)
        }
    }
}
