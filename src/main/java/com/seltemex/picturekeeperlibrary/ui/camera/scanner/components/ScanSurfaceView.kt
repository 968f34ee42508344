/*
 * Runs a live document detector over the back camera feed and captures a photo for the scanner.
 * After inflation, it checks whether a GPU delegate is available and initializes TFLite vision
 * with it. It then builds the object detector, creates the analysis executor and binds CameraX
 * preview, analysis and capture use cases, in that order. Each analysis frame becomes a bitmap, is
 * rotated upright and run through detection, edge and size filtering and overlap removal, with
 * optional per-box contour search, and the results are posted to the overlay on the UI thread.
 * lifecycleOwner and listener must be assigned before that asynchronous setup completes, and
 * originalImageFile before takePicture.
 */
package com.seltemex.picturekeeperlibrary.ui.camera.scanner.components

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.SystemClock
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.tflite.client.TfLiteInitializationOptions
import com.google.android.gms.tflite.gpu.support.TfLiteGpu
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.ui.camera.scanner.utils.DocumentScannerErrorModel
import com.seltemex.picturekeeperlibrary.ui.camera.scanner.utils.OpenCvNativeBridge
import com.seltemex.picturekeeperlibrary.ui.camera.scanner.utils.ScanTools
import com.seltemex.picturekeeperlibrary.ui.camera.scanner.utils.imageProxyToBitmap
import com.seltemex.picturekeeperlibrary.ui.camera.scanner.utils.rotateBitmap
import com.seltemex.picturekeeperlibrary.ui.camera.scanner.utils.toMat
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.opencv.core.MatOfPoint2f
import org.tensorflow.lite.support.image.ImageProcessor
import org.tensorflow.lite.support.image.TensorImage
import org.tensorflow.lite.support.image.ops.Rot90Op
import org.tensorflow.lite.task.core.BaseOptions
import org.tensorflow.lite.task.gms.vision.TfLiteVision
import org.tensorflow.lite.task.gms.vision.detector.Detection
import org.tensorflow.lite.task.gms.vision.detector.ObjectDetector

/**
 * Each of the three constructors repeats the same inflation and TFLite/camera setup chain, so a
 * change to that setup has to be made in all three.
 */
class ScanSurfaceView : FrameLayout {
  private var cameraProvider: ProcessCameraProvider? = null
  private var camera: Camera? = null
  private var imageCapture: ImageCapture? = null
  private var preview: Preview? = null
  private var imageAnalyzer: ImageAnalysis? = null
  /**
   * Holds the most recent analysis frame; it is written on cameraExecutor and read again inside
   * the UI-thread block that the analyzer posts.
   */
  private lateinit var bitmapBuffer: Bitmap
  /**
   * Reassigned on every fetchBoundingBoxes call to the upright image size, which is the coordinate
   * space of the detections; takePicture reads it, so at least one frame must have been analysed
   * first or the lateinit access throws.
   */
  lateinit var tensorImageSize: Size
  private lateinit var objectDetector: ObjectDetector
  /**
   * Only used to throttle the timing log to one line per 100 frames.
   */
  private var inferenceCount = 0

  /**
   * Set only in the success listener after TfLiteVision has initialized; setUpCamera returns early
   * while it is false.
   */
  private var isTFLiteModelReady = false
  private var isGpuSupported = false

  private var previewView: PreviewView
  var scanOverlayView: ScanOverlayView

  /** For testing */
  var testImageView: ImageView
  /**
   * 0 = standalone bounding box points
   * 1 = standalone contour
   * 2 = bounding box points + contour */
  var inferenceViewMode = 0

  private val nativeClass = OpenCvNativeBridge.instance
  /**
   * Derived from isFlashEnabled in switchFlashState and applied only when setImageCapture builds a
   * new capture use case.
   */
  private var flashMode = ImageCapture.FLASH_MODE_OFF

  private var isFlashEnabled = false

