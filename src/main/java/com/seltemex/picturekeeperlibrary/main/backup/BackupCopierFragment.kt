/*
 * Runs the backup screen: it starts a BackupCopier, receives its callbacks through
 * BackupCopierInterface and turns them into progress text, an overall bar, a per-asset donut and
 * an alternating image preview. Manual and automatic backups share the screen but differ in which
 * widgets show and when the preview refreshes. A Timer redraws the donut every 250 ms from
 * currentAssetProgress, which the copier callbacks update. Any of the complete, cancelled or
 * failed callbacks cancels the timer and swaps in a result fragment chosen by mode and copied
 * count.
 */
package com.seltemex.picturekeeperlibrary.main.backup

import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.lifecycle.Observer

import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.lzyzsd.circleprogress.DonutProgress
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.infrastructure.GlideApp
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset
import com.seltemex.picturekeeperlibrary.infrastructure.PKGooglePhotosAsset
import com.seltemex.picturekeeperlibrary.infrastructure.PKPhoneAsset
import com.seltemex.picturekeeperlibrary.interfaces.BackupCopierInterface
import com.seltemex.picturekeeperlibrary.main.BaseFragment
import com.seltemex.picturekeeperlibrary.main.MainActivity
import com.seltemex.picturekeeperlibrary.main.backup.models.BackupCopier
import com.seltemex.picturekeeperlibrary.main.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.main.settings.manualBackup.ManualBackupIncomplete
import com.seltemex.picturekeeperlibrary.main.settings.manualBackup.ManualBackupStep3Fragment
import com.seltemex.picturekeeperlibrary.utils.ConnectionLiveData
import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.getTAG

import java.util.Timer
import java.util.TimerTask

class BackupCopierFragment : BaseFragment(), BackupCopierInterface {

    private lateinit var backupCopier: BackupCopier
    private lateinit var progressSingle: DonutProgress

    /**
     * Written by backupAssetDidProgress and read by the timer task; treated as a fraction, so 0.42
     * draws as 42 on the donut.
     */
    private var currentAssetProgress = (0).toFloat()
    /**
     * Flipped on every preview update so the two image views take turns; the new preview loads
     * into the hidden one while the old one stays on screen.
     */
    var isUsingFirstImageView: Boolean = false

    private lateinit var textViewBackupProgress: TextView
    private lateinit var progressBarOverall: ProgressBar
    private lateinit var imageViewPreviewFirst: ImageView
    private lateinit var imageViewPreviewSecond: ImageView

    /**
     * Stops a second cancel dialog from stacking while one is open; both dialog buttons reset it.
     */
    private var isPromptingCancel: Boolean = false

    /**
     * Cancelled in finishBackup and onDestroy; a cancelled Timer cannot schedule again.
     */
    private val timer = Timer()
    /**
     * Bound to the main looper so timer ticks, which run on the Timer's background thread, touch
     * views only on the UI thread.
     */
    var mHandler: Handler = Handler(Looper.getMainLooper())

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_backup_copier, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views must be bound before the copier starts, because its callbacks write to them.
        initUI(view)
        backupCopier = BackupCopier.newInstance(context!!, this)
        // The fragment is the lifecycle owner, so the connection observer stops with the fragment;
        // a lost connection cancels only manual backups, and automatic ones carry on.
        ConnectionLiveData(context!!).observe(this, Observer {
            if (!it) {
                if (BackupData.instance.isManualBackup) {
                    backupCopier.cancelBackupLostDataConnection()
                }
            }
        })

