/*
 * Decodes the captured original image, rotates it, shows it scaled to fit the frame, and overlays
 * one draggable PolygonView for each detected bounding box, with starting corners found by OpenCV
 * contour detection inside that box. Touching a corner hides the controls and shows a magnified
 * zoomer around the finger. On Continue, each polygon's four points are mapped back to full-bitmap
 * coordinates, perspective-cropped through the native bridge, written as temp JPEGs and handed to
 * SaveScanFragment. The creator of the fragment must assign tensorImageSize and
 * detectedBoundingBoxes before layout triggers initializeCropping, or the lateinit access throws.
 */
package com.seltemex.picturekeeperlibrary.ui.camera.scanner.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.PointF
import android.graphics.RectF
import android.os.Bundle
import android.util.Size
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentCropScanBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.camera.scanner.components.PolygonView
import com.seltemex.picturekeeperlibrary.ui.camera.scanner.utils.DocumentScannerErrorModel
import com.seltemex.picturekeeperlibrary.ui.camera.scanner.utils.OpenCvNativeBridge
import com.seltemex.picturekeeperlibrary.ui.camera.scanner.utils.ScanTools
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.BitmapTools
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import id.zelory.compressor.determineImageRotation
import java.io.File
import java.util.ArrayList
import kotlin.math.min
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Lets the user adjust the four corner points of each detected document and crops
 * the captured image accordingly before passing the results on to [SaveScanFragment].
 */
class CropScanFragment : BaseFragment() {
    private var _binding: FragmentCropScanBinding? = null
    /**
     * Throws if read before onCreateView assigns _binding.
     */
    private val binding get() = _binding!!

    override var statusBarColor = R.color.black
    override var isStatusBarColorLight = false
    override var navigationBarColor = R.color.pk_off_white
    override var isNavigationBarColorLight = true

    private val mainViewModel: MainViewModel by activityViewModels()

    private val nativeClass: OpenCvNativeBridge = OpenCvNativeBridge.instance
    /**
     * Filled in the same order as detectedBoundingBoxes; a polygon's index here becomes the number
     * in its temp crop file name.
     */
    private val polygonViews: MutableList<PolygonView> = ArrayList()
    /**
     * Cleared and refilled on each Continue press, then assigned to the SaveScanFragment.
     */
    val croppedImageFiles: MutableList<File> = ArrayList()

    /**
     * Coordinate space of detectedBoundingBoxes; initializeCropping divides the scaled preview
     * size by it to rescale the boxes.
     */
    lateinit var tensorImageSize: Size
    /**
     * initializeCropping rescales these rectangles in place, so after layout they hold
     * preview-bitmap coordinates rather than tensor coordinates.
     */
    lateinit var detectedBoundingBoxes: MutableList<RectF>
    /**
     * Full-resolution, rotation-corrected image; stays null when decoding fails, which makes both
     * initializeCropping and the save step bail out.
     */
    private var fullBitmap: Bitmap? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentCropScanBinding.inflate(inflater, container, false)

        // ScanTools.originalImageFile must be set before this fragment is shown; the !! throws
        // otherwise.
        val originalImageFile = ScanTools.originalImageFile!!
        val originalImageBitmap =
            BitmapFactory.decodeFile(originalImageFile.absolutePath)
        when {
            // The Compressor helper reads the file's EXIF orientation and returns the bitmap
            // rotated upright, so later crops use the displayed orientation.
            originalImageBitmap != null -> fullBitmap =
                determineImageRotation(originalImageFile, originalImageBitmap)
            else -> {
                logMessage(TAG, "INVALID_IMAGE error occurred in onCreateView().")
                // The error is reported but the view is still built; initializeCropping then
                // returns early because fullBitmap is null.
                errorOccurred(DocumentScannerErrorModel(DocumentScannerErrorModel.ErrorMessage.INVALID_IMAGE))
            }
        }

        // Posting defers the work until frameLayout has been laid out, so its width and height are
        // non-zero when the bitmap is resized to them.
        binding.frameLayout.post { initializeCropping() }

