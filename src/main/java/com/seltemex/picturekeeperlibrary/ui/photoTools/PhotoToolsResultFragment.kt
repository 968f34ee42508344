/*
 * Shows a photo changed by a DeepAI web service beside the original photo and lets the user save
 * the result to the drive. Work starts when a fragment result delivers the asset and the chosen
 * operation. The original is then decoded, rotated to match its EXIF orientation, downscaled and
 * shown, while the same image is uploaded to an endpoint picked by the operation. The JSON reply
 * holds a URL that is downloaded into the external cache, stored in outputFile and shown with
 * Glide in a second zoomable view, with a switch to flip between the two. Saving passes outputFile
 * to BackupCopier, which reports back through the BackupCopierInterface callbacks; a daily quota
 * in prefs is checked before each request.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.exifinterface.media.ExifInterface
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.facebook.shimmer.Shimmer
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.JsonHttpResponseHandler
import com.loopj.android.http.RequestParams
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentPhotoToolsResultBinding
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupCopier
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatFragment
import com.seltemex.picturekeeperlibrary.ui.driveFiles.DriveFileFlatViewMode
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.ImageZoomState
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableAsset
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.appIsInTestMode
import com.seltemex.picturekeeperlibrary.utils.decryptApiKey
import com.seltemex.picturekeeperlibrary.utils.fetchFormattedPhotoToolResetTime
import com.seltemex.picturekeeperlibrary.utils.getFormattedStringForFilename
import com.seltemex.picturekeeperlibrary.utils.isConnectedToInternet
import com.seltemex.picturekeeperlibrary.utils.logging.logAnalyticsEvent
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.showCafeBar
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp
import cz.msebera.android.httpclient.Header
import java.io.File
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import okhttp3.Request
import okio.buffer
import okio.sink
import org.json.JSONObject

/**
 * Implements BackupCopierInterface so BackupCopier, started in saveOutputFileToDrive, can report
 * completion, cancellation or failure back to this screen.
 */
class PhotoToolsResultFragment: BaseFragment(), BackupCopierInterface {

  // BaseFragment
  override var statusBarColor = R.color.black
  override var isStatusBarColorLight = false
  private var wasBottomNavigationViewInitiallyVisible by Delegates.notNull<Boolean>()

  // Data
  internal lateinit var originalSwipeableAsset: SwipeableAsset
  /**
   * Set only from the fragment result bundle; it picks the endpoint, the quota rule and the suffix
   * of the saved file name, so it must be read only after that result arrives.
   */
  private lateinit var photoToolOperation: PhotoToolOperation
  /**
   * Kept so the Cancel button, a retry and onStop can cancel the upload coroutine;
   * displayOutputImage also checks its cancelled state before showing the result.
   */
  internal var deepAiCoroutineJob: Job? = null
  /**
   * Stays null until a downloaded result has been written to disk. A non-null value makes the back
   * press ask whether to save, and saveOutputFileToDrive requires it to be set.
   */
  var outputFile: File? = null
  /**
   * Created on the first request and reused afterwards, so cancelAllRequests can reach any request
   * still in flight.
   */
  private var asyncHttpClient: AsyncHttpClient? = null

  // UI
  private var _binding: FragmentPhotoToolsResultBinding? = null
  /**
   * Throws if read before onCreateView has inflated the layout, since it unwraps _binding with !!.
   */
  internal val binding get() = _binding!!
  private val mainViewModel: MainViewModel by activityViewModels()

