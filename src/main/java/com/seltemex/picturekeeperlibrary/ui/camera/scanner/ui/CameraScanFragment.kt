/*
 * Runs the camera scanning screen: it wires the scan surface view's buttons, takes its callbacks
 * through ScanSurfaceListener, and passes detected bounding boxes to CropScanFragment through
 * MainViewModel. onCreateView loads OpenCV, stores the original image file in ScanTools, starts
 * scan directory setup on the IO dispatcher, and gives the surface view its lifecycle owner,
 * listener and file. A back-stack listener sets the camera up again whenever this fragment is back
 * on top, and onDestroyView removes that listener and shuts down the camera executor. In test mode
 * two extra buttons let a tester cycle overlay modes and edit OpenCvNativeBridge tuning values in
 * a dialog.
 */
package com.seltemex.picturekeeperlibrary.ui.camera.scanner.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentCameraScanBinding
import com.seltemex.picturekeeperlibrary.databinding.OpenCvSettingsAlertDialogBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.camera.scanner.components.ScanSurfaceListener
import com.seltemex.picturekeeperlibrary.ui.camera.scanner.utils.DocumentScannerErrorModel
import com.seltemex.picturekeeperlibrary.ui.camera.scanner.utils.OpenCvNativeBridge
import com.seltemex.picturekeeperlibrary.ui.camera.scanner.utils.ScanTools
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.appIsInTestMode
import com.seltemex.picturekeeperlibrary.utils.openWebPage
import com.seltemex.picturekeeperlibrary.utils.setAlertDialogWidthToFull
import com.seltemex.picturekeeperlibrary.utils.showCafeBar
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.tensorflow.lite.task.gms.vision.detector.Detection

/**
 * Acts as the ScanSurfaceListener for its own scan surface view, so progress, captured pictures,
 * errors and flash availability all come back to this fragment.
 */
class CameraScanFragment : BaseFragment(), ScanSurfaceListener {

    private var _binding: FragmentCameraScanBinding? = null
    /**
     * Asserts non-null, so any read before onCreateView assigns _binding throws.
     */
    private val binding get() = _binding!!
    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * lateinit because it is only built in onCreateView; onDestroyView reads it, which relies on
     * onCreateView having run first for this instance.
     */
    private lateinit var onBackStackChangeListener: androidx.fragment.app.FragmentManager.OnBackStackChangedListener

    // colors
    override var statusBarColor = R.color.black
    /**
     * BaseFragment overrides that give this screen black system bars with both light flags off.
     */
    override var navigationBarColor = R.color.black
    override var isStatusBarColorLight = false
    override var isNavigationBarColorLight = false


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToParent is false because the fragment manager attaches the returned root view
        // itself.
        _binding = FragmentCameraScanBinding.inflate(inflater, container, false)

        // load the OpenCV library
        nu.pattern.OpenCV.loadLocally()

        // get reference to the original image file

        ScanTools.originalImageFile = ScanTools.fetchOriginalScanImageFile()

        // Initialize a fresh directory for all the scanning operations the mobile device will
        // perform.

        lifecycleScope.launch(Dispatchers.IO) {
            // This coroutine runs on the IO dispatcher alongside the rest of this setup, so it is
            // not guaranteed to have finished when onCreateView returns.
            ScanTools.reinitializeScanDir()
        }

        // pass the custom view a reference back to the fragment, so they can communicate

        binding.scanSurfaceView.lifecycleOwner = this
        binding.scanSurfaceView.listener = this
        // The !! makes a null result from fetchOriginalScanImageFile throw here, during view
        // creation.
        binding.scanSurfaceView.originalImageFile = ScanTools.originalImageFile!!

        // click listeners

        binding.cameraCaptureButton.setOnClickListener {
            binding.scanSurfaceView.takePicture()
        }

        binding.cancelButton.setOnClickListener {
            // Cancelling leaves the screen through the shared view model, not through this
            // fragment's own manager.
            mainViewModel.removeCurrentFragment()
        }

        // Both tuning buttons below are visible only when appIsInTestMode is true.
        binding.adjustInferenceSettingsButton.visibility = if (appIsInTestMode) View.VISIBLE else View.GONE
        binding.adjustInferenceSettingsButton.setOnClickListener {
            showInferenceSettingsAlertDialog()
        }

