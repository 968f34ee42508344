package com.seltemex.picturekeeperlibrary.main.drivePermissions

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
import java.util.Calendar

class NonPKDriveFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_non_pkdrive, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.buttonHelp).setOnClickListener {
            (activity as MainActivity).addFragment(WebFragment.newInstance(getString(R.string.url_faq), "FAQs"), "", true)
        }

        view.findViewById<Button>(R.id.buttonPurchaseDrive).setOnClickListener {
            (activity as MainActivity).addFragment(WebFragment.newInstance(getString(R.string.url_additional_drive), "Purchase Drive"), "", true)
        }

        view.findViewById<Button>(R.id.buttonInAppPurchase).setOnClickListener {
            (activity as MainActivity).purchaseDrive()
        }

        // Runs from onViewCreated because the method reads the fragment's view, which is set only
        // after onCreateView returns.
        updateVersionAndCopyright()
    }

    private fun updateVersionAndCopyright() {

        val copyRight = String.format(getString(R.string.home_copyright), Calendar.getInstance().get(Calendar.YEAR))

        // The view is read through view!!, so calling this before the view exists, or after it is
        // destroyed, throws.
        view!!.findViewById<TextView>(R.id.textViewCopyright).text = copyRight

        try {
            // If the package lookup throws NameNotFoundException, it is only printed, and the
            // version text keeps its layout value.
            val pInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
            val versionName = pInfo.versionName
            view!!.findViewById<TextView>(R.id.textViewVersion).text = String.format(getString(R.string.intro_version), versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }
}
