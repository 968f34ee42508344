/*
 * Collects a support request and either starts a phone-support call or sends an email-support
 * request with the app's logs and a device report. In email mode, submit first asks for USB
 * permission when an attached mass-storage device lacks it. The answer comes back through the
 * usbAccessPermissionState observer, which then calls checkInputsAndMaybeSendLogFiles. Valid input
 * then runs a chain on a background coroutine: getLogUploadUrl, uploadLogFileToServer, then
 * uploadAdditionalLogInformation. Each stage switches to the main thread for UI work, and each
 * failure closes the progress view and shows the same error bar. The chain relies on binding,
 * apiService and one flag shared across the methods.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import android.os.Bundle
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.TextUtils
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.DuplicateSupportRequestAlertDialogLayoutBinding
import com.seltemex.picturekeeperlibrary.databinding.FragmentContactSupportBinding
import com.seltemex.picturekeeperlibrary.drive.DriveData
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.network.pkcApi.ApiService
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.GetLogUrlRequest
import com.seltemex.picturekeeperlibrary.network.pkcApi.model.UploadLogRequest
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.appIsInTestMode
import com.seltemex.picturekeeperlibrary.utils.appVersionNumber
import com.seltemex.picturekeeperlibrary.utils.fetchUserFormattedFileSize
import com.seltemex.picturekeeperlibrary.utils.isAnyUbModule
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.isValidEmail
import com.seltemex.picturekeeperlibrary.utils.longDriveName
import com.seltemex.picturekeeperlibrary.utils.phoneFreeSpace
import com.seltemex.picturekeeperlibrary.utils.phoneTotalSpace
import com.seltemex.picturekeeperlibrary.utils.setAlertDialogWidthToFull
import com.seltemex.picturekeeperlibrary.utils.showCafeBar
import com.seltemex.picturekeeperlibrary.utils.userGrantedPermission
import com.seltemex.picturekeeperlibrary.utils.isUsbMassStorageDevice
import com.seltemex.picturekeeperlibrary.utils.logging.getLogFilesCompressed
import com.seltemex.picturekeeperlibrary.utils.logging.getLoggingDirectory
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody

/**
 * The mode comes only from newInstance setting isUserRequestingPhoneSupport after construction, so
 * an instance built any other way starts in email mode.
 */
class ContactSupportFragment : BaseFragment() {

    /**
     * Backing field for binding, filled in onCreateView; no code in this class clears it.
     */
    private var _binding: FragmentContactSupportBinding? = null
    /**
     * Throws if read before onCreateView has inflated the layout, so every click handler and
     * coroutine below assumes the view exists.
     */
    internal val binding get() = _binding!!
    /**
     * Scoped to the host activity, so removeCurrentFragment acts on the activity's shared model
     * rather than on a model owned by this fragment.
     */
    private val mainViewModel by activityViewModels<MainViewModel>()
    /**
     * Read by onCreateView for labels and visibility, by the submit handler, by the
     * duplicate-request alert, by the progress message and by the drive-space lookup.
     */
    internal var isUserRequestingPhoneSupport = false
    /**
     * Assigned in onCreateView; any network method run before that would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var apiService: ApiService
    /**
     * Set to true only by the Accept button of the USB prompt, and cleared by the observer on its
     * next emission. State changes not caused by that prompt therefore never submit the form.
     */
    private var appIsAwaitingUsbAccessPermissionDialogChoice = false

