/*
 * Shows the result screen after a backup ends, using counts and a status read from the BackupData
 * singleton once, when the fragment is constructed. initUI wires the buttons and lateinit views,
 * then updateBackupStatus compares copied against expected counts to pick the title, icon, overlay
 * and any failure message, and a REFRESH_FILES broadcast follows. Manual backups hide View & Print
 * and post a OneSignal notification to this device. Both navigation buttons reset BackupData
 * before popping MainActivity's back stack and switching its selected index, which is safe for
 * this screen because its counts were already captured in fields.
 */
package com.seltemex.picturekeeperlibrary.main.backup

import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.onesignal.OneSignal
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.main.BaseFragment
import com.seltemex.picturekeeperlibrary.main.MainActivity
import com.seltemex.picturekeeperlibrary.main.WebFragment
import com.seltemex.picturekeeperlibrary.main.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.main.viewPrint.shouldShowRating
import com.seltemex.picturekeeperlibrary.prefs
import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.TAG

import org.json.JSONException
import org.json.JSONObject

class BackupCompleteFragment : BaseFragment() {

    private lateinit var backupIcon: ImageView
    private lateinit var backupBackground: ImageView
    private lateinit var backupTitle: TextView
    private lateinit var backupMessage: TextView
    private lateinit var backupError: TextView