        binding.buttonCancel.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        binding.buttonContinue.setOnClickListener {
            // passing cropped image files to SaveScanFragment
            lifecycleScope.launch {
                // Launched on the lifecycle scope; the save function moves to IO and Main itself
                // for its blocking and UI parts.
                saveCroppedImageFilesToTempFolder()

                withContext(Dispatchers.Main) {
                    when {
                        // Empty when there were no polygons or every crop threw.
                        croppedImageFiles.isEmpty() -> {
                            logMessage(TAG, "croppedImageFiles is empty, so we're not proceeding")
                            errorOccurred(
                                DocumentScannerErrorModel(
                                    DocumentScannerErrorModel.ErrorMessage.INVALID_IMAGE
                                )
                            )
                        }
                        else -> {
                            val saveScanFragment = SaveScanFragment()

                            saveScanFragment.croppedImageFiles = croppedImageFiles

                            mainViewModel.addFragment(saveScanFragment)
                        }
                    }
                }
            }
        }

        return binding.root
    }

    private fun initializeCropping() {
        // return if the fragment isn't attached to a host activity
        if (activity == null) {
            return
        }

        // break if no valid image could be loaded
        if (fullBitmap == null) {
            return
        }

        // break if the bitmap width is lower than or equal to 0
        if (fullBitmap!!.width <= 0) {
            return
        }

        // break if the bitmap height is lower than or equal to 0
        if (fullBitmap!!.height <= 0) {
            return
        }

        // Zero or one box means a single polygon, so the singular hint is shown.
        if (detectedBoundingBoxes.size <= 1) {
            binding.textViewProgress.text =
                "Adjust the border if needed"
        } else {
            binding.textViewProgress.text =
                "Adjust the borders if needed"
        }

        // generates scaled bitmap which fits frameLayout
        val scaledBitmap =
            BitmapTools.resize(fullBitmap!!, binding.frameLayout.width, binding.frameLayout.height)

        binding.imagePreview.setImageBitmap(scaledBitmap)

        // Fallback when nothing was detected: a box over the middle 60% of the width and 40% of
        // the height. Example: tensor 300x400 gives (60, 120, 240, 280).
        if (detectedBoundingBoxes.isEmpty()) {
            detectedBoundingBoxes.add(
                RectF(
                    tensorImageSize.width * 0.2F,
                    tensorImageSize.height * 0.3F,
                    tensorImageSize.width * 0.8F,
                    tensorImageSize.height * 0.7F,
                )
            )
        }

        // ratioMin keeps the aspect ratio. Example: scaled bitmap 600x800 and tensor 300x300 give
        // ratios 2 and 2.67, so min 2 turns (60, 120, 240, 280) into (120, 240, 480, 560).
        val widthRatio = 1.0F * scaledBitmap.width / tensorImageSize.width
        val heightRatio = 1.0F * scaledBitmap.height / tensorImageSize.height
        val ratioMin = min(widthRatio, heightRatio)
        for (boundingBox in detectedBoundingBoxes) {
            boundingBox.apply {
                left *= ratioMin
                top *= ratioMin
                right *= ratioMin
                bottom *= ratioMin
            }

            // temp bitmap for this bounding box
            val tempBoundingBitmap =
                Bitmap.createBitmap(
                    scaledBitmap,
                    boundingBox.left.toInt(),
                    boundingBox.top.toInt(),
                    boundingBox.width().toInt(),
                    boundingBox.height().toInt()
                )

            // The callback gets the touch action and point. Down and move show the zoomer, hide
            // the buttons and hint, and redraw the zoom; any other action restores the normal
            // controls.
            val polygonView = PolygonView(requireActivity()) { eventAction, pointF ->
                when (eventAction) {
                    MotionEvent.ACTION_MOVE, MotionEvent.ACTION_DOWN -> {
                        binding.cardViewZoomer.visibility = View.VISIBLE
                        binding.buttonCancel.visibility = View.GONE
                        binding.buttonContinue.visibility = View.GONE
                        binding.textViewProgress.visibility = View.GONE
                        drawZoomer(pointF.x, pointF.y)
                    }
                    else -> {
                        binding.cardViewZoomer.visibility = View.GONE
                        binding.buttonCancel.visibility = View.VISIBLE
                        binding.buttonContinue.visibility = View.VISIBLE
                        binding.textViewProgress.visibility = View.VISIBLE
                    }
                }
            }

            // calculates four edge points for this polygonView
            polygonView.points =
                getOrderedEdgePoints(tempBoundingBitmap, boundingBox, polygonView)

            // The polygon view is larger than the preview bitmap by this padding and centered over
            // it, which offsets its point coordinates from the image by a padding amount.
            val padding = resources.getDimension(R.dimen.zdc_polygon_dimens).toInt()
            val polygonLayoutParams = FrameLayout.LayoutParams(
                scaledBitmap.width + padding,
                scaledBitmap.height + padding
            )
            polygonLayoutParams.gravity = Gravity.CENTER
            polygonView.layoutParams = polygonLayoutParams
            binding.frameLayout.addView(polygonView)

            // stores the individual polygonView in a list
            polygonViews.add(polygonView)
        }
    }

    internal fun errorOccurred(error: DocumentScannerErrorModel) {
        // requireActivity would throw once the fragment is detached, so errors arriving then are
        // ignored.
        if (isAdded) {
            logMessage(TAG, "Error while scanning: $error with stack trace: ${error.throwable?.stackTraceToString()}")

            val requireActivity = requireActivity()

            // The cast below throws ClassCastException if the host activity is not MainActivity.
            Toast.makeText(requireActivity, "Something went wrong during scanning.", Toast.LENGTH_SHORT).show()

            (requireActivity as MainActivity).setBottomNavigationViewIndex()
        }
    }

    private fun getOrderedEdgePoints(
        tempBitmap: Bitmap,
        boundingBox: RectF,
        polygonView: PolygonView
    ): Map<Int, PointF> {
        logMessage(TAG, "getOrderedEdgePoints() starts: ${System.currentTimeMillis()}")

        // The native contour points are relative to the cropped box bitmap; PolygonView orders
        // them into keys 0 to 3, and the loop below shifts each point by the box's left and top
        // into preview-bitmap coordinates, changing the PointF objects in place.
        val pointFMap = polygonView.getOrderedValidEdgePoints(
            tempBitmap,
            nativeClass.getContourEdgePoints(tempBitmap)
        )
        for (pointF in pointFMap.values) {
            pointF.apply {
                x += boundingBox.left
                y += boundingBox.top
            }
        }

        logMessage(TAG, "getOrderedEdgePoints() ends: ${System.currentTimeMillis()}")

        return pointFMap
    }

    /**
     * Suspends; the progress view is shown and dismissed on Main, and the native crop and file
     * write run on IO.
     */
    internal suspend fun saveCroppedImageFilesToTempFolder() {
        if (fullBitmap == null) {
            logMessage(TAG, "INVALID_IMAGE error occurred in cacheCroppedImageFiles()")
            errorOccurred(DocumentScannerErrorModel(DocumentScannerErrorModel.ErrorMessage.INVALID_IMAGE))
            return
        }

        withContext(Dispatchers.Main) { showProgressView() }

        logMessage(TAG, "saveCroppedImageFilesToTempFolder() starts: ${System.currentTimeMillis()}")

        // Resets the scan directory before new temp crops are written into it.
        ScanTools.reinitializeScanDir()

        croppedImageFiles.clear()

        // Each polygon is cropped independently; a failure is logged and reported, but the loop
        // goes on, so croppedImageFiles can end up with fewer entries than polygonViews.
        for ((index, polygonView) in polygonViews.withIndex()) {
            try {
                val points: Map<Int, PointF> = polygonView.points
                // Maps preview-view pixels to full-bitmap pixels. Example: full 3000x4000 and
                // preview 600x800 give xRatio 5, so a point x of 100 with padding 10 becomes (100
                // + 10) * 5 = 550.
                val xRatio = fullBitmap!!.width.toFloat() / binding.imagePreview.width
                val yRatio = fullBitmap!!.height.toFloat() / binding.imagePreview.height

                val padding =
                    requireContext().resources.getDimension(R.dimen.zdc_point_padding).toInt()

                // Keys 0 to 3 come from PolygonView's ordering; getValue throws
                // NoSuchElementException for a missing key, and the catch below handles it.
                val x1: Float = (points.getValue(0).x + padding) * xRatio
                val x2: Float = (points.getValue(1).x + padding) * xRatio
                val x3: Float = (points.getValue(2).x + padding) * xRatio
                val x4: Float = (points.getValue(3).x + padding) * xRatio
                val y1: Float = (points.getValue(0).y + padding) * yRatio
                val y2: Float = (points.getValue(1).y + padding) * yRatio
                val y3: Float = (points.getValue(2).y + padding) * yRatio
                val y4: Float = (points.getValue(3).y + padding) * yRatio

                // crops the full image to this polygon and stores it as a temp file
                withContext(Dispatchers.IO) {
                    // Runs on IO because the native perspective warp and the JPEG write block.
                    val scannedBitmap = nativeClass.getScannedBitmap(
                        fullBitmap!!, x1, y1, x2, y2, x3, y3, x4, y4
                    )

                    val file = ScanTools.createCroppedImageFile(
                        scannedBitmap,
                        "crop_temp_file_$index.jpg",
                        ScanTools.imageRotation
                    )

                    // Safe to add from the IO context because iterations run one after another,
                    // never concurrently.
                    croppedImageFiles.add(file)
                }
            } catch (t: Throwable) {
                // Throwable is caught, so native errors and OutOfMemoryError from large bitmaps
                // also count as a failed crop instead of crashing.
                logMessage(TAG, "${DocumentScannerErrorModel.ErrorMessage.CROPPING_FAILED.error} with stack trace: ${t.stackTraceToString()}")
                errorOccurred(DocumentScannerErrorModel(DocumentScannerErrorModel.ErrorMessage.CROPPING_FAILED, t))
            }
        }

        // Runs even if some or all crops failed, so the progress view is always removed.
        withContext(Dispatchers.Main) {
            dismissProgressView()
            logMessage(TAG, "saveCroppedImageFilesToTempFolder() ends: ${System.currentTimeMillis()}")
        }
    }

    /**
     * Renders frameLayout into a bitmap the size of the zoomer card, translated so the touched
     * point lands at the card's center. The offsets account for imagePreview being centered inside
     * frameLayout. Example: frame width 1080 and preview width 1000 give offsetX 40.
     */
    private fun drawZoomer(touchPointX: Float, touchPointY: Float): Bitmap {
        val bitmapZoomerDraw =
            Bitmap.createBitmap(
                binding.cardViewZoomer.width, binding.cardViewZoomer.height,
                Bitmap.Config.ARGB_8888
            )
        val canvasZoomer = Canvas(bitmapZoomerDraw)

        // offset of imagePreview and frameLayout
        val offsetX = (binding.frameLayout.width - binding.imagePreview.width) / 2
        val offsetY = (binding.frameLayout.height - binding.imagePreview.height) / 2
        val padding =
            resources.getDimension(R.dimen.zdc_point_padding).toInt()
        canvasZoomer.translate(
            -(touchPointX) - offsetX - padding + binding.cardViewZoomer.width / 2,
            -(touchPointY) - offsetY - padding + binding.cardViewZoomer.height / 2
        )
        // Drawing the whole frame includes the polygon overlays, so the zoomer shows the handles
        // as well as the image.
        binding.frameLayout.draw(canvasZoomer)

        binding.imageViewZoomer.setImageBitmap(bitmapZoomerDraw)

        return bitmapZoomerDraw
    }
}