    companion object {
        /**
         * Sets the mode flag directly on the new instance rather than through fragment arguments.
         */
        fun newInstance(isUserRequestingPhoneSupport: Boolean): ContactSupportFragment {

            val fragment = ContactSupportFragment()
            fragment.isUserRequestingPhoneSupport = isUserRequestingPhoneSupport
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

        // Inflated with attachToRoot false because the fragment returns the root itself at the end
        // of this method.
        _binding = FragmentContactSupportBinding.inflate(inflater, container, false)
        apiService = ApiService.createMoshiApiService()
        // These four lines switch the page between its two modes: title, visible scroll view and
        // submit label all follow the same flag.
        binding.textViewPageTitle.text = if (isUserRequestingPhoneSupport) "Call Support" else "Email Support"
        binding.scrollViewEmailSupport.visibility = if (isUserRequestingPhoneSupport) View.GONE else View.VISIBLE
        binding.scrollViewPhoneSupport.visibility = if (isUserRequestingPhoneSupport) View.VISIBLE else View.GONE
        binding.buttonSubmit.text = if (isUserRequestingPhoneSupport) "Call Now" else "Send Email"

        // importantForAutofill exists only from API 26 (O), so autofill is turned off for the four
        // inputs only on ChromeOS at that level or higher.
        if (isChromeOS && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            binding.editTextName.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
            binding.editTextEmail.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
            binding.editTextPhoneNumber.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
            binding.editTextPurchasedFrom.importantForAutofill = View.IMPORTANT_FOR_AUTOFILL_NO
        }

        // Test mode fills values that pass every check in checkInputsAndMaybeSendLogFiles: a
        // non-blank name, a valid email, ten digits once the formatting is stripped, and a
        // non-blank description.
        if (appIsInTestMode) {
            binding.editTextName.setText("Android Test")
            binding.editTextEmail.setText("test@android.com")
            binding.editTextPhoneNumber.setText("(888) 888-8888")
            binding.editTextDescription.setText("test")
        } else {
            // With blank first and last names this yields " ", which the trimmed name check later
            // rejects.
            binding.editTextName.setText("${prefs.user.first_name} ${prefs.user.last_name}")
            binding.editTextEmail.setText(prefs.user.email)
        }

        binding.buttonBack.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        // Phone mode starts callSupport on a background coroutine, while email mode enters the USB
        // permission and validation path.
        binding.buttonSubmit.setOnClickListener {

            if (isUserRequestingPhoneSupport) {

                // true when neither a log nor a support request was submitted during the last day
                val shouldSubmitLogs = System.currentTimeMillis() - prefs.lastAutomaticLogSubmissionTimestamp > DateUtils.DAY_IN_MILLIS && System.currentTimeMillis() - prefs.lastSupportRequestTimestamp > DateUtils.DAY_IN_MILLIS
                // shouldSubmitLogs is computed on the main thread before the launch. For example,
                // a last automatic log 30 hours ago and a last support request 2 hours ago give
                // false, because both gaps must exceed one day.
                lifecycleScope.launch(Dispatchers.Default) {

                    callSupport(shouldSubmitLogs)
                }
            } else checkForUsbAccessPermissionAndMaybeSendLogFiles()
        }

        // The watcher only formats what the user types; later code keeps digits alone, so
        // brackets, spaces and dashes never count toward the ten-digit minimum.
        binding.editTextPhoneNumber.addTextChangedListener(PhoneNumberFormattingTextWatcher())

        // Registered against the activity's lifecycle on every onCreateView. Any value delivered
        // on registration is ignored, because the waiting flag is still false at that point.
        PKDrive.instance.usbAccessPermissionState.observe(requireActivity()) {

            // Logs only the class name of the state, not its contents.
            logMessage(TAG, it::class.java.simpleName)

            if (appIsAwaitingUsbAccessPermissionDialogChoice) {

                appIsAwaitingUsbAccessPermissionDialogChoice = false

                // Off ChromeOS, if the drive is known and access is now granted, its serial number
                // is read again before the report is built. Validation continues whether
                // permission was granted or denied.
                if (!isChromeOS) {

                    PKDrive.instance.usbDevice?.let { usbDevice ->

                        val usbManager = App.appContext.getSystemService(Context.USB_SERVICE) as UsbManager
                        if (usbManager.hasPermission(usbDevice)) {

                            // get updated serial number
                            PKDrive.instance.getDriveSerialNumber(usbDevice)
                        }
                    }
                }

                // Resumes the email submission that the USB prompt paused.
                checkInputsAndMaybeSendLogFiles()
            }
        }

        // Runs on every view creation; the method itself returns early in phone mode.
        maybeShowDuplicateSupportRequestAlert()

        return binding.root
    }

    /**
     * Shown only in email mode and only within an hour of the last support request. minutesAgo
     * truncates: 59,999 ms gives 0 and "moments", 60,000 ms gives "1 minute", and 125,000 ms gives
     * 2 and "2 minutes".
     */
    private fun maybeShowDuplicateSupportRequestAlert() {

        val timeSinceLastSupportRequest = System.currentTimeMillis() - prefs.lastSupportRequestTimestamp
        val oneHour = DateUtils.HOUR_IN_MILLIS

        if (timeSinceLastSupportRequest > oneHour || isUserRequestingPhoneSupport) return

        val minutesAgo = (timeSinceLastSupportRequest / DateUtils.MINUTE_IN_MILLIS).toInt()
        // Closes any dialog already held in the inherited alertDialog field, so this alert
        // replaces it rather than stacking on top.
        alertDialog?.dismiss()

        val alertDialogBinding = DuplicateSupportRequestAlertDialogLayoutBinding.inflate(LayoutInflater.from(requireActivity()))

        val timeFormat = when (minutesAgo) {

            0 -> {

                "moments"
            }

            1 -> {

                "1 minute"
            }

            else -> {

                "$minutesAgo minutes"
            }
        }

        val message = "We received your previous support request $timeFormat ago. Our team will review the request and contact you shortly."
        alertDialogBinding.textViewMessage.text = message

        // Go Back closes the alert and leaves the screen; Send Another Request only closes the
        // alert and keeps the form open.
        alertDialogBinding.buttonGoBack.setOnClickListener {

            alertDialog?.dismiss()
            mainViewModel.removeCurrentFragment()
        }

        alertDialogBinding.buttonSendAnotherRequest.setOnClickListener {

            alertDialog?.dismiss()
        }

        // The wide theme is set on the builder, but the full-width sizing can only be applied to
        // the created dialog, so it runs after create and before show.
        val builder = AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme_Wide)
        builder.setView(alertDialogBinding.root)
        alertDialog = builder.create()
        alertDialog!!.setAlertDialogWidthToFull(requireActivity())
        alertDialog!!.show()
    }

