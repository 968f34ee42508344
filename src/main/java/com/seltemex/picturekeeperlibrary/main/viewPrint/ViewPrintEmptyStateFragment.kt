/*
 * Shows the screen for when nothing has been backed up yet. Its single button starts a backup.
 * Tapping it asks, one after another, for the contacts, write-storage and read-storage permissions
 * through RxPermissions. Only when both storage permissions are granted does it push
 * BackupSearcherFragment through MainActivity. Denying contacts does not stop the chain; it only
 * turns contact backup off in prefs. Each time it resumes after files have been saved, it pops
 * itself off the back stack it was added to, so the listing beneath it shows again.
 */
package com.seltemex.picturekeeperlibrary.main.viewPrint

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.infrastructure.DriveData
import com.seltemex.picturekeeperlibrary.main.BaseFragment
import com.seltemex.picturekeeperlibrary.main.MainActivity
import com.seltemex.picturekeeperlibrary.main.backup.BackupSearcherFragment
import com.seltemex.picturekeeperlibrary.prefs
import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.Tools
import com.tbruyelle.rxpermissions2.RxPermissions

class ViewPrintEmptyStateFragment : BaseFragment() {
    private lateinit var rxPermission: RxPermissions

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_view_print_empty_state, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUI(view)
    }

    fun initUI(view:View) {
        // Created here during onViewCreated, before any click can reach startBackup, because the
        // field is lateinit and reading it uninitialised would throw.
        rxPermission = RxPermissions(this)

        val buttonStartBackup = view.findViewById<Button>(R.id.buttonStartBackup)
        buttonStartBackup.setOnClickListener {
            startBackupClick()
        }

        // The flagged variant only swaps the overlay, icon and button artwork; layout and
        // behaviour stay the same.
        if (Tools.isPhotoStickPro()) {
            val imageViewOverlay = view.findViewById<ImageView>(R.id.imageViewBlueOverlay)
            val imageViewUpdatesIcon = view.findViewById<ImageView>(R.id.imageViewError)
            imageViewOverlay.setImageResource(R.drawable.background_green_overlay)
            imageViewUpdatesIcon.setImageResource(R.drawable.photos_icon_green)

            buttonStartBackup.setBackgroundResource(R.drawable.button_orange)

        }
    }

    override fun onResume() {
        super.onResume()
        // ViewPrintFragment adds this screen with addToBackStack, so popping here removes it. The
        // pop is only scheduled, and it happens on any resume where the saved-file count is above
        // zero, for example on returning from a finished backup.
        if (DriveData.getInstance().filesSaved > 0) {
            fragmentManager?.popBackStack() // schedule to be popped because a backup just completed
        }
    }

    private fun startBackupClick() {
        startBackup()
    }

    private fun startBackup() {
        // Each request is made inside the previous subscriber, so the dialogs appear one at a time
        // in this order. The contacts result only changes prefs and never blocks what follows.
        rxPermission?.request(Manifest.permission.READ_CONTACTS)?.subscribe { granted ->
            if (!granted) {
                prefs.setContactBackupEnabled(false)
                LogTools.logMessage(TAG, "User denied read contacts")
            }
            rxPermission?.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)?.subscribe { writeExternalGranted ->
                if (writeExternalGranted) {
                    // Read-storage is asked for only after write-storage was granted. A denial at
                    // either step ends the chain without navigating or giving any message.
                    rxPermission?.request(Manifest.permission.READ_EXTERNAL_STORAGE)?.subscribe { readExternalGranted ->
                        if (readExternalGranted) {
                            (activity as? MainActivity)?.addFragment(BackupSearcherFragment(), "backupSearcherFragment", true)
                        }
                    }
                }
            }
        }

    }
}
