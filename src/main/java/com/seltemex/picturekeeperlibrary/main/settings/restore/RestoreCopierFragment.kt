/*
 * Shows the progress and result of a restore. The fragment builds a RestoreCopier that reports
 * back to it through RestoreCopierInterface. On ChromeOS it first runs the Google login inherited
 * from GooglePhotosFragment, and googleLoginDidComplete gives the token to the copier before
 * starting the restore. On other platforms the restore starts as soon as the view exists.
 * Per-asset callbacks refresh the counter text, the overall bar and a preview, and alert dialogs
 * close the flow on completion, cancellation or failure.
 */
package com.seltemex.picturekeeperlibrary.main.settings.restore

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import java.io.File

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.infrastructure.GlideApp
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset
import com.seltemex.picturekeeperlibrary.drive.PKC_Drive
import com.seltemex.picturekeeperlibrary.main.GooglePhotosFragment
import com.seltemex.picturekeeperlibrary.main.MainActivity
import com.seltemex.picturekeeperlibrary.utils.getTAG
import com.seltemex.picturekeeperlibrary.utils.LogTools
import com.seltemex.picturekeeperlibrary.utils.Tools

class RestoreCopierFragment : GooglePhotosFragment(), RestoreCopierInterface
{
    private lateinit var imageViewPreview: ImageView
    private lateinit var textViewRestoreProgress: TextView
    private lateinit var progressBarOverall: ProgressBar
    private var currentAssetProgress: Float = 0.0f