        // Called last so the connection observer is already registered when copying begins.
        backupCopier.startBackup()
    }

    fun initUI(view: View) {
        imageViewPreviewFirst = view.findViewById(R.id.imageViewPreviewFirst)
        imageViewPreviewSecond = view.findViewById(R.id.imageViewPreviewSecond)
        progressSingle = view.findViewById(R.id.progressSingle)

        // Manual backups never show the per-asset donut; backupCopierDidStartCopyAsset keeps it
        // hidden too.
        if (BackupData.instance.isManualBackup) {
            progressSingle.visibility = View.INVISIBLE
        }

        textViewBackupProgress = view.findViewById(R.id.textViewBackupProgress)
        progressBarOverall = view.findViewById(R.id.progressBarOverall)

        // Manual mode shows its own progression layout and keeps the automatic one INVISIBLE, so
        // it still takes up layout space.
        view.findViewById<LinearLayout>(R.id.linearLayoutManualBackupProgression).visibility =
            if (BackupData.instance.isManualBackup) View.VISIBLE else View.GONE
        view.findViewById<LinearLayout>(R.id.linearLayoutBackupProgression).visibility =
            if (BackupData.instance.isManualBackup) View.INVISIBLE else View.VISIBLE

        if (BackupData.instance.isManualBackup) {
            // Both formats get the copied count and then the total, e.g. 3 and 20.
            textViewBackupProgress.text = String.format(
                getString(R.string.manual_backing_up_progress),
                BackupData.instance.assetsCopied,
                BackupData.instance.assetsToCopy.get()
            )
        }
        else {
            textViewBackupProgress.text = String.format(
                getString(R.string.backing_up_progress),
                BackupData.instance.assetsCopied,
                BackupData.instance.assetsToCopy.get()
            )
        }

        if (BackupData.instance.isManualBackup) {
            view.findViewById<TextView>(R.id.textViewBackupTitle).text =
                getString(R.string.manual_backup_preparing)
        }

        view.findViewById<Button>(R.id.buttonCancel).setOnClickListener {
            promptCancelBackup()
        }

        if (BackupData.instance.isManualBackup) {
            view.findViewById<LinearLayout>(R.id.linearLayoutDriveWarning).visibility = View.GONE
        }

        // The spinner is a frame animation set as the background and must be started by hand.
        val imageViewSpinner = view.findViewById<ImageView>(R.id.imageViewSpinner)
        imageViewSpinner.setBackgroundResource(R.drawable.spinner_animation)
        (imageViewSpinner.background as AnimationDrawable).start()

        view.findViewById<Button>(R.id.buttonDriveWarning).setOnClickListener {
            view.findViewById<LinearLayout>(R.id.linearLayoutDriveWarning).visibility = View.GONE
        }
    }

    fun promptCancelBackup() {
        if (isPromptingCancel) {
            return
        }

        isPromptingCancel = true

        activity?.runOnUiThread {
            // Not cancelable, so the dialog closes only through Yes or No, and each clears
            // isPromptingCancel.
            showAlertDialog {
                setTitle("Cancel Backup?")
                setMessage("Are you sure you want to cancel the backup")
                positiveButton("Yes") {
                    LogTools.logMessage(getTAG(), "User cancelled backup")
                    isPromptingCancel = false
                    // backupCopier.cancel() does not end the screen by itself; the progress dialog
                    // stays until backupCopierCancelled reaches finishBackup, which hides it.
                    showProgressWithMessage("Cancelling. Please wait...")
                    backupCopier.cancel()
                }
                negativeButton("No") {
                    isPromptingCancel = false
                }
                setCancelable(false)
            }
        }
    }

    override fun backupCopierDidStart() {
        // After onDestroy the timer is cancelled and cannot be scheduled again.
        if (activity == null) return
        startTimer()
    }

    /**
     * Resets the donut to zero for each asset; contacts hide it, as they get no per-asset progress
     * display.
     */
    override fun backupCopierDidStartCopyAsset(asset: PKPhoneAsset) {
        if (BackupData.instance.isManualBackup) {
            progressSingle.visibility = View.INVISIBLE
        }
        else {
            progressSingle.visibility =
                if (asset.assetType == PKAsset.PKAssetType.kAssetContact) View.INVISIBLE else View.VISIBLE
        }

        currentAssetProgress = 0.toFloat()
        progressSingle.progress = currentAssetProgress

        // In automatic mode the preview and counters refresh as an asset starts; manual mode waits
        // for backupCopierDidCompleteCopyAsset instead.
        if (!BackupData.instance.isManualBackup) {
            updateBackupProgress(asset)
        }
    }

    override fun backupCopierWillCopyAssetNext(asset: PKPhoneAsset) {
        if (activity == null) {
            return
        }

        // Warms Glide's cache at the same 400x400 size that updateBackupProgress requests, so the
        // next preview can load from cache.
        if (asset.assetType == PKAsset.PKAssetType.kAssetPicture || asset.assetType == PKAsset.PKAssetType.kAssetVideo) {
            GlideApp.with(this)
                .load(asset.uri)
                .preload(400, 400)
        }
    }

    /**
     * Updates the counter text, the overall bar and the preview for one asset, logging any
     * exception rather than passing it back to the copier.
     */
    private fun updateBackupProgress(asset: PKPhoneAsset) {
        isUsingFirstImageView = !isUsingFirstImageView
        var findFirstImageView = isUsingFirstImageView

        try {
            val imageViewToShow =
                if (findFirstImageView) imageViewPreviewFirst else imageViewPreviewSecond

            // Returns once the fragment is detached, because getString and Glide need a context.
            if (context == null) {
                return
            }

            val str = String.format(
                getString(
                    if (BackupData.instance.isManualBackup) R.string.manual_backing_up_progress else R.string.backing_up_progress
                ),
                BackupData.instance.assetsCopied,
                BackupData.instance.assetsToCopy.get()
            )

            textViewBackupProgress.text = str

            // Progress is the byte share in percent, e.g. 50 MB of 200 MB copied gives 25.
            var newProgress =
                BackupData.instance.bytesCopied / BackupData.instance.bytesToCopy.get().toDouble() * 100.0
            // With no bytes counted yet, fall back to the share of copied assets
            if (newProgress == 0.toDouble() &&
                (BackupData.instance.assetsCopied / BackupData.instance.assetsToCopy.toDouble() > 0.1)
            ) {
                // Used only when no bytes are counted but more than 10% of assets are done, e.g. 5
                // of 20 assets with 0 bytes gives 25 instead of 0.
                newProgress =
                    BackupData.instance.assetsCopied.toDouble() / BackupData.instance.assetsToCopy.get()
                        .toDouble() * 100.0
            }
            progressBarOverall.progress = newProgress.toInt()

            if (asset.assetType == PKAsset.PKAssetType.kAssetPicture || asset.assetType == PKAsset.PKAssetType.kAssetVideo) {
                // Google Photos assets show their previewUrl; other pictures and videos load from
                // their local uri.
                val previewUrl =
                    if (asset is PKGooglePhotosAsset) asset.previewUrl else asset.uri
                GlideApp
                    .with(this)
                    .load(previewUrl)
                    .dontAnimate()
                    .fitCenter()
                    .override(400, 400)
                    .listener(object : RequestListener<Drawable> {
                        override fun onResourceReady(
                            resource: Drawable?,
                            model: Any?,
                            target: Target<Drawable>?,
                            dataSource: DataSource?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // The visible view changes only after the new image is ready, so the
                            // old preview stays up until then and no blank frame shows.
                            imageViewPreviewFirst.visibility =
                                if (imageViewPreviewFirst == imageViewToShow) View.VISIBLE else View.INVISIBLE
                            imageViewPreviewSecond.visibility =
                                if (imageViewPreviewSecond == imageViewToShow) View.VISIBLE else View.INVISIBLE
                            return false
                        }

                        override fun onLoadFailed(
                            e: GlideException?,
                            model: Any?,
                            target: Target<Drawable>?,
                            isFirstResource: Boolean
                        ): Boolean {
                            // Returning false lets Glide handle the failure itself; visibility is
                            // untouched, so the previous preview stays visible.
                            return false
                        }

                    })
                    .into(if (isUsingFirstImageView) imageViewPreviewFirst else imageViewPreviewSecond)
            }
            else {
                // Non-media assets such as contacts show a fixed thumbnail drawable and set no
                // listener.
                GlideApp
                    .with(this)
                    .load(asset.thumbnailResource)
                    .dontAnimate()
                    .fitCenter()
                    .into(if (isUsingFirstImageView) imageViewPreviewFirst else imageViewPreviewSecond)
            }
        }
        catch (e: Exception) {
            LogTools.logMessage(getTAG(), "Error loading file preview " + e.localizedMessage)
        }
    }

    private fun startTimer() {
        val timerTask = object : TimerTask() {
            override fun run() {
                mHandler.post(object : Runnable {
                    override fun run() {
                        // Scales the fraction to a percent and caps it at 100; completion stores
                        // 100, which caps to 100 as well.
                        val newProgress =
                            if ((currentAssetProgress * 100.toFloat()) > 100.toFloat()) 100.toFloat() else (currentAssetProgress * 100.toFloat())
                        progressSingle.progress = newProgress
                        progressSingle.setText(newProgress.toInt().toString())
                    }
                })
            }
        }

        // Starts at once and ticks every 250 ms until the timer is cancelled.
        timer.scheduleAtFixedRate(timerTask, 0, 250)
    }

    override fun onDestroy() {
        timer.cancel()
        // Drops tick runnables already posted so none runs against views after destruction.
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    override fun backupAssetDidProgress(progress: Float) {
        currentAssetProgress = progress
    }

    override fun backupCopierDidCompleteCopyAsset(asset: PKPhoneAsset, success: Boolean) {
        if (BackupData.instance.isManualBackup) {
            // Manual backups refresh counters and preview only after each asset finishes;
            // automatic ones fill the donut to full.
            updateBackupProgress(asset)
        }
        else {
            currentAssetProgress = 100.toFloat()
            progressSingle.progress = currentAssetProgress
        }
    }

    override fun backupCopierComplete() {
        finishBackup()
    }

    override fun backupCopierCancelled() {
        finishBackup()
    }

    override fun backupCopierFailed() {
        finishBackup()
    }

    /**
     * Single exit for completion, cancellation and failure; the safe cast does nothing if the host
     * is not a MainActivity or is gone.
     */
    private fun finishBackup() {
        hideProgress()
        timer.cancel()

        if (BackupData.instance.isManualBackup) {
            // Manual backup reaches step 3 only when every counted asset was copied; any shortfall
            // opens the incomplete screen.
            if (BackupData.instance.assetsCopied == BackupData.instance.assetsToCopy.get()) {
                (activity as? MainActivity)?.replaceCurrentFragment(
                    ManualBackupStep3Fragment(), "manualBackupStep3Fragment", true
                )
            }
            else {
                (activity as? MainActivity)?.replaceCurrentFragment(
                    ManualBackupIncomplete(), "manualBackupIncomplete", true
                )
            }
        }
        else {
            (activity as? MainActivity)?.replaceCurrentFragment(
                BackupCompleteFragment(),
                "backupCompleteFragment",
                true
            )
        }
    }
}
