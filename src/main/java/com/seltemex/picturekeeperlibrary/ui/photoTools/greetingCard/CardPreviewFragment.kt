/*
 * Builds, previews and exports a four-page folding greeting card from a chosen CardTemplate. When
 * the view is created it draws one preview bitmap: the back and front spread sits above the inside
 * spread, with captions and fold strips. The same page images are drawn again without padding for
 * export, either as a two-page PDF or as four PNG or JPG files. The sending bottom sheet calls
 * back into the share, save-to-drive and save-to-phone handlers, which build files on the IO
 * dispatcher and then switch to Main for UI. cardTemplateChosen must be set through newInstance
 * before onCreateView, and backPageTextPaint exists only after onCreateView runs.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentCardPreviewBinding
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupCopier
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainActivity
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.getFormattedStringForFilename
import com.seltemex.picturekeeperlibrary.utils.shortDriveName
import com.seltemex.picturekeeperlibrary.utils.isChromeOS
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CardPreviewFragment : BaseFragment(), BackupCopierInterface, CardSendingOptionsBottomSheetListener {

    /**
     * Holds the view binding, which is null until onCreateView inflates the layout.
     */
    private var _binding: FragmentCardPreviewBinding? = null

    /**
     * Throws if read before onCreateView has assigned _binding.
     */
    private val binding get() = _binding!!
    private val mainViewModel: MainViewModel by activityViewModels()

    private lateinit var backPageTextPaint: Paint
    /**
     * Distance from the page bottom up to the credit line's baseline: 65 * 3 = 195 units.
     */
    private val bottomMarginForBackPageText = 65.0F * 3

    /**
     * This is lateinit and set by newInstance; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var cardTemplateChosen: CardTemplate

    override var statusBarColor = R.color.white
    override var isStatusBarColorLight = true
    override var navigationBarColor = R.color.white
    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.GONE

    /**
     * This is the first place cardTemplateChosen is read, and it creates backPageTextPaint, which
     * both export methods depend on.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentCardPreviewBinding.inflate(inflater, container, false)

        backPageTextPaint = Paint().apply {
            color = cardTemplateChosen.backPageTextColor
            textAlign = Paint.Align.CENTER
            // Long names get half-size text so the credit line fits. For example, a 12-letter
            // first name plus a 14-letter last name totals 26, which is over 25, so the size is
            // 40f.
            textSize = if (prefs.user.first_name.length + prefs.user.last_name.length > 25) 40f else 80f
        }

        binding.buttonClose.setOnClickListener { _ ->
            showConfirmExitAlertDialog()
        }

        binding.buttonMakeChanges.setOnClickListener { _ ->
            goBack()
        }

        binding.buttonSend.setOnClickListener { _ ->
            showSendGreetingCardBottomSheet(cardTemplateChosen, this)
        }

        // The preview is drawn from page images that must already be in the cache, so a missing
        // image ends preview setup here.
        val previewBitmap = fetchPreviewBitmap()
        if (previewBitmap == null) {
            logMessage(TAG, "overallBitmap is null, so returning early")
            Toast.makeText(requireActivity(), "Something went wrong while generating your preview", Toast.LENGTH_LONG).show()
            goBack()
            // The inflated root is still returned after goBack, because onCreateView must return a
            // View.
            return binding.root
        }

        binding.touchImageViewPreview.apply {
            // Starting and minimum zoom are both 0.95, so the user can zoom in but never out past
            // the full-card view.
            setZoom(0.95f)
            minZoom = 0.95f
            setImageBitmap(previewBitmap)
        }

        return binding.root
    }

    /**
     * Returns null when the front or inside-right image file cannot be read. Everything else is
     * drawn onto a new bitmap in absolute canvas units.
     */
    private fun fetchPreviewBitmap(): Bitmap? {
        val ctx: Activity = requireActivity()

        val frontCardBitmap = getGreetingCardBitmapFromFile(ctx, "card_front_page") ?: return null
        // Throws if the template has no inside-left background image.
        val insideLeftCardBitmap = fetchAndScaleBitmapFromResource(ctx, cardTemplateChosen.insideLeftPageBackgroundImage!!)
        val insideRightCardBitmap = getGreetingCardBitmapFromFile(ctx, "card_inside_right_page") ?: return null

        val footerTextPaint = Paint().apply {
            color = Color.parseColor("#7d7d7d")
            textAlign = Paint.Align.CENTER
            textSize = 160f
        }

        // cardPadding is the horizontal margin on each side, and pagePadding (80 * 3 = 240) is the
        // vertical gap above the first spread.
        val cardPadding = 20.0F
        val pagePadding = 80.0F * 3
        // Gap between the bottom of a page and its caption
        val footerTextOffset = 48.0F
        // How far the fold lines reach past the top and bottom of a page
        val foldLineOverhang = 156.0F
        // The inside spread begins at PAGE_HEIGHT + 960. That leaves room below the top spread for
        // its captions and fold strip.
        val insidePagesTop = PAGE_HEIGHT + pagePadding * 4

        // The canvas is 20 + 4000 + 20 = 4040 wide. Its height is 2 * PAGE_HEIGHT + 1320, covering
        // two spreads plus the padding and caption rows.
        val width = (cardPadding + CARD_WIDTH + cardPadding).toInt()
        val height = (PAGE_HEIGHT * 2 + pagePadding * 5.5).toInt()
        val overallBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(overallBitmap)

        // Draw our page outlines
        val pageOutlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // A 30-unit grey blur with zero offset spreads an even shadow around each page
            // outline.
            setShadowLayer(30.0F, 0.0F, 0.0F, Color.parseColor("#77777777"))
        }
        // Puts the preview view on a software layer and passes it the shadow paint.
        binding.touchImageViewPreview.setLayerType(View.LAYER_TYPE_SOFTWARE, pageOutlinePaint)
        canvas.drawRect(
                cardPadding, pagePadding,
                overallBitmap.width - cardPadding, pagePadding + PAGE_HEIGHT,
                pageOutlinePaint)
        canvas.drawRect(
                cardPadding, insidePagesTop,
                overallBitmap.width - cardPadding, insidePagesTop + PAGE_HEIGHT,
                pageOutlinePaint)

        // Draw our back page background
        val backPageBackgroundPaint = Paint().apply { color = cardTemplateChosen.backPageBackgroundColor }
        // The back page is the left half of the top spread, so its fill starts at cardPadding.
        canvas.drawRect(cardPadding,
                pagePadding,
                CARD_WIDTH / 2,
                pagePadding + PAGE_HEIGHT, backPageBackgroundPaint)

        // Draw our back page text
        val currentYear: String = SimpleDateFormat("yyyy", Locale.US).format(System.currentTimeMillis())
        val backPageText = "Designed with ❤ by ${prefs.user.first_name} ${prefs.user.last_name}, $currentYear"
        // The x value 20 + 4000 / 4 = 1020 is the centre of the left page, because the paint
        // aligns text to the centre.
        canvas.drawText(backPageText, cardPadding + (CARD_WIDTH / 4), pagePadding + PAGE_HEIGHT - bottomMarginForBackPageText.toFloat(), backPageTextPaint)
        // The caption baseline is 48 + 160 below the page bottom: the gap plus the caption text
        // size.
        canvas.drawText("Back Page", cardPadding + (CARD_WIDTH / 4), pagePadding + PAGE_HEIGHT + footerTextOffset + footerTextPaint.textSize, footerTextPaint)

        // Draw our front page card
        canvas.drawBitmap(frontCardBitmap, cardPadding + (CARD_WIDTH / 2), pagePadding, null)
        canvas.drawText("Front Page", cardPadding + (CARD_WIDTH / 2) + (CARD_WIDTH / 4), pagePadding + PAGE_HEIGHT + footerTextOffset + footerTextPaint.textSize, footerTextPaint)

        // Draw our left card inside page background image
        canvas.drawBitmap(insideLeftCardBitmap, cardPadding, insidePagesTop, null)
        canvas.drawText("Inside Left Page", cardPadding + (CARD_WIDTH / 4), insidePagesTop + PAGE_HEIGHT + footerTextOffset + footerTextPaint.textSize, footerTextPaint)

        // Draw our right card inside page card
        canvas.drawBitmap(insideRightCardBitmap, cardPadding + (CARD_WIDTH / 2), insidePagesTop, null)
        canvas.drawText("Inside Right Page", cardPadding + (CARD_WIDTH / 2) + (CARD_WIDTH / 4), insidePagesTop + PAGE_HEIGHT + footerTextOffset + footerTextPaint.textSize, footerTextPaint)

        // Draw our fold lines
        canvas.drawRect(CARD_WIDTH / 2, pagePadding - foldLineOverhang, (CARD_WIDTH / 2) + cardPadding * 2,
                pagePadding + PAGE_HEIGHT + foldLineOverhang, footerTextPaint)
        canvas.drawRect(CARD_WIDTH / 2, insidePagesTop - foldLineOverhang, (CARD_WIDTH / 2) + cardPadding * 2,
                insidePagesTop + PAGE_HEIGHT + foldLineOverhang, footerTextPaint)

        return overallBitmap
    }

    /**
     * Unlike the preview, the page files are required here, and a missing one throws. Page 1 holds
     * the back half and then the front half, and page 2 holds the inside-left and inside-right
     * halves. Both pages are full card width with no padding.
     */
    fun fetchFinalPdfFile(): File {
        val context: Activity = requireActivity()

        val frontCardBitmap = getGreetingCardBitmapFromFile(context, "card_front_page")!!
        val insideLeftCardBitmap = fetchAndScaleBitmapFromResource(context, cardTemplateChosen.insideLeftPageBackgroundImage!!)
        val insideRightCardBitmap = getGreetingCardBitmapFromFile(context, "card_inside_right_page")!!

        // Create a PdfDocument with a page of the specified width and height
        val pdf = PdfDocument()
        // Start a page
        val backPageInfo = PdfDocument.PageInfo.Builder((CARD_WIDTH).toInt(), (PAGE_HEIGHT).toInt(), 1 /* page number */).create()
        val backPage = pdf.startPage(backPageInfo)

        // On the PDF page the back half spans x 0 to 2000, so the credit line below is centred at
        // 4000 / 4 = 1000.
        backPage.canvas.drawRect(0F, 0F, CARD_WIDTH / 2, PAGE_HEIGHT, Paint().apply { color = cardTemplateChosen.backPageBackgroundColor })
        val currentYear: String = SimpleDateFormat("yyyy", Locale.US).format(System.currentTimeMillis())
        val backPageText = "Designed with ❤ by ${prefs.user.first_name} ${prefs.user.last_name}, $currentYear"
        backPage.canvas.drawText(backPageText, (CARD_WIDTH) / 4, PAGE_HEIGHT - bottomMarginForBackPageText.toFloat(), backPageTextPaint)

        backPage.canvas.drawBitmap(frontCardBitmap, CARD_WIDTH / 2, 0.0F, null)
        pdf.finishPage(backPage)

        val insidePageInfo = PdfDocument.PageInfo.Builder((CARD_WIDTH).toInt(), (PAGE_HEIGHT).toInt(), 2 /* page number */).create()
        val insidePage = pdf.startPage(insidePageInfo)
        insidePage.canvas.drawBitmap(insideLeftCardBitmap, 0F, 0F, null)
        insidePage.canvas.drawBitmap(insideRightCardBitmap, (CARD_WIDTH / 2), 0F, null)
        pdf.finishPage(insidePage)

        // The PDF goes to the external cache and is named after the occasion's outputFileName, so
        // each export of the same occasion reuses one path.
        val outputFile = File(requireContext().externalCacheDir?.path + "/${cardTemplateChosen.occasion.outputFileName}.pdf")
        val outputStream = requireContext().contentResolver.openOutputStream(Uri.fromFile(outputFile))
        // The output stream is closed before pdf.close(), and writeTo runs only while the document
        // is still open.
        outputStream?.let { pdf.writeTo(it); it.close() }

        // close the document
        pdf.close()

        return outputFile
    }

    /**
     * Returns four files in print order (back, front, inside left, inside right), and the upload
     * and save handlers number them page1 to page4. Only the back and inside-left pages are
     * written here. The front and inside-right PNGs are expected to be in the cache already.
     */
    fun fetchFinalImageFiles(outputFileType: OutputFileType): List<File> {
        val ctx: Activity = requireActivity()

        // The back page is one half-card wide, so the credit text is centred at 4000 / 4 = 1000.
        val backPageBitmap = Bitmap.createBitmap((CARD_WIDTH / 2).toInt(), PAGE_HEIGHT.toInt(), Bitmap.Config.ARGB_8888)
        val backCanvas = Canvas(backPageBitmap)
        backCanvas.drawRect(0F,
                0F,
                CARD_WIDTH / 2,
                PAGE_HEIGHT, Paint().apply { color = cardTemplateChosen.backPageBackgroundColor })
        val currentYear: String = SimpleDateFormat("yyyy", Locale.US).format(System.currentTimeMillis())
        val backPageText = "Designed with ❤ by ${prefs.user.first_name} ${prefs.user.last_name}, $currentYear"
        backCanvas.drawText( backPageText, (CARD_WIDTH) / 4, PAGE_HEIGHT - bottomMarginForBackPageText.toFloat(), backPageTextPaint)

        val insideLeftCardBitmap = fetchAndScaleBitmapFromResource(ctx, cardTemplateChosen.insideLeftPageBackgroundImage!!)
        // This call writes the inside-left PNG to disk. Its path is rebuilt by name a few lines
        // below, so the return value is not used.
        saveBitmapAsPngFileToCacheFolder(ctx, insideLeftCardBitmap, "card_inside_left_page")
        val backPageOutputFile = saveBitmapAsPngFileToCacheFolder(ctx, backPageBitmap, "card_back_page")

        val frontPageOutputFile = File(requireActivity().externalCacheDir!!.path + "/card_front_page.png")
        val insideLeftPageOutputFile = File(requireActivity().externalCacheDir!!.path + "/card_inside_left_page.png")
        val insideRightPageOutputFile = File(requireActivity().externalCacheDir!!.path + "/card_inside_right_page.png")
        val outputFiles: MutableList<File> = mutableListOf(backPageOutputFile, frontPageOutputFile, insideLeftPageOutputFile, insideRightPageOutputFile)

        // PNG returns the cache files as they are. JPG converts each file in the same order.
        if (outputFileType == OutputFileType.PNG) return outputFiles

        val convertedOutputFiles = mutableListOf<File>()
        outputFiles.forEach { outputFile ->
            convertedOutputFiles.add(fetchRenamedAndCompressedJpgFileFromPngFile(outputFile))
        }

        return convertedOutputFiles
    }

    /**
     * Only the negative button acts: it removes the top two fragments through mainViewModel. The
     * positive button has an empty action.
     */
    private fun showConfirmExitAlertDialog() {
        showAlertDialog {
            setTitle(resources.getString(R.string.greeting_card_alert_dialog_title_exit))
            setMessage(resources.getString(R.string.greeting_card_alert_dialog_message_exit))
            positiveButton(resources.getString(R.string.greeting_card_alert_dialog_positive_button_exit)) {
            }
            negativeButton(resources.getString(R.string.greeting_card_alert_dialog_neutral_button_exit)) {
                mainViewModel.removeTopFragments(2)
            }
        }
    }

    /**
     * The files are built on the IO dispatcher, and the share menu is shown only after switching
     * back to Main.
     */
    override fun onShareButtonClicked(outputFileType: OutputFileType) {
        lifecycleScope.launch(Dispatchers.IO) {

            val preparedGreetingCardOutputFiles: MutableList<File> = mutableListOf()
            when (outputFileType) {
                OutputFileType.JPG -> preparedGreetingCardOutputFiles.addAll(fetchFinalImageFiles(OutputFileType.JPG))
                OutputFileType.PNG -> preparedGreetingCardOutputFiles.addAll(fetchFinalImageFiles(OutputFileType.PNG))
                OutputFileType.PDF -> preparedGreetingCardOutputFiles.add(fetchFinalPdfFile())
            }

            withContext(Dispatchers.Main) {
                showShareMenuForGreetingCardMaker(requireActivity(), preparedGreetingCardOutputFiles)
            }
        }
    }

    override fun onSaveToDriveButtonClicked(outputFileType: OutputFileType) {
        // The progress text depends on App.isManualBackup(), which also decides how
        // backupCopierComplete reports success.
        showProgressView(if (App.isManualBackup()) "Preparing file..." else "Saving to ${shortDriveName}...", true)

        // Reset backup data and start backup process
        BackupData.instance.resetBackupData(true)
        // BackupData is reset before any asset is queued, so only this card's files are part of
        // the backup.
        lifecycleScope.launch(Dispatchers.IO) {
            val preparedGreetingCardOutputFiles: MutableList<File> = mutableListOf()
            when (outputFileType) {
                OutputFileType.JPG -> preparedGreetingCardOutputFiles.addAll(fetchFinalImageFiles(OutputFileType.JPG))
                OutputFileType.PNG -> preparedGreetingCardOutputFiles.addAll(fetchFinalImageFiles(OutputFileType.PNG))
                OutputFileType.PDF -> preparedGreetingCardOutputFiles.add(fetchFinalPdfFile())
            }

            preparedGreetingCardOutputFiles.forEachIndexed { index, file ->
                val fileSequenceNumber = if (outputFileType == OutputFileType.PDF) "" else "-page${index + 1}"
                // The timestamp is taken again for each file, so files in one export can carry
                // different time parts in their names.
                val backupFileName = "${cardTemplateChosen.occasion.outputFileName}${fileSequenceNumber}-${getFormattedStringForFilename(System.currentTimeMillis())}.${outputFileType.name.lowercase()}"
                BackupData.instance.addAssetToBackupFromFile(file, "Backups/${App.deviceName}/Greeting Cards/$backupFileName", backupFileName, "Greeting Cards")
            }

            withContext(Dispatchers.Main) {
                BackupData.instance.setBackupType(BackupData.BackupType.SELECT_FILES)
                // This fragment is passed as the BackupCopierInterface, so the copier's complete,
                // cancelled and failed callbacks below end the progress view.
                BackupCopier.newInstance(this@CardPreviewFragment, (requireActivity() as MainActivity), this@CardPreviewFragment).startBackup()
            }
        }
    }

    /**
     * Saves each prepared file to Downloads, counts the ones that succeed, and reports back on
     * Main.
     */
    override fun onSaveToPhoneButtonClicked(outputFileType: OutputFileType) {
        showProgressView("Saving to phone...", true)
        lifecycleScope.launch(Dispatchers.IO) {
            var numberOfFilesSaved = 0

            val preparedGreetingCardOutputFiles: MutableList<File> = mutableListOf()
            when (outputFileType) {
                OutputFileType.JPG -> preparedGreetingCardOutputFiles.addAll(fetchFinalImageFiles(OutputFileType.JPG))
                OutputFileType.PNG -> preparedGreetingCardOutputFiles.addAll(fetchFinalImageFiles(OutputFileType.PNG))
                OutputFileType.PDF -> preparedGreetingCardOutputFiles.add(fetchFinalPdfFile())
            }
            preparedGreetingCardOutputFiles.forEachIndexed { index, file ->
                val fileSequenceNumber = if (outputFileType == OutputFileType.PDF) "" else "-page${index + 1}"
                // The name is built like the drive backup name but without an extension. The MIME
                // type chosen next describes the format.
                val outputFileName = "${cardTemplateChosen.occasion.outputFileName}${fileSequenceNumber}-${getFormattedStringForFilename(System.currentTimeMillis())}"
                val mimeType = when  (outputFileType) {
                    OutputFileType.JPG -> "image/jpeg"
                    OutputFileType.PNG -> "image/png"
                    OutputFileType.PDF -> "application/pdf"
                }
                val fileSaved = saveGreetingCardFileToDownloadsDirectory(requireActivity(), Uri.fromFile(file), outputFileName, mimeType)
                if (fileSaved) numberOfFilesSaved++
            }

            withContext(Dispatchers.Main) {
                dismissProgressView()
                // Success is shown only when every file was saved. A partial save shows the error
                // toast instead. An empty list gives 0 == 0 and counts as success.
                if (numberOfFilesSaved == preparedGreetingCardOutputFiles.size) {
                    showAlertDialog {
                        setTitle("Success")
                        setMessage("Your greeting card has been saved to your ${if (isChromeOS()) "Chromebook's" else "phone's"} \"Download\" folder.")
                        positiveButton("OK")
                    }
                } else {
                    Toast.makeText(requireActivity(), "Something went wrong while saving your greeting card", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * Manual backups only prepare the files, so the user gets a dialog about finishing on the
     * computer. Otherwise a short toast confirms the copy.
     */
    override fun backupCopierComplete() {
        dismissProgressView()
        if (App.isManualBackup()) {
            showAlertDialog {
                setTitle("Success")
                setMessage("Your greeting card was prepared for backup! You can complete the backup process on your computer.")
                positiveButton("OK")
            }
        } else {
            Toast.makeText(requireActivity(), "Your greeting card was successfully copied to your drive!", Toast.LENGTH_SHORT).show()
        }
    }

    override fun backupCopierCancelled() {
        dismissProgressView()
        showAlertDialog {
            setTitle(getString(R.string.common_error))
            setMessage("Failed to copy greeting card to drive")
            positiveButton(getString(R.string.common_ok))
        }
    }

    /**
     * Reads the failure reason from BackupData.instance.backupStatus. Any status other than the
     * three listed shows a generic message.
     */
    override fun backupCopierFailed() {
        dismissProgressView()
        val failureString = when (BackupData.instance.backupStatus) {
            BackupData.BackupStatus.FAILURE_LOW_DRIVE_STORAGE -> "Your drive is full"
            BackupData.BackupStatus.FAILURE_LOW_BATTERY -> "Not enough battery to continue"
            BackupData.BackupStatus.FAILURE_DRIVE_DISCONNECTED -> "Drive disconnected"
            else -> "Something went wrong"
        }
        Toast.makeText(requireActivity(), failureString, Toast.LENGTH_SHORT).show()
    }

    /**
     * Removes only this fragment, which returns to the previous screen where the card can be
     * edited.
     */
    private fun goBack() {
        mainViewModel.removeCurrentFragment()
    }

    /**
     * A single page is CARD_WIDTH / 2 = 2000 wide and PAGE_HEIGHT = 3090 tall.
     */
    companion object {
        // Full width of an opened card (two pages side by side)
        private const val CARD_WIDTH = 4000.0F

        /**
         * This is the only place in this class that sets cardTemplateChosen before the fragment's
         * view is created.
         */
        fun newInstance(cardTemplateChosen: CardTemplate) = CardPreviewFragment().apply { this.cardTemplateChosen = cardTemplateChosen }
    }
}
