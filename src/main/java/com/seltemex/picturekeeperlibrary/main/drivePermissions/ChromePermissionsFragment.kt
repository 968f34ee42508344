package com.seltemex.picturekeeperlibrary.main.drivePermissions

import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.main.BaseFragment
import java.util.Calendar

class ChromePermissionsFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_chrome_permissions, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.initUI(view)
    }

    fun initUI(view: View) {
        val buttonPermissions = view.findViewById<Button>(R.id.buttonPermissions)
        buttonPermissions.setOnClickListener {
            openPermissionsUrl()
        }
        updateVersionAndCopyright()
    }

    private fun openPermissionsUrl() {
        val targetUrl = "https://help.vendor.example/faqs/getting-started-chromebook/"
        // Wraps the target address in the googlechrome navigate scheme, so the Chrome app handles
        // it if it is installed.
        val uri: Uri = Uri.parse("googlechrome://navigate?url=$targetUrl")
        val i = Intent(Intent.ACTION_VIEW, uri)
        // Chrome cannot handle the intent, so open the page directly instead
        if (i.resolveActivity(activity!!.packageManager) == null) {
            i.data = Uri.parse(targetUrl)
        }
        activity!!.startActivity(i)
    }

    private fun updateVersionAndCopyright() {
        // Update the copyright info with the current year.
        val textViewCopyright: TextView = view!!.findViewById(R.id.textViewCopyright)
        // The home_copyright format string receives the current year from Calendar as its
        // argument.
        textViewCopyright.text = String.format(getString(R.string.home_copyright),
                Calendar.getInstance().get(Calendar.YEAR))


        // Update the application version to the user-visible version name.
        try {
            // Flags 0 asks for no extra package data, since only versionName is needed.
            val pInfo: PackageInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
            val version: String = pInfo.versionName

            val textViewVersion: TextView = view!!.findViewById(R.id.textViewVersion)
            textViewVersion.text = String.format(getString(R.string.intro_version), version)

        } catch (e: PackageManager.NameNotFoundException) {
            // If the lookup fails, the version text keeps whatever the layout defines.
            e.printStackTrace()
        }
    }
}
