/*
 * Builds a developer settings screen that reads and writes Prefs flags through switches, two
 * spinners and buttons, and can start a factory reset of the attached drive. onCreateView binds
 * every control, setting each switch's checked state from prefs before attaching its listener so
 * that loading the stored value is not written back. Changes that alter how drives are handled,
 * such as the backup type or allowing unofficial USB drives, end in
 * PKDrive.resetDriveStateAfterMajorChange on the hosting MainActivity. A factory reset runs
 * through ResetManager, and the ResetInterface methods at the end of the class update the progress
 * view and the button label. makeUserUpdateRequest sends an account update through an RxJava call
 * and reports the result with a toast or a cafe bar.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentDevConsoleBinding
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.interfaces.ResetInterface
import com.seltemex.picturekeeperlibrary.network.pkcApi.ApiService
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.UpdateUserRequest
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.settings.reset.ResetManager
import com.seltemex.picturekeeperlibrary.ui.settings.reset.ResetType
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.isAnyPkModule
import com.seltemex.picturekeeperlibrary.utils.isInSsdManualBackupMode
import com.seltemex.picturekeeperlibrary.utils.logging.PhoneHomeData
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.showCafeBar
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp
import com.seltemex.picturekeeperlibrary.utils.vibrateForSpecifiedTime
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * Hosts the console and receives reset callbacks; several handlers cast activity to MainActivity
 * without a check, so the fragment must be attached to one.
 */
class DevConsoleFragment : BaseFragment(), ResetInterface {

    //region MEMBER VARIABLES AND INITIALIZATION

    /**
     * Private reference for the FragmentDevConsoleBinding class
     */
    private var _binding: FragmentDevConsoleBinding? = null

    /**
     * A convenience variable for the _binding field.
     */
    private val binding get() = _binding!!

    /**
     * Controls the visibility of the bottom navigation view if it exists.
     */
    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.VISIBLE

    /**
     * Set while setting up the spinner at startup to avoid processing the event.
     */
    var isInitializingSpinner = true

    //endregion

    //region SYSTEM METHODS

