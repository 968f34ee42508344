/*
 * Shows one asset on a pager page, either as a zoomable photo or as a video. newInstance passes
 * the asset path and page index as arguments, and onCreate resolves them to an asset.
 * onViewCreated replaces them from saved state when present. initUI finds the views, loads the
 * asset URL into the PhotoView and shows the VideoView only for videos. It starts playback if the
 * hosting PhotoSliderActivity is on this page, and callers outside can later call playVideo and
 * pauseVideo.
 */
package com.seltemex.picturekeeperlibrary.main.viewPrint

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.MediaController
import android.widget.VideoView

import com.github.chrisbanes.photoview.PhotoView
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.drive.PKC_FileSystem
import com.seltemex.picturekeeperlibrary.drive.getFileAtPath
import com.seltemex.picturekeeperlibrary.drive.PKC_USBAsset
import com.seltemex.picturekeeperlibrary.infrastructure.GlideApp
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset
import com.seltemex.picturekeeperlibrary.main.BaseFragment

import kotlin.jvm.JvmStatic

/**
 * The arguments and the saved instance state use the same keys, so both paths read the same
 * values.
 */
private const val ARG_ASSET_PATH = "assetPath"
private const val ARG_ASSET_INDEX = "assetIndex"

class PhotoFragment : BaseFragment() {
    private var assetPath: String = ""
    private var assetIndex : Int = 0
    private lateinit var imageView : PhotoView
    private lateinit var videoView : VideoView
    private var currentAsset : PKC_USBAsset? = null
    /**
     * This flag guards playVideo. videoView is lateinit and is set only in initUI, so an earlier
     * call returns instead of throwing on an unset property.
     */
    private var isUiInitialized = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            assetPath = it.getString(ARG_ASSET_PATH) ?: ""
            assetIndex = it.getInt(ARG_ASSET_INDEX)
            currentAsset = getFileAtPath(PKC_FileSystem.fileSystem, assetPath,false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_photo, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Saved state takes precedence over the arguments and holds the values written by
        // onSaveInstanceState.
        if(savedInstanceState != null) {
            assetPath = savedInstanceState.getString(ARG_ASSET_PATH) ?: ""
            assetIndex = savedInstanceState.getInt(ARG_ASSET_INDEX)
            currentAsset = getFileAtPath(PKC_FileSystem.fileSystem, assetPath,false)
        }
        initUI(view)
    }

    fun initUI(view: View){
        imageView = view.findViewById(R.id.imageView)
        videoView = view.findViewById(R.id.videoView)
        // SOFT_INPUT_ADJUST_NOTHING stops the window from resizing or panning when a keyboard
        // appears.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)

        GlideApp.with(this)
            .load(currentAsset?.url)
            .error(R.drawable.placeholder_error_icon)
            .into(view.findViewById<PhotoView>(R.id.imageView))

        videoView.visibility = if (currentAsset?.assetType != PKAsset.PKAssetType.kAssetVideo) View.GONE else View.VISIBLE

        // Only pictures keep zoom enabled, and videos and other types get a fixed image.
        if(currentAsset?.assetType != PKAsset.PKAssetType.kAssetPicture) {
            imageView.setZoomable(false)
        }
        isUiInitialized = true

        val photoSliderActivity = activity as? PhotoSliderActivity
        // Only the page the slider currently shows starts playback, so neighbouring pages that the
        // pager builds ahead stay idle.
        if(photoSliderActivity != null && photoSliderActivity.currentIndex == assetIndex) {
            playVideo()
        }
    }

    override fun onPause() {
        super.onPause()
        if(currentAsset?.assetType == PKAsset.PKAssetType.kAssetVideo) {
            videoView.pause()
        }
    }

    /**
     * Pausing also hides the video surface, and playVideo makes it visible again when it next
     * runs.
     */
    fun pauseVideo(){
        if(currentAsset?.assetType == PKAsset.PKAssetType.kAssetVideo) {
            videoView.visibility = View.GONE
            videoView.pause()
        }
    }

    fun playVideo(){
        if(!isUiInitialized)
        {
            return
        }

        if(currentAsset?.assetType == PKAsset.PKAssetType.kAssetVideo) {
            // Setup is skipped while the video plays, so repeated calls don't reset the URI and
            // restart the video.
            if(!videoView.isPlaying) {
                videoView.visibility = View.VISIBLE
                videoView.setZOrderOnTop(true)

                val mediaController = MediaController(context)
                mediaController.setAnchorView(videoView)
                videoView.setMediaController(mediaController)

                videoView.setVideoURI(Uri.parse(currentAsset?.url))
                // start and showing the controller wait until the URI set above has been prepared.
                videoView.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                    override fun onPrepared(player: MediaPlayer) {
                        videoView.start()
                        mediaController.show()
                    }
                })
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(ARG_ASSET_PATH, assetPath)
        outState.putInt(ARG_ASSET_INDEX, assetIndex)
        super.onSaveInstanceState(outState)
    }

    companion object {
        /**
         * Path and index go into arguments so the framework can recreate the fragment with the
         * same values.
         */
        @JvmStatic
        fun newInstance(assetPath: String, assetIndex: Int) =
            PhotoFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_ASSET_PATH, assetPath)
                    putInt(ARG_ASSET_INDEX, assetIndex)
                }
            }


    }
}
