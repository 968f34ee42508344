/*
 * Steps run in order: the "dataForMagicEraseFragment" result supplies the asset,
 * FetchInitialBitmapCoroutine runs on IO, and only then is the DoodleView built on Main, which
 * everything touching doodleView relies on. An erase runs startErasing, doodleView.save and
 * onSaved, then a job on IO that is kept in eraseJob. Each blocking HTTP call is kept in
 * currentCall, so cancelErasing and onDestroyView can stop both. The text of
 * buttonEraseRetryOrSave doubles as the mode: "Save" saves the shown file, and any other text
 * starts an erase. The shown position in sourceFileList decides what undo, redo, discard and save
 * offer.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.BrushSizeLayoutBinding
import com.seltemex.picturekeeperlibrary.databinding.FragmentMagicEraseBinding
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableAsset
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleColor
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleOnTouchGestureListener
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleShape
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleTouchDetector
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.DoodleView
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.IDoodleListener
import com.seltemex.picturekeeperlibrary.ui.photoTools.doodle.core.IDoodle
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.appIsInTestMode
import com.seltemex.picturekeeperlibrary.utils.decryptApiKey
import com.seltemex.picturekeeperlibrary.utils.isConnectedToInternet
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.skydoves.balloon.Balloon
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okio.buffer
import okio.sink
import okio.source
import org.json.JSONObject

/**
 * Magic erase: the user brushes over what should go, and the erase API sends the photo back with
 * it removed. The fetched photo and each erased result are kept as files in [sourceFileList];
 * undo and redo step between them, and a new erase drops the results after the one shown.
 *
 * The erase API: a POST to [MAGIC_STUDIO_TOKEN_URL] with the header "api-key" (the key from the
 * resources) answers {"token": ...}; a multipart POST to [MAGIC_STUDIO_ERASE_URL] with the parts
 * "image" and "mask" (JPEGs of one size, the mask white where erased) and the header
 * "Authorization: Bearer <token>" answers {"output_url": ...}, where the erased JPEG is fetched.
 * Any other answer is an error. Each erase counts against the photo tools' daily quota.
 */
class MagicEraseFragment : BaseFragment(), BackupCopierInterface {

    /**
     * A dark full-screen editor: black bars not marked light, and the bottom navigation hidden.
     */
    override var statusBarColor = R.color.black
    override var isStatusBarColorLight = false
    override var navigationBarColor = R.color.black
    override var isNavigationBarColorLight = false
    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.GONE

    private var _binding: FragmentMagicEraseBinding? = null
    /**
     * Not private, so the helper classes given this fragment can reach the views; non-null only
     * between onCreateView and onDestroyView.
     */
    internal val binding get() = _binding!!
    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Set when the fragment result arrives; reading it before then throws.
     */
    private lateinit var originalSwipeableAsset: SwipeableAsset
    /**
     * Created by initializeDoodleView; the button handlers that read it are set up in the same
     * method, after it.
     */
    lateinit var doodleView: DoodleView

    /** The brush width on screen, in pixels while the photo is fitted to the view. */
    var brushSize = DEFAULT_BRUSH_SIZE

    /** Strokes are half-transparent red, so the photo shows through them. */
    val normalDoodleColor = DoodleColor(Color.argb(128, 255, 0, 0))

    /**
     * Index 0 is the decoded original; later entries are erased results, each appended at the end.
     */
    val sourceFileList = ArrayList<File>()
    /**
     * 0 means the original is shown, so there is nothing to save or discard.
     */
    var indexOfCurrentlyDisplayedSourceFile = 0

    /** The running erase: the mask, the requests and the download. */
    private var eraseJob: Job? = null
    /**
     * The HTTP call in progress, kept so it can be cancelled while execute blocks on it.
     */
    private var currentCall: Call? = null
    private val httpClient = OkHttpClient()
    /**
     * At most one brush-size popup; the previous one is dismissed before a new one is built.
     */
    private var balloon: Balloon? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inside the launch block this is the CoroutineScope, so the fragment is captured here.
        val fragment = this
        _binding = FragmentMagicEraseBinding.inflate(inflater, container, false)
        // Tied to the view's lifecycle, so the callback is removed when the view is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(viewLifecycleOwner, BackPressedCallback(this))