    /**
     * Called to have the fragment instantiate its user interface view.
     * {@inheritDoc}
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is kept in _binding so the listeners below can reach the views; binding
        // throws if it is read while _binding is null.
        _binding = FragmentDevConsoleBinding.inflate(inflater, container, false)
        val root: View = binding.root

        // If a HelpFragment is present anywhere in the activity's fragment manager, the bottom
        // navigation view is hidden for this screen instead of shown.
        if (requireActivity().supportFragmentManager.fragments.any { fragment -> fragment is HelpFragment }) {
            bottomNavigationViewVisibility = BottomNavigationViewVisibility.GONE
        }

        binding.buttonBack.setOnClickListener {
            requireActivity().onBackPressed()
        }

        setUpBackupTypeSpinner()

        setUpCloneBackupSpinner()

        val switchIsAllUsbPurchased = binding.switchIsAllUsbPurchased
        // The checked state is set before the listener is attached, so loading the stored value
        // triggers neither a pref write nor a drive reset.
        switchIsAllUsbPurchased.isChecked = prefs.isUnofficialUsbDriveAllowed
        // Skips the toggle animation so the switch shows the stored state at once.
        switchIsAllUsbPurchased.jumpDrawablesToCurrentState()
        switchIsAllUsbPurchased.setOnCheckedChangeListener { _, isChecked ->
            prefs.isUnofficialUsbDriveAllowed = isChecked
            // Changing which USB drives are accepted is treated as a major change, so the drive
            // state is reset right after the pref is saved.
            PKDrive.instance.resetDriveStateAfterMajorChange(activity as MainActivity)
        }

        val switchResetSafPermissionEachTime = binding.switchResetSafPermissionEachTime
        switchResetSafPermissionEachTime.isChecked = prefs.resetSafPermissionEachTime
        switchResetSafPermissionEachTime.jumpDrawablesToCurrentState()
        switchResetSafPermissionEachTime.setOnCheckedChangeListener { _, isChecked ->
            prefs.resetSafPermissionEachTime = isChecked
        }

        val switchHideTooltipsBirthdayReviewPrompts = binding.switchHideTooltipsBirthdayReviewPrompts
        switchHideTooltipsBirthdayReviewPrompts.isChecked = prefs.hideNaggingPrompts
        switchHideTooltipsBirthdayReviewPrompts.jumpDrawablesToCurrentState()
        // The seven tooltip flags are turned off only here, when the view is built with the option
        // already on; turning the switch on just saves hideNaggingPrompts, and the tooltips are
        // cleared the next time this view is created.
        if (switchHideTooltipsBirthdayReviewPrompts.isChecked) {
            prefs.showStartBackupTooltip = false
            prefs.showSelectFilesSelectFolderTooltip = false
            prefs.showSelectFilesOpenFolderTooltip = false
            prefs.showSelectFilesSelectFilesTooltip = false
            prefs.showRestoreSelectFolderTooltip = false
            prefs.showRestoreOpenFolderTooltip = false
            prefs.showRestoreSelectFilesTooltip = false
        }
        switchHideTooltipsBirthdayReviewPrompts.setOnCheckedChangeListener { _, isChecked ->
            prefs.hideNaggingPrompts = isChecked
        }

        val switchIgnoreLocalFilesDuringBackups = binding.switchIgnoreLocalFilesDuringBackups
        switchIgnoreLocalFilesDuringBackups.isChecked = prefs.isIgnoreLocalFilesDuringBackupsEnabled
        switchIgnoreLocalFilesDuringBackups.jumpDrawablesToCurrentState()
        switchIgnoreLocalFilesDuringBackups.setOnCheckedChangeListener { _, isChecked ->
            prefs.isIgnoreLocalFilesDuringBackupsEnabled = isChecked
        }

        // An empty stored serial number shows as "????" instead of a blank field; the OneSignal id
        // below follows the same rule.
        binding.textViewDriveSerialNumberValue.text = prefs.lastRecordedDriveSerialNumber.ifEmpty { "????" }

        binding.textViewOneSignalUserIdValue.text = prefs.oneSignalId.ifEmpty { "????" }

        // observe drive state to enable/disable factory reset button
        PKDrive.instance.driveStateMediator.observe(viewLifecycleOwner) { mediatedDriveState ->
            binding.buttonFactoryResetNow.setOnClickListener {
                // Each drive state emission installs a new click handler, but the handler rereads
                // the mediator's value at click time, so a click acts on the current state. Manual
                // backup mode is checked first and refuses the reset whatever the drive state is.
                if (App.isManualBackup) {
                    vibrateForSpecifiedTime(100)
                    Toast.makeText(requireActivity(), "Can't perform reset while in Manual backup mode", Toast.LENGTH_LONG).show()
                }
                else if (PKDrive.instance.driveStateMediator.value ==  DriveState.USB_READY) {
                    // The progress view starts at 0% and is then updated through resetProgressed.
                    showProgressView("Reset 0% complete")
                    // This fragment, which implements ResetInterface, is passed twice along with
                    // the activity, so ResetManager can call the reset methods at the end of this
                    // class.
                    ResetManager(this, requireActivity() as BaseActivity, this).startReset(ResetType.FACTORY)
                } else {
                    vibrateForSpecifiedTime(100)
                    Toast.makeText(requireActivity(), "USB drive is not in USB_READY state", Toast.LENGTH_LONG).show()
                }
            }
            // gray out the button unless the drive is ready and not in manual backup mode
            val background = if (App.isManualBackup) R.drawable.gray_rounded_rectangle_background else (if (mediatedDriveState == DriveState.USB_READY) R.drawable.button_rectangular_ripple_color_secondary else R.drawable.gray_rounded_rectangle_background)
            // The button is gray in exactly the two cases the click handler refuses; only
            // USB_READY outside manual backup mode gets the secondary color.
            binding.buttonFactoryResetNow.background = ResourcesCompat.getDrawable(resources, background, null)
        }

        binding.buttonShowReviewPrompt.setOnClickListener {
            // Clearing these flags and the premature disconnect counter lets the rating prompt be
            // offered again.
            prefs.appRated = false
            App.wasRatingPrompted = false
            App.shouldShowRating = true
            prefs.prematureDriveDisconnectCount = 0
            Toast.makeText(requireActivity(), "Prompt will show upon your next visit to PK Drive", Toast.LENGTH_LONG).show()
        }

        binding.buttonResetPromptForMovementDetected.setOnClickListener {
            prefs.showMovementDetectedDialog = true
            Toast.makeText(requireActivity(), "Prompt will now show if device is moved after 30 seconds during backup", Toast.LENGTH_LONG).show()
        }

        binding.buttonClearImageCache.setOnClickListener {
            // clear glide cache. it needs to be done in a background thread.
            lifecycleScope.launch(Dispatchers.Default) {
                // Glide's disk cache must be cleared off the main thread, while clearMemory must
                // run on the main thread, which is why the dispatcher is switched before the
                // toast.
                GlideApp.get(App.appContext).clearDiskCache()
                withContext(Dispatchers.Main) {
                    GlideApp.get(App.appContext).clearMemory()
                    Toast.makeText(requireActivity(), "Image cache cleared!", Toast.LENGTH_SHORT).show()
                }
            }
        }

        return root
    }

    // Initialize spinner
    private fun setUpBackupTypeSpinner() {
        // Set the adapter with options for the spinner
        val options = listOf("Normal", "Manual", "Manual (SSD mode)")
        // The option labels and their positions 0, 1 and 2 must match the when branches below and
        // the values given to setSelection at the end.
        val adapter = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, options)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerBackupType.adapter = adapter

        // Set up the listener for spinner item selection
        binding.spinnerBackupType.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Because setting the selection initially triggers a selection event
                if (isInitializingSpinner) {
                    // One flag serves both spinners: the first onItemSelected call from either
                    // listener clears it and is skipped, and every later call from both is
                    // handled.
                    isInitializingSpinner = false
                    return
                }

                // The option is matched by its label text, so each branch label must equal an
                // entry in the options list.
                when (parent!!.getItemAtPosition(position).toString()) {
                    "Normal" -> {
                        prefs.performBackupsManually = false
                        App.isManualBackup = false
                    }
                    "Manual" -> {
                        prefs.performBackupsManually = true
                        App.isManualBackup = true
                        // The product follows isAnyPkModule: a PK module stores PKC and anything
                        // else UB_4_IN_1; the SSD branch below picks PK_PRO_SSD or UB_SSD the same
                        // way.
                        prefs.userSelectedProduct = if (isAnyPkModule()) Prefs.UserSelectedProduct.PKC else Prefs.UserSelectedProduct.UB_4_IN_1
                    }
                    "Manual (SSD mode)" -> {
                        prefs.performBackupsManually = true
                        App.isManualBackup = true
                        prefs.userSelectedProduct = if (isAnyPkModule()) Prefs.UserSelectedProduct.PK_PRO_SSD else Prefs.UserSelectedProduct.UB_SSD
                    }
                }

                // now that the backup mode has changed, return to the first tab, recreate the
                // activity and reset the drive state.
                (requireActivity() as MainActivity).setBottomNavigationViewIndex(0)
                (requireActivity() as MainActivity).recreate()
                // The cast throws if the fragment has been detached from its activity by the time
                // this line runs.
                PKDrive.instance.resetDriveStateAfterMajorChange(activity as MainActivity)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Optional: handle case where nothing is selected (usually not needed for a Spinner)
            }
        }

        // Set the initial selection based on the prefs.
        // If it's already showing "Normal", no need to look at which product is currently selected.
        binding.spinnerBackupType.setSelection(
            when (App.isManualBackup) {
                // Manual mode in SSD form selects position 2, other manual mode 1, and normal mode
                // 0; the false argument only turns off the animation.
                true -> if (isInSsdManualBackupMode()) 2 else 1
                else -> 0
            }, false)
    }

    // Initialize spinner
    private fun setUpCloneBackupSpinner() {
        // Set the adapter with options for the spinner
        val options = listOf("Never", "Next backup only", "Always")
        // Positions 0, 1 and 2 here must match both the when branches and the initial selection
        // logic at the end of this method.
        val adapter = ArrayAdapter(requireActivity(), android.R.layout.simple_spinner_item, options)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        binding.spinnerCloneBackups.adapter = adapter

        // Set up the listener for spinner item selection
        binding.spinnerCloneBackups.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Because setting the selection initially triggers a selection event
                if (isInitializingSpinner) {
                    isInitializingSpinner = false
                    return
                }

                // Two flags encode three choices: Never clears both, Next backup only sets just
                // isCloneBackupEnabled, and Always sets just alwaysCloneBackups.
                when (parent!!.getItemAtPosition(position).toString()) {
                    "Never" -> {
                        prefs.alwaysCloneBackups = false
                        prefs.isCloneBackupEnabled = false
                    }
                    "Next backup only" -> {
                        prefs.alwaysCloneBackups = false
                        prefs.isCloneBackupEnabled = true
                    }
                    "Always" -> {
                        prefs.alwaysCloneBackups = true
                        prefs.isCloneBackupEnabled = false
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
                // Optional: handle case where nothing is selected (usually not needed for a Spinner)
            }
        }

        // Set the initial selection based on the prefs.
        binding.spinnerCloneBackups.setSelection(
            when {
                // alwaysCloneBackups is checked first, so if both flags were true the spinner
                // would show Always at position 2; both false gives Never at 0.
                prefs.alwaysCloneBackups -> 2
                prefs.isCloneBackupEnabled -> 1
                else -> 0
            }, false)
    }

    /**
     * Dismisses any progress view that is still showing when the fragment stops.
     * {@inheritDoc}
     */
    override fun onStop() {
        super.onStop()
        // Dismissing here keeps a progress view from staying up after the screen leaves, such as
        // one shown for a reset or a user update.
        dismissProgressView()
    }
    //endregion

