/*
 * Shows a waiting screen until a drive is ready, switching between a "connect now" layout and a
 * "scanning" layout as drive states arrive from PKDrive's LiveData. onCreateView picks a product
 * image and its height fraction, and for PKC starts a loop that alternates images. It wires the
 * help, support and settings buttons to the activity's view model, then observes the drive state.
 * Detection and scanning states restart a timeout coroutine that reveals troubleshooting
 * instructions if reading runs past about a minute; invalid or unavailable states cancel it and
 * return to the connect layout. Both coroutine jobs are kept in fields so restartTimer and
 * onDestroy can cancel them.
 */
package com.seltemex.picturekeeperlibrary.ui.noDrive

import android.content.Context
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintSet
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentNoDriveBinding
import com.seltemex.picturekeeperlibrary.drive.DriveState
import com.seltemex.picturekeeperlibrary.drive.PKDrive
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.ui.settings.HelpFragment
import com.seltemex.picturekeeperlibrary.ui.settings.SettingsFragment
import com.seltemex.picturekeeperlibrary.utils.shortDriveName
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.isAnyUbModule
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs
import kotlin.math.abs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NoDriveFragment : BaseFragment() {

    private val mainViewModel: MainViewModel by activityViewModels()
    private var _binding: FragmentNoDriveBinding? = null
    /**
     * Throws if read while _binding is null; it is assigned only in onCreateView.
     */
    private val binding get() = _binding!!
    /**
     * Assigned inside the timer coroutine before its loop runs; the loop keeps waiting only while
     * this is non-negative.
     */
    private var driveDetectedTimestamp: Long = -1 // -1 until the timer starts
    private var timerCoroutineJob: Job? = null
    /**
     * Flipped on every pass of the PKC loop; while true, the next image shown is the 2 in 1 drive.
     */
    private var isShowingNewDriveStyle = true
    private var imageSwitchJob: Job? = null

    override fun onAttach(context: Context) {
        // The cast throws if the host activity is not MainActivity.
        super.onAttach(context)
        (requireActivity() as MainActivity).setBottomNavigationViewVisibility(
            View.GONE
        ) // hide the bottom navigation view
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentNoDriveBinding.inflate(inflater, container, false)

        //the initial image is different depending on the product
        val (initialImageResourceId, imageConstraint) = when (prefs.userSelectedProduct) {
            Prefs.UserSelectedProduct.PKC -> R.drawable.no_drive_pkc_4in1 to 0.44f
            Prefs.UserSelectedProduct.PK_PRO_SSD -> R.drawable.no_drive_pk_pro_ssd to 0.4f
            Prefs.UserSelectedProduct.UB_SSD -> R.drawable.no_drive_ub_ssd to 0.4f
            Prefs.UserSelectedProduct.UB_4_IN_1 -> R.drawable.no_drive_ub_4in1 to 0.3f
            Prefs.UserSelectedProduct.NONE_SELECTED -> {
                throw RuntimeException("No selected product in NoDriveFragment")
            }
        }

        binding.imageViewConnectNow.setImageResource(initialImageResourceId) // set the initial image based on the product

        // product images differ in size, so the image height is constrained per product
        val constraintSet = ConstraintSet()
        // Cloning copies the layout's current constraints, so only the image's percent height
        // changes when applyTo writes them back.
        constraintSet.clone(binding.constraintLayoutConnectNow)
        constraintSet.constrainPercentHeight(
            binding.imageViewConnectNow.id,
            imageConstraint
        )
        constraintSet.applyTo(binding.constraintLayoutConnectNow)

        if (prefs.userSelectedProduct == Prefs.UserSelectedProduct.PKC) {
            // if PKC then we show one drive (2 in 1) or the other (4 in 1), and switch between them every 3.5 seconds
            imageSwitchJob = lifecycleScope.launch {
                while (isActive) {
                    binding.imageViewConnectNow.setImageResource(initialImageResourceId)
                    val newResourceId = if (isShowingNewDriveStyle)
                        R.drawable.no_drive_pkc_2in1 else
                        R.drawable.no_drive_pkc_4in1
                    binding.imageViewConnectNow.setImageResource(newResourceId)
                    isShowingNewDriveStyle = !isShowingNewDriveStyle
                    delay(3500)
                }
            }
        }

        // UB modules and PKC use different drive scanning animations
        binding.lottieAnimationViewProgress.setAnimation(if (isAnyUbModule()) R.raw.scanning_drive_animation_ub else R.raw.scanning_drive_animation_pkc)

        binding.textViewConnectNowTitle.text = getString(R.string.no_drive_title, shortDriveName)

        binding.buttonDriveHelp.setOnClickListener {
            mainViewModel.addFragment(DriveHelpFragment())
        }

        binding.buttonContactSupportTeam.setOnClickListener {
            mainViewModel.addFragment(HelpFragment())
        }

        binding.buttonSettings.setOnClickListener {
            mainViewModel.addFragment(SettingsFragment())
        }

        val driveLiveData = PKDrive.instance.driveStateMediator

        // Observing with viewLifecycleOwner stops updates once the view is destroyed, so the
        // binding is not touched after that.
        driveLiveData.observe(viewLifecycleOwner) { driveState ->
            binding.cardViewTimeoutInstructions.visibility = View.GONE
            when (driveState) {
                DriveState.USB_DETECTED, DriveState.CHECKING_SAF_PERMISSION, DriveState.WAITING_FOR_MOUNT, DriveState.SAF_PERMISSION_GRANTED -> {
                    // Each detection state restarts the timer, giving a fresh 60 second window
                    // every time the state changes.
                    restartTimer()

                    // lifecycleScope dispatches on Main.immediate, so the timestamp has normally
                    // just been set. For example, with a timestamp of 100000 and a current time of
                    // 100000, (100000 + 60000 - 100000) / 1000 gives 60 seconds. The 60 * 1000
                    // here matches the 6000 * 10 limit in the timer loop.
                    val time =
                        ((driveDetectedTimestamp + 60 * 1000 - System.currentTimeMillis()) / 1000).toString()
                    logMessage(this.TAG, "Reading drive: $time seconds until timeout")

                    binding.textViewScanningTitle.text =
                        getString(
                            R.string.detecting_drive_please_wait, shortDriveName
                        )
                    binding.textViewScanningTitle.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.text_size_no_drive_fragment_subtitle)
                    )
                    binding.textViewScanningSubtitle.text = ""
                    binding.textViewScanningSubtitle.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.text_size_no_drive_fragment_subtitle)
                    )
                }

                is DriveState.SCANNING_FILES_ON_DRIVE -> {
                    restartTimer()
                    logMessage(
                        this.TAG,
                        "Reading drive: ${driveState.filesScanned} files found."
                    )
                    // A count of 0 or 1 leaves the subtitle empty; 2 or more shows, for example,
                    // "2 files found".
                    val files = if (driveState.filesScanned > 1) {
                        "${driveState.filesScanned} files found"
                    } else {
                        ""
                    }

                    binding.textViewScanningTitle.text =
                        getString(
                            R.string.reading_drive_files_found,
                            shortDriveName,
                        )
                    binding.textViewScanningSubtitle.text = files

                    binding.textViewScanningTitle.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.text_size_no_drive_fragment_subtitle)
                    )
                    binding.textViewScanningSubtitle.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.text_size_no_drive_fragment_subtitle)
                    )
                }

                DriveState.USB_INVALID, DriveState.USB_UNAVAILABLE -> {
                    // Cancelling stops the timeout, so the instructions card does not appear while
                    // no drive is present; the old timestamp is left as it was.
                    timerCoroutineJob?.cancel()
                    binding.constraintLayoutScanning.visibility = View.GONE
                    binding.constraintLayoutConnectNow.visibility = View.VISIBLE
                    binding.textViewScanningTitle.text = "No Drive Detected"
                    binding.textViewScanningTitle.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.text_size_no_drive_fragment_title)
                    )
                    binding.textViewScanningSubtitle.text =
                        getString(R.string.no_drive_error_message)
                    binding.textViewScanningSubtitle.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        resources.getDimension(R.dimen.text_size_medium)
                    )
                }

                else -> {
                }
            }
        }

        return binding.root
    }

    private fun restartTimer() {
        // Cancelling first keeps at most one timer job running, since each detection or scanning
        // state calls this again.
        timerCoroutineJob?.cancel()
        startDriveTakingTooLongTimer()
        binding.constraintLayoutScanning.visibility = View.VISIBLE
        binding.constraintLayoutConnectNow.visibility = View.GONE
    }

    private fun startDriveTakingTooLongTimer() {
        timerCoroutineJob = lifecycleScope.launch {

            driveDetectedTimestamp = System.currentTimeMillis()

            // Keeps waiting while less than 60000 ms have passed, or while a drive space
            // calculation is still in progress. abs means a clock moved backwards is still counted
            // as inside the window. For example, a timer started at 0 exits its loop at the first
            // one second check past 60000, unless the calculation is still running.
            while (
                driveDetectedTimestamp >= 0 &&
                (abs(System.currentTimeMillis() - driveDetectedTimestamp) <= 6000 * 10 || PKDrive.instance.isDriveSpaceCalculationInProgress)
            ) {
                // Polling once a second means the card can appear up to about a second after the
                // limit.
                delay(1000)
            }

            // if timer was not cancelled then the drive is taking too long
            withContext(Dispatchers.Main) {
                logMessage(
                    this.TAG,
                    "Reading drive timed out, showing cardViewTimeoutInstructions"
                )
                binding.cardViewTimeoutInstructions.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Cancels both jobs explicitly. lifecycleScope is also cancelled when the fragment's lifecycle
     * is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        timerCoroutineJob?.cancel()
        imageSwitchJob?.cancel()
    }
}