    /**
     * Checks only the first entry of the USB device map. A mass-storage device without permission
     * gets an explanation dialog first; any other case goes straight to validation. Any exception
     * is logged and ends the submit without further feedback.
     */
    private fun checkForUsbAccessPermissionAndMaybeSendLogFiles() {

        logMessage(TAG, "Requesting USB access permission")

        try {

            val usbManager = App.appContext.getSystemService(Context.USB_SERVICE) as UsbManager
            // With several devices attached, which one is checked depends on the map's iteration
            // order; with none, device is null and the check is skipped.
            val device: UsbDevice? = usbManager.deviceList.entries.firstOrNull()?.value
            if (device?.isUsbMassStorageDevice() == true && !usbManager.hasPermission(device)) {

                showAlertDialog {

                    setTitle("App needs your permission")
                    val message = "To better diagnose your problem, we need your permission to access information about your USB drive. Pressing the ACCEPT button will prompt you to grant this permission."
                    setMessage(message)
                    positiveButton("Accept") {

                        // Set before the system prompt appears, so the observer can tell that its
                        // next emission answers this request.
                        appIsAwaitingUsbAccessPermissionDialogChoice = true

                        // Request code 0 with a fixed broadcast action; FLAG_IMMUTABLE meets the
                        // mutability flag requirement that Android 12 (API 31) and later impose on
                        // PendingIntents.
                        val permissionIntent = PendingIntent.getBroadcast(
                            App.appContext, 0,
                            Intent("com.seltemex.picturekeeper.USB_PERMISSION"),
                            PendingIntent.FLAG_IMMUTABLE
                        )

                        usbManager.requestPermission(device, permissionIntent)
                    }
                    // Denying skips the system prompt entirely and submits without drive access.
                    negativeButton("Deny") {

                        checkInputsAndMaybeSendLogFiles()
                    }
                }

            } else checkInputsAndMaybeSendLogFiles()

        } catch (ex: Exception) {

            logMessage(TAG, "Error requesting USB access permission.")
        }
    }

