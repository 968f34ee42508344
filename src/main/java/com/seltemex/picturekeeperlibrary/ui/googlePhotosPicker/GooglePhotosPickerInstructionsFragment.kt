/*
 * Guides the user through the Google Photos Picker and turns their picks into a backup. A button
 * tap checks connectivity, creates a picker session, starts a polling job, and then opens the
 * picker URI. The polling job re-runs each time the fragment reaches STARTED, and each poll reads
 * the session state into GooglePhotosPickerNetwork. Those shared flags, isUserPickingPhotos and
 * userHasReturnedFromPicker, decide whether to fetch the picked items, keep waiting, delete the
 * session, or report a timeout. Fetched items become GooglePhotosAsset entries in BackupData. The
 * user then confirms any already-backed-up files before the next backup fragment replaces this
 * one.
 */
package com.seltemex.picturekeeperlibrary.ui.googlePhotosPicker

import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle

import com.google.photos.types.proto.VideoProcessingStatus
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.GooglePhotosAsset
import com.seltemex.picturekeeperlibrary.assets.PKAssetType
import com.seltemex.picturekeeperlibrary.databinding.FragmentGooglePhotosPickerInstructionsBinding
import com.seltemex.picturekeeperlibrary.databinding.SelectFilesAlreadyBackedUpDialogLayoutBinding
import com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi.GooglePhotosPickerNetwork
import com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi.MediaFile
import com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi.PickingSession
import com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi.PollingConfig
import com.seltemex.picturekeeperlibrary.network.googlePhotosPickerApi.Type
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.backup.BackupCopierFragment
import com.seltemex.picturekeeperlibrary.ui.backup.SetPhoneDownFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.drivePermissions.YoutubeVideoPlayerFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.getYearFromDate
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.isConnectedToInternet
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.parseDateFromGooglePhotosPickerApi
import com.seltemex.picturekeeperlibrary.utils.setAlertDialogWidthToFull
import com.seltemex.picturekeeperlibrary.utils.storage.BackupDbHelper

import java.io.IOException

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds no picker data of its own: the session id, poll interval, expiry and picking flag live in
 * GooglePhotosPickerNetwork, and the selected assets live in BackupData.instance.
 */
class GooglePhotosPickerInstructionsFragment : BaseFragment() {

    /**
     * Set in onCreateView; it is nullable so the binding can exist only while a view exists.
     */
    private var _binding: FragmentGooglePhotosPickerInstructionsBinding? = null
    /**
     * Throws if read while _binding is null, so it must only be used between onCreateView and the
     * view's release.
     */
    private val binding get() = _binding!!
    private val mainViewModel by activityViewModels<MainViewModel>()
    /**
     * The single polling coroutine; every failure path and the timeout cancel it, and starting a
     * new one cancels the old one first.
     */
    private var googlePhotosPickerPollingJob: Job? = null
    /**
     * Set by onStart once the picker has been opened; a poll that finds no selection with this
     * true treats the user as having left without picking.
     */
    internal var userHasReturnedFromPicker = false
    /**
     * Built when the fragment is constructed, using the application context rather than the
     * fragment's, so it does not depend on attachment.
     */
    private val backupDbHelper = BackupDbHelper(App.appContext)

