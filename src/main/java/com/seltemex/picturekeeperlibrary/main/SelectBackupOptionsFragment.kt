/*
 * Lets the user choose which kinds of content to back up by tying six switches to stored flags in
 * prefs, then moves on to the backup search screen. Each switch starts from its stored flag. On
 * change it writes the flag back, logs the new value and re-checks whether any of the four
 * file-type switches is still on. Contacts work differently: turning it on requests READ_CONTACTS
 * through RxPermissions, and the grant result sets both the flag and the switch. That permission
 * subscription is kept until the view is destroyed.
 */
package com.seltemex.picturekeeperlibrary.main

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.Switch
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.main.backup.BackupSearcherFragment
import com.seltemex.picturekeeperlibrary.prefs
import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.disposables.Disposable

class SelectBackupOptionsFragment : BaseFragment() {
    /**
     * Created in onViewCreated before initUI runs, so the contacts listener can always use it.
     */
    private lateinit var rxPermission: RxPermissions
    /**
     * Only the latest permission request is held; each new request overwrites the previous
     * reference.
     */
    private var contactsPermissionDisposable: Disposable? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_select_backup_options, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        rxPermission = RxPermissions(this@SelectBackupOptionsFragment)

        initUI(view)
    }

    override fun onDestroyView() {
        // Disposing here stops a late grant callback from calling requireView on a destroyed view,
        // which would throw.
        contactsPermissionDisposable?.dispose()
        contactsPermissionDisposable = null
        super.onDestroyView()
    }

    fun initUI(view: View) {
        // The stored state is applied before the listener is attached, so restoring it does not
        // write prefs, log or show alerts.
        requireView().findViewById<Switch>(R.id.switchPhotos).isChecked =
            prefs.isPhotoBackupEnabled
        requireView().findViewById<Switch>(R.id.switchPhotos).setOnCheckedChangeListener { _, isChecked ->
            prefs.isPhotoBackupEnabled = isChecked
            LogTools.logMessage(
                TAG,
                "Photos backup was " + (if (prefs.isPhotoBackupEnabled) "enabled" else "disabled")
            )
            checkSearchOptions()
        }

        requireView().findViewById<Switch>(R.id.switchVideos).isChecked =
            prefs.isVideoBackupEnabled
        requireView().findViewById<Switch>(R.id.switchVideos).setOnCheckedChangeListener { _, isChecked ->
            prefs.isVideoBackupEnabled = isChecked
            LogTools.logMessage(
                TAG,
                "Video backup was " + (if (prefs.isVideoBackupEnabled) "enabled" else "disabled")
            )
            checkSearchOptions()
        }

        requireView().findViewById<Switch>(R.id.switchContacts).isChecked =
            prefs.isContactBackupEnabled
        // Turning the switch on does not write the flag here; the permission callback decides it.
        // Turning it off writes false at once, without any permission call.
        requireView().findViewById<Switch>(R.id.switchContacts).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                enableContacts()
            } else {
                prefs.isContactBackupEnabled = false
                LogTools.logMessage(
                    TAG,
                    "Contact backup was " + (if (prefs.isContactBackupEnabled) "enabled" else "disabled")
                )
                checkSearchOptions()
            }
        }

        requireView().findViewById<Switch>(R.id.switchDocuments).isChecked =
            prefs.isDocumentBackupEnabled
        requireView().findViewById<Switch>(R.id.switchDocuments).setOnCheckedChangeListener { _, isChecked ->
            prefs.isDocumentBackupEnabled = isChecked
            LogTools.logMessage(
                TAG,
                "Document backup was " + (if (prefs.isDocumentBackupEnabled) "enabled" else "disabled")
            )
            checkSearchOptions()
        }

        requireView().findViewById<Switch>(R.id.switchMusic).isChecked =
            prefs.isMusicBackupEnabled
        requireView().findViewById<Switch>(R.id.switchMusic).setOnCheckedChangeListener { _, isChecked ->
            prefs.isMusicBackupEnabled = isChecked
            LogTools.logMessage(
                TAG,
                "Music backup was " + (if (prefs.isMusicBackupEnabled) "enabled" else "disabled")
            )
            checkSearchOptions()
        }

        requireView().findViewById<Switch>(R.id.switchGooglePhotos).isChecked =
            prefs.isGooglePhotoBackupEnabled
        requireView().findViewById<Switch>(R.id.switchGooglePhotos).setOnCheckedChangeListener { _, isChecked ->
            prefs.isGooglePhotoBackupEnabled = isChecked
            LogTools.logMessage(
                TAG,
                "Google Photos backup was " + (if (prefs.isGooglePhotoBackupEnabled) "enabled" else "disabled")
            )

            // The alert appears only when the switch is turned on. checkSearchOptions still runs
            // afterwards, so if all four file-type switches are off, both dialogs are requested.
            if (prefs.isGooglePhotoBackupEnabled) {
                showGooglePhotosAlert()
            }
            checkSearchOptions()
        }

        // Navigation does not depend on which switches are on. The last argument is passed as true
        // to replaceCurrentFragment.
        requireView().findViewById<Button>(R.id.buttonNext).setOnClickListener {
            (activity as? MainActivity)?.replaceCurrentFragment(
                BackupSearcherFragment(),
                "backupSearcherFragment", true
            )
        }
    }

    private fun enableContacts() {
        checkContactsPermissions()
    }

    private fun checkContactsPermissions() {
        contactsPermissionDisposable = rxPermission
            .request(
                Manifest.permission.READ_CONTACTS
            )
            .subscribe({ granted ->
                prefs.isContactBackupEnabled = granted
                // Setting isChecked fires the listener only if the state actually changes. On a
                // grant the switch is already on, so nothing more happens. On a denial it goes
                // from on to off, so the else branch runs: it writes false, logs, and calls
                // checkSearchOptions before the call below.
                requireView().findViewById<Switch>(R.id.switchContacts).isChecked =
                    prefs.isContactBackupEnabled
                checkSearchOptions()
            })
    }

    private fun showGooglePhotosAlert() {
        showAlertDialog {
            setTitle(getString(R.string.common_attention))
            setMessage(
                "Google Photos backup requires a WiFi or data connection. Searching and backup may take" +
                        " more time, depending on connection speed."
            )
            // The OK action adds no behaviour of its own.
            positiveButton(
                getString(R.string.common_ok)
            ) { }
        }
    }

    // Warns the user when none of the file type switches is on
    private fun checkSearchOptions() {
        // Only music, documents, videos and photos are checked; contacts and Google Photos do not
        // count. For example, with only contacts and Google Photos on, the warning still appears.
        // The switch states match prefs because every listener writes its flag.
        if (!requireView().findViewById<Switch>(R.id.switchMusic).isChecked &&
            !requireView().findViewById<Switch>(R.id.switchDocuments).isChecked &&
            !requireView().findViewById<Switch>(R.id.switchVideos).isChecked &&
            !requireView().findViewById<Switch>(R.id.switchPhotos).isChecked) {

            showAlertDialog {
                setTitle(getString(R.string.common_attention))
                setMessage(
                    "No file types have been selected, which means nothing will be backed up. Please enable at least one file type."
                )
                positiveButton(
                    getString(R.string.common_ok)
                ) { }
            }
        }
    }
}
