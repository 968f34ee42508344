/*
 * Plays a walkthrough video in a full-screen YouTube player with black system bars. The video is
 * chosen from the Photos-picker flag, the module check, the Android version and the product saved
 * in prefs. onCreateView builds the view, connects the close button to the activity-scoped
 * MainViewModel, and shows a CafeBar while the device is offline. It then loads the chosen video
 * once the player is ready. checkMediaVolume runs after loading, and onDestroy releases the
 * player.
 */
package com.seltemex.picturekeeperlibrary.ui.drivePermissions

import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import com.danimahardhika.cafebar.CafeBar
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerCallback
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentYoutubeVideoPlayerBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.prefs
import com.seltemex.picturekeeperlibrary.utils.ConnectionLiveData
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.isAnyPkModule
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage
import com.seltemex.picturekeeperlibrary.utils.showCafeBar
import com.seltemex.picturekeeperlibrary.utils.storage.Prefs

class YoutubeVideoPlayerFragment : BaseFragment() {
    override var statusBarColor: Int = R.color.black
    override var isStatusBarColorLight: Boolean = false
    override var navigationBarColor: Int = R.color.black
    override var isNavigationBarColorLight: Boolean = false

    private var _binding: FragmentYoutubeVideoPlayerBinding? = null
    private val binding get() = _binding!!
    private val mainViewModel: MainViewModel by activityViewModels()
    private var cafeBar: CafeBar? = null
    /**
     * Read only inside onCreateView, so it must be set before the view is created. Changing it
     * afterwards does not change the title or the video.
     */
    var isShowingGooglePhotosPickerVideo = false

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentYoutubeVideoPlayerBinding.inflate(inflater, container, false)

        // Closing goes through MainViewModel's removeCurrentFragment, so the activity decides what
        // is shown next.
        binding.buttonClose.setOnClickListener {
            mainViewModel.removeCurrentFragment()
        }

        // Registers the player view as an observer of the fragment's lifecycle, so it receives the
        // fragment's lifecycle events.
        lifecycle.addObserver(binding.youtubePlayerView)

        // Assigned exactly once below, before the ready callback reads it.
        var youtubeVideoId: String //11 characters

        // Observed with viewLifecycleOwner, so updates stop when the view is destroyed. The
        // offline bar is kept in cafeBar, which lets a later reconnect, or the bar's own action,
        // dismiss it.
        ConnectionLiveData(requireContext()).observe(viewLifecycleOwner) { isConnected ->
            if (isConnected) {
                cafeBar?.dismiss()
            } else {
                cafeBar = showCafeBar(
                    requireActivity(),
                    binding.root,
                    "Can't play video. Check your network connection and try again.",
                    null,
                    -1
                ) {
                    cafeBar?.dismiss()
                }
            }
        }

        binding.textViewPageTitle.text = if (isShowingGooglePhotosPickerVideo) {
            "Google Photos Backup"
        } else {
            "Granting Drive Access"
        }

        // The Photos-picker flag is checked first, and the product branches are used only when it
        // is false.
        youtubeVideoId = if (isShowingGooglePhotosPickerVideo) {
            if (isAnyPkModule()) {
                "Xo00cF0_p-I"
            } else {
                "IjWSlHADcNE"
            }
        } else {
            when {
                // Android R and newer use one set of videos and older versions use another. Both
                // inner when expressions list every product case, which the compiler requires
                // because the result is a value.
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.R -> {
                    when (prefs.userSelectedProduct) {
                        Prefs.UserSelectedProduct.PKC, Prefs.UserSelectedProduct.NONE_SELECTED -> {
                            "ckYuTRIzyv0"
                        }
                        Prefs.UserSelectedProduct.PK_PRO_SSD -> {
                            "BoD0XTrzPBI"
                        }
                        Prefs.UserSelectedProduct.UB_SSD -> {
                            "TxyqLvtONUQ"
                        }
                        Prefs.UserSelectedProduct.UB_4_IN_1 -> {
                            "_0VZBT64q-Y"
                        }
                    }
                }
                else -> {
                    when (prefs.userSelectedProduct) {
                        Prefs.UserSelectedProduct.PKC, Prefs.UserSelectedProduct.NONE_SELECTED -> {
                            "lfojtfC6KMg"
                        }
                        Prefs.UserSelectedProduct.PK_PRO_SSD -> {
                            "BghU0gt_-PA"
                        }
                        Prefs.UserSelectedProduct.UB_SSD -> {
                            "i8ghIwL9bWo"
                        }
                        Prefs.UserSelectedProduct.UB_4_IN_1 -> {
                            "xnqPt3EhADg"
                        }
                    }
                }
            }
        }

        // The callback runs once the player is ready. It makes the view visible, loads the video
        // from 0 seconds, and only then checks the volume, so the hint appears while the video is
        // playing.
        binding.youtubePlayerView.getYouTubePlayerWhenReady(object :
            YouTubePlayerCallback {
            override fun onYouTubePlayer(youTubePlayer: YouTubePlayer) {
                binding.youtubePlayerView.visibility = View.VISIBLE
                youTubePlayer.loadVideo(youtubeVideoId, 0F)
                checkMediaVolume()
                logMessage(TAG, "Youtube video being played with video ID: $youtubeVideoId")
            }
        })

        return binding.root
    }

    fun checkMediaVolume() {
        val audioManager =
            requireActivity().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // Compares media volume as a fraction of its maximum. For example, 2 of 15 gives 0.13,
        // which is below 0.2, so the hint is shown. 3 of 15 gives exactly 0.2, which is not below
        // the limit, so no hint appears.
        if (audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
                .toFloat() / audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) < .2F
        ) {
            showCafeBar(
                requireActivity(),
                binding.root,
                "Can't hear anything? Try turning up your volume.",
                "DISMISS",
                4000,
                null
            )
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releases the player's resources when the fragment itself is destroyed.
        binding.youtubePlayerView.release()
    }
}
