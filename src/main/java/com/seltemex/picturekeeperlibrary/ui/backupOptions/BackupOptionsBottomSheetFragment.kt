/*
 * Settings are written straight to prefs: each file type switch saves on change, and the contacts
 * row follows the READ_CONTACTS permission and is redrawn on every resume. The Google Photos card
 * follows BackupOptionsViewModel's state flow. Every close runs through onDismiss, which restarts
 * the stopped search only when the sheet came from the searcher and isLeavingForAnotherScreen is
 * unset. Each action that opens another screen sets that flag before calling dismiss(), since
 * onDismiss reads it. A restart either puts a fresh BackupSearcherFragment in place or drops the
 * search and starts the backup again from the home flow.
 */
package com.seltemex.picturekeeperlibrary.ui.backupOptions

import android.Manifest
import android.accounts.AccountManager
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.BackupOptionsBottomSheetLayoutBinding
import com.seltemex.picturekeeperlibrary.databinding.GoogleServicesAlertDialogLayoutBinding
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.backup.BackupSearcherFragment
import com.seltemex.picturekeeperlibrary.ui.backup.manualBackup.startBackupWithinManualBackupHomeFragment
import com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker.GooglePhotosPickerInstructionsFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.isGooglePlayServicesAvailable
import com.seltemex.picturekeeperlibrary.utils.isReadContactsPermissionGranted
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.setAlertDialogWidthToFull
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp
import kotlinx.coroutines.launch

/**
 * The backup options sheet that MainActivity shows for MainViewModel's ShowBackupOptions event:
 * which file types a backup searches for, the contacts permission, picking files by hand, and the
 * Google account whose Google Photos the backup can copy from. Opened from a running search
 * (isInBackupSearcher), which stopped to let the options change, closing the sheet searches again
 * with the new options.
 */
class BackupOptionsBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView. binding throws if read outside that span,
     * for example from a callback after the view is gone.
     */
    private var _binding: BackupOptionsBottomSheetLayoutBinding? = null
    private val binding get() = _binding!!

    /**
     * Scoped to the activity and so shared with MainActivity, while backupOptionsViewModel lives
     * and dies with this sheet.
     */
    private val mainViewModel: MainViewModel by activityViewModels()
    private val backupOptionsViewModel: BackupOptionsViewModel by viewModels()

    /**
     * Read from the arguments set by newInstance; a sheet built without them throws here.
     */
    private val isInBackupSearcher get() = requireArguments().getBoolean(ARG_IS_IN_BACKUP_SEARCHER)

    /** Set while the contacts permission asked for from this sheet is awaited. */
    private var isAwaitingContactsPermission = false

    /** Set when the sheet closes to open another screen, so a stopped search is not restarted. */
    private var isLeavingForAnotherScreen = false

    /** The platform's account chooser; the account picked is the one connected to Google Photos. */
    private val chooseGoogleAccount = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        val email = result.data?.getStringExtra(AccountManager.KEY_ACCOUNT_NAME)
        // The launcher is registered as a field, as AndroidX requires this before the fragment is
        // created. A cancelled chooser, or one that returns no account name, changes nothing. On
        // success the email is saved and the saved profile picture URL is cleared, so no earlier
        // picture is kept. The view model then gets the email with no photo, so the card shows the
        // placeholder.
        if (result.resultCode == Activity.RESULT_OK && !email.isNullOrEmpty()) {
            logMessage(TAG, "User connected Google account to Google Photos backup")
            prefs.lastGoogleAccountEmailUsed = email
            prefs.lastGoogleProfilePictureUrlUsed = ""
            backupOptionsViewModel.setGoogleAccountEmailAndPhoto(email, null)
            backupOptionsViewModel.setConnectedToGooglePhotos(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = BackupOptionsBottomSheetLayoutBinding.inflate(inflater, container, false)

        binding.buttonClose.setOnClickListener { dismiss() }

        initializeFileTypeSwitches()
        initializeContactsViews()

        // Picking files and Google Photos open other screens, which a running search can't.
        val additionalOptionsVisibility = if (isInBackupSearcher) View.GONE else View.VISIBLE
        binding.textViewAdditionalOptionsTitle.visibility = additionalOptionsVisibility
        binding.buttonSelectFilesForBackup.visibility = additionalOptionsVisibility
        binding.buttonSelectFilesForBackup.setOnClickListener { selectFilesForBackup() }

        // Google Photos are copied to the drive, so manual (cloud) backups leave them out.
        binding.cardViewGoogleServices.visibility = if (App.isManualBackup) View.GONE else View.VISIBLE
        binding.buttonConnectToGooglePhotos.setOnClickListener { showConnectToGooglePhotosDialog() }
        binding.buttonDisconnectFromGooglePhotos.setOnClickListener { showDisconnectFromGooglePhotosDialog() }
        // The flag is set before dismiss() so onDismiss doesn't restart a search. The picker
        // instructions screen is then added through the shared view model.
        binding.buttonBackupFilesFromGooglePhotos.setOnClickListener {
            isLeavingForAnotherScreen = true
            dismiss()
            mainViewModel.addFragment(GooglePhotosPickerInstructionsFragment())
        }

        // Each collected state redraws the Google Photos card. Collection stops when the view
        // falls below STARTED and begins again when it returns.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                backupOptionsViewModel.viewState.collect { showGooglePhotosState(it) }
            }
        }

        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // The contacts permission may have been answered (or changed in Settings) meanwhile.
        if (isAwaitingContactsPermission && isReadContactsPermissionGranted(requireActivity())) {
            prefs.isContactsBackupEnabled = true
        }
        // Cleared whether or not the grant came, so a later grant made outside this sheet doesn't
        // switch contacts on by itself. The row is then redrawn for the current permission.
        isAwaitingContactsPermission = false
        initializeContactsViews()
    }

    private fun initializeFileTypeSwitches() {
        // Each switch shows the stored value before its listener is set, so showing it saves nothing.
        binding.switchPhotos.isChecked = prefs.isPhotoBackupEnabled
        binding.switchPhotos.setOnCheckedChangeListener { _, isChecked ->
            prefs.isPhotoBackupEnabled = isChecked
            logMessage(TAG, "Photos backup was ${if (isChecked) "enabled" else "disabled"}")
        }
        binding.switchVideos.isChecked = prefs.isVideoBackupEnabled
        binding.switchVideos.setOnCheckedChangeListener { _, isChecked ->
            prefs.isVideoBackupEnabled = isChecked
            logMessage(TAG, "Video backup was ${if (isChecked) "enabled" else "disabled"}")
        }
        binding.switchMusic.isChecked = prefs.isMusicBackupEnabled
        binding.switchMusic.setOnCheckedChangeListener { _, isChecked ->
            prefs.isMusicBackupEnabled = isChecked
            logMessage(TAG, "Music backup was ${if (isChecked) "enabled" else "disabled"}")
        }
        binding.switchDocuments.isChecked = prefs.isDocumentBackupEnabled
        binding.switchDocuments.setOnCheckedChangeListener { _, isChecked ->
            prefs.isDocumentBackupEnabled = isChecked
            logMessage(TAG, "Document backup was ${if (isChecked) "enabled" else "disabled"}")
        }

        // Manual backups copy no music, and documents are searched for only below Android 11 and
        // outside manual backups, as the backup searcher does. Each hidden row takes the divider
        // above it along.
        if (App.isManualBackup) {
            binding.switchMusic.visibility = View.GONE
            binding.horizontalLineBelowVideosSwitch.visibility = View.GONE
        }
        if (App.isManualBackup || Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            binding.switchDocuments.visibility = View.GONE
            binding.horizontalLineBelowMusicSwitch.visibility = View.GONE
        }
    }

    /** Without the contacts permission the row offers to allow it; with it, the row's switch. */
    private fun initializeContactsViews() {
        val isPermissionGranted = isReadContactsPermissionGranted(requireActivity())
        binding.frameLayoutSwitchContacts.visibility = if (isPermissionGranted) View.VISIBLE else View.GONE
        binding.linearLayoutAllowContacts.visibility = if (isPermissionGranted) View.GONE else View.VISIBLE

        // The old listener is removed first. This method runs again on each resume, and setting
        // isChecked with a listener attached would write that value back to prefs.
        binding.switchContacts.setOnCheckedChangeListener(null)
        // A revoked permission shows the switch off without changing the saved pref.
        binding.switchContacts.isChecked = isPermissionGranted && prefs.isContactsBackupEnabled
        binding.switchContacts.setOnCheckedChangeListener { _, isChecked ->
            prefs.isContactsBackupEnabled = isChecked
            logMessage(TAG, "Contact backup was ${if (isChecked) "enabled" else "disabled"}")
        }

        binding.buttonAllowContacts.setOnClickListener {
            // Asked through the activity, which explains a permanent denial and leads to Settings.
            isAwaitingContactsPermission = true
            // The answer goes to the activity, not to this sheet. onResume runs once the system
            // dialog closes and picks the answer up through isAwaitingContactsPermission.
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(Manifest.permission.READ_CONTACTS), READ_CONTACTS_REQUEST_CODE)
        }
    }

    private fun showGooglePhotosState(state: BackupOptionsViewModel.BackupOptionsState) {
        val isConnected = state.isConnectedToGooglePhotos
        // When connected with no email known, a generic connected text is shown.
        binding.textViewGoogleServicesUserEmail.text =
            if (isConnected) state.googleAccountEmail ?: getString(R.string.backup_options_google_account_connected)
            else getString(R.string.backup_options_google_account_not_connected)
        binding.buttonConnectToGooglePhotos.visibility = if (isConnected) View.GONE else View.VISIBLE
        binding.buttonDisconnectFromGooglePhotos.visibility = if (isConnected) View.VISIBLE else View.GONE
        // The picker button also needs the sheet to be outside a search, matching the hidden
        // additional options.
        binding.buttonBackupFilesFromGooglePhotos.visibility = if (isConnected && !isInBackupSearcher) View.VISIBLE else View.GONE

        // When disconnected, a null photo is loaded, so the account placeholder replaces any
        // earlier picture.
        GlideApp.with(this)
            .load(if (isConnected) state.googleAccountPhotoUri else null)
            .circleCrop()
            .placeholder(R.drawable.ic_google_account_placeholder)
            .error(R.drawable.ic_google_account_placeholder)
            .into(binding.imageViewGoogleServicesPhoto)
    }

    private fun showConnectToGooglePhotosDialog() {
        // Without Google Play services the account chooser isn't offered; the user only gets an
        // explanation.
        if (!isGooglePlayServicesAvailable()) {
            AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme)
                .setTitle(R.string.backup_options_google_play_services_missing_title)
                .setMessage(R.string.backup_options_google_play_services_missing_message)
                .setPositiveButton(R.string.common_ok, null)
                .show()
            return
        }

        val dialogBinding = GoogleServicesAlertDialogLayoutBinding.inflate(LayoutInflater.from(requireActivity()))
        dialogBinding.textViewInstructions.text = getString(R.string.backup_options_google_photos_connect_instructions)
        val dialog = AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme_Wide)
            .setView(dialogBinding.root)
            .create()
        dialogBinding.buttonNotNow.setOnClickListener { dialog.dismiss() }
        dialogBinding.buttonConfirmConnectionToGooglePhotos.setOnClickListener {
            dialog.dismiss()
            // The chooser is limited to accounts of type com.google. All other arguments are null,
            // so no account is preselected and no extra text or options are given.
            val accountChooserIntent = AccountManager.newChooseAccountIntent(
                null, null, arrayOf(GOOGLE_ACCOUNT_TYPE), null, null, null, null)
            try {
                chooseGoogleAccount.launch(accountChooserIntent)
            } catch (e: ActivityNotFoundException) {
                logMessage(TAG, "No account chooser: ${e.message}")
                Toast.makeText(requireActivity(), R.string.backup_options_google_account_chooser_missing, Toast.LENGTH_LONG).show()
            }
        }
        setAlertDialogWidthToFull(dialog, requireActivity())
        dialog.show()
    }

    private fun showDisconnectFromGooglePhotosDialog() {
        AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme)
            .setTitle(R.string.backup_options_google_photos_disconnect_title)
            .setMessage(getString(R.string.backup_options_google_photos_disconnect_message, prefs.lastGoogleAccountEmailUsed))
            .setPositiveButton(R.string.backup_options_google_photos_disconnect) { _, _ ->
                logMessage(TAG, "User disconnected Google account from Google Photos backup")
                // Only the view model's state changes here. Its flow then redraws the card through
                // showGooglePhotosState.
                backupOptionsViewModel.setConnectedToGooglePhotos(false)
                backupOptionsViewModel.setGoogleAccountEmailAndPhoto(null, null)
            }
            .setNegativeButton(R.string.backup_options_cancel, null)
            .show()
    }

    private fun selectFilesForBackup() {
        // Without a MainActivity the method returns before dismiss(), so the sheet stays open.
        val mainActivity = activity as? MainActivity ?: return
        isLeavingForAnotherScreen = true
        dismiss()
        if (App.isManualBackup) {
            // Manual backups start from their home screen. Other backups go through MainActivity's
            // permission check with the file picking request code.
            startBackupWithinManualBackupHomeFragment(mainActivity, false)
        } else {
            mainActivity.requestPermissionsAndMaybeNavigate(MainActivity.PICK_FILES_REQUEST_CODE)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs however the sheet closes: the close button, a swipe, back, or the dismiss() calls
        // above.
        if (isInBackupSearcher && !isLeavingForAnotherScreen) restartBackupSearch()
    }

    /**
     * The search that opened this sheet was stopped: it starts again with the new options. When the
     * phone lacks the permission of a file type just switched on, or nothing is switched on, the
     * stopped search closes and the backup starts over as from the home screen, which asks for the
     * permissions or the options.
     */
    private fun restartBackupSearch() {
        val mainActivity = activity as? MainActivity ?: return
        // The sheet is also closed when the drive state sends the app to the home tab, or when the
        // activity goes away; the search is then no longer on screen.
        if (mainActivity.isFinishing || mainActivity.supportFragmentManager.isStateSaved ||
            mainActivity.fragmentBackStack.lastOrNull() !is BackupSearcherFragment) return
        // For example, take a search for photos only on Android 13 or later, where the user
        // switches on videos without READ_MEDIA_VIDEO granted. The permission check fails, the
        // search is removed, and the start-over path asks again.
        if (isAnySearchOptionEnabled() && areMediaPermissionsOfEnabledTypesGranted()) {
            // A fresh searcher takes the stopped one's place on the back stack instead of being
            // stacked on top of it.
            mainViewModel.replaceCurrentFragment(BackupSearcherFragment())
        } else {
            // The stopped search is removed first, so the start-over flow doesn't sit on top of
            // it.
            mainViewModel.removeCurrentFragment()
            if (App.isManualBackup) {
                startBackupWithinManualBackupHomeFragment(mainActivity, true)
            } else {
                mainActivity.startBackupButtonPressed()
            }
        }
    }

    /**
     * Counts the same types the sheet shows: music and contacts only outside manual backups, and
     * documents only there and below Android 11. For example, a manual backup with only music
     * switched on gives false.
     */
    private fun isAnySearchOptionEnabled() = prefs.isPhotoBackupEnabled || prefs.isVideoBackupEnabled ||
        (!App.isManualBackup && (prefs.isMusicBackupEnabled || prefs.isContactsBackupEnabled ||
            (prefs.isDocumentBackupEnabled && Build.VERSION.SDK_INT < Build.VERSION_CODES.R)))

    private fun areMediaPermissionsOfEnabledTypesGranted(): Boolean {
        // The per-type media permissions checked here exist only from Android 13, so below it this
        // reports true.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return true
        val permissions = listOfNotNull(
            Manifest.permission.READ_MEDIA_IMAGES.takeIf { prefs.isPhotoBackupEnabled },
            Manifest.permission.READ_MEDIA_VIDEO.takeIf { prefs.isVideoBackupEnabled },
            Manifest.permission.READ_MEDIA_AUDIO.takeIf { prefs.isMusicBackupEnabled && !App.isManualBackup }
        )
        return permissions.all { ContextCompat.checkSelfPermission(requireActivity(), it) == PackageManager.PERMISSION_GRANTED }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view is gone but the fragment may live on, so the binding is dropped to avoid
        // keeping the old views.
        _binding = null
    }

    companion object {
        const val TAG_BACKUP_OPTIONS = "BackupOptionsBottomSheetFragment"
        private const val ARG_IS_IN_BACKUP_SEARCHER = "isInBackupSearcher"
        private const val GOOGLE_ACCOUNT_TYPE = "com.google"

        /** Request code of the contacts permission; MainActivity's request codes are 405 to 409. */
        const val READ_CONTACTS_REQUEST_CODE = 410

        /**
         * The flag goes in the arguments, which the framework keeps when it recreates the
         * fragment, unlike a constructor parameter.
         */
        fun newInstance(isInBackupSearcher: Boolean) = BackupOptionsBottomSheetFragment().apply {
            arguments = bundleOf(ARG_IS_IN_BACKUP_SEARCHER to isInBackupSearcher)
        }
    }
}