    /**
     * Checks name, email, phone and description in that order and reports only the first failure.
     * The phone text keeps digits only: "(888) 888-8888" becomes "8888888888" (10 digits, passes),
     * while "555-1234" gives 7 digits and fails.
     */
    private fun checkInputsAndMaybeSendLogFiles() {

        val name = binding.editTextName.text.toString()
        val email = binding.editTextEmail.text.toString()
        val unformattedPhoneNumber = binding.editTextPhoneNumber.text.toString()
        var phoneNumber = ""
        for (char in unformattedPhoneNumber) if (char.isDigit()) phoneNumber += char
        val purchasedFrom = binding.editTextPurchasedFrom.text.toString()
        val description = binding.editTextDescription.text.toString()

        if (name.trim().isEmpty()) {

            showAlertDialog {

                setTitle("Name not entered")
                setMessage("Please enter a valid name")
                setPositiveButton("Dismiss", null)
            }

        } else if (!email.isValidEmail()) {

            showAlertDialog {

                // The title separates an empty field from a non-empty value that isValidEmail
                // rejects; the message is the same for both.
                setTitle(if (TextUtils.isEmpty(email)) "Email address not entered" else "Invalid email address")
                setMessage("Please enter a valid email address")
                setPositiveButton("Dismiss", null)
            }
        } else if (phoneNumber.length < 10) {

            showAlertDialog {

                setTitle("Valid phone number not entered")
                setMessage("Please enter a valid phone number")
                setPositiveButton("Dismiss", null)
            }

        } else if (description.trim().isEmpty()) {

            showAlertDialog {

                setTitle("Description not entered")
                setMessage("Please enter a valid description of the problem")
                setPositiveButton("Dismiss", null)
            }
        } else {

            logMessage(TAG, "User is sending customer log with email: $email and description: $description")

            // A null directory or an empty listing counts as no logs. In that case no network call
            // is made and the user is told to phone instead.
            val loggingDirectory = getLoggingDirectory(requireActivity())
            val logFilesPresent = loggingDirectory?.list()?.isNotEmpty() == true
            if (logFilesPresent) {

                // The network chain runs on the Default dispatcher; each stage switches back to
                // Main itself for UI work.
                lifecycleScope.launch(Dispatchers.Default) {

                    getLogUploadUrl(name, email, phoneNumber, purchasedFrom, description)
                }
            } else {

                // Closes any progress view before the error bar, which stays for 15000 ms with a
                // DISMISS action.
                dismissProgressView()
                logMessage(TAG, "Log files are not present, so instructing user to contact us via phone")

                showCafeBar(
                    requireActivity(),

                    binding.root,

                    "Something went wrong. Please try again or contact us via phone.",

                    "DISMISS",

                    15000,

                    null
                )

            }
        }
    }

    /**
     * First stage of the upload: shows progress on Main, then asks the API for an upload URL. Only
     * IOException is caught here; anything else propagates out of the coroutine. A successful
     * response is assumed to have a body, because of the !!. A null URL and a non-successful
     * response both end with the same error bar.
     */
    internal suspend fun getLogUploadUrl(name: String, email: String, phoneNumber: String, purchasedFrom: String, description: String) {

        withContext(Dispatchers.Main) {

            val message = if (isUserRequestingPhoneSupport) "Please wait..." else "Sending request. Please wait..."
            showProgressView(message)
        }

        val result = try {

            apiService.getUploadUrl(GetLogUrlRequest())
        } catch (ex: IOException) {

            // Stops when the fragment is no longer attached, so the requireActivity and binding
            // calls below are not reached.
            activity ?: return
            withContext(Dispatchers.Main) {

                dismissProgressView()
                logMessage(this@ContactSupportFragment.TAG, ex.stackTraceToString())
                showCafeBar(requireActivity(), binding.root, "Something went wrong. Please try again or contact us via phone.", "DISMISS", 15000, null)
            }
            return
        }
        if (result.isSuccessful) {

            val url = result.body()!!.url
            if (url != null) {

                // Re-checked after the suspending network call, since the fragment may have
                // detached while it ran.
                activity ?: return
                uploadLogFileToServer(url, name, email, phoneNumber, purchasedFrom, description)
            } else {
                activity ?: return
                withContext(Dispatchers.Main) {

                    dismissProgressView()
                    showCafeBar(requireActivity(), binding.root, "Something went wrong. Please try again or contact us via phone.", "DISMISS", 15000, null)
                }
            }

        } else withContext(Dispatchers.Main) {

            dismissProgressView()
            // Logs the HTTP status message from the raw OkHttp response.
            logMessage(this@ContactSupportFragment.TAG, result.raw().message)
            showCafeBar(requireActivity(), binding.root, "Something went wrong. Please try again or contact us via phone.", "DISMISS", 15000, null)
        }
    }

