/*
 * Collects a support request from a form, validates it, and sends it along with the compressed app
 * logs through three chained network calls. A click on Send reads the five fields and checks them.
 * It then asks ApiService for an upload URL, uploads the zipped log file to that URL, and finally
 * posts the contact details and a map of device and backup information that references the same
 * URL. Each step starts the next from its success callback on the main thread, and every failure
 * goes to onError. requestDisposable holds whichever call is current, so onDestroyView can cancel
 * it.
 */
package com.seltemex.picturekeeperlibrary.main.settings

import android.content.ContentResolver
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.provider.Settings
import android.telephony.PhoneNumberFormattingTextWatcher
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Toast
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.api.ApiService
import com.seltemex.picturekeeperlibrary.api.GenericResponse
import com.seltemex.picturekeeperlibrary.api.model.GetLogUrlRequest
import com.seltemex.picturekeeperlibrary.api.model.GetLogUrlResponse
import com.seltemex.picturekeeperlibrary.api.model.UploadLogRequest
import com.seltemex.picturekeeperlibrary.drive.PKC_Drive
import com.seltemex.picturekeeperlibrary.main.BaseFragment
import com.seltemex.picturekeeperlibrary.prefs
import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.Tools
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.File
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.ResponseBody

class EmailSupportFragment : BaseFragment() {

