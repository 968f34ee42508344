/*
 * Shows a storage summary screen: when the last backup happened, how many files were saved, and
 * how much of the device's capacity photos, videos and other files take up, as arcs, percentages,
 * sizes and a total bar. Capacity comes either from values cached in prefs or from a fresh PKDrive
 * calculation. That work runs in a coroutine on a background dispatcher, and the views are then
 * filled on the Main dispatcher. Only one calculation job runs at a time: a new request, the
 * cancel button and onPause each cancel it. On Android 12 and newer the screen opens with cached
 * values and offers a manual update button; older versions recalculate on open.
 */
package com.seltemex.picturekeeperlibrary.ui.settings

import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope

import com.seltemex.picturekeeperlibrary.databinding.FragmentDriveOverviewBinding
import com.seltemex.picturekeeperlibrary.drive.DriveData
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.fetchUserFormattedFileSize
import com.seltemex.picturekeeperlibrary.utils.roundToThisManyDecimalPlaces
import com.seltemex.picturekeeperlibrary.utils.startCoroutineTimer

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import kotlin.math.max
import kotlin.math.roundToInt

class DriveOverviewFragment : BaseFragment() {

    /**
     * Set in onCreateView; the binding getter throws if it is read while this is null.
     */
    private var _binding: FragmentDriveOverviewBinding? = null
    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.VISIBLE

    private val binding get() = _binding!!
    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * The in-flight storage job, kept so that a new request, the cancel button or onPause can
     * cancel it.
     */
    private var coroutineJob: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentDriveOverviewBinding.inflate(inflater, container, false)