    // USER METHODS

    fun makeUserUpdateRequest(firstName: String, lastName: String, birthday: String?) {
        // Sends the new name and birthday with the stored user token; the call is subscribed on a
        // computation thread and observed on the main thread, and the progress view stays up until
        // either callback runs.
        showProgressView()

        ApiService
            .createRxJavaApiService()
            .updateUser(UpdateUserRequest(firstName, lastName, birthday, prefs.userToken))
            .subscribeOn(Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                { userResponse ->
                    // the fragment may no longer be attached to an activity
                    if(activity == null) return@subscribe

                    dismissProgressView()

                    // A null response only dismisses the progress view and shows no message.
                    userResponse?.let { response ->
                        if(response.status.equals("success", true)) {
                            response.user?.let { user ->
                                response.token?.let { token ->
                                    prefs.user = user
                                    // User and token are saved only when the response carries
                                    // both; the success toast below is still shown if either is
                                    // missing.
                                    prefs.userToken = token
                                    PhoneHomeData.instance.setBoolValue("is_account_created", true)
                                }
                            }
                            Toast.makeText(context, getString(R.string.account_update_success), Toast.LENGTH_SHORT).show()
                        }
                        else {
                            // On a non-success status the server's message is appended to the
                            // failure text shown in the bar.
                            showCafeBar(
                                requireActivity(),
                                binding.root as ViewGroup,
                                "Failed to update account ${response.message}",
                                "DISMISS",
                                5000
                            )
                        }
                    }
                },
                { error ->
                    if(activity == null) return@subscribe

                    dismissProgressView()
                    // A missing localized message falls back to "Unknown error" for both the log
                    // entry and the bar.
                    logMessage(TAG, error.localizedMessage ?: "Unknown error")
                    showCafeBar(
                        requireActivity(),
                        binding.root as ViewGroup,
                        error.localizedMessage ?: "Unknown error",
                        "DISMISS",
                        5000
                    )
                }
            )
    }

    // RESET INTERFACE METHODS

    override fun resetStarted() {
    }

    /**
     * Treats progress as a fraction: 0.456 times 100 is 45.6, which rounds to 46, so both the
     * progress view and the button read "Reset 46% complete".
     */
    override fun resetProgressed(progress: Float) {
        val progressPercentage = (progress * 100).roundToInt()
        showProgressView("Reset $progressPercentage% complete")
        binding.buttonFactoryResetNow.text = "Reset $progressPercentage% complete"
    }

    override fun resetCanceled() {
        // A canceled reset only resets the drive state; the cast requires the fragment to still be
        // attached to a MainActivity.
        PKDrive.instance.resetDriveStateAfterMajorChange(activity as MainActivity)
    }

    /**
     * Indicates that the reset has completed successfully.
     */
    override fun resetCompleted() {
        // Completion closes the progress view before the toast, then resets the drive state the
        // same way the other major changes on this screen do.
        dismissProgressView()

        Toast.makeText(requireActivity(), "Factory reset complete", Toast.LENGTH_LONG).show()

        PKDrive.instance.resetDriveStateAfterMajorChange(activity as MainActivity)
    }
}