    /**
     * Assigned in initUI, which must run before any send path uses it.
     */
    private lateinit var apiService: ApiService
    /**
     * Overwritten by each step of the chain, so only the latest subscription is kept for
     * cancelling in onDestroyView.
     */
    private var requestDisposable: Disposable? = null

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_email_support, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initUI(view)
    }

    /**
     * Wires Cancel to goBack and Send to sendClick, and attaches a formatter that inserts
     * separators into the phone field as the user types.
     */
    fun initUI(view: View) {
        apiService = ApiService.create()
        view.findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            goBack()
        }
        view.findViewById<Button>(R.id.buttonSend).setOnClickListener {
            sendClick()
        }
        view.findViewById<EditText>(R.id.editTextPhoneNumber).addTextChangedListener(PhoneNumberFormattingTextWatcher())
    }

    private fun sendClick(){
        // When the view is gone the safe calls yield null, and Kotlin's toString() on null gives
        // the text "null", so each value here is a non-null String.
        val name = view?.findViewById<EditText>(R.id.editTextName)?.text.toString()
        val email = view?.findViewById<EditText>(R.id.editTextEmail)?.text.toString()
        val phone = view?.findViewById<EditText>(R.id.editTextPhoneNumber)?.text.toString()
        val purchased = view?.findViewById<EditText>(R.id.editTextPurchasedFrom)?.text.toString()
        val description = view?.findViewById<EditText>(R.id.editTextDescription)?.text.toString()
        sendLogFiles(name, email, phone, purchased, description)
    }

    /**
     * Checks run in order and stop at the first failure with a short toast: blank name, invalid
     * email, fewer than 10 digits, blank description. For example, "(555) 123-4567" keeps 10
     * digits and passes, while "555-1234" keeps 7 and fails.
     */
    private fun sendLogFiles(name: String, email: String, phone: String, purchased: String, description: String){
        // Only digits are counted, so separators added by the formatting watcher do not affect the
        // length check.
        val phoneNumber = phone.filter{it.isDigit()}.toString()
        if(name.trim().isEmpty()){
            Toast.makeText(context!!, "Please enter a valid name", Toast.LENGTH_SHORT).show()
            return
        }
        if(!isEmailValid(email)){
            Toast.makeText(context!!, "Please enter a valid email address", Toast.LENGTH_SHORT).show()
            return
        }
        if(phoneNumber.length < 10){
            Toast.makeText(context!!, "Please enter a valid phone number", Toast.LENGTH_SHORT).show()
            return
        }
        if(description.trim().isEmpty()){
            Toast.makeText(context!!, "Please enter a valid description", Toast.LENGTH_SHORT).show()
            return
        }
        // The raw phone text is passed on, and makeUploadLogRequest strips it to digits again.
        getLogUploadUrl(name, email, phone, purchased, description)
    }

    /**
     * Null or empty input fails before the platform email pattern is applied.
     */
    private fun isEmailValid(target: CharSequence?): Boolean {
        return if (TextUtils.isEmpty(target)) {
            false
        } else {
            Patterns.EMAIL_ADDRESS.matcher(target).matches()
        }
    }

    /**
     * Step one. The progress message shown here stays up through all three calls until success or
     * onError hides it. A response whose url is null ends the chain with an error toast.
     */
    private fun getLogUploadUrl(name: String, email: String, phone: String, purchased: String, description: String){
        showProgressWithMessage("Sending request. Please wait...")
        val getLogUrlRequest = GetLogUrlRequest()
        requestDisposable = apiService.getUploadUrl(getLogUrlRequest)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: GetLogUrlResponse? ->
                    if(response != null){
                        if(response.url != null){
                            uploadLogFileToServer(response.url, name, email, phone, purchased, description)
                        } else {
                            hideProgress()
                            Toast.makeText(context!!, "Error sending sending message to support", Toast.LENGTH_LONG).show()
                        }
                    }
                }, this::onError)
    }

    /**
     * Shared error handler for all three calls: it prints the error, hides the progress message
     * and shows the error's localized message.
     */
    private fun onError(error: Throwable) {
        println(error)
        hideProgress()
        Toast.makeText(context!!, error.localizedMessage, Toast.LENGTH_LONG).show()
    }

    /**
     * Step two. The zip is sent as the body to the URL from step one, and a non-null response
     * moves on to step three with the same URL.
     */
    private fun uploadLogFileToServer(url: String, name: String, email: String, phone: String, purchased: String, description: String){
        // If no compressed log file is produced, the method hides the progress message, shows an
        // error toast and returns.
        val logFile: File = LogTools.getLogFilesCompressed() ?: run {
            hideProgress()
            Toast.makeText(context!!, "Error sending sending message to support", Toast.LENGTH_LONG).show()
            return
        }
        val requestFile: RequestBody = logFile.asRequestBody("application/zip".toMediaType())
        requestDisposable = apiService.uploadLog(url, requestFile)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: ResponseBody? ->
                    if(response != null){
                        makeUploadLogRequest(url, name, email, phone, purchased, description)
                    }
                }, this::onError)
    }

    /**
     * Step three. Builds and sends the final request describing the user, the app and the device.
     */
    private fun makeUploadLogRequest(url: String, name: String, email: String, phone: String, purchased: String, description: String){
        // Leaves only digits, so the later toLong() parses a plain number; sendLogFiles has
        // already required at least 10 of them.
        val phoneNumber = phone.filter{it.isDigit()}
        val contentResolver: ContentResolver = activity!!.contentResolver
        Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)
        // Names of the backup types switched on in prefs, in a fixed order; the list stays empty
        // when none are on.
        var backupOptionsEnabled: ArrayList<String> = arrayListOf()
        if(prefs.isPhotoBackupEnabled) backupOptionsEnabled.add("Photos")
        if(prefs.isVideoBackupEnabled) backupOptionsEnabled.add("Videos")
        if(prefs.isContactBackupEnabled) backupOptionsEnabled.add("Contacts")
        if(prefs.isDocumentBackupEnabled) backupOptionsEnabled.add("Documents")
        if(prefs.isMusicBackupEnabled) backupOptionsEnabled.add("Music")

        // A stored -1 means no drive size was recorded, so "Unknown" is reported instead of a
        // formatted size.
        val backupSpaceSizeStr = if(prefs.lastRecordedDriveFreeSpace == -1L) "Unknown" else Tools.formatSize(prefs.lastRecordedDriveFreeSpace)
        val backupDriveSizeStr = if(prefs.lastRecordedDriveSize == -1L) "Unknown" else Tools.formatSize(prefs.lastRecordedDriveSize)
        val deviceBackupInfoMap: HashMap<String, Any> = hashMapOf(
                "Device Model" to Build.MODEL,
                "Backup Type" to PKC_Drive.instance.getDeviceBackupType(),
                "Total Space On Drive" to backupDriveSizeStr,
                "Free Space On Drive" to backupSpaceSizeStr,
                "Free Space On Phone" to Tools.formatSize(getFreePhoneSpace()),
                "Serial Number" to prefs.lastRecordedSerialNumber,
                "Enabled Backup Options" to backupOptionsEnabled
        )
        val isChromebook = Tools.isChromeOS()
        val platform = if(isChromebook) "Chromebook" else "Android"
        // Takes versionName from the installed package; the literal below is used only when the
        // package lookup throws.
        val version = try{
            val pInfo: PackageInfo = context!!.packageManager.getPackageInfo(context!!.packageName, 0)
            pInfo.versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            "4.3.15"
        }
        val uploadLogRequest = UploadLogRequest(
                url = url,
                platform = platform,
                version = Build.VERSION.RELEASE,
                appName = getString(R.string.app_name_log),
                appVersion = version!!,
                contactName = name,
                emailAddress = email,
                issueDescription = description,
                phoneNumber = phoneNumber.toLong(),
                purchaseStore = purchased,
                deviceBackupInfo = deviceBackupInfoMap
        )
        requestDisposable = apiService.uploadLogRequest(uploadLogRequest)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ response: GenericResponse? ->
                    if(response != null){
                        // On success the progress message is hidden and the fragment closes itself
                        // with goBack.
                        hideProgress()
                        Toast.makeText(context!!, "Your request was successfully sent!", Toast.LENGTH_LONG).show()
                        goBack()
                    }
                }, this::onError)
    }

    /**
     * Free bytes on external storage equal block size times available blocks, for example 4096 ×
     * 1,000,000 ≈ 4.1 GB. From API 18 the long getters are used; below that the int getters are
     * used, with block size widened to Long before multiplying so the product does not overflow an
     * int.
     */
    private fun getFreePhoneSpace(): Long {
        val externalStorageDirectory: File = Environment.getExternalStorageDirectory()
        val status = externalStorageDirectory.path
        val stat = StatFs(status)
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) stat.blockSizeLong * stat.availableBlocksLong else stat.blockSize.toLong() * stat.availableBlocks
    }

    override fun onDestroyView() {
        // A request still running is dropped, and the progress it showed is hidden with it.
        if (requestDisposable?.isDisposed == false) {
            requestDisposable?.dispose()
            hideProgress()
        }
        super.onDestroyView()
    }
}