        binding.changeInferenceViewModeButton.visibility = if (appIsInTestMode) View.VISIBLE else View.GONE
        binding.changeInferenceViewModeButton.setOnClickListener {
           // The mode is incremented first and wrapped afterwards, so it runs 0, 1, 2, 3, 0; from
           // 3, ++ gives 4, which resets to 0.
           binding.scanSurfaceView.inferenceViewMode++

            // cycle through the 4 states (yolo boxes, opencv contours, both, and opencv cropped)
            // and map them onto the two overlay flags and the test view visibility

            if (binding.scanSurfaceView.inferenceViewMode == 4) {
                binding.scanSurfaceView.inferenceViewMode = 0
            }

            // Mode 0 draws only rectangles, 1 only contours, 2 both, and 3 neither, showing the
            // test image view instead.
            binding.scanSurfaceView.scanOverlayView.shouldDrawRectangles = binding.scanSurfaceView.inferenceViewMode.let {
                it == 0 || it == 2
            }
            binding.scanSurfaceView.scanOverlayView.shouldDrawContours = binding.scanSurfaceView.inferenceViewMode.let {
                it == 1 || it == 2
            }

            // if the cropped test view is not supposed to be visible, hide it
            binding.scanSurfaceView.testImageView.visibility = if (binding.scanSurfaceView.inferenceViewMode == 3) View.VISIBLE else View.GONE
        }

        binding.scanningTipsButton.setOnClickListener {
            openWebPage(requireActivity(), getString(R.string.url_scanning_tips))
        }

        binding.flashButton.setOnClickListener {
            binding.scanSurfaceView.switchFlashState()
        }

        // When the back stack changes and this fragment is on top again, restart the camera.

        onBackStackChangeListener = androidx.fragment.app.FragmentManager.OnBackStackChangedListener {
            // The last entry in parentFragmentManager.fragments is taken as the top fragment; when
            // it is a CameraScanFragment, the camera is set up again, for example after a fragment
            // added above it is removed.
            val fragments = parentFragmentManager.fragments
            val activeFragment = fragments.last()
            if (activeFragment is CameraScanFragment) {
                binding.scanSurfaceView.setUpCamera()
            }
        }
        // Registered once per created view and removed in onDestroyView, so a recreated view does
        // not leave earlier listeners behind.
        parentFragmentManager.addOnBackStackChangedListener(onBackStackChangeListener)