  lateinit var lifecycleOwner: LifecycleOwner
  lateinit var listener: ScanSurfaceListener

  /**
   * Created in the initialization success listener before setUpCamera runs; bindCameraUseCases
   * installs the analyzer on it, so frames are processed one at a time on this single thread.
   */
  lateinit var cameraExecutor: ExecutorService

  lateinit var originalImageFile: File

  /**
   * Set by takePicture and read by the analyzer's UI block, so that detections from live frames do
   * not reach the overlay while a capture is in progress.
   */
  private var isCapturing = false

  constructor(context: Context) : super(context) {
    val view = LayoutInflater.from(context).inflate(R.layout.scan_surface_view, this, true)
    previewView = view.findViewById(R.id.previewView)
    scanOverlayView = view.findViewById(R.id.scanOverlayView)
    testImageView = view.findViewById(R.id.imageView_test)

    // The chained task enables the GPU delegate only when the check reports one. The failure
    // listener receives a failure of either task, and its toast appears only when the context is
    // an Activity.
    TfLiteGpu.isGpuDelegateAvailable(context)
      .onSuccessTask { gpuAvailable: Boolean ->
        val options = TfLiteInitializationOptions.builder()
        if (gpuAvailable) {
          isGpuSupported = true
          options.setEnableGpuDelegateSupport(true)
        }
        logMessage(this.TAG, "Using GPU for TFLite: $isGpuSupported")
        TfLiteVision.initialize(context, options.build())
      }
      .addOnSuccessListener {
        isTFLiteModelReady = true

        setupObjectDetector()

        // The executor must exist before setUpCamera, because bindCameraUseCases hands it to
        // setAnalyzer.
        cameraExecutor = Executors.newSingleThreadExecutor()

        setUpCamera()
      }
      .addOnFailureListener {
        (context as? Activity)?.runOnUiThread {
          Toast.makeText(context, "TfLiteVision failed to initialize: ${it.message}", Toast.LENGTH_SHORT)
            .show()
          logMessage(this.TAG, "TfLiteVision failed to initialize: ${it.message}")
        }
      }
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    val view = LayoutInflater.from(context).inflate(R.layout.scan_surface_view, this, true)
    previewView = view.findViewById(R.id.previewView)
    scanOverlayView = view.findViewById(R.id.scanOverlayView)
    testImageView = view.findViewById(R.id.imageView_test)

    TfLiteGpu.isGpuDelegateAvailable(context)
      .onSuccessTask { gpuAvailable: Boolean ->
        val options = TfLiteInitializationOptions.builder()
        if (gpuAvailable) {
          isGpuSupported = true
          options.setEnableGpuDelegateSupport(true)
        }
        logMessage(this.TAG, "Using GPU for TFLite: $isGpuSupported")
        TfLiteVision.initialize(context, options.build())
      }
      .addOnSuccessListener {
        isTFLiteModelReady = true

        setupObjectDetector()

        cameraExecutor = Executors.newSingleThreadExecutor()

        setUpCamera()
      }
      .addOnFailureListener {
        (context as? Activity)?.runOnUiThread {
          Toast.makeText(context, "TfLiteVision failed to initialize: ${it.message}", Toast.LENGTH_SHORT)
            .show()
          logMessage(this.TAG, "TfLiteVision failed to initialize: ${it.message}")
        }
      }
  }

  constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
    val view = LayoutInflater.from(context).inflate(R.layout.scan_surface_view, this, true)
    previewView = view.findViewById(R.id.previewView)
    scanOverlayView = view.findViewById(R.id.scanOverlayView)
    testImageView = view.findViewById(R.id.imageView_test)