        // Handle back press by returning to the first bottom navigation tab
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                (requireActivity() as MainActivity).setBottomNavigationViewIndex(0)
            }
        })

        // 'Update Storage info' buttons should display only if 'Android 12 and newer' is being used
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
            binding.linearLayoutLastDriveStorageUpdate.visibility = View.VISIBLE

        binding.textViewLastBackup.text = getDateString(true)
        // A negative stored count is clamped, so -1 displays as "0".
        binding.textViewFilesSaved.text = max(DriveData.instance.filesSaved, 0).toString()

        binding.buttonLastDriveStorageUpdate.setOnClickListener {
            displayDriveStorageCardInfo(true)
        }

        binding.progressViewWithTextAndCancelButton.buttonCancel.setOnClickListener {
            coroutineJob?.cancel()
            dismissProgressView()
        }

        binding.buttonBack.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        // Below Android 12 this passes true and the values are recalculated on open; on 12+ it
        // passes false, so the cached prefs values are shown until the update button is pressed.
        displayDriveStorageCardInfo(!(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S))

        return binding.root
    }

    private fun displayDriveStorageCardInfo(isRecalculatingValues: Boolean) {
        // The timer block shows the progress view only if the job is still active when it runs and
        // a recalculation was asked for, so loads from cached values never show it.
        startCoroutineTimer(150L, 0L, true) {
            if (coroutineJob?.isActive == true && isRecalculatingValues) showProgressView("Updating drive storage info, please wait...")
        }

        // The previous job is cancelled before the new one starts, so two jobs never write to the
        // views.
        coroutineJob?.cancel()
        coroutineJob = lifecycleScope.launch(Dispatchers.Default) {
            val deviceFreeSpace: Long
            val deviceCapacity: Long

            if (!isRecalculatingValues) {
                deviceFreeSpace = prefs.lastRecordedDriveFreeSpace
                deviceCapacity = prefs.lastRecordedDriveCapacity
            }
            else {
                val driveStorageCalculations = PKDrive.instance.getDriveStorageCalculations()
                deviceFreeSpace = driveStorageCalculations.first
                deviceCapacity = driveStorageCalculations.second
            }

            // Everything from this point forward must happen on the Main Thread
            withContext(Dispatchers.Main) {
                // Category size as a percent of capacity; for example, 32e9 bytes of photos on
                // 128e9 bytes of capacity gives 25.0. The max keeps a negative size from showing
                // as a negative percent.
                val photoDrivePercentage = max(DriveData.instance.photoSize / deviceCapacity.toDouble() * 100, 0.0)
                // toInt truncates, so 25.9 draws as 25.
                binding.arcProgressPhotos.progress = photoDrivePercentage.toInt()
                binding.textViewPhotosPercentage.text = "${roundToThisManyDecimalPlaces(photoDrivePercentage, 1)}%"
                binding.textViewPhotosSize.text = fetchUserFormattedFileSize(max(DriveData.instance.photoSize, 0L))

                val videoDrivePercentage = max(DriveData.instance.videoSize / deviceCapacity.toDouble() * 100, 0.0)
                binding.arcProgressVideos.progress = videoDrivePercentage.toInt()
                binding.textViewVideosPercentage.text = "${roundToThisManyDecimalPlaces(videoDrivePercentage, 1)}%"
                binding.textViewVideosSize.text = fetchUserFormattedFileSize(max(DriveData.instance.videoSize, 0L))

                val otherDrivePercentage = max(DriveData.instance.otherSize / deviceCapacity.toDouble() * 100, 0.0)
                binding.arcProgressOther.progress = otherDrivePercentage.toInt()
                binding.textViewOtherPercentage.text = "${roundToThisManyDecimalPlaces(otherDrivePercentage, 1)}%"
                binding.textViewOtherSize.text = fetchUserFormattedFileSize(max(DriveData.instance.otherSize, 0L))

                // Integer division turns bytes into whole GB, which is then rounded to the nearest
                // multiple of 16. For example, 119_000_000_000 becomes 119, then 119/16 = 7.44
                // rounds to 7, which gives "112".
                val deviceCapacityToTheNearestSixteenGB = ((deviceCapacity / 1_000_000_000 / 16.0).roundToInt() * 16).toString()
                // The total is the sum of the three category percentages.
                val totalDrivePercentage = photoDrivePercentage + videoDrivePercentage + otherDrivePercentage
                binding.textViewDrivePercentUsed.text = "${roundToThisManyDecimalPlaces(totalDrivePercentage, 1)}%"+" of ${deviceCapacityToTheNearestSixteenGB} GB"
                // Unlike the arcs, the bar rounds: 25.5 gives 26.
                binding.progressBar.progress = totalDrivePercentage.roundToInt()

                dismissProgressView()

                binding.textViewLastDriveStorageUpdate.text = "Storage info was last updated " + getDateString(false)

                // The toast appears only for a recalculation on Android 12+, so the automatic
                // recalculation on older versions stays silent.
                if (isRecalculatingValues && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) Toast.makeText(requireActivity(), "Storage info updated!", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Builds a relative time string from either the last-backup timestamp or the storage-update
     * timestamp. The true variant is capitalized or bare, and the false variant is lowercase or
     * prefixed with "on".
     */
    private fun getDateString(isLastBackupString: Boolean): String {
        // System.currentTimeMillis() returns # of milliseconds that have occurred since midnight, January 1, 1970, UTC
        val reference = if (isLastBackupString) prefs.lastBackupTimestamp else prefs.lastDriveStorageUpdateTimestamp
        val duration = System.currentTimeMillis() - reference

        // A timestamp of 0 is treated as never recorded.
        return if (reference == 0L) {
            if (isLastBackupString) "Unknown" else "never"
        } else {
            // The ranges are inclusive, and the counts use integer division: 150_000 ms gives "2
            // minutes ago". A duration of 0 or less, such as when the clock is behind the stored
            // time, falls through to the date branch.
            when (duration) {
                in 1..60_000 -> if (isLastBackupString) "Moments ago" else "moments ago"
                in 60_001..3_600_000 -> {
                    val minutes = (duration / 60000).toInt()
                    "$minutes ${if (minutes == 1) "minute" else "minutes"} ago"
                }
                in 3_600_001..86_400_000 -> {
                    // For example, 7_200_000 ms gives "2 hours ago", and exactly 86_400_000 gives
                    // "24 hours ago".
                    val hours = (duration / 3_600_000).toInt()
                    "$hours ${if (hours == 1) "hour" else "hours"} ago"
                }
                else ->
                    SimpleDateFormat("MMM dd, yyyy", Locale.US).format(Date(reference)).let { if (isLastBackupString) it else "on $it" }
            }
        }
    }

    /**
     * withDelay is ignored; the overlay shows at once, with its title brought to the front.
     */
    override fun showProgressView(message: String, withDelay: Boolean) {
        binding.progressViewWithTextAndCancelButton.progressMessageTitle.text = message
        binding.progressViewWithTextAndCancelButton.progressMessageTitle.bringToFront()
        binding.progressViewWithTextAndCancelButton.root.visibility = View.VISIBLE
    }

    override fun dismissProgressView() {
        binding.progressViewWithTextAndCancelButton.root.visibility = View.GONE
    }

    /**
     * Cancelling here stops the background calculation from reaching its view updates after the
     * fragment is paused.
     */
    override fun onPause() {
        super.onPause()

        coroutineJob?.cancel()
    }
}