    /* ************** Override functions ****************/

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding is inflated without attaching to the container, and the spans and click
        // listeners are set inside apply before it is stored.
        _binding = FragmentGooglePhotosPickerInstructionsBinding.inflate(inflater, container,
            false).apply {

            // Set some of the text in a bold font to make it stand out
            val topInstructionsText =
                resources.getString(R.string.google_photos_picker_top_instructions)
            // Each span range is a fixed character range into the resource string; setSpan throws
            // IndexOutOfBoundsException if an edited or translated string is shorter than the
            // range end, so ranges must be checked whenever these strings change.
            val topInstructionsSpannable = SpannableString(topInstructionsText)
            // Enlarges characters 134 to 140 (the end index 141 is exclusive) by 7 percent, and
            // the next two spans make the same range bold and coloured.
            topInstructionsSpannable.setSpan(
                RelativeSizeSpan(1.07f), 134, 141, 0)
            topInstructionsSpannable.setSpan(
                StyleSpan(Typeface.BOLD), 134, 141, 0)
            topInstructionsSpannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#CC000000")), 134, 141, 33)
            textViewTopInstructions.text = topInstructionsSpannable

            val step1Text = getString(R.string.google_photos_picker_step_1_of_3)
            val step1Spannable = SpannableString(step1Text)
            // The first 12 characters of each step string get the same enlarged, bold, red
            // styling, so every step string's opening must stay 12 characters long.
            step1Spannable.setSpan(RelativeSizeSpan(1.07f), 0, 12, 0)
            step1Spannable.setSpan(StyleSpan(Typeface.BOLD), 0, 12, 0)
            step1Spannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF0000")), 0, 12, 33)
            textViewStep1.text = step1Spannable

            val step2Text = getString(R.string.google_photos_picker_step_2_of_3)
            val step2Spannable = SpannableString(step2Text)
            step2Spannable.setSpan(RelativeSizeSpan(1.07f), 0, 12, 0)
            step2Spannable.setSpan(StyleSpan(Typeface.BOLD), 0, 12, 0)
            step2Spannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF0000")), 0, 12, 33)

            // A second bold, darker range sits inside step 2 (characters 24 to 27); step 3 uses 24
            // to 28, so the two strings differ in length there.
            step2Spannable.setSpan(StyleSpan(Typeface.BOLD), 24, 28, 0)
            step2Spannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#CC000000")), 24, 28, 33)
            textViewStep2.text = step2Spannable

            val step3Text = getString(R.string.google_photos_picker_step_3_of_3)
            val step3Spannable = SpannableString(step3Text)
            step3Spannable.setSpan(RelativeSizeSpan(1.07f), 0, 12, 0)
            step3Spannable.setSpan(StyleSpan(Typeface.BOLD), 0, 12, 0)
            step3Spannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#FF0000")), 0, 12, 33)

            step3Spannable.setSpan(StyleSpan(Typeface.BOLD), 24, 29, 0)
            step3Spannable.setSpan(
                ForegroundColorSpan(Color.parseColor("#CC000000")), 24, 29, 33)
            textViewStep3.text = step3Spannable

            // When pressing this button, remove the current fragment
            buttonBack.setOnClickListener {
                mainViewModel.removeCurrentFragment()
            }
            buttonOpenGooglePhotosPicker.setOnClickListener {
                // The progress view is shown before the connectivity check starts, so the check
                // and session creation run while it is visible.
                showProgressView()

                // Create a new picker session and open the Google Photos Picker
                maybeOpenGooglePhotosPicker()
            }
            buttonVideoTutorial.setOnClickListener {
                val youtubeVideoPlayerFragment = YoutubeVideoPlayerFragment()
                // The flag is set before the fragment is added, so the player fragment sees it
                // from its first lifecycle call.
                youtubeVideoPlayerFragment.isShowingGooglePhotosPickerVideo = true
                mainViewModel.addFragment(youtubeVideoPlayerFragment)
            }
        }
        return binding.root
    }

    /**
     * Runs both on first display and when the user comes back from the picker, which covers the
     * fragment while it is open.
     */
    override fun onStart() {
        super.onStart()

        // User may have returned from the picker activity.
        if (GooglePhotosPickerNetwork.isUserPickingPhotos) {
            // isUserPickingPhotos is only true after startPollingForGooglePhotosPickerResult has
            // run, so a first-time start never sets this.
            userHasReturnedFromPicker = true
        }
    }

    /* ************** Private functions ****************/

    private fun maybeOpenGooglePhotosPicker() {
        // The connectivity check runs on Dispatchers.Default, off the main thread; only the
        // session creation and the dialog switch back to Main.
        lifecycleScope.launch(Dispatchers.Default) {
            try {
                if (!isConnectedToInternet()) {
                    // A missing connection is turned into an IOException, so it takes the same
                    // path as a real network error and shows the no-internet dialog.
                    throw IOException()
                }
                withContext(Dispatchers.Main) {
                    // Any failure other than IOException is handled inside
                    // createGooglePhotosPickerSession itself, which catches Throwable.
                    createGooglePhotosPickerSession()
                }
            } catch (e: IOException) {
                logMessage(TAG, "Error occurred within `maybeOpenGooglePhotosPicker()`: " +
                        e.stackTraceToString())
                withContext(Dispatchers.Main) {
                    showNoInternetDialog()
                }
            }
        }
    }

    /**
     * Order matters: the session id and interval must be stored and polling started before the
     * picker opens, so the first poll has a session to query. Any failure, including a null body,
     * a null pickerUri, or an interval that does not parse, ends in the catch block.
     */
    internal suspend fun createGooglePhotosPickerSession() {
        try {
            logMessage(TAG, "User opened Google Photos Picker with Google account: " +
                    "${prefs.lastGoogleAccountEmailUsed}")
            // Cleared first so that an onStart during setup does not mark the user as returned;
            // polling sets it true again once the session exists.
            GooglePhotosPickerNetwork.isUserPickingPhotos = false

            // API call to create a new Google Photos Picker session
            val pollingConfig = PollingConfig("10s", "3s")
            val pickingSession = PickingSession(
                "12345", "google.com", pollingConfig, "2014-10-02T15:01:23Z", false)
            val createSessionResponse = GooglePhotosPickerNetwork.fetchGooglePhotosPickerService()
                    .createSession(pickingSession)
            val createSessionResponseData = createSessionResponse.body()

            if (createSessionResponseData != null) {
                val pickerUri = createSessionResponseData.pickerUri
                val sessionId = createSessionResponseData.id
                // Turns a duration such as "10s" into 10 by dropping the last character; a missing
                // polling config keeps the previous interval, and a value that is not a number
                // followed by one unit character throws NumberFormatException.
                val pollInterval = createSessionResponseData.pollingConfig?.pollInterval
                    ?.dropLast(1)?.toInt()
                GooglePhotosPickerNetwork.sessionId = sessionId
                if (pollInterval != null) {
                    GooglePhotosPickerNetwork.pollInterval = pollInterval
                }
                // Starts the lifecycle-bound loop now; because repeatOnLifecycle stops it while
                // the picker covers the fragment, polling resumes when the user comes back.
                startPollingForGooglePhotosPickerResult()
                withContext(Dispatchers.Main) {
                    // A null pickerUri throws here and reaches the catch, which also cancels the
                    // polling job that was just started.
                    openPickerInCustomTab(pickerUri!!)
                }
            } else {
                throw RuntimeException("Value of createSessionResponse.body() is null. Error body: " +
                        "${createSessionResponse.errorBody()}, message: ${createSessionResponse.message()}")
            }
        } catch (e: Throwable) {
            logMessage(TAG, "Failure occurred while creating Google Photos Picker API session: " +
                    e.stackTraceToString() + " and message: ${e.message}")
            // Marks the user as returned and clears picking, so a poll already running will
            // neither wait for a selection nor fetch items.
            userHasReturnedFromPicker = true
            GooglePhotosPickerNetwork.isUserPickingPhotos = false
            // Cancels the polling job only if it exists, which happens when the failure came after
            // startPollingForGooglePhotosPickerResult.
            googlePhotosPickerPollingJob?.cancel()
            withContext(Dispatchers.Main) {
                showPickerSessionError(e)
            }
        }
    }

    /**
     * Sets the picking flag before launching, so the first poll and any later onStart see that a
     * session is open.
     */
    private fun startPollingForGooglePhotosPickerResult() {
        // Guarantees that only one polling loop runs, even if the open button is pressed again.
        googlePhotosPickerPollingJob?.cancel()

        GooglePhotosPickerNetwork.isUserPickingPhotos = true
        // Launched in lifecycleScope on Dispatchers.IO, so it is cancelled when the fragment is
        // destroyed; the loop object receives this fragment.
        googlePhotosPickerPollingJob = lifecycleScope.launch(Dispatchers.IO) {
            // repeatOnLifecycle runs the polling loop each time the fragment reaches STARTED and
            // cancels it when the fragment stops, so returning from the picker activity starts a
            // fresh round of session checks.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                GooglePhotosPickerPollingLoop(this@GooglePhotosPickerInstructionsFragment).run()
            }
        }
    }

    /**
     * One poll: it stores the expiry and the interval, then picks one of three outcomes. If items
     * are set while picking, it fetches them. If the user has not returned, it only logs.
     * Otherwise it deletes the session. The timeout check runs after whichever outcome was taken.
     */
    internal suspend fun pollPickerSessionForResults() {
        try {
            if (GooglePhotosPickerNetwork.sessionId == null) {
                // Thrown into this function's own catch, so a missing session stops polling and
                // reaches the error action instead of crashing.
                throw RuntimeException("Can't call `pollPickerSessionForResults()` because " +
                        "`sessionId` is null")
            }

            // API call to get info about the session
            val getSessionInfoResponse = GooglePhotosPickerNetwork.fetchGooglePhotosPickerService()
                .getSessionInfo(GooglePhotosPickerNetwork.sessionId!!)
            val getSessionInfoResponseData = getSessionInfoResponse.body()

            if (getSessionInfoResponseData != null) {
                val pollingConfig = getSessionInfoResponseData.pollingConfig
                // Same parsing as at session creation, for example "3s" becomes 3; a null polling
                // config leaves both the interval and timeoutIn unchanged or null.
                val pollInterval = pollingConfig?.pollInterval?.dropLast(1)?.toInt()
                val timeoutIn = pollingConfig?.timeoutIn
                val expireTime = getSessionInfoResponseData.expireTime
                val mediaItemsSet = getSessionInfoResponseData.mediaItemsSet
                GooglePhotosPickerNetwork.expireTime = expireTime
                if (pollInterval != null) {
                    GooglePhotosPickerNetwork.pollInterval = pollInterval
                }

                // Check `mediaItemsSet` to see if the user has finished making a selection,
                // then fetch the list of media items
                if (mediaItemsSet && GooglePhotosPickerNetwork.isUserPickingPhotos) {
                    logMessage(TAG, "User has finished making selections in the Google Photos " +
                            "Picker and pressed the \"Done\" button. Session expires at: $expireTime")
                    GooglePhotosPickerNetwork.isUserPickingPhotos = false
                    // The old backup selection is reset before the first page is added, so the
                    // assets from this session are not mixed with earlier ones.
                    BackupData.instance.resetBackupData(true)
                    // The fetch runs inside this poll, so the next poll waits until every page has
                    // been read.
                    fetchPickedGooglePhotosItems(null)
                } else if (!userHasReturnedFromPicker) {
                    // Nothing changes while the user is still in the picker; the next poll repeats
                    // the check after the current interval.
                    logMessage(TAG, "User is making selections in the Google Photos Picker. " +
                            "Polling again in ${GooglePhotosPickerNetwork.pollInterval} seconds. " +
                            "Timeout in: $timeoutIn. Expires at: ${parseDateFromGooglePhotosPickerApi(
                                expireTime)}.")
                } else {
                    logMessage(TAG, "User has returned from the Google Photos Picker without " +
                            "making any selections. Deleting Picker session...")
                    GooglePhotosPickerNetwork.isUserPickingPhotos = false
                    // The non-null assertion is safe only because sessionId was checked at the top
                    // of this function.
                    GooglePhotosTools.deletePickerSession(GooglePhotosPickerNetwork.sessionId!!)
                    withContext(Dispatchers.Main) {
                        // UI calls are switched to Main, because polling runs on Dispatchers.IO.
                        dismissPollProgress()
                        Toast.makeText(requireActivity(), "No files were selected",
                            Toast.LENGTH_LONG).show()
                    }
                }

                // Handle the scenario where the Picker session times out.
                // timeoutIn is a duration such as "0s", as pollInterval is.
                if (timeoutIn == "0s") {
                    // This is checked even after a successful fetch in the same poll, so a "0s"
                    // timeout still shows the expired dialog and ends polling.
                    logMessage(TAG, "Google Photos Picker timeout reached.")
                    GooglePhotosPickerNetwork.isUserPickingPhotos = false
                    withContext(Dispatchers.Main) {
                        showSessionExpiredDialog()
                    }
                    // The dialog is shown before the cancel, because cancelling the job also
                    // cancels this coroutine, which runs inside it.
                    googlePhotosPickerPollingJob?.cancel()
                }
            } else {
                throw RuntimeException("Value of getSessionInfoResponse.body() is null. " +
                        "Error body: ${getSessionInfoResponse.errorBody()}, message: " +
                        "${getSessionInfoResponse.message()}")
            }
        } catch (e: Throwable) {
            // Polling was cancelled because the fragment stopped (the picker covers it): no failure.
            if (e is CancellationException) throw e
            // A network IOException while the fragment is below STARTED on Android 15 or later is
            // only logged, so polling is not cancelled and no dialog is shown; the STARTED check
            // must stay, since any other failure stops polling and clears isUserPickingPhotos.
            if (e is IOException && lifecycle.currentState < Lifecycle.State.STARTED &&
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                // Polling continues after this, so the next STARTED round retries the same
                // session.
                logMessage(TAG, "IOException occurred in the background in Android 15+. This " +
                        "can be ignored, as it is the result of Android blocking background network calls.")
            } else {
                logMessage(TAG, "Failure occurred while polling Google Photos Picker API: " +
                        "lifecycle state: ${lifecycle.currentState} " +
                        "${e.stackTraceToString()}, and message: ${e.message}")
                // Clearing the flag stops any later poll from fetching for this session.
                GooglePhotosPickerNetwork.isUserPickingPhotos = false
                withContext(Dispatchers.Main) {
                    // The error action gets this fragment and the throwable, and runs on Main
                    // before the job is cancelled, so it finishes first.
                    PollPickerSessionErrorAction(this@GooglePhotosPickerInstructionsFragment, e).invokeSuspend()
                }
                googlePhotosPickerPollingJob?.cancel()
            }
        }
    }

    /**
     * Reads one page of up to 100 items per call and recurses with nextPageToken until none
     * remains. onPickedItemsFetched therefore runs only once, after the last page. Any failure on
     * any page ends in one catch that stops polling.
     */
    private suspend fun fetchPickedGooglePhotosItems(pageToken: String?) {
        try {
            if (GooglePhotosPickerNetwork.sessionId == null) {
                throw RuntimeException("Can't call `fetchPickedGooglePhotosItems()` because " +
                        "`sessionId` is null")
            }

            // API call to get the list of selected media items
            val getMediaItemsResponse = GooglePhotosPickerNetwork.fetchGooglePhotosPickerService()
                .getMediaItems(GooglePhotosPickerNetwork.sessionId!!, 100, pageToken)
            val getMediaItemsResponseData = getMediaItemsResponse.body()

            if (getMediaItemsResponseData != null) {
                val mediaItems = getMediaItemsResponseData.mediaItems
                val nextPageToken = getMediaItemsResponseData.nextPageToken
                logMessage(TAG, "Found ${mediaItems.size} Google Photos media items on current page.")

                // Create a GooglePhotosAsset object from each MediaItem and add it to the backup data
                for (mediaItem in mediaItems) {
                    val mediaFile: MediaFile = mediaItem.mediaFile
                    val imageUri: String = mediaFile.baseUrl
                    val assetName: String = mediaFile.filename
                    val assetId: String = mediaItem.id
                    // The when covers every Type value, so a new API type will not compile until
                    // it is mapped.
                    val assetType = when (mediaItem.type) {
                        Type.PHOTO -> PKAssetType.PHOTO
                        Type.VIDEO -> PKAssetType.VIDEO
                        Type.TYPE_UNSPECIFIED -> PKAssetType.OTHER
                    }

                    // Check the video processing status to make sure it's ready to backup.
                    if (assetType == PKAssetType.VIDEO) {
                        // Videos must carry video metadata; a null videoMetadata throws here and
                        // aborts the whole fetch through the catch, not just this item.
                        val videoProcessingStatus = mediaFile.mediaFileMetadata.videoMetadata!!.processingStatus
                        if (videoProcessingStatus != VideoProcessingStatus.READY) {
                            logMessage(TAG, "User selected a video that is not yet processed. " +
                                    "Skipping this file.")
                            // An unprocessed video is skipped rather than failing, so the final
                            // count can be lower than what the user picked.
                            continue
                        }
                    }

                    val createDate = parseDateFromGooglePhotosPickerApi(mediaItem.createTime)
                    // An unparseable createTime falls back to the current time.
                    val creationTimestamp: Long = createDate?.time ?: System.currentTimeMillis()
                    // Items without a date go to a single "Google Photos" category; dated items
                    // get the year from getYearFromDate appended, so assets are grouped by year.
                    val backupCategory = if (createDate == null) {
                        "Google Photos"
                    } else "Google Photos from ${getYearFromDate(createDate)}"
                    // The size argument is always 0L here, because the Picker listing gives no
                    // size.
                    val asset = GooglePhotosAsset(assetType, backupCategory, assetName, assetId,
                        0L, creationTimestamp, imageUri)

                    // Check the database to see if the asset has been previously backed up
                    asset.isAssetAlreadyBackedUp = backupDbHelper.assetIsAlreadyInDatabase(asset)

                    // Add the GooglePhotosAsset object to the backup data
                    BackupData.instance.addGooglePhotosAssetToBackup(asset)
                }

                // Recursively call this function if there is a 'nextPageToken' provided.
                if (!nextPageToken.isNullOrEmpty()) {
                    // The return keeps an earlier page from also calling onPickedItemsFetched;
                    // only the last page reaches the code below.
                    fetchPickedGooglePhotosItems(nextPageToken)
                    return
                }

                withContext(Dispatchers.Main) {
                    onPickedItemsFetched(this)
                }
            } else {
                throw RuntimeException("Value of getMediaItemsResponse.body() is null. Error " +
                        "body: ${getMediaItemsResponse.errorBody()}, message: " +
                        getMediaItemsResponse.message())
            }
        } catch (e: Throwable) {
            logMessage(TAG, "Failure occurred while fetching the picked photos from " +
                    "Google Photos Picker API: ${e.stackTraceToString()} and message: ${e.message}")
            // Cancelling the polling job also cancels this coroutine, since the fetch runs inside
            // it, so the dialog is shown first.
            withContext(Dispatchers.Main) {
                showPickedItemsFetchError(e)
            }
            googlePhotosPickerPollingJob?.cancel()
        }
    }

    /**
     * Chooses between three outcomes. With no assets it shows a dialog and a toast. If none were
     * backed up before, it starts the backup directly. Otherwise it asks the user whether to skip
     * or repeat the already-backed-up files.
     */
    internal fun startBackupOrShowAlertDialog() {
        // If the user didn't successfully select any files, stop here
        val totalAssetCount = BackupData.instance.backupPhotos.size +
                BackupData.instance.backupVideos.size
        // The total is taken from the photo and video lists only, so OTHER assets do not count
        // toward it.
        if (totalAssetCount == 0) {
            showAlertDialog {
                logMessage(TAG, "No valid Google Photos assets were added to the backup")
                Toast.makeText(requireActivity(), "No valid files were selected for backup",
                    Toast.LENGTH_LONG).show()
            }
            return
        }

        // For example, 5 selected with 2 already backed up gives the plural message built from 2
        // and 5, with Skip visible; 3 of 3 hides Skip.
        val previouslyBackedUpCount = BackupData.instance.backupPhotos.count { it.isAssetAlreadyBackedUp } +
                BackupData.instance.backupVideos.count { it.isAssetAlreadyBackedUp }

        if (previouslyBackedUpCount == 0) {
            startBackup()
        } else {
            // Any open dialog is dismissed first, because alertDialog is replaced below and the
            // old reference would be lost.
            alertDialog?.dismiss()
            val alertDialogBinding = SelectFilesAlreadyBackedUpDialogLayoutBinding.inflate(
                LayoutInflater.from(requireActivity()))
            alertDialogBinding.textViewTitle.text = if (previouslyBackedUpCount == 1) {
                "File already backed up"
            } else {
                "Files already backed up"
            }
            alertDialogBinding.textViewMessage.text = when {
                // One of one and one of many use fixed strings; every other case passes both
                // counts into the plural format.
                previouslyBackedUpCount == 1 && totalAssetCount == 1 -> {
                    requireActivity().resources.getString(R.string
                        .select_files_backup_file_already_selected_one_of_one)
                }
                previouslyBackedUpCount == 1 && totalAssetCount > 1 -> {
                    requireActivity().resources.getString(R.string.
                    select_files_backup_file_already_selected_one_of_many)
                }
                else -> {
                    requireActivity().resources.getString(R.string.
                    select_files_backup_file_already_selected_plural, previouslyBackedUpCount,
                        totalAssetCount)
                }
            }
            logMessage(TAG, "User selected Google Photos file(s) that were previously backed up. " +
                    "Showing them message: \"${alertDialogBinding.textViewMessage.text}\"")
            // Skip is shown only when it would leave at least one file, so it cannot produce an
            // empty backup.
            alertDialogBinding.buttonSkip.visibility = if (totalAssetCount > previouslyBackedUpCount) {
                alertDialogBinding.buttonSkip.setOnClickListener {
                    logMessage(TAG, "User chose the option: \"Skip if already backed up\"")
                    alertDialog?.dismiss()
                    // Removes the already-backed-up assets from both lists in place before
                    // startBackup checks assetsToCopy.
                    BackupData.instance.backupPhotos.removeIf { file ->
                        file.isAssetAlreadyBackedUp
                    }
                    BackupData.instance.backupVideos.removeIf { file ->
                        file.isAssetAlreadyBackedUp
                    }
                    startBackup()
                }
                View.VISIBLE
            } else View.GONE
            alertDialogBinding.buttonBackupAgain.text = if (previouslyBackedUpCount == 1) {
                "Backup file again"
            } else {
                "Backup these files again"
            }
            alertDialogBinding.buttonBackupAgain.setOnClickListener {
                logMessage(TAG, "User chose option: \"${alertDialogBinding.buttonBackupAgain.text}\"")
                alertDialog?.dismiss()
                startBackup()
            }
            alertDialogBinding.buttonCancel.setOnClickListener {
                logMessage(TAG, "User chose option: \"Cancel\"")
                alertDialog?.dismiss()
            }
            val builder = AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme_Wide)
            builder.setView(alertDialogBinding.root)
            alertDialog = builder.create()
            // The width is set before show on the newly created dialog, which is stored in the
            // shared alertDialog so later calls can dismiss it.
            alertDialog!!.setAlertDialogWidthToFull(requireActivity())
            alertDialog!!.show()
        }
    }

    /**
     * Goes on only if assetsToCopy is positive. This counter is separate from the list sizes, so
     * the guard depends on BackupData keeping the two in step, including after the removeIf calls.
     */
    private fun startBackup() {
        if (BackupData.instance.assetsToCopy.get() > 0) {
            logMessage(
                TAG, "User selected ${BackupData.instance.assetsToCopy} Google Photos files " +
                        "to backup (${BackupData.instance.backupPhotos.size} photos and " +
                        "${BackupData.instance.backupVideos.size} videos)"
            )
            // The backup type must be set before the next fragment replaces this one, because that
            // fragment reads the shared BackupData.
            BackupData.instance.backupType = BackupData.BackupType.GOOGLE_PHOTOS
            // Manual backups and ChromeOS go straight to the copier; other devices go to
            // SetPhoneDownFragment.
            mainViewModel.replaceCurrentFragment(if (App.isManualBackup || isChromeOS()) {
                BackupCopierFragment()
            } else SetPhoneDownFragment())
        } else {
            logMessage(TAG, "No valid Google Photos assets were added to the backup")
            Toast.makeText(
                requireActivity(), "No valid files were selected for backup",
                Toast.LENGTH_LONG
            ).show()
        }
    }

}