        setFragmentResultListener("dataForMagicEraseFragment") { _, bundle ->
            originalSwipeableAsset = bundle.getParcelable("originalSwipeableAsset")!!
            logMessage(TAG, "MagicEraseFragment opened with file at path: ${originalSwipeableAsset.relativePath}")
            // The view's lifecycle scope cancels this work when the view is destroyed; views are
            // touched only after switching back to Main.
            viewLifecycleOwner.lifecycleScope.launch(Dispatchers.IO) {
                FetchInitialBitmapCoroutine(fragment).run()
                withContext(Dispatchers.Main) { initializeDoodleAfterFetch(fragment) }
            }
        }
        return binding.root
    }

    /** Keeps the picked photo, upright and at most [MAX_PHOTO_SIDE] wide or high, as the first source file. */
    fun fetchInitialBitmap() {
        // A photo that cannot be decoded returns here and leaves sourceFileList empty, which
        // initializeDoodleView then treats as unreadable.
        val bitmap = decodeUprightPhoto(requireContext(), Uri.parse(originalSwipeableAsset.uriString), MAX_PHOTO_SIDE) ?: return
        // The timestamp keeps names unique, and true makes this file the first entry and the one
        // shown.
        saveBitmapAsFileToCacheFolder(bitmap, "original_${System.currentTimeMillis()}.jpg", true)
    }

    /**
     * Shows the first source file for drawing. The view shows the file as decoded, so that the mask
     * compares it pixel for pixel with the same file decoded again.
     */
    fun initializeDoodleView() {
        // Null when no file was saved or the file no longer decodes.
        val bitmap = sourceFileList.firstOrNull()?.let { getBitmapFromFile(it) }
        if (bitmap == null) {
            logMessage(TAG, "The picked photo could not be read")
            showUnreadablePhotoDialog { goBack() }
            return
        }
        doodleView = DoodleView(requireActivity(), bitmap, false, 1f, object : IDoodleListener {
            override fun onSaved(doodle: IDoodle, doodleBitmap: Bitmap) {
                // Launched in the fragment's own scope, which outlives the view, hence the cancel
                // in onDestroyView; the handle also lets cancelErasing stop it.
                eraseJob = lifecycleScope.launch(Dispatchers.IO) {
                    GenerateMaskCoroutine(doodleBitmap, this@MagicEraseFragment).run()
                }
            }

            override fun onReady(doodle: IDoodle) {
                // The brush width scales with the view's unit size: with brushSize 30 and a
                // unitSize of 2, strokes are 60 units wide.
                doodleView.size = brushSize * doodleView.unitSize
            }
        })
        val touchGestureListener = object : DoodleOnTouchGestureListener(doodleView, null) {
            // The stroke exists only after super returns, so strokeFinished runs after it; a tap
            // draws a dot, and a drag ends in onScrollEnd.
            override fun onSingleTapUp(e: MotionEvent): Boolean = super.onSingleTapUp(e).also { strokeFinished() }

            override fun onScrollEnd(event: MotionEvent?) {
                super.onScrollEnd(event)
                strokeFinished()
            }
        }
        doodleView.setDefaultTouchDetector(DoodleTouchDetector(requireActivity(), touchGestureListener))
        doodleView.shape = DoodleShape.HAND_WRITE
        doodleView.color = normalDoodleColor
        binding.doodleContainer.addView(doodleView)

        binding.textViewProgress.text = INSTRUCTIONS
        binding.buttonEraseRetryOrSave.setOnClickListener {
            // "Save" appears only when an erased result is shown with no strokes; "Erase" and
            // "Retry" both lead to startErasing.
            when (binding.buttonEraseRetryOrSave.text) {
                "Save" -> saveCurrentPhotoToDrive()
                else -> startErasing()
            }
        }
        binding.buttonCancel.setOnClickListener { cancelErasing() }
        binding.buttonDiscard.setOnClickListener { discardChanges() }
        binding.buttonUndo.setOnClickListener {
            if (doodleView.allItems.isEmpty()) {
                // With no strokes, undo steps back one photo; the button is enabled here only when
                // index 0 is not already shown.
                showSourceFile(indexOfCurrentlyDisplayedSourceFile - 1)
            } else {
                doodleView.undo()
                // With its last stroke gone, an erased photo can be saved again.
                if (doodleView.allItems.isEmpty() && indexOfCurrentlyDisplayedSourceFile > 0) binding.buttonEraseRetryOrSave.text = "Save"
                setUndoRedoButtonTint()
            }
        }
        // Enabled only while a later result exists, so the index stays within sourceFileList.
        binding.buttonRedo.setOnClickListener { showSourceFile(indexOfCurrentlyDisplayedSourceFile + 1) }
        binding.buttonBrushSize.setOnClickListener { showBrushSizeBalloon(it) }
        // At first there is one file and no strokes, so both buttons start disabled.
        setUndoRedoButtonTint()
    }

    /** A stroke drawn while no erase runs can be erased next; a pinch draws none. */
    private fun strokeFinished() {
        // eraseJob is null before the first erase, which counts as not running.
        if (eraseJob?.isActive == true || doodleView.allItems.isEmpty()) return
        // Once there are fresh strokes, the button erases instead of saving the shown result.
        binding.buttonEraseRetryOrSave.text = "Erase"
        setUndoRedoButtonTint()
    }

    /** The undo and redo buttons are enabled only when that file exists. */
    private fun showSourceFile(index: Int) {
        // A file that fails to decode leaves the index and the view as they were.
        val bitmap = getBitmapFromFile(sourceFileList[index]) ?: return
        indexOfCurrentlyDisplayedSourceFile = index
        // Any strokes on the previous photo are dropped.
        doodleView.setNewBitmapAndClearItems(bitmap)
        binding.buttonEraseRetryOrSave.text = if (index > 0) "Save" else "Erase"
        // Discard is offered only for an erased result.
        binding.buttonDiscard.visibility = if (index > 0) View.VISIBLE else View.GONE
        setUndoRedoButtonTint()
    }

    /** Undo works while there is a stroke or an earlier photo; redo while a later photo is kept. */
    fun setUndoRedoButtonTint() {
        // E.g. three files with index 2 shown and no strokes: undo is enabled, and redo is
        // disabled since 2 is not below lastIndex 2.
        tint(binding.buttonUndo, doodleView.allItems.isNotEmpty() || indexOfCurrentlyDisplayedSourceFile > 0)
        tint(binding.buttonRedo, indexOfCurrentlyDisplayedSourceFile < sourceFileList.lastIndex)
    }

    private fun tint(button: TextView, enabled: Boolean) {
        button.isEnabled = enabled
        button.setTextColor(ContextCompat.getColor(requireContext(), if (enabled) R.color.white else R.color.pk_dark_grey))
    }

    private fun showBrushSizeBalloon(anchor: View) {
        val brushSizeBinding = BrushSizeLayoutBinding.inflate(layoutInflater)
        brushSizeBinding.textViewSizeTitle.text = "Brush Size"
        // The seek bar runs from 0 to 95, offset by the minimum: brush size 30 sits at progress
        // 25.
        brushSizeBinding.seekBarSize.max = MAXIMUM_BRUSH_SIZE - MINIMUM_BRUSH_SIZE
        brushSizeBinding.seekBarSize.progress = brushSize - MINIMUM_BRUSH_SIZE
        // The listener is given the same minimum that offsets the progress.
        brushSizeBinding.seekBarSize.setOnSeekBarChangeListener(BrushSizeChangeListener(this, MINIMUM_BRUSH_SIZE))
        balloon?.dismiss()
        balloon = Balloon.Builder(requireActivity())
            .setLayout(brushSizeBinding.root)
            .setBackgroundColorResource(R.color.white)
            .setCornerRadius(8f)
            .setPadding(8)
            .setLifecycleOwner(viewLifecycleOwner)
            .build()
        balloon?.showAlignTop(anchor)
    }

    private fun startErasing() {
        // Checked before the quota, so an empty attempt is not counted.
        if (doodleView.allItems.isEmpty()) {
            Toast.makeText(requireActivity(), "Brush over what you want to erase first.", Toast.LENGTH_SHORT).show()
            return
        }
        // Counting happens inside the check, so even a refused attempt adds one.
        val quotaExceeded = userHasExceededQuota()
        // QuotaExceededCoroutine gets the result whether or not it blocks the erase.
        QuotaExceededCoroutine(quotaExceeded, this).run()
        if (quotaExceeded) return
        balloon?.dismiss()
        // The progress UI runs on the main thread in the fragment's scope.
        lifecycleScope.launch { showErasingProgress(this@MagicEraseFragment) }
        // onSaved starts the mask with the photo and its strokes.
        doodleView.save()
    }

    private fun cancelErasing() {
        // Cancelling the call makes its blocking execute throw; the cancelled job then cannot
        // switch to Main, so no error message follows.
        eraseJob?.cancel()
        currentCall?.cancel()
        binding.shimmerFrameLayout.hideShimmer()
        binding.imageViewProgress.setBackgroundResource(0)
        binding.imageViewProgress.visibility = View.GONE
        binding.lottieAnimationViewProgress.visibility = View.VISIBLE
        // Strokes are kept, so the user can adjust them and erase again.
        binding.textViewProgress.text = INSTRUCTIONS
        doodleView.color = normalDoodleColor
        binding.buttonCancel.visibility = View.GONE
        binding.buttonEraseRetryOrSave.visibility = View.VISIBLE
        binding.buttonEraseRetryOrSave.text = "Erase"
        binding.buttonUndo.visibility = View.VISIBLE
        binding.buttonRedo.visibility = View.VISIBLE
        binding.buttonBrushSize.visibility = View.VISIBLE
        setUndoRedoButtonTint()
    }

    /** Counts the erase like PhotoToolsResultFragment counts its calls: 50 in 24 hours. */
    private fun userHasExceededQuota(): Boolean {
        // The window is 86,400,000 ms, 24 hours from the first call after the last reset, not a
        // rolling window.
        if (System.currentTimeMillis() - prefs.photoToolApiCallResetTimestamp > 86400000L) {
            prefs.photoToolApiCallResetTimestamp = System.currentTimeMillis()
            prefs.numberOfPhotoToolApiCallsToday = 0
        }
        prefs.numberOfPhotoToolApiCallsToday += 1
        // The check follows the increment: the 50th call in a window passes and the 51st is
        // refused; in test mode none is refused.
        return prefs.numberOfPhotoToolApiCallsToday > 50 && !appIsInTestMode
    }

    /**
     * Null when the file is missing or is not a decodable image.
     */
    fun getBitmapFromFile(file: File): Bitmap? = BitmapFactory.decodeFile(file.absolutePath)

    /** Writes bitmap as a JPEG into the cache; a source file also becomes the one shown. */
    fun saveBitmapAsFileToCacheFolder(bitmap: Bitmap, fileName: String, addToSourceFileList: Boolean): File {
        // mkdirs does nothing once the folder exists; the downloads below rely on it having been
        // made here when the original was saved.
        val folder = File(requireContext().cacheDir, "magic_erase").apply { mkdirs() }
        val file = File(folder, fileName)
        // Quality 100; use closes the stream even if compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        if (addToSourceFileList) {
            // Appended at the end, and the shown index jumps to it.
            sourceFileList.add(file)
            indexOfCurrentlyDisplayedSourceFile = sourceFileList.lastIndex
        }
        return file
    }

    private fun execute(request: Request): Response {
        val call = httpClient.newCall(request)
        // Stored before the call blocks, so a cancel from the main thread reaches it.
        currentCall = call
        val response = call.execute()
        // Non-2xx answers close their body here and become IOExceptions, which the callers' catch
        // blocks hand on as errors; a returned response must be closed by the caller.
        if (!response.isSuccessful) {
            response.close()
            throw IOException("${request.url} answered ${response.code}")
        }
        return response
    }

    /** The erase API's token, or null after showing the error. */
    suspend fun performMagicStudioApiTokenRequest(): String? = try {
        // The key comes from two string resources through decryptApiKey.
        val apiKey = decryptApiKey(getString(R.string.magic_studio_api_key_encrypted), getString(R.string.secret_key_for_apis))
        val request = Request.Builder().url(MAGIC_STUDIO_TOKEN_URL).header("api-key", apiKey)
            .post(ByteArray(0).toRequestBody()).build()
        // use closes the response; a body without "token" throws JSONException, which is caught
        // below.
        execute(request).use { JSONObject(it.body!!.string()).getString("token") }
    } catch (e: Throwable) {
        // Cancellation must propagate, or a cancelled erase would be reported as a failure.
        if (e is CancellationException) throw e
        // If the job was cancelled, withContext throws CancellationException before the block
        // runs, so a cancelled call's IOException shows no error.
        withContext(Dispatchers.Main) { TokenRequestErrorCoroutine(e, this@MagicEraseFragment).run(this) }
        null
    }

    suspend fun performInitialMagicStudioApiRequest(sourceFile: File, maskFile: File, token: String) {
        val outputUrl = try {
            val jpeg = "image/jpeg".toMediaType()
            // Both parts are sent as image/jpeg under their file names.
            val body = MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("image", sourceFile.name, sourceFile.asRequestBody(jpeg))
                .addFormDataPart("mask", maskFile.name, maskFile.asRequestBody(jpeg))
                .build()
            val request = Request.Builder().url(MAGIC_STUDIO_ERASE_URL)
                .header("Authorization", "Bearer $token").post(body).build()
            execute(request).use { JSONObject(it.body!!.string()).getString("output_url") }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            withContext(Dispatchers.Main) { InitialApiRequestErrorCoroutine(e, this@MagicEraseFragment).run(this) }
            // Stops after handing the error on; nothing is downloaded.
            return
        }
        // Called outside the try, so download failures are handled by displayOutputImage itself.
        displayOutputImage(outputUrl)
    }

    /** Downloads the erased photo; it becomes the last source file and is shown. */
    private suspend fun displayOutputImage(outputUrl: String) {
        try {
            val response = execute(Request.Builder().url(outputUrl).build())
            // The timestamp keeps each result's name unique within the cache folder.
            val file = File(File(requireContext().cacheDir, "magic_erase"), "erased_${System.currentTimeMillis()}.jpg")
            val inputStream = response.body!!.byteStream()
            val bufferedSink = file.sink().buffer()
            // Copies the whole body to the file before anything is shown.
            bufferedSink.writeAll(inputStream.source())
            closeOutputSink(bufferedSink)
            closeInputStream(inputStream)
            withContext(Dispatchers.Main) {
                // The list and the index change on the main thread, where the buttons read them.
                sourceFileList.add(file)
                indexOfCurrentlyDisplayedSourceFile = sourceFileList.lastIndex
                showOutputImage(this@MagicEraseFragment, file)
            }
        } catch (e: Throwable) {
            if (e is CancellationException) throw e
            withContext(Dispatchers.Main) { logOutputImageError(this, e, this@MagicEraseFragment) }
        }
    }

    fun displayErrorMessage() {
        // Connectivity is checked when the error is shown, to choose between the two messages.
        binding.textViewProgress.text = if (isConnectedToInternet()) "Something went wrong." else "No internet access."
        binding.imageViewProgress.setBackgroundResource(0)
        binding.imageViewProgress.setImageResource(R.drawable.error_icon_small)
        binding.shimmerFrameLayout.hideShimmer()
        doodleView.color = normalDoodleColor
        binding.buttonCancel.visibility = View.GONE
        binding.buttonEraseRetryOrSave.visibility = View.VISIBLE
        // Not "Save", so pressing it runs startErasing again.
        binding.buttonEraseRetryOrSave.text = "Retry"
        binding.buttonUndo.visibility = View.VISIBLE
        binding.buttonRedo.visibility = View.VISIBLE
        binding.buttonBrushSize.visibility = View.VISIBLE
        setUndoRedoButtonTint()
    }

    /** Leaving with an erased photo shown asks whether to save it first. */
    fun showSaveChangesAlertDialogOrGoBack() {
        // Leaves at once when the photo never loaded or the original is shown, since nothing new
        // exists.
        if (sourceFileList.isEmpty() || indexOfCurrentlyDisplayedSourceFile == 0) {
            goBack()
            return
        }
        showAlertDialog {
            setMessage("Would you like to save your new photo before leaving? Your original photo won't be modified.")
            positiveButton("Save") { saveCurrentPhotoToDrive() }
            negativeButton("Discard") { discardChanges() }
        }
    }

    private fun discardChanges() {
        Toast.makeText(requireActivity(), "Changes discarded", Toast.LENGTH_SHORT).show()
        // The original stays untouched, and the cached results are not saved.
        goBack()
    }

    private fun saveCurrentPhotoToDrive() {
        // App.isManualBackup only picks the progress text here.
        showProgressView(if (App.isManualBackup) "Preparing file..." else "Backing up...")
        // Saves whichever source file is shown, which may be an earlier result; the outcome
        // returns through the three BackupCopierInterface methods below.
        backUpPhotoToolOutput(sourceFileList[indexOfCurrentlyDisplayedSourceFile], originalSwipeableAsset, PhotoToolOperation.MAGIC_ERASE)
    }

    override fun backupCopierComplete() = showPhotoToolBackupComplete(mainViewModel)

    override fun backupCopierCancelled() = showPhotoToolBackupCancelled()

    override fun backupCopierFailed() = showPhotoToolBackupFailed()

    fun goBack() {
        mainViewModel.removeCurrentFragment()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The erase job runs in the fragment's scope, which outlives the view, so the job and its
        // call are stopped here.
        eraseJob?.cancel()
        currentCall?.cancel()
        balloon?.dismiss()
        _binding = null
    }

    companion object {
        const val MAGIC_STUDIO_TOKEN_URL = "https://api.magicstudio.com/v1/token"
        const val MAGIC_STUDIO_ERASE_URL = "https://api.magicstudio.com/v1/magic-eraser"
        private const val INSTRUCTIONS = "Brush over what you want to erase."
        private const val MAX_PHOTO_SIDE = 1200
        private const val MINIMUM_BRUSH_SIZE = 5
        private const val MAXIMUM_BRUSH_SIZE = 100
        private const val DEFAULT_BRUSH_SIZE = 30
    }
}
