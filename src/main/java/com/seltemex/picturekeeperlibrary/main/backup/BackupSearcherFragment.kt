/*
 * Runs the file search step of a backup and shows its progress. The search starts right away, or
 * after a Google sign-in when Google Photos backup is enabled. The searcher calls back into this
 * fragment for each file, which refreshes the per-category counts from the shared BackupData. When
 * it finishes, the fragment moves on to BackupCopierFragment. The isPromptingCancel and
 * searchComplete fields let a completion that arrives while the cancel dialog is open wait until
 * the user answers.
 */
package com.seltemex.picturekeeperlibrary.main.backup

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.interfaces.BackupSearcherInterface
import com.seltemex.picturekeeperlibrary.main.GooglePhotosFragment
import com.seltemex.picturekeeperlibrary.main.MainActivity
import com.seltemex.picturekeeperlibrary.main.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.main.backup.models.BackupSearcher
import com.seltemex.picturekeeperlibrary.prefs
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.LogTools

import kotlinx.android.synthetic.main.fragment_backup_searcher.view.*

class BackupSearcherFragment : GooglePhotosFragment(), BackupSearcherInterface {

    // The searcher reports back through this fragment's BackupSearcherInterface methods.
    private var backupSearcher: BackupSearcher = BackupSearcher(this)

    // True only while the cancel dialog is showing; every dialog button sets it back to false.
    private var isPromptingCancel: Boolean = false
    // Records that the search finished while the dialog was open, so the chosen button can replay
    // that outcome.
    private var searchComplete: Boolean = false

    private lateinit var photoCount: TextView
    private lateinit var videoCount: TextView
    private lateinit var contactCount: TextView
    private lateinit var documentCount: TextView
    private lateinit var musicCount: TextView
    private lateinit var skippedCount: TextView
    // Running count of files the searcher did not save for backup.
    private var skipped: Int = 0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_backup_searcher, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initUI(view)

        // With Google Photos enabled, the search waits for sign-in; googleLoginDidComplete starts
        // it once a token exists.
        if (prefs.isGooglePhotoBackupEnabled()) {
            googleLogin()
        } else {
            backupSearcher.startSearch()
        }
    }

    fun initUI(view: View) {
        view.buttonCancel.setOnClickListener { _ ->
            cancelClick()
        }

        // A manual backup shows its own progress layout. The normal one is set INVISIBLE rather
        // than GONE, so it still keeps its space in the layout.
        view.linearLayoutManualBackupProgression.visibility = if (BackupData.instance.isManualBackup) View.VISIBLE else View.GONE
        view.linearLayoutBackupProgression.visibility = if (BackupData.instance.isManualBackup) View.INVISIBLE else View.VISIBLE
        view.textViewSearchingTitle.text = getString(if (BackupData.instance.isManualBackup) R.string.manual_backup_preparing else R.string.searching_title)
        view.textViewSearchingSubtitle.text = getString(if (BackupData.instance.isManualBackup) R.string.manual_searching_message else R.string.searching_message)
        photoCount = view.findViewById(R.id.textViewPhotosFound)
        videoCount = view.findViewById(R.id.textViewVideosFound)
        contactCount = view.findViewById(R.id.textViewContactsFound)
        documentCount = view.findViewById(R.id.textViewDocumentsFound)
        musicCount = view.findViewById(R.id.textViewMusicFound)
        skippedCount = view.findViewById(R.id.textViewSkipped)

        // Rows are hidden for disabled categories, but didSearchFile still writes counts into
        // their text views.
        view.linearLayoutPhotos.visibility = if (prefs.isPhotoBackupEnabled()) View.VISIBLE else View.GONE
        view.linearLayoutVideos.visibility = if (prefs.isVideoBackupEnabled()) View.VISIBLE else View.GONE
        view.linearLayoutContacts.visibility = if (prefs.isContactBackupEnabled()) View.VISIBLE else View.GONE
        view.linearLayoutDocuments.visibility = if (prefs.isDocumentBackupEnabled()) View.VISIBLE else View.GONE
        view.linearLayoutMusic.visibility = if (prefs.isMusicBackupEnabled()) View.VISIBLE else View.GONE
        view.buttonCancel.setOnClickListener { promptCancelBackup() }

        // Play the spinner animation
        val spinner = view.imageViewSpinner
        spinner.setBackgroundResource(R.drawable.spinner_animation)
        // The cast works only because the background was just set to an animation resource.
        val frameAnimation = spinner.background as AnimationDrawable
        frameAnimation.start()
    }

    fun cancelClick() {
        promptCancelBackup()
    }

    private fun promptCancelBackup() {
        LogTools.logMessage(TAG, "User clicked Cancel Backup")
        isPromptingCancel = true
        showAlertDialog {
            setTitle("Cancel Backup?")
            setMessage("Are you sure you want to cancel the backup")
            // If the search had already finished, no further callback will come, so the cancel is
            // carried out here directly.
            positiveButton("Yes") {
                isPromptingCancel = false
                backupSearcher.cancelSearch()
                if (searchComplete) {
                    searchIsCanceled()
                }
            }
            // Keeping the backup replays the completion that was held back while the dialog was
            // open.
            negativeButton {
                isPromptingCancel = false
                if (searchComplete) {
                    searchIsComplete()
                }
            }
            // Back-press and outside taps cannot dismiss the dialog. Only the buttons close it,
            // and they are what clear isPromptingCancel.
            setCancelable(false)
        }
    }

    override fun didStartSearching() {

    }

    override fun didSearchFile(savedForBackup: Boolean) {
        // For example, callbacks with false, true and false leave skipped at 2.
        skipped += if (savedForBackup) 0 else 1
        photoCount.setText(BackupData.instance.backupImages.size.toString())
        videoCount.setText(BackupData.instance.backupVideos.size.toString())
        contactCount.setText(BackupData.instance.backupContacts.size.toString())
        documentCount.setText(BackupData.instance.backupDocuments.size.toString())
        musicCount.setText(BackupData.instance.backupAudio.size.toString())
        skippedCount.setText(skipped.toString())
    }

    override fun searchIsComplete() {
        // The move to the next screen is put off until the user answers the cancel prompt.
        if (isPromptingCancel) {
            searchComplete = true
            return
        }
        // A cancelled search never advances to copying.
        if (!backupSearcher.isCancelled) {
            val backupCopierFragment = BackupCopierFragment()
            (activity as? MainActivity)?.replaceCurrentFragment(backupCopierFragment, "backupCopierFragment", true)
        }
    }

    override fun searchIsCanceled() {
        // Clears the collected file lists before leaving this screen.
        BackupData.instance.resetBackupData()
        // Once the fragment is destroyed there is no screen of ours left to remove.
        if (view == null) return
        (activity as MainActivity).removeCurrentFragment()
    }

    override fun onDestroy() {
        backupSearcher.cancelSearch()
        super.onDestroy()
    }

    // The token is given to the searcher before startSearch, so the search starts with it already
    // set.
    override fun googleLoginDidComplete(token: String) {
        super.googleLoginDidComplete(token)
        backupSearcher.googleAccessToken = token
        backupSearcher.startSearch()
    }
}