        return binding.root
    }

    /**
     * Progress display is delegated to the BaseFragment progress view.
     */
    override fun scanSurfaceShowProgress() {
        showProgressView()
    }

    override fun scanSurfaceHideProgress() {
        dismissProgressView()
    }

    /**
     * Receives the detector's results for a capture and either opens the crop screen or offers a
     * way back.
     */
    override fun scanSurfacePictureTaken(detectedBoundingBoxes: List<Detection>) {
        // Guards against ScanTools.originalImageFile having been cleared since onCreateView; the
        // snackbar's GO BACK action removes this fragment.
        if (ScanTools.originalImageFile == null) {
            logMessage(TAG, "originalImageFile is null, so we're not proceeding")
            showCafeBar(requireActivity(), binding.root, "Something went wrong. Please try again.", "GO BACK", -1) {
                mainViewModel.removeCurrentFragment()
            }
        } else {

            // open the crop screen with the detected bounding boxes

            mainViewModel.addFragment(CropScanFragment().apply {
                // Only each Detection's boundingBox is kept, copied into a mutable list and passed
                // together with the surface view's tensorImageSize.
                this.detectedBoundingBoxes = detectedBoundingBoxes.map {
                    it.boundingBox
                }.toMutableList()
                this.tensorImageSize = binding.scanSurfaceView.tensorImageSize
            })
        }
    }

    override fun onError(error: DocumentScannerErrorModel) {
        // isAdded is checked first because requireActivity throws once the fragment is detached.
        if (isAdded) {
            logMessage(TAG, "Error while scanning: $error with stack trace: ${error.throwable?.stackTraceToString()}")
            Toast.makeText(requireActivity(), "Something went wrong during scanning.", Toast.LENGTH_SHORT).show()
            mainViewModel.removeCurrentFragment()
        }
    }

    /**
     * These four callbacks only change the flash button's icon and visibility; switchFlashState on
     * the surface view is what changes the flash.
     */
    override fun showFlashModeOn() {
        binding.flashButton.setImageResource(R.drawable.ic_flash_on)
    }

    override fun showFlashModeOff() {
        binding.flashButton.setImageResource(R.drawable.ic_flash_off)
    }

    override fun showFlash() {
        binding.flashButton.visibility = View.VISIBLE
    }

    override fun hideFlash() {
        binding.flashButton.visibility = View.GONE
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The listener is removed first so back-stack changes after this point no longer try to
        // set up the camera, then the camera executor is shut down.
        parentFragmentManager.removeOnBackStackChangedListener(onBackStackChangeListener)
        binding.scanSurfaceView.cameraExecutor.shutdown()
    }


    /**
     * A dialog that allows a user to adjust the various settings that affect inference quality.
     */

    private fun showInferenceSettingsAlertDialog() {
        // Dismisses any dialog already open so only one is on screen at a time.
        alertDialog?.dismiss()
        val dialogBinding = OpenCvSettingsAlertDialogBinding.inflate(LayoutInflater.from(requireActivity()))
        // The same instance fills the fields now and receives the edited values on save.
        val openCvNativeBridgeInstance = OpenCvNativeBridge.instance    // cache this

        // populate the settings data for the user to view

        dialogBinding.apply {
            // Each field starts with the current value in its toString form, so saving unchanged
            // text writes the same numbers back.
            editTextEpsilonConstant.setText(openCvNativeBridgeInstance.EPSILON_CONSTANT.toString())
            editTextCloseKernelSize.setText(openCvNativeBridgeInstance.CLOSE_KERNEL_SIZE.toString())
            editTextCannyThresholdLow.setText(openCvNativeBridgeInstance.CANNY_THRESHOLD_LOW.toString())
            editTextCannyThresholdHigh.setText(openCvNativeBridgeInstance.CANNY_THRESHOLD_HIGH.toString())
            editTextCutoffThreshold.setText(openCvNativeBridgeInstance.CUTOFF_THRESHOLD.toString())
            editTextTruncateThreshold.setText(openCvNativeBridgeInstance.TRUNCATE_THRESHOLD.toString())
            editTextNormalizationMinValue.setText(openCvNativeBridgeInstance.NORMALIZATION_MIN_VALUE.toString())
            editTextNormalizationMaxValue.setText(openCvNativeBridgeInstance.NORMALIZATION_MAX_VALUE.toString())
            editTextBlurringKernelSize.setText(openCvNativeBridgeInstance.BLURRING_KERNEL_SIZE.toString())
            editTextDownscaleImageSize.setText(openCvNativeBridgeInstance.DOWNSCALE_IMAGE_SIZE.toString())
            editTextFirstMaxContours.setText(openCvNativeBridgeInstance.FIRST_MAX_CONTOURS.toString())
            buttonSaveChanges.setOnClickListener {
                // change the settings in OpenCvNativeBridge
                openCvNativeBridgeInstance.apply {
                    EPSILON_CONSTANT = editTextEpsilonConstant.text.toString().toDouble()
                    CLOSE_KERNEL_SIZE = editTextCloseKernelSize.text.toString().toDouble()
                    CANNY_THRESHOLD_LOW = editTextCannyThresholdLow.text.toString().toDouble()
                    CANNY_THRESHOLD_HIGH = editTextCannyThresholdHigh.text.toString().toDouble()
                    CUTOFF_THRESHOLD = editTextCutoffThreshold.text.toString().toDouble()
                    TRUNCATE_THRESHOLD = editTextTruncateThreshold.text.toString().toDouble()
                    NORMALIZATION_MIN_VALUE = editTextNormalizationMinValue.text.toString().toDouble()
                    NORMALIZATION_MAX_VALUE = editTextNormalizationMaxValue.text.toString().toDouble()
                    BLURRING_KERNEL_SIZE = editTextBlurringKernelSize.text.toString().toDouble()
                    DOWNSCALE_IMAGE_SIZE = editTextDownscaleImageSize.text.toString().toDouble()
                    FIRST_MAX_CONTOURS = editTextFirstMaxContours.text.toString().toInt()
                }
                // The dialog closes only after every value has been assigned.
                alertDialog?.dismiss()
            }
            buttonCancel.setOnClickListener {
                alertDialog?.dismiss()
            }
        }

        // The click lambdas above read alertDialog only when clicked, so they dismiss the dialog
        // that is created here.
        alertDialog = AlertDialog.Builder(requireActivity(), R.style.MyAlertDialogTheme_Wide).apply {
            setView(dialogBinding.root)
        }.create()

        // The width is applied before show so the dialog first appears at full width.
        alertDialog!!.setAlertDialogWidthToFull(requireActivity())
        alertDialog!!.show()
    }

}