    // Created along with the fragment with this as its listener, so initUI can already read its
    // counters before any restore has started.
    val restoreCopier = RestoreCopier(this)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_restore_copier, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The views must be bound before startRestore, because the copier's callbacks write to
        // these lateinit fields.
        initUI(view)
        if (Tools.isChromeOS()) {
            googleLogin()
        } else {
            restoreCopier.startRestore()
        }
    }

    fun initUI(view: View) {

        imageViewPreview = view.findViewById(R.id.imageViewPreview)
        textViewRestoreProgress = view.findViewById(R.id.textViewRestoreProgress)
        progressBarOverall = view.findViewById(R.id.progressBarOverall)

        // The first argument is assetsRestored + 1, so the count starts at one: with nothing
        // copied yet and 10 to restore, the format gets 1 and 10.
        val progressMessage = String.format(getString(R.string.backing_up_progress), restoreCopier.assetsRestored + 1, restoreCopier.assetsToRestore)
        textViewRestoreProgress.text = progressMessage

        val buttonCancel: Button = view.findViewById(R.id.buttonCancel)
        buttonCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                promptCancelRestore()
            }
        })

        var imageViewSpinner = view!!.findViewById<ImageView>(R.id.imageViewSpinner)
        imageViewSpinner.setBackgroundResource(R.drawable.spinner_animation)
        (imageViewSpinner.background as AnimationDrawable).start()
    }

    // Stays true only while the cancel confirmation is open; each of its buttons resets it.
    internal var isPromptingCancel = false
    private fun promptCancelRestore() {
        isPromptingCancel = true
        showAlertDialog {
            setTitle("Cancel Restore?")
            setMessage(getString(R.string.restore_cancel_confirm))
            positiveButton("Yes") {
                isPromptingCancel = false
                restoreCopier.cancel()

            }
            negativeButton() {
                isPromptingCancel = false
            }
            // The dialog can be closed only through a button, so isPromptingCancel is always reset
            // by one of the handlers above.
            setCancelable(false)
        }
    }

    override fun restoreCopierDidStart() {

    }

    override fun restoreCopierDidStartCopyAsset(asset: PKAsset) {
        currentAssetProgress = 0.0f
        val progressMessage = String.format(getString(R.string.backing_up_progress), restoreCopier.assetsRestored + 1, restoreCopier.assetsToRestore)
        textViewRestoreProgress.text = progressMessage

        // Restored divided by total as doubles; with 4 of 8 done this is 0.5, and if the total is
        // 0 the division gives NaN rather than throwing.
        var restoreProgress = restoreCopier.assetsRestored.toDouble() / restoreCopier.assetsToRestore.toDouble()
        progressBarOverall.progress = restoreProgress.toInt()

        try {
            // Pictures and videos are loaded from their URL at a size of 400x400. The current
            // preview serves as the placeholder, so the old image stays until the new one arrives.
            // Other asset types show their thumbnail resource instead.
            if ((asset.assetType == PKAsset.PKAssetType.kAssetPicture) || (asset.assetType == PKAsset.PKAssetType.kAssetVideo)) {
                GlideApp.with(this).load(asset.url)
                    .override(400, 400)
                    .fitCenter()
                    .placeholder(imageViewPreview.drawable)
                    .into(imageViewPreview)
            } else {
                GlideApp.with(this).load(asset.thumbnailResource).dontAnimate().fitCenter().into(imageViewPreview)
            }

        } catch (e: Exception) {
            // A failed preview is only logged, and the copy itself goes on.
            LogTools.logMessage(getTAG(), "Error loading file preview " + e.localizedMessage)
        }

    }

    override fun restoreCopierDidCompleteCopyAsset(asset: PKAsset, success: Boolean) {
        // Only successful copies are broadcast to the media scanner, using the path where
        // RestoreCopier wrote the file.
        if (success) getActivity()?.sendBroadcast(
            Intent(
                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(File(RestoreCopier.getCopyPathForAsset(asset)))
            )
        )
    }

    override fun restoreCopierComplete() {
        showAlertDialog {

            setTitle(getString(R.string.common_attention))
            setMessage(getString(R.string.restore_complete))
            positiveButton(getString(R.string.common_ok)) {
                // On OK this clears the selection of every asset in the Drive root's "Backups"
                // folder, if that folder exists. It then resets navigation to tab index 4. This
                // assumes the host activity is MainActivity.
                PKC_Drive.instance.rootDirectory?.findFile("Backups")
                    ?.setAllAssetsSelected(false)
                (getActivity() as MainActivity).popAllBackStack()
                (getActivity() as MainActivity).setSelectedIndex(4)
            }
            setCancelable(false)
        }
    }

    override fun restoreCopierCancelled() {
        goBack()

    }

    override fun restoreCopierFailed(assetsFailed: Int, totalAssets: Int) {

        // Only the ChromeOS dialog offers a button that opens Google Photos; both branches format
        // the failed and total counts into the message.
        if (Tools.isChromeOS()) {
            showAlertDialog {
                setTitle(getString(R.string.restore_incomplete))
                // Inside this branch the repeated check is true, so restore_failed_chrome is
                // chosen.
                var message = getString(if (Tools.isChromeOS()) R.string.restore_failed_chrome else R.string.restore_failed)
                message = String.format(message, assetsFailed, totalAssets)
                setMessage(message)
                positiveButton(getString(R.string.restore_open_google_photos)) {

                    // Asks Chrome itself to open the Google Photos site.
                    val uri = Uri.parse("googlechrome://navigate?url=" + "https://photos.google.com")
                    val i = Intent(Intent.ACTION_VIEW, uri)
                    // Fall back to the plain web address when Chrome cannot handle the intent
                    if (i.resolveActivity(getActivity()!!.packageManager) == null) {
                        i.data = Uri.parse("https://photos.google.com")
                    }

                    // The fragment is left before the browser is launched, so returning to the app
                    // does not show the finished restore screen.
                    goBack()
                    getActivity()!!.startActivity(i)
                }
                negativeButton(getString(R.string.common_ok))   {
                    goBack()
                }
                setCancelable(false)
            }
        } else {
            showAlertDialog {
                setTitle(getString(R.string.restore_incomplete))
                // Inside this branch the check is false, so restore_failed is chosen.
                var message = getString(if (Tools.isChromeOS()) R.string.restore_failed_chrome else R.string.restore_failed)
                message = String.format(message, assetsFailed, totalAssets)
                setMessage(message)

                positiveButton(getString(R.string.common_ok))   {
                    goBack()
                }
                setCancelable(false)
            }
        }
    }

    override fun googleLoginDidComplete(token: String)
    {
        super.googleLoginDidComplete(token)

        // The token must be stored before startRestore so that the copier can use it for the
        // restore it is about to run.
        restoreCopier.googleAccessToken = token
        restoreCopier.startRestore()
    }
}
