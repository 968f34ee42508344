package com.seltemex.picturekeeperlibrary.main.drivePermissions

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
import java.util.Calendar

class PermissionsFragment : BaseFragment() {
    private lateinit var textViewCopyright : TextView
    private lateinit var textViewVersion : TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_permissions, container, false)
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
        val imageViewBackup : Button = view.findViewById(R.id.buttonPermissions)
        // The safe cast means a tap does nothing, rather than throwing, when the host is not a
        // MainActivity.
        imageViewBackup.setOnClickListener {
            val activity = activity as? MainActivity
            activity?.requestPermissions()
        }
        updateVersionAndCopyright()
    }

    private fun updateVersionAndCopyright() {
        val copyrightString = getString(R.string.home_copyright)
        textViewCopyright.text = String.format(copyrightString, Calendar.getInstance().get(Calendar.YEAR))

        try {
            // Needs an attached activity. If the package lookup fails, only the stack trace is
            // printed and the version text keeps its layout value.
            val pInfo: PackageInfo = activity!!.packageManager.getPackageInfo(activity!!.packageName, 0)
            val versionString = getString(R.string.intro_version)
            textViewVersion.text = String.format(versionString, pInfo.versionName)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
    }
}
