/*
 * Shows the first manual backup screen and offers two ways to start: back up what a search finds,
 * or back up files the user picks. Each button asks for contacts, write storage and read storage
 * permission in turn through RxPermissions, warns when WiFi is off, then marks the shared
 * BackupData singleton as a manual backup of the chosen kind before moving on. The search path
 * opens BackupSearcherFragment. The pick path starts SelectFilesActivity and opens
 * BackupCopierFragment when it returns OK. A result with request code 2 turns the returned URIs
 * into backup entries on a background thread, showing progress on the UI thread.
 */
package com.seltemex.picturekeeperlibrary.main.settings.manualBackup

import android.Manifest
import android.app.Activity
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
import com.seltemex.picturekeeperlibrary.main.backup.BackupCopierFragment
import com.seltemex.picturekeeperlibrary.main.backup.BackupSearcherFragment
import com.seltemex.picturekeeperlibrary.main.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.main.backup.selectFiles.SelectFilesActivity
import com.seltemex.picturekeeperlibrary.prefs
import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.Tools
import com.tbruyelle.rxpermissions2.RxPermissions
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ManualBackupStep1Fragment : BaseFragment() {

    /**
     * Set in initUI before the click listeners that use it are attached, so neither click handler
     * can see it uninitialized.
     */
    private lateinit var rxPermission: RxPermissions

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_manual_backup_step1, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUI(view)
    }

    private fun initUI(view: View) {
        view.findViewById<Button>(R.id.buttonNeedHelp).setOnClickListener {
            (activity as MainActivity).addFragment(ManualBackupHelpFragment(), "manualBackupHelpFragment", true)
        }

        // Bound to this fragment, so each permission prompt and its answer belong to this screen.
        rxPermission = RxPermissions(this)

        view.findViewById<Button>(R.id.buttonStartBackup).setOnClickListener { startBackupClick() }
        view.findViewById<Button>(R.id.buttonSelectFiles).setOnClickListener { selectFilesClick() }
    }

    /**
     * The three requests are nested, so each is asked only after the previous one is answered. A
     * contacts denial does not stop the backup, but a denial of either storage permission ends the
     * chain with only a log line.
     */
    private fun startBackupClick() {
        PhoneHomeData.getInstance().setBoolValue("is_drive_start_backup_clicked", true)

        rxPermission
                .request(Manifest.permission.READ_CONTACTS)
                .subscribe { grantedReadContacts ->
                    if (!grantedReadContacts) {
                        // Contacts are skipped for later backups, but the storage requests still
                        // follow.
                        prefs.contactBackupEnabled = false
                        LogTools.logMessage(TAG, "User denied read contacts permission")
                    }

                    rxPermission
                            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe { grantedWriteStorage ->
                                if (grantedWriteStorage) {

                                    rxPermission
                                            .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                                            .subscribe { grantedReadStorage ->
                                                if (grantedReadStorage) {
                                                    BackupData.getInstance().backupType = BackupData.BackupType.INCREMENTAL
                                                    BackupData.getInstance().isManualBackup = true

                                                    // Cancel closes the dialog without navigating and
                                                    // leaves the backup type and manual flag set above
                                                    // in place.
                                                    if (!Tools.isConnectedToWiFi()) {
                                                        showAlertDialog {
                                                            setTitle("No WiFi Connection")
                                                            setMessage("You are not connected to WiFi. Standard data rates may apply")
                                                            positiveButton("Continue") { goToSearching() }
                                                            negativeButton("Cancel")
                                                        }
                                                    } else {
                                                        goToSearching()
                                                    }
                                                } else {
                                                    LogTools.logMessage(TAG, "User denied read external storage")
                                                }
                                            }
                                } else {
                                    LogTools.logMessage(TAG, "User denied write external storage")
                                }
                            }
                }
    }

    /**
     * Reached directly when on WiFi, or from the dialog's Continue button.
     */
    fun goToSearching() {
        BackupData.getInstance().resetBackupData()

        // Set again after the reset, so the flag is true when the searcher starts.
        BackupData.getInstance().isManualBackup = true
        (activity as? MainActivity)?.addFragment(BackupSearcherFragment(), "backupSearcherFragment", true)
    }

    /**
     * Unlike startBackupClick, this ignores the contacts answer entirely. A denied storage
     * permission ends the chain silently, without a log line or a change to prefs.
     */
    private fun selectFilesClick() {
        PhoneHomeData.getInstance().setBoolValue("is_select_files_to_backup_clicked", true)

        rxPermission
                .request(Manifest.permission.READ_CONTACTS)
                .subscribe {
                    rxPermission
                            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .subscribe { granted ->
                                if (granted) {

                                    rxPermission
                                            .request(Manifest.permission.READ_EXTERNAL_STORAGE)
                                            .subscribe { grantedStorage ->
                                                if (grantedStorage) {

                                                    if (!Tools.isConnectedToWiFi()) {
                                                        showAlertDialog {
                                                            setTitle("No WiFi Connection")
                                                            setMessage("You are not connected to WiFi. Standard data rates may apply")
                                                            positiveButton("Continue") { goToSelectFiles() }
                                                            negativeButton("Cancel")
                                                        }
                                                    } else {
                                                        goToSelectFiles()
                                                    }

                                                }
                                            }
                                }
                            }
                }
    }

    /**
     * Runs from the dialog or a permission callback, so the fragment may no longer be attached
     * when it is called.
     */
    fun goToSelectFiles() {
        // A permission result can reach this fragment after it was destroyed.
        if (activity == null) return
        BackupData.getInstance().backupType = BackupData.BackupType.SELECT_FILES
        BackupData.getInstance().isManualBackup = true

        // 411: files picked in SelectFilesActivity
        startActivityForResult(Intent(context, SelectFilesActivity::class.java), 411)
    }

    /**
     * Only RESULT_OK is handled. Request code 411 comes from goToSelectFiles and goes straight to
     * the copier. Request code 2 must carry an Intent whose URIs are loaded here first; any other
     * code or result does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2 && data != null) {
                // The URI loop runs off the main thread, and each uiThread block posts its
                // progress update back to the main thread.
                doAsync {
                    uiThread {
                        showProgressWithMessage("Loading. Please wait...")
                    }
                    
                    val uris = mutableListOf<Uri>()

                    // A multi-selection arrives as clipData and a single pick as data.data. For
                    // example, three picked files give a clipData with itemCount 3, so uris ends
                    // with 3 entries. With neither present, uris stays empty.
                    if (data.clipData != null) {
                        // multiple files selected
                        for (i in 0 until data.clipData!!.itemCount) {
                            val item = data.clipData!!.getItemAt(i)
                            uris.add(item.uri)
                        }
                    } else if (data.data != null) {
                        uris.add(data.data!!)
                    }

                    val totalCount = uris.size

                    // Clears earlier entries so this selection is not mixed with a previous
                    // backup.
                    BackupData.getInstance().resetBackupData()

                    uris.forEachIndexed { index, uri ->
                        uiThread {
                            // index counts from zero, so three files show "Loading 0 of 3" through
                            // "Loading 2 of 3". The update is posted before the file is added.
                            showProgressWithMessage("Loading $index of $totalCount. Please wait...")
                        }

                        BackupData.getInstance().addUriToBackup(uri)
                    }

                    uiThread {
                        hideProgress()

                        // The copier opens only if at least one asset was queued. With no URIs, or
                        // none that addUriToBackup counted, the progress just closes and the
                        // screen stays.
                        if (BackupData.getInstance().assetsToCopy.get() > 0) {
                            (activity as MainActivity).addFragment(BackupCopierFragment(), "backupCopierFragment", true)
                        }
                    }
                }


            } else if (requestCode == 411) {
                (activity as MainActivity).addFragment(BackupCopierFragment(), "backupCopierFragment", true)
            }
        }
    }
}