    /**
     * Second stage: compresses the logs and uploads the archive to the URL from the first stage. A
     * null archive path skips the upload but still sends the metadata. Any Throwable, including
     * one from requireActivity, is caught and shown as the common error.
     */
    private suspend fun uploadLogFileToServer(url: String, name: String, email: String, phoneNumber: String, purchasedFrom: String, description: String) {

        try {

            val filePath = getLogFilesCompressed(requireActivity())

            if (filePath == null) {

                uploadAdditionalLogInformation(url, name, email, phoneNumber, purchasedFrom, description)
            } else {

                // Sends the compressed file as the body with media type application/zip.
                val postBody = filePath.asRequestBody("application/zip".toMediaType())
                val response = apiService.uploadLog(url, postBody)

                if (response.isSuccessful) {

                    uploadAdditionalLogInformation(url, name, email, phoneNumber, purchasedFrom, description)

                } else {

                    withContext(Dispatchers.Main) {

                        dismissProgressView()
                        logMessage(this@ContactSupportFragment.TAG, response.raw().message)
                        showCafeBar(requireActivity(), binding.root, "Something went wrong. Please try again or contact us via phone.", "DISMISS", 15000, null)
                    }
                }
            }

        } catch (throwable: Throwable) {

            withContext(Dispatchers.Main) {

                dismissProgressView()
                logMessage(this@ContactSupportFragment.TAG, throwable.stackTraceToString())
                showCafeBar(requireActivity(), binding.root, "Something went wrong. Please try again or contact us via phone.", "DISMISS", 15000, null)
            }
        }
    }