    /**
     * These are read once at construction, so later changes to BackupData, including
     * resetBackupData in the click handlers, do not change what this screen shows or compares.
     */
    private val backupStatus = BackupData.getInstance().backupStatus
    private val assetsCopied = BackupData.getInstance().assetsCopied
    private val assetsToCopy = BackupData.getInstance().assetsToCopy.get()
    /**
     * Set true in onResume and false in onPause.
     */
    private var isInForeground = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_backup_complete, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUI(view)
    }

    /**
     * The lateinit views must be assigned before updateBackupStatus runs, or reading them throws
     * UninitializedPropertyAccessException.
     */
    fun initUI(view: View) {
        val viewPrint = view.findViewById<Button>(R.id.buttonViewAndPrint)
        viewPrint.setOnClickListener {
            viewPrintClicked()
        }

        val goHome = view.findViewById<Button>(R.id.buttonGoHome)
        goHome.setOnClickListener {
            goHomeClicked()
        }

        backupIcon = view.findViewById(R.id.imageViewStatusIcon)
        backupBackground = view.findViewById(R.id.imageViewOverlay)
        backupTitle = view.findViewById(R.id.textViewBackupCompleteTitle)
        backupMessage = view.findViewById(R.id.textViewBackupCompleteMessage)
        backupError = view.findViewById(R.id.textViewBackupCompleteError)

        updateBackupStatus()
        refreshViewFiles()

        if (BackupData.getInstance().isManualBackup) {
            this.view!!.findViewById<Button>(R.id.buttonViewAndPrint).visibility = View.INVISIBLE

            try {
                // Targets only the id stored in prefs; a JSONException is printed and the screen
                // carries on without a notification.
                val data = JSONObject("{'contents': {'en':'" + "Backup Complete!" + "'}, 'include_player_ids': ['" + prefs.oneSignalId + "']}")
                OneSignal.postNotification(data, null)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // The drive warning stays visible only for non-manual backups without SAF, until the user
        // taps the button wired below.
        if (BackupData.getInstance().isManualBackup || prefs.isSAFEnabled) {
            val driveWarning = view.findViewById<LinearLayout>(R.id.linearLayoutDriveWarning)
            driveWarning.visibility = View.GONE
        }

        val iUnderstand = view.findViewById<Button>(R.id.buttonDriveWarning)
        iUnderstand.setOnClickListener {
            val driveWarning = view.findViewById<LinearLayout>(R.id.linearLayoutDriveWarning)
            driveWarning.visibility = View.GONE
        }
    }

    private fun updateBackupStatus() {
        // Success needs an exact match, e.g. 98 of 100 gives the failure title, error icon and
        // white overlay, while 0 of 0 counts as success.
        val success = assetsCopied == assetsToCopy

        backupMessage.text = String.format(getString((if (BackupData.getInstance().isManualBackup) R.string.backup_complete_files_copied_manual_backup else R.string.backup_complete_files_copied)), assetsCopied, assetsToCopy)
        backupTitle.text = getString((if (success) R.string.backup_complete_success else R.string.backup_complete_failure))

        backupIcon.setImageResource(if (success) R.drawable.success_icon else R.drawable.error_icon)
        backupBackground.setImageResource(if (success) R.drawable.background_green_overlay else R.drawable.background_white_overlay)

        if (success) {
            // Recorded only on success; a failed backup leaves the flag untouched.
            PhoneHomeData.getInstance().setBoolValue("is_backup_complete", true)
        }

        // Show an alert for the failure reason, if any
        when (backupStatus) {
            BackupData.BackupStatus.DID_FAIL_LOW_STORAGE -> showLowStorageAlert()
            BackupData.BackupStatus.DID_FAIL_LOW_BATTERY -> showLowBatteryAlert()
            BackupData.BackupStatus.DID_FAIL_DRIVE_DISCONNECTED -> showDriveDisconnectedAlert()
            else -> {}
        }

        // Requires at least one copied file, so a 0 of 0 "success" does not trigger the rating
        // prompt.
        shouldShowRating = success && assetsCopied > 0
    }

    /**
     * Needs the fragment attached, since context is force-unwrapped.
     */
    private fun refreshViewFiles() {
        // Refresh files for View & Print screen
        LocalBroadcastManager.getInstance(context!!).sendBroadcast(Intent("REFRESH_FILES"))
    }

    private fun viewPrintClicked() {
        LogTools.logMessage(TAG, "User tapped View & Print")
        LogTools.logMessage(TAG, "Alternate viewer is " + (if (prefs.useAsyncHttpServer) "enabled" else "disabled"))

        // Clears the shared backup state before leaving, so the next visit to the backup flow
        // starts fresh.
        BackupData.getInstance().resetBackupData()

        // The view-files flag is sent only when clone backup is enabled, unlike the go-home flag,
        // which depends on files copied.
        if (prefs.isCloneBackupEnabled) {
            PhoneHomeData.getInstance().setBoolValue("is_view_files_clicked", true)
        }

        (activity as MainActivity).popAllBackStack()
        (activity as MainActivity).setSelectedIndex(2)
    }

    /**
     * Index 0 is where Go Home lands, while View & Print selects index 2; both clear the back
     * stack first.
     */
    fun goHomeClicked() {
        BackupData.getInstance().resetBackupData()

        if (assetsCopied > 0) {
            PhoneHomeData.getInstance().setBoolValue("is_go_home_clicked", true)
        }
        (activity as MainActivity).popAllBackStack()
        (activity as MainActivity).setSelectedIndex(0)
    }

    private fun showLowStorageAlert() {
        // The format argument is the count left uncopied, e.g. 100 expected and 98 copied gives 2.
        backupError.text = String.format(getString(R.string.backup_complete_drive_full), assetsToCopy - assetsCopied)

        val alertText = String.format(getString(R.string.backup_complete_drive_full), assetsToCopy - assetsCopied)
        val clickableLink = SpannableString(alertText)
        // Tapping opens a WebFragment in this fragment's child manager inside
        // R.id.fragment_container, added to the back stack so Back closes it.
        val clickableSpan: ClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                val webPage: String = getString(R.string.url_additional_drive)
                childFragmentManager.beginTransaction().add(R.id.fragment_container, WebFragment.newInstance(webPage, "Additional Drive"), "WebFragment").addToBackStack(null).commit()
            }

            override fun updateDrawState(ds: TextPaint) {
                super.updateDrawState(ds)
                ds.isUnderlineText = true
                ds.color = ContextCompat.getColor(activity!!, R.color.pk_dark_grey)
            }
        }

        // The span covers exactly the phrase "Click here", which is ten characters long, so the
        // formatted string must contain that phrase.
        val startIndexOfLink = alertText.indexOf("Click here")
        clickableLink.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + 10,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        // LinkMovementMethod is what routes touches on the TextView to the ClickableSpan.
        backupError.isLinksClickable = true
        backupError.movementMethod = LinkMovementMethod.getInstance()
        backupError.setText(clickableLink, TextView.BufferType.SPANNABLE)
    }

    private fun showLowBatteryAlert() {
        backupError.text = getString(R.string.backup_complete_low_battery)
    }

    private fun showDriveDisconnectedAlert() {
        backupError.text = getString(R.string.backup_complete_drive_disconnected)
    }

    override fun onPause() {
        super.onPause()
        isInForeground = false
    }

    override fun onResume() {
        super.onResume()
        isInForeground = true
    }
}