  /**
   * Only inflation and the gear and shimmer animations run here. Loading, the upload and every
   * click handler are wired up inside the fragment result listener, so none of them work until the
   * caller sends "dataForPhotoToolsResultFragment".
   */
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {

    val fragment = this
    _binding = FragmentPhotoToolsResultBinding.inflate(inflater, container, false)
    startGearAndShimmerAnimations()
    // Falls back to true when the host activity is not a MainActivity.
    wasBottomNavigationViewInitiallyVisible = (activity as? MainActivity)?.isBottomNavigationViewVisible() ?: true

    // The bundle must contain both "originalSwipeableAsset" and "photoToolOperation", because the
    // !! below throws if either is missing. "imageZoomState" is optional.
    setFragmentResultListener("dataForPhotoToolsResultFragment") { _, bundle ->

      // Data
      originalSwipeableAsset = bundle.getParcelable("originalSwipeableAsset")!!
      photoToolOperation = bundle.getParcelable("photoToolOperation")!!
      TAG.logMessage("PhotoToolsResultFragment opened with file at path: ${originalSwipeableAsset.relativePath}")

      // Recreate the zoom level of the photo
      bundle.getParcelable<ImageZoomState?>("imageZoomState")?.let {
        binding.touchImageViewOriginal.setZoom(it.scale, it.focusX, it.focusY)
      }

      // Tracking
      logAnalyticsEvent("photo_tool_used", listOf("photo_tool_used_name" to photoToolOperation.name))

      // Display the original photo on the screen
      fetchInitialBitmap()

      // Perform the API operation, which includes displaying the output photo on the screen
      performDeepAiOperation()

      // The action depends on the button's current label. displayErrorMessage changes it to
      // "Retry", and any label other than "Cancel" starts a new request.
      binding.buttonCancelOrRetry.setOnClickListener {
        // Action will either be "Cancel" or "Retry"
        when (binding.buttonCancelOrRetry.text) {
          "Cancel" -> {
            // Both the coroutine and the loopj request are stopped before leaving, so a late
            // response cannot reach a screen that is gone.
            deepAiCoroutineJob?.cancel()
            asyncHttpClient?.cancelAllRequests(true)
            goBack()
          }
          else -> {
            // Puts the UI back into its loading state before retrying, which reverses what
            // displayErrorMessage changed.
            binding.buttonCancelOrRetry.text = "Cancel"
            binding.textViewProgress.text = "Generating your photo..."
            startGearAndShimmerAnimations()
            performDeepAiOperation()
          }
        }
      }
      binding.buttonDiscard.setOnClickListener {
        Toast.makeText(requireActivity(), "Changes discarded", Toast.LENGTH_SHORT).show()
        goBack()
      }
      binding.buttonSavePhoto.setOnClickListener {
        saveOutputFileToDrive()
      }
      // Checked means the new photo is shown. The view being revealed copies the zoom of the view
      // being hidden, so the same part of the picture stays in view when switching.
      binding.switchTop.setOnCheckedChangeListener { _, isChecked ->
        if (isChecked) {
          binding.switchOptionOriginal.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
          binding.switchOptionNew.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
          binding.shimmerFrameLayoutForOriginal.visibility = View.INVISIBLE
          binding.touchImageViewNew.visibility = View.VISIBLE
          binding.touchImageViewNew.setZoom(binding.touchImageViewOriginal)
        } else {
          binding.switchOptionOriginal.setTextColor(ContextCompat.getColor(requireActivity(), R.color.white))
          binding.switchOptionNew.setTextColor(ContextCompat.getColor(requireActivity(), R.color.colorPrimary))
          binding.shimmerFrameLayoutForOriginal.visibility = View.VISIBLE
          binding.touchImageViewNew.visibility = View.INVISIBLE
          binding.touchImageViewOriginal.setZoom(binding.touchImageViewNew)
        }
      }
      // Tied to viewLifecycleOwner, so the callback is removed with the view and stops
      // intercepting back presses afterwards.
      requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, object: OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
          // With no output yet there is nothing to lose, so the screen closes at once. Otherwise
          // the user is asked to save or discard.
          when (outputFile) {
            null -> goBack()
            else -> {
              showAlertDialog {
                setMessage("Would you like to save your new photo before leaving? Your original photo won't be modified.")
                positiveButton("Save") { fragment.saveOutputFileToDrive() }
                negativeButton("Discard") {
                  Toast.makeText(requireActivity(), "Changes discarded", Toast.LENGTH_SHORT).show()
                  fragment.goBack()
                }
              }
            }
          }
        }
      })
    }
    return binding.root
  }

  /**
   * Shows the original photo in touchImageViewOriginal. On a decode failure it shows a snackbar
   * whose action goes back, and stops before reading EXIF.
   */
  private fun fetchInitialBitmap() {
    val fragment = this
    val contentResolver = requireActivity().contentResolver
    val contentUri = Uri.parse(originalSwipeableAsset.uriString)
    // Decodes the full-size image through a read-only file descriptor, which is closed right after
    // decoding.
    val parcelFileDescriptor = contentResolver.openFileDescriptor(contentUri, "r")!!
    val fileDescriptor = parcelFileDescriptor.fileDescriptor
    val originalBitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor)
    parcelFileDescriptor.close()

    if (originalBitmap == null) {
      TAG.logMessage("originalBitmap is null, so returning early")
      showCafeBar(
        requireActivity(),
        binding.root,
        "Something went wrong. Please try again with a different photo.",
        "GO BACK",
        -1) { fragment.goBack() }
      return
    }

    // Fix portrait photo orientation
    val inputStream = contentResolver.openInputStream(contentUri)!!
    // EXIF is read from a second stream because the decoded bitmap carries no orientation.
    // Orientation values other than the three plain rotations, such as mirrored ones, fall through
    // to 0 degrees.
    val exif = ExifInterface(inputStream)
    val orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
    val rotationInDegrees = when (orientation) {
      ExifInterface.ORIENTATION_ROTATE_90 -> 90f
      ExifInterface.ORIENTATION_ROTATE_180 -> 180f
      ExifInterface.ORIENTATION_ROTATE_270 -> 270f
      else -> 0f
    }
    inputStream.close()
    val matrix = Matrix()
    matrix.postRotate(rotationInDegrees)
    // Makes a new bitmap rotated by the matrix, with filtering on. For example,
    // ORIENTATION_ROTATE_90 on a 4000x3000 bitmap gives a 3000x4000 upright bitmap.
    val fixedOriginalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.width, originalBitmap.height, matrix, true)
    // Downscaled before display so the view never holds the full-resolution bitmap; see
    // getResizedBitmap.
    binding.touchImageViewOriginal.setImageBitmap(getResizedBitmap(fixedOriginalBitmap))
  }

  /**
   * Called when the view is created and again on Retry. It puts both the gear and the shimmer back
   * into their "working" state.
   */
  private fun startGearAndShimmerAnimations() {
    // Clears any success or error icon left in the foreground, because that icon would otherwise
    // cover the animated background.
    binding.imageViewProgress.setImageResource(0)
    binding.imageViewProgress.setBackgroundResource(R.drawable.gear_animation)
    (binding.imageViewProgress.background as AnimationDrawable).start()

    // Builds a diagonal, left-to-right alpha highlight that runs over the original photo while the
    // request is in progress.
    val shimmer = Shimmer.AlphaHighlightBuilder()
      .setBaseAlpha(0.60F)
      .setDuration(1800L) // the animation of one highlight
      .setIntensity(0.15F) // AlphaHighlightBuilder only, from 0.0 (no highlight) to 1.0 (highlight is transparent)
      .setDirection(Shimmer.Direction.LEFT_TO_RIGHT)
      .setTilt(45F)
      .setShape(Shimmer.Shape.LINEAR)
      .build()
    binding.shimmerFrameLayoutForOriginal.setShimmer(shimmer)
    binding.shimmerFrameLayoutForOriginal.showShimmer(true)
  }

  /**
   * Returns true, and shows a dialog that closes the screen when dismissed, once more than 50
   * counted operations have run within a window that starts with the first call after the previous
   * window expired. PHOTO_EDITOR is never counted.
   */
  private fun userHasExceededQuota(): Boolean {

    if (photoToolOperation == PhotoToolOperation.PHOTO_EDITOR) {
      // PHOTO_EDITOR operations are not counted against the quota
      return false
    }

    // Desired behavior for photoToolApiCallResetTimestamp:
    // Upon first API request of the day, the counter should be reset to 1, and photoToolApiCallResetTimestamp should be updated.
    if (System.currentTimeMillis() - prefs.photoToolApiCallResetTimestamp > 86400000L) { // 24 hours
      // A window older than 86,400,000 ms, which is 24 hours, starts a new one that begins now,
      // with the count set back to 0.
      prefs.photoToolApiCallResetTimestamp = System.currentTimeMillis()
      prefs.numberOfPhotoToolApiCallsToday = 0
    }

    // The counter is raised before the check and is raised even when the call is then refused. The
    // 51st call in a window is the first to be blocked.
    prefs.numberOfPhotoToolApiCallsToday += 1
    // appIsInTestMode turns the limit off completely, though the count still rises.
    val shouldShowError = (prefs.numberOfPhotoToolApiCallsToday > 50) && !appIsInTestMode
    if (shouldShowError) {
      val fragment = this
      showAlertDialog {
        setTitle("Try again in ${fetchFormattedPhotoToolResetTime()}")
        setMessage("To keep the service working well for everyone, we limit each user to 50 Photo Tools operations in a 24-hour period.")
        positiveButton("Dismiss")
        setOnDismissListener { fragment.goBack() }
      }
    }
    return shouldShowError
  }

  /**
   * Sends the original image to DeepAI. Results and errors arrive through displayOutputImage and
   * displayErrorMessage, and never as a return value.
   */
  private fun performDeepAiOperation() {

    // The quota check comes first, so a refused call leaves any earlier request running and sends
    // nothing.
    if (userHasExceededQuota()) return

    val fragment = this

    // Cancel any previous request
    deepAiCoroutineJob?.cancel()
    // Cancels whatever earlier request is still running so that only the newest one can update the
    // screen.
    asyncHttpClient?.cancelAllRequests(true)

    if (asyncHttpClient == null) asyncHttpClient = AsyncHttpClient()
    val loopJParams = RequestParams()

    // Retrieve the DeepAI endpoint and request body
    val endpoint: String = when (photoToolOperation) {
      PhotoToolOperation.COLORIZE -> "https://api.deepai.org/api/colorizer"
      PhotoToolOperation.CARICATURE -> {
        // The image-editor endpoint is shared by three operations, which differ only in the "text"
        // part added to the multipart form.
        loopJParams.put("text", "caricature".byteInputStream())
        "https://api.deepai.org/api/image-editor"
      }
      PhotoToolOperation.CARTOON -> {
        loopJParams.put("text", "cartoon".byteInputStream())
        "https://api.deepai.org/api/image-editor"
      }
      PhotoToolOperation.RENAISSANCE -> {
        loopJParams.put("text", "renaissance".byteInputStream())
        "https://api.deepai.org/api/image-editor"
      }
      PhotoToolOperation.RETOUCH -> "https://api.deepai.org/api/torch-srgan"
      else -> throw RuntimeException("invalid PhotoToolOperation")
    }

    // Runs in lifecycleScope, so it is cancelled with the fragment's lifecycle. The loopj
    // callbacks below then run outside this coroutine.
    deepAiCoroutineJob = lifecycleScope.launch {
      try {
        // A null stream ends the coroutine quietly, with no error shown.
        val inputStream = App.appContext.contentResolver.openInputStream(Uri.parse(originalSwipeableAsset.uriString))
          ?: return@launch
        inputStream.use { stream ->
          val apiKey = decryptApiKey(
            getString(R.string.deep_ai_api_key_encrypted),
            getString(R.string.secret_key_for_apis))
          // The key is decrypted from two string resources every time a request is made.
          asyncHttpClient!!.addHeader("api-key", apiKey)
          asyncHttpClient!!.setConnectTimeout(2_000_000)
          asyncHttpClient!!.setResponseTimeout(2_000_000)
          // The image stream is added as the "image" part, alongside any "text" part already set
          // by the endpoint selection.
          loopJParams.put("image", stream)
          asyncHttpClient!!.post(requireActivity(), endpoint, loopJParams, object: JsonHttpResponseHandler() {
            override fun onSuccess(statusCode: Int, headers: Array<Header>?, response: JSONObject?) {
              try {
                response?.run {
                  // The result is read from the "output_url" field. If that field is missing,
                  // getString throws, and the catch below shows the error state.
                  displayOutputImage(getString("output_url"))
                } ?: throw RuntimeException("Response from DeepAI API is null")
              } catch (e: Throwable) {
                TAG.logMessage("Error fetching image result from DeepAI API: ${e.stackTraceToString()}")
                displayErrorMessage()
              }
            }
            override fun onFailure(statusCode: Int, headers: Array<out Header>?, throwable: Throwable?, errorResponse: JSONObject?) {
              // Covers non-2xx replies and network errors. Both end in the error state with a
              // Retry button.
              TAG.logMessage("Error making request to DeepAI API: ${throwable?.stackTraceToString()}")
              displayErrorMessage()
            }
            override fun onCancel() {
              super.onCancel()
              TAG.logMessage("User cancelled DeepAI request.")
            }
          })
        }
      } catch (e: Throwable) {
        // Errors thrown while setting up the request, such as opening the stream, are shown on the
        // main thread.
        withContext(Dispatchers.Main) {
          TAG.logMessage("Error with DeepAI API call: ${e.stackTraceToString()}")
          fragment.displayErrorMessage()
        }
      }
    }
  }

  /**
   * Downloads the result image on an IO thread, saves it to the external cache and then loads it
   * into touchImageViewNew. Setting outputFile here enables saving and the save prompt on back
   * press.
   */
  internal fun displayOutputImage(imageResultUrlString: String) {
    val fragment = this
    lifecycleScope.launch(Dispatchers.IO) {
      // Download the image
      try {
        val httpClient = OkHttpClient()
        val request = Request.Builder().url(imageResultUrlString).build()
        // OkHttp's execute() blocks, which is why this block runs on Dispatchers.IO and never on
        // the main thread.
        val retrievedImageFromDeepAi = httpClient.newCall(request).execute()

        // Write the image to our own folder (needed to save to Drive later).
        val fileExtension = originalSwipeableAsset.relativePath.substringAfterLast(".")
        // Empties the whole external cache directory first, so only the newest output file is kept
        // there.
        requireActivity().externalCacheDir?.deleteRecursively()
        // The file keeps the original's extension. For example, for "DCIM/Camera/a.jpg" it becomes
        // output_photo_<millis>.jpg.
        val file = File(requireActivity().externalCacheDir, "output_photo_${System.currentTimeMillis()}.$fileExtension")
        (file.sink()).buffer().use {
          // Copies the whole response body into the file through an okio buffered sink, which
          // `use` closes afterwards.
          it.writeAll(retrievedImageFromDeepAi.body!!.source())
        }
        outputFile = file

        // Notify the main thread to display the newly-downloaded image
        withContext(Dispatchers.Main) {
          // Glide loads the saved file instead of the URL, so the image shown is exactly the file
          // that will be saved.
          GlideApp
            .with(fragment)
            .asBitmap()
            .load(outputFile)
            .fitCenter()
            .listener(object: RequestListener<Bitmap> {
              override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                TAG.logMessage("Error setting DeepAI result to ImageView: ${e?.stackTraceToString()}")
                displayErrorMessage()
                // Returning false lets Glide also pass the failure on to the target.
                return false
              }
              override fun onResourceReady(resource: Bitmap, model: Any, target: Target<Bitmap>?, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                binding.textViewProgress.text = "Your new photo is ready!"
                binding.imageViewProgress.setBackgroundResource(0)
                binding.imageViewProgress.setImageResource(R.drawable.success_icon_small)
                binding.shimmerFrameLayoutForOriginal.hideShimmer()
                binding.buttonCancelOrRetry.visibility = View.INVISIBLE
                binding.buttonDiscard.visibility = View.VISIBLE
                binding.buttonSavePhoto.visibility = View.VISIBLE
                binding.shimmerFrameLayoutForOriginal.visibility = View.GONE
                binding.touchImageViewNew.setZoom(binding.touchImageViewOriginal)
                binding.switchContainer.visibility = View.VISIBLE
                // Returning true tells Glide the result was handled here, so the bitmap is not set
                // into the view once the request job has been cancelled.
                return deepAiCoroutineJob?.isCancelled == true
              }
            })
            .into(binding.touchImageViewNew)
        }
      } catch (e: Throwable) {
        withContext(Dispatchers.Main) {
          TAG.logMessage("Error in displayOutputImage(), likely from the execute() call: ${e.stackTraceToString()}")
          fragment.displayErrorMessage()
        }
      }
    }
  }

  /**
   * Leaves the screen in a state that can be retried. The progress text depends on whether the
   * device is connected, and relabeling the button makes its next click retry.
   */
  fun displayErrorMessage() {
    binding.textViewProgress.text = when (isConnectedToInternet()) {
      true -> "Something went wrong."
      false -> "No internet access."
    }
    binding.imageViewProgress.setBackgroundResource(0)
    binding.imageViewProgress.setImageResource(R.drawable.error_icon_small)
    binding.shimmerFrameLayoutForOriginal.hideShimmer()
    binding.buttonCancelOrRetry.text = "Retry"
  }

  /**
   * Backs up the output as a new file in the same folder as the original, leaving the original
   * untouched. The relative path must contain at least one "/", because the folder name is taken
   * from the second-to-last path part.
   */
  internal fun saveOutputFileToDrive() {
    val originalFileName = originalSwipeableAsset.relativePath
    // For example, "DCIM/Camera/IMG_1.jpg" gives the parts [DCIM, Camera, IMG_1], so folderName is
    // "Camera".
    val pathComponents = originalFileName.substringBeforeLast(".").split("/")
    val folderName = pathComponents[pathComponents.size - 2]
    val extension = originalFileName.substringAfterLast(".")
    // The operation's enum name in lower case becomes a suffix, as in "<formatted
    // time>-colorize.jpg".
    val newFileName = "${System.currentTimeMillis().getFormattedStringForFilename()}-${photoToolOperation.toString().lowercase()}.$extension"
    // Replaces only the file name after the last "/", which gives "DCIM/Camera/<formatted
    // time>-colorize.jpg" in the example above.
    val outputFileRelativePath = originalSwipeableAsset.relativePath.replaceAfterLast("/", newFileName)

    showProgressView(if (App.isManualBackup) "Preparing file..." else "Backing up...")
    // Clears earlier backup state before queuing this single file, so that only it gets copied.
    BackupData.instance.resetBackupData(true)
    BackupData.instance.addAssetToBackupFromFile(outputFile!!, outputFileRelativePath, newFileName, folderName)
    BackupData.instance.backupType = BackupData.BackupType.SELECT_FILES
    // BackupCopier receives this fragment as its callback target and reports back through the
    // three backupCopier methods below.
    BackupCopier.newInstance(this, requireActivity() as BaseActivity, this)
      .startBackup()
  }

  /**
   * Scales so that the longer side is 1200 px and the aspect ratio is kept, which can also enlarge
   * small images.
   */
  private fun getResizedBitmap(image: Bitmap): Bitmap {
    val maxSize = 1200
    val width = image.width
    val height = image.height
    val aspectRatio = width.toFloat() / height
    val finalWidth: Int
    val finalHeight: Int
    // For example, 4000x3000 gives a ratio of 1.333, so the result is 1200x900. A 3000x4000 image
    // gives 900x1200, and a square image goes to the portrait branch and becomes 1200x1200.
    if (aspectRatio > 1) { // landscape
      finalWidth = maxSize
      finalHeight = (maxSize / aspectRatio).toInt()
    } else { // portrait
      finalWidth = (maxSize * aspectRatio).toInt()
      finalHeight = maxSize
    }
    return Bitmap.createScaledBitmap(image, finalWidth, finalHeight, true)
  }

  /**
   * In manual backup mode the file is only prepared, so the user is told to finish on a computer
   * and the whole back stack is cleared. Otherwise the app moves to the third bottom-navigation
   * tab and opens the Backups folder in photo view.
   */
  override fun backupCopierComplete() {
    dismissProgressView()
    when (App.isManualBackup) {
      true -> {
        val fragment = this
        showAlertDialog {
          setTitle("Success")
          setMessage("The photo was prepared for backup! You can complete the backup process on your computer.")
          positiveButton("OK")
          setOnDismissListener {
            (fragment.requireActivity() as MainActivity).popAllBackStack()
          }
        }
      }
      false -> {
        Toast.makeText(requireActivity(), "The photo was successfully copied to your drive!", Toast.LENGTH_SHORT).show()
        (requireActivity() as MainActivity).setBottomNavigationViewIndex(2)
        val backupsFolder = UsbAsset.getAssetAtRelativePath("Backups", true, true)!!
        mainViewModel.replaceCurrentFragment(DriveFileFlatFragment.newInstance(DriveFileFlatViewMode.PHOTOS, backupsFolder.relativeOrFullPath))
      }
    }
  }

  /**
   * Shows an error dialog but keeps this screen, so the user can try to save again.
   */
  override fun backupCopierCancelled() {
    dismissProgressView()
    showAlertDialog {
      setTitle(getString(R.string.common_error))
      setMessage("Failed to copy image to drive")
      positiveButton(getString(R.string.common_ok))
    }
  }

  /**
   * Maps the backup status that BackupData recorded to a short message. Any status not listed gets
   * a generic message.
   */
  override fun backupCopierFailed() {
    dismissProgressView()
    val text = when (BackupData.instance.backupStatus) {
      BackupData.BackupStatus.FAILURE_LOW_DRIVE_STORAGE -> "Your drive is full"
      BackupData.BackupStatus.FAILURE_LOW_BATTERY -> "Not enough battery to continue"
      BackupData.BackupStatus.FAILURE_DRIVE_DISCONNECTED -> "Drive disconnected"
      else -> "Something went wrong"
    }
    Toast.makeText(requireActivity(), text, Toast.LENGTH_SHORT).show()
  }

  /**
   * Closes this screen by asking the shared MainViewModel to remove the current fragment.
   */
  internal fun goBack() {
    mainViewModel.removeCurrentFragment()
  }

  /**
   * Stops any upload or request in flight when the screen is no longer visible. A stopped request
   * does not restart by itself.
   */
  override fun onStop() {
    super.onStop()
    deepAiCoroutineJob?.cancel()
    asyncHttpClient?.cancelAllRequests(true)
  }
}