    /**
     * Final stage: builds a nested report from preferences, drive queries and permission checks,
     * then posts it together with the form fields and the upload URL. Success hands off to
     * uploadAdditionalLogInformationSuccess on Main; failure closes progress and shows the error
     * bar.
     */
    private suspend fun uploadAdditionalLogInformation(url: String, name: String, email: String, phoneNumber: String, purchasedFrom: String, description: String) {

        var formattedPhoneNumber = ""
        // The caller already passes a digits-only string, so this filter returns the same value.
        for (char in phoneNumber) if (char.isDigit()) formattedPhoneNumber += char

        // Joined later with joinToString's default ", ", so enabling only photos and videos
        // reports "Photos, Videos".
        val enabledBackupOptions = ArrayList<String>()
        if (App.isManualBackup) enabledBackupOptions.add("Manual Backup")
        if (prefs.isPhotoBackupEnabled) enabledBackupOptions.add("Photos")
        if (prefs.isVideoBackupEnabled) enabledBackupOptions.add("Videos")
        if (prefs.isDocumentBackupEnabled) enabledBackupOptions.add("Documents")
        if (prefs.isMusicBackupEnabled) enabledBackupOptions.add("Music")
        if (prefs.isCloneBackupEnabled) enabledBackupOptions.add("Clone Backup")
        if (prefs.isAlternateFilePickerEnabled) enabledBackupOptions.add("Alternate Photo Picker")

        // Stored values come first; -1 is the "unknown" marker that the drive section prints as
        // "Unknown".
        var driveFreeSpace = prefs.lastRecordedDriveFreeSpace
        var driveCapacity = prefs.lastRecordedDriveCapacity

        // The live drive query is skipped only for phone support on API 31 or higher. Elsewhere a
        // -1 from the query keeps the stored value: a result of (-1, 64000000000) keeps the stored
        // free space and takes the new capacity.
        if (!(isUserRequestingPhoneSupport && Build.VERSION.SDK_INT >= 31)) {

            val values = PKDrive.instance.getDriveStorageCalculations()
            if (values.first != -1L) driveFreeSpace = values.first
            if (values.second != -1L) driveCapacity = values.second
        }

        val devicePhoneFreeSpace = phoneFreeSpace
        val devicePhoneTotalSpace = phoneTotalSpace

        // One Calendar and one formatter are reused for all four timestamps, so each block sets
        // the time and zone again before formatting. Locale.US with US/Eastern gives Eastern wall
        // time whatever the device zone; a stored 0 would print as "1969-12-31 19:00:00".
        val calendar = Calendar.getInstance()
        val outputDateFormatter = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val easternTimeZone = TimeZone.getTimeZone("US/Eastern")

        val storedLastDriveDetectedTimestamp = prefs.persistedLastDriveDetectedTimestamp
        // A stored -1 means the event never happened and prints as "Never".
        val storedLastDriveDetectedValue = if (storedLastDriveDetectedTimestamp == -1L) "Never" else {

            calendar.timeInMillis = storedLastDriveDetectedTimestamp
            calendar.timeZone = TimeZone.getTimeZone("US/Eastern")
            outputDateFormatter.timeZone = easternTimeZone
            outputDateFormatter.format(calendar.time)
        }


        val storedLastDriveConnectedTimestamp = prefs.persistedLastDriveConnectedTimestamp
        val storedLastDriveConnectedValue = if (storedLastDriveConnectedTimestamp == -1L) "Never" else {

            calendar.timeInMillis = storedLastDriveConnectedTimestamp
            calendar.timeZone = easternTimeZone
            outputDateFormatter.timeZone = easternTimeZone
            outputDateFormatter.format(calendar.time)
        }


        val storedLastDriveDisconnectedTimestamp = prefs.persistedLastDriveDisconnectedTimestamp
        val storedLastDriveDisconnectedValue = if (storedLastDriveDisconnectedTimestamp == -1L) "Never" else {

            calendar.timeInMillis = storedLastDriveDisconnectedTimestamp
            calendar.timeZone = TimeZone.getTimeZone("US/Eastern")
            outputDateFormatter.timeZone = easternTimeZone
            outputDateFormatter.format(calendar.time)
        }

        // Ticket creation time is the current moment, formatted the same way as the three drive
        // timestamps.
        calendar.timeInMillis = System.currentTimeMillis()
        calendar.timeZone = TimeZone.getTimeZone("US/Eastern")
        outputDateFormatter.timeZone = easternTimeZone
        val ticketCreationValue = outputDateFormatter.format(calendar.time)

        val timeInfoStrings = ArrayList<String>().apply {

            add("1) Drive Detected: $storedLastDriveDetectedValue")
            add("2) Drive Connected: $storedLastDriveConnectedValue")
            add("3) Drive Disconnected: $storedLastDriveDisconnectedValue")
            add("4) Ticket Created: $ticketCreationValue")
        }

        val driveInfos = ArrayList<String>().apply {

            add("Drive Name: ${prefs.lastSelectedDriveName}")
            add("Free Space: ${if (driveFreeSpace == -1L) "Unknown" else driveFreeSpace.fetchUserFormattedFileSize()}")
            add("Total Space: ${if (driveCapacity == -1L) "Unknown" else driveCapacity.fetchUserFormattedFileSize()}")
            add("File Counts: ${prefs.lastRecordedFileCountsInBackupsDirectory}")
            add("Serial Number: ${prefs.lastRecordedDriveSerialNumber}")
            add("Product Name: ${prefs.lastDriveVidAndPidInHex}")

            // A null sales channel from the drive is reported as "Unknown".
            val unformattedSalesChannelValue = DriveData.instance.fetchSalesChannelFromDrive()
            val salesChannelValue = unformattedSalesChannelValue ?: "Unknown"
            add("Sales Channel: $salesChannelValue")

            val prefix = if (isAnyUbModule) "UB" else "PK"
            // Validity is printed as "Unknown" when no vendor and product ID were recorded;
            // otherwise the stored boolean is printed as-is.
            add("Is Valid $prefix Drive: ${if (prefs.lastDriveVidAndPidInHex == "Unknown") "Unknown" else prefs.isLastInsertedDriveValid}")
        }

        val removableDriveNamesList = prefs.removableDriveNamesDetectedList
        // Null or empty prints "None"; otherwise the list's toString gives a value such as "[A,
        // B]".
        val removableDriveNamesValue = if (removableDriveNamesList.isNullOrEmpty()) "None" else prefs.removableDriveNamesDetectedList.toString()

        val deviceInfos = ArrayList<String>().apply {

            add("Model: ${App.deviceName}")
            add("Removable Drive Names Detected: $removableDriveNamesValue")
            add("Free Space: ${if (devicePhoneFreeSpace == -1L) "Unknown" else devicePhoneFreeSpace.fetchUserFormattedFileSize()}")
            add("Total Space: ${if (devicePhoneTotalSpace == -1L) "Unknown" else devicePhoneTotalSpace.fetchUserFormattedFileSize()}")
        }

        // The photo line checks READ_MEDIA_IMAGES from API 31 and WRITE_EXTERNAL_STORAGE below
        // that; the music line switches at API 33 instead.
        val photosPermissionValue = if (Build.VERSION.SDK_INT >= 31) {

            val photos = Manifest.permission.READ_MEDIA_IMAGES
            if (photos.userGrantedPermission()) "Authorized" else "Not Authorized"
        } else {

            val externalStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE
            if (externalStorage.userGrantedPermission()) "Authorized" else "Not Authorized"
        }

        val musicPermissionValue = if (Build.VERSION.SDK_INT >= 33) {

            val music = Manifest.permission.READ_MEDIA_AUDIO
            if (music.userGrantedPermission()) "Authorized" else "Not Authorized"
        } else {

            val externalStorage = Manifest.permission.WRITE_EXTERNAL_STORAGE
            if (externalStorage.userGrantedPermission()) "Authorized" else "Not Authorized"
        }

        val contactsPermissionValue = Manifest.permission.READ_CONTACTS.userGrantedPermission()
        val cameraPermissionValue = Manifest.permission.CAMERA.userGrantedPermission()
        val recordAudioPermissionValue = Manifest.permission.RECORD_AUDIO.userGrantedPermission()

        // From API 33, notifications count as authorized only if the runtime permission is granted
        // and notifications are enabled for the app; below API 33, only the enabled setting is
        // checked.
        val notificationsPermissionValue = if (Build.VERSION.SDK_INT >= 33) {

            Manifest.permission.POST_NOTIFICATIONS.userGrantedPermission() && NotificationManagerCompat.from(requireActivity()).areNotificationsEnabled()
        } else NotificationManagerCompat.from(requireActivity()).areNotificationsEnabled()

        val userPermissionInfos = ArrayList<String>().apply {

            add("Photos/Videos: $photosPermissionValue")
            add("Music: $musicPermissionValue")
            add("Contacts: ${if (contactsPermissionValue) "Authorized" else "Not Authorized"}")
            add("Camera: ${if (cameraPermissionValue) "Authorized" else "Not Authorized"}")
            add("Record Audio: ${if (recordAudioPermissionValue) "Authorized" else "Not Authorized"}")
            // The branches are written in the opposite order to the other lines but give the same
            // labels.
            add("Notifications: ${if (!notificationsPermissionValue) "Not Authorized" else "Authorized"}")
        }

        val userInfos = ArrayList<String>().apply {

            add("Login Email: ${prefs.user.email}")
            add("Enabled Backup Options: ${enabledBackupOptions.joinToString()}")
            add("Drives Owned: ${prefs.validDetectedDriveUuidSet.size}")
            add("App Sessions: ${prefs.numberOfAppLaunches}")
            add("Backups Attempted: ${prefs.backupsAttemptedCount}")
        }

        val appUsageInfos = ArrayList<String>().apply {

            add("Premature Drive Disconnect Count: ${prefs.prematureDriveDisconnectCount}")
            add("Incidences of Movement Detected During Backup: ${prefs.incidencesOfMovementDetectedDuringBackup}")
            val prefix = if (isAnyUbModule) "UB" else "PK"
            add("Has Valid $prefix Drive Ever Fully Connected: ${if (prefs.hasValidDriveEverSuccessfullyConnected) "Yes" else "No"}")
            add("Last Drive Picker Result: ${prefs.lastSafPermissionPromptResult}")
        }

        // Section titles map to lists of lines, except "Product Selected", which maps to a single
        // string, so the values are of mixed type.
        val additionalInfo = mutableMapOf(
            "User Info" to userInfos,
            "Phone Info" to deviceInfos,
            "App Usage Info" to appUsageInfos,
            "Permission Status" to userPermissionInfos,
            "Last Inserted Drive Info" to driveInfos,
            "Time Information (EST)" to timeInfoStrings,
            "Product Selected" to longDriveName
        )

        val deviceOs = if (isChromeOS) "ChromeOS" else "Android"

        // Uses the installed package's versionName and falls back to appVersionNumber if the
        // package lookup fails. If the fragment has detached, the whole method returns here and
        // nothing is sent.
        val versionCode = try {

            activity ?: return
            requireContext().packageManager.getPackageInfo(requireContext().packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            logMessage(TAG, e.stackTraceToString())
            appVersionNumber
        }

        // user_phone is sent as a Long parsed from the digits. "8888888888" becomes 8888888888,
        // which is beyond Int range. A leading zero is dropped: "0123456789" becomes 123456789.
        val uploadLogRequest = UploadLogRequest(
            mapOf(
                "url" to url,
                "device_os" to deviceOs,
                "device_os_version" to Build.VERSION.RELEASE,
                "app_name" to getString(R.string.app_name),
                "app_version" to versionCode,
                "user_name" to name,
                "user_email" to email,
                "user_msg" to description,
                "user_phone" to formattedPhoneNumber.toLong(),
                "purchased_from" to purchasedFrom,
                "additional_info" to additionalInfo
            )
        )

        val response = apiService.uploadLogRequest(uploadLogRequest)
        // Only the success handler runs on Main here; progress dismissal on this path is left to
        // that handler.
        if (response.isSuccessful) {

            withContext(Dispatchers.Main) {

                uploadAdditionalLogInformationSuccess()
            }

        } else {

            activity ?: return
            withContext(Dispatchers.Main) {

                dismissProgressView()
                logMessage(this@ContactSupportFragment.TAG, response.raw().message)
                showCafeBar(requireActivity(), binding.root, "Something went wrong. Please try again or contact us via phone.", "DISMISS", 15000, null)
            }
        }
    }

    /**
     * Every way of closing this dialog, by its button or otherwise, runs the dismiss listener. The
     * listener leaves the screen only while the fragment is still attached.
     */
    internal fun showSuccessAlertDialog() {

        showAlertDialog {

            setTitle("Support request received")
            val message = "Your request has been sent to our Support Team, along with a log file that will help us diagnose your issue.\n\nThank you for your patience as we process your request."
            setMessage(message)
            positiveButton("Dismiss")
            setOnDismissListener {

                activity ?: return@setOnDismissListener
                mainViewModel.removeCurrentFragment()
            }
        }
    }

    /**
     * Closes the progress view whenever the fragment stops. A coroutine already running in
     * lifecycleScope continues until the lifecycle is destroyed.
     */
    override fun onStop() {

        super.onStop()
        dismissProgressView()
    }
}