    TfLiteGpu.isGpuDelegateAvailable(context)
      .onSuccessTask { gpuAvailable: Boolean ->
        val options = TfLiteInitializationOptions.builder()
        if (gpuAvailable) {
          isGpuSupported = true
          options.setEnableGpuDelegateSupport(true)
        }
        logMessage(this.TAG, "Using GPU for TFLite: $isGpuSupported")
        TfLiteVision.initialize(context, options.build())
      }
      .addOnSuccessListener {
        isTFLiteModelReady = true

        setupObjectDetector()

        cameraExecutor = Executors.newSingleThreadExecutor()

        setUpCamera()
      }
      .addOnFailureListener {
        (context as? Activity)?.runOnUiThread {
          Toast.makeText(context, "TfLiteVision failed to initialize: ${it.message}", Toast.LENGTH_SHORT)
            .show()
          logMessage(this.TAG, "TfLiteVision failed to initialize: ${it.message}")
        }
      }
  }

  /**
   * Builds the detector from the bundled model. If TfLiteVision is not initialized, or creation
   * throws, objectDetector stays uninitialized, and fetchBoundingBoxes then returns empty lists
   * instead of detecting.
   */
  private fun setupObjectDetector() {
    if (!TfLiteVision.isInitialized()) {
      logMessage(this.TAG, "setupObjectDetector: TfLiteVision is not initialized yet")
      return
    }

    val optionsBuilder =
      ObjectDetector.ObjectDetectorOptions.builder()
        .setScoreThreshold(OBJECT_DETECTOR_THRESHOLD)
        .setMaxResults(OBJECT_DETECTOR_MAX_RESULTS)

    val baseOptionsBuilder = BaseOptions.builder().setNumThreads(OBJECT_DETECTOR_NUM_THREADS)

    // GPU acceleration for the detector follows the result of the delegate check made in the
    // constructor.
    if (isGpuSupported) {
      baseOptionsBuilder.useGpu()
    }

    optionsBuilder.setBaseOptions(baseOptionsBuilder.build())

    try {
      objectDetector =
        ObjectDetector.createFromFileAndOptions(context, "tflite/final_batch_scanning_model_with_metadata.tflite", optionsBuilder.build())
    } catch (e: Exception) {
      (context as? Activity)?.runOnUiThread {
        Toast.makeText(context, "Object detector failed to initialize", Toast.LENGTH_SHORT).show()
        logMessage(
          this.TAG, "Object detector failed to initialize. See error logs for details."
        )
      }
    }
  }

  fun setUpCamera() {
    if (!isTFLiteModelReady) {
      logMessage(this.TAG, "TFLite model not yet ready")
      return
    }

    // post defers the work to the view's message queue, so binding happens after the view is
    // attached and previewView.display can supply a rotation.
    previewView.post {
      previewView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

      val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
      // The listener runs on the main executor, so binding and any error reported through
      // listener.onError happen on the main thread.
      cameraProviderFuture.addListener({
        cameraProvider = cameraProviderFuture.get()

        try {
          bindCameraUseCases()
          checkIfFlashIsPresent()
        } catch (e: Exception) {
          logMessage(this.TAG, "${DocumentScannerErrorModel.ErrorMessage.CAMERA_USE_CASE_BINDING_FAILED.error}${e.stackTraceToString()}")
          listener.onError(
            DocumentScannerErrorModel(DocumentScannerErrorModel.ErrorMessage.CAMERA_USE_CASE_BINDING_FAILED, e)
          )
        }
      }, ContextCompat.getMainExecutor(context))
    }
  }

  /** Declare and bind preview, capture and analysis use cases */
  private fun bindCameraUseCases() {
    // Preview and analysis share the 4:3 ratio and the display rotation, so the analysed frames
    // match what the preview shows.
    preview =
      Preview.Builder()
        .setTargetAspectRatio(AspectRatio.RATIO_4_3)
        .setTargetRotation(previewView.display.rotation)
        .build()

    imageAnalyzer =
      ImageAnalysis.Builder()
        .setTargetAspectRatio(AspectRatio.RATIO_4_3)
        .setTargetRotation(previewView.display.rotation)
        .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
        .build()

    imageAnalyzer!!.setAnalyzer(cameraExecutor) { image ->
      if (!::bitmapBuffer.isInitialized) {
        // The frame-sized bitmap is allocated only once; after that, each frame replaces it with
        // the converted bitmap.
        bitmapBuffer = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888)
      }

      // use closes the ImageProxy when the block ends, including on the early return, and CameraX
      // needs that before it can deliver the next frame.
      image.use {
        val bitmap = imageProxyToBitmap(image)
        if (bitmap == null) {
          (context as? Activity)?.runOnUiThread {
            Toast.makeText(context, "Something went wrong", Toast.LENGTH_SHORT).show()
            logMessage(this.TAG, "Result of imageProxyToBitmap() was null")
          }
          return@use
        }

        bitmapBuffer = bitmap

        // fetchBoundingBoxes reads this shared rotation to decide how far to turn the image
        // upright.
        ScanTools.imageRotation = image.imageInfo.rotationDegrees

        // For finding inference time
        val startTime = SystemClock.uptimeMillis()

        val boundingBoxResults = fetchBoundingBoxes(bitmapBuffer)

        val detectionEndTime = SystemClock.uptimeMillis()

        // Contours are computed only in modes 1 and 2; mode 0 passes an empty list to the overlay.
        val contourResults: List<MatOfPoint2f?> =
          if (inferenceViewMode == 1 || inferenceViewMode == 2) {
            fetchContoursForEachBoundingBox(bitmapBuffer, boundingBoxResults)
          } else {
            listOf()
          }

        // Logs on frames 0, 100, 200 and so on, because the counter is checked before it is
        // incremented.
        if (inferenceCount % 100 == 0) { // Print once every 100 images
          logMessage(
            this.TAG,
            "Bounding box detection time: ${detectionEndTime - startTime} ms. Contour detection time: ${SystemClock.uptimeMillis() - detectionEndTime} ms"
          )
        }

        inferenceCount++

        (context as? Activity)?.runOnUiThread {
          // For testing purposes
          if (testImageView.visibility == View.VISIBLE) {
            testImageView.setImageBitmap(nativeClass.fetchCannyBitmap(bitmapBuffer.toMat()).rotateBitmap(90))
          }

          // This check here is necessary so that scan results aren't shown after a picture has been taken
          if (!isCapturing) {
            scanOverlayView.setScanResults(
              boundingBoxResults,
              contourResults,
              tensorImageSize.width,
              tensorImageSize.height
            )
          }
        }
      }
    }

    // Every use case is unbound before rebinding. setImageCapture then builds a fresh capture use
    // case that uses the current flashMode.
    cameraProvider!!.unbindAll()
    camera = null

    setImageCapture()

    try {
      // The surface provider is attached after binding. The exception is rethrown so that
      // setUpCamera's catch can report CAMERA_USE_CASE_BINDING_FAILED to the listener.
      camera = cameraProvider!!.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, preview, imageAnalyzer, imageCapture)
      preview?.setSurfaceProvider(previewView.surfaceProvider)
    } catch (exc: Exception) {
      logMessage(this.TAG, "Use case binding failed: ${exc.stackTraceToString()}")
      throw exc
    }
  }

  /**
   * Unbinds the old capture use case only if it is currently bound, then replaces it with one
   * built from the current flashMode; it does not bind the new one itself.
   */
  private fun setImageCapture() {
    // Unbind current image capture use case
    if (imageCapture != null && cameraProvider != null && cameraProvider!!.isBound(imageCapture!!)) {
      cameraProvider?.unbind(imageCapture)
    }
    imageCapture = null

    imageCapture = ImageCapture.Builder().setFlashMode(flashMode).build()
  }

  /** Runs ML algorithm for object detection */
  @Synchronized
  private fun fetchBoundingBoxes(
    overallBitmap: Bitmap,
  ): List<Detection> {
    // Called from both the analyzer thread and onImageSaved on the main thread. @Synchronized
    // serializes detector use and writes to tensorImageSize on this view instance.
    if (!TfLiteVision.isInitialized()) {
      logMessage(this.TAG, "TfLiteVision is not initialized yet in detectObjects().")
      return emptyList()
    }

    // To convert the bitmap to a TensorImage the image has to be rotated to its upright position
    val imageProcessor =
      ImageProcessor.Builder()
        .add(Rot90Op(-ScanTools.imageRotation / 90))
        .build()

    // Rot90Op(k) turns the image counter-clockwise by k quarter turns, so a negative k turns it
    // clockwise. For example, rotationDegrees 90 on a 640x480 frame gives k = -1, and the
    // processed image is 480x640.
    val tensorImage = TensorImage.fromBitmap(overallBitmap)
    val processedTensorImage = imageProcessor.process(tensorImage)

    // The size is recorded before the detector check, so the overlay still receives a valid
    // coordinate space when the detector is missing.
    tensorImageSize = Size(processedTensorImage.width, processedTensorImage.height)

    if (!::objectDetector.isInitialized) {
      logMessage(this.TAG, "Object detector is not initialized in detectObjects().")
      return emptyList()
    }

    // The first filter drops any box within 2 px of an image border. The second drops any box
    // whose width or height is under 5% of the image width; for a 480-wide image, both sides must
    // be at least 24 px.
    val images = objectDetector.detect(processedTensorImage)

    // Remove if at sides of image
    images.removeIf { originalImage ->
      // Determines if result is at the edges of the image
      originalImage.boundingBox.left <= 2 ||
          originalImage.boundingBox.top <= 2 ||
          originalImage.boundingBox.right >= processedTensorImage.width - 2 ||
          originalImage.boundingBox.bottom >= processedTensorImage.height - 2

      // true if original box is at side
    }

    // Remove if too small
    images.removeIf { originalImage ->
      processedTensorImage.width * MIN_PERCENT_OF_PREVIEW_LENGTH > originalImage.boundingBox.right - originalImage.boundingBox.left ||
        processedTensorImage.width * MIN_PERCENT_OF_PREVIEW_LENGTH > originalImage.boundingBox.bottom - originalImage.boundingBox.top
    }

    // Remove overlapping images
    return ScanTools.removeOverlappingBoundingBoxes(images)
  }

  /**
   * Returns one entry per detection, in the same order, with null where no quadrilateral was found
   * or detection failed, so that contours stay index-aligned with their boxes.
   */
  private fun fetchContoursForEachBoundingBox(
    fullBitmap: Bitmap,
    objectDetectorResults: List<Detection>,
  ): List<MatOfPoint2f?> {
    if (objectDetectorResults.isEmpty()) {
      return emptyList()
    }

    val contourResults: MutableList<MatOfPoint2f?> = mutableListOf()

    // Bitmap is rotated before detecting contour
    objectDetectorResults.forEach { result ->
      // Crop bitmap to size of bounding box
      val croppedBitmap = Bitmap.createBitmap(
        fullBitmap.rotateBitmap(90),
        result.boundingBox.left.toInt(),
        result.boundingBox.top.toInt(),
        result.boundingBox.width().toInt(),
        result.boundingBox.height().toInt()
      )

      try {
        // The safe call yields null when detectLargestQuadrilateral finds no quadrilateral.
        contourResults.add(nativeClass.detectLargestQuadrilateral(croppedBitmap)?.contour)
      } catch (e: Exception) {
        logMessage(this.TAG, "Error while detecting contour: ${e.stackTraceToString()}")
        contourResults.add(null)
      }
    }

    return contourResults
  }

  fun takePicture() {
    logMessage(this.TAG, "takePicture() starts: ${System.currentTimeMillis()}")

    listener.scanSurfaceShowProgress()

    // Set before capture starts so that the analyzer stops pushing results to the overlay.
    isCapturing = true

    // When no capture use case exists, this hides the progress, resets isCapturing and returns.
    val localImageCapture = imageCapture ?: run {
      // Without a capture use case, the progress indicator is hidden and the flag is cleared, so
      // the UI does not stay blocked.
      listener.scanSurfaceHideProgress()
      isCapturing = false
      return
    }

    // The photo is written to originalImageFile, and the callbacks run on the main executor.
    val outputOptions =
      ImageCapture.OutputFileOptions.Builder(originalImageFile)
        .build()

    localImageCapture.takePicture(
      outputOptions,
      ContextCompat.getMainExecutor(context),
      object : ImageCapture.OnImageSavedCallback {
        override fun onError(exc: ImageCaptureException) {
          listener.scanSurfaceHideProgress()
          logMessage(this.TAG, "${DocumentScannerErrorModel.ErrorMessage.PHOTO_CAPTURE_FAILED.error}: ${exc.stackTraceToString()}")
          listener.onError(
            DocumentScannerErrorModel(DocumentScannerErrorModel.ErrorMessage.PHOTO_CAPTURE_FAILED, exc)
          )
        }

        override fun onImageSaved(output: ImageCapture.OutputFileResults) {
          listener.scanSurfaceHideProgress()

          // Decodes the JPEG that CameraX has just written to originalImageFile.
          val originalBitmap = BitmapFactory.decodeFile(originalImageFile.absolutePath)!!

          // Width and height are swapped: with tensorImageSize 480x640, the scaled bitmap is 640
          // wide and 480 high, the shape of the unrotated analysis frame. fetchBoundingBoxes then
          // applies the same rotation, so the boxes come back in the preview's 480x640 space.
          val bitmapToSend =
            Bitmap.createScaledBitmap(originalBitmap, tensorImageSize.height, tensorImageSize.width, true)

          val boundingBoxes = fetchBoundingBoxes(bitmapToSend)

          listener.scanSurfacePictureTaken(boundingBoxes)

          // This is so scan results aren't shown in the foreground
          postDelayed({ isCapturing = false }, 1500)

          // Stops preview, analysis and capture once the photo has been processed.
          cameraProvider?.unbindAll()

          logMessage(this.TAG, "takePicture() ends: ${System.currentTimeMillis()}")
        }
      }
    )
  }

  private fun checkIfFlashIsPresent() {
    // Returns false when no camera is bound yet, which hides the flash control.
    val hasFlash = camera?.cameraInfo?.hasFlashUnit() ?: false
    if (hasFlash) {
      listener.showFlash()
    } else {
      listener.hideFlash()
    }
  }

  /**
   * Toggles flash and rebuilds the capture use case. The new capture use case is bound to the same
   * lifecycle owner, next to the use cases that are already bound.
   */
  fun switchFlashState() {
    isFlashEnabled = !isFlashEnabled
    flashMode = if (isFlashEnabled) {
      listener.showFlashModeOn()
      ImageCapture.FLASH_MODE_ON
    } else {
      listener.showFlashModeOff()
      ImageCapture.FLASH_MODE_OFF
    }

    setImageCapture()

    camera = cameraProvider!!.bindToLifecycle(lifecycleOwner, CameraSelector.DEFAULT_BACK_CAMERA, imageCapture)
  }

  companion object {
    /**
     * Only detections scoring at least 0.98 are kept, at most 10 per frame, and inference runs on
     * 2 threads.
     */
    private const val OBJECT_DETECTOR_THRESHOLD = 0.98f
    private const val OBJECT_DETECTOR_MAX_RESULTS = 10
    private const val OBJECT_DETECTOR_NUM_THREADS = 2

    private const val MIN_PREVIEW_PADDING = 2
    /**
     * Five percent of the processed image width is the minimum box side length enforced in
     * fetchBoundingBoxes.
     */
    private const val MIN_PERCENT_OF_PREVIEW_LENGTH = 0.05
  }
}
