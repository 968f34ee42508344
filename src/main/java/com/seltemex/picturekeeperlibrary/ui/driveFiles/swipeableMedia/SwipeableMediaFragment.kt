/*
 * Shows a full-screen, swipeable pager of photos and videos, built entirely when a
 * "swipeableAssetData" fragment result arrives with the asset list and a starting index. Selecting
 * a page updates currentFileIndex, starts an ExoPlayer on video pages, tints the photo-tools and
 * share buttons, and resets or releases the neighbouring pages. The toolbar buttons and the
 * photo-tools bottom sheet all act on swipeableAssets[currentFileIndex]. They either pass that
 * asset to helper functions or set a fragment result before asking mainViewModel to add the next
 * screen. The stored player is paused in onStop and released in onDestroyView.
 */
package com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia

import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.annotation.OptIn
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.media3.common.MediaItem
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.ui.PlayerView
import androidx.viewpager.widget.ViewPager

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ortiz.touchview.TouchImageView
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentSwipeableMediaBinding
import com.seltemex.picturekeeperlibrary.databinding.PhotoToolsBottomSheetLayoutBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.photoTools.MagicEraseFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoEditorFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoToolOperation
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoToolsResultFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.greetingCard.CardTemplateFragment
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.displayBothDeletePrompts
import com.seltemex.picturekeeperlibrary.utils.showFileInfo
import com.seltemex.picturekeeperlibrary.utils.shareFiles
import com.seltemex.picturekeeperlibrary.utils.vibrateForSpecifiedTime
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

import kotlin.properties.Delegates

/**
 * Its fields outlive the view, so swipeableAssetData and currentFileIndex are still set when the
 * view is recreated and the result is re-sent.
 */
class SwipeableMediaFragment : BaseFragment() {

    override var statusBarColor: Int = R.color.black
    override var isStatusBarColorLight: Boolean = false
    override var navigationBarColor: Int = R.color.black
    override var isNavigationBarColorLight: Boolean = false

    /**
     * Shared with the host activity, so the removeCurrentFragment and addFragment calls go to the
     * activity's navigation state.
     */
    private val mainViewModel: MainViewModel by activityViewModels()

    private var _binding: FragmentSwipeableMediaBinding? = null
    /**
     * Only valid between onCreateView assigning _binding and the view going away; reading it while
     * _binding is null throws.
     */
    private val binding get() = _binding!!

    /**
     * Holds only the most recently built player. Each video page selection builds a new one and
     * overwrites this reference, so onStop and onDestroyView reach only that last player. Players
     * on neighbouring pages are released through their PlayerView in reinitializeNeighboringPages.
     */
    var exoPlayer: ExoPlayer? = null

    /**
     * Empty until the result listener replaces it with the received list; every index below reads
     * from it.
     */
    private var swipeableAssets: List<SwipeableAsset> = mutableListOf()
    /**
     * Reading this before the result listener assigns it throws IllegalStateException. The re-send
     * in onCreateView reads it only when swipeableAssetData is non-null, and both are set by the
     * same listener.
     */
    private var currentFileIndex: Int by Delegates.notNull()

    /**
     * True means the initially shown page needs no player setup. It starts as "not a video": a
     * photo start gives true and the primary-item callback does nothing, while a video start gives
     * false so the first callback builds one player.
     */
    private var isFirstItemInitialized = false
    private var bottomSheetDialog: BottomSheetDialog? = null
    /**
     * The last bundle received, kept so a recreated view can send it to itself again.
     */
    private var swipeableAssetData: Bundle? = null

    @OptIn(UnstableApi::class)
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentSwipeableMediaBinding.inflate(inflater, container, false)

        // Everything in this view is built once the "swipeableAssetData" result arrives. The result
        // comes once, so a view made again (Back from the file info) is built from the data kept,
        // sent again with the page that was shown.
        swipeableAssetData?.let { setFragmentResult("swipeableAssetData", it.apply { putInt("currentIndex", currentFileIndex) }) }
        // Everything below runs on each delivery of the result. Each delivery assigns a fresh
        // adapter and adds another page-change listener.
        setFragmentResultListener("swipeableAssetData") { requestKey, bundle ->
            swipeableAssetData = bundle
            // The !! throws if the bundle lacks "swipeableAssets". A missing "currentIndex" reads
            // as 0, and an index outside the list throws on the next line.
            swipeableAssets = bundle.getParcelableArrayList("swipeableAssets")!!
            currentFileIndex = bundle.getInt("currentIndex")

            logMessage(TAG, "User is viewing full-screen asset at path: ${swipeableAssets[currentFileIndex].relativePath}")
            // Example: list [photo, video], index 1 gives false, so the player for the first shown
            // video is built by onPrimaryItemSetListener rather than onPageSelected.
            isFirstItemInitialized = !swipeableAssets[currentFileIndex].isVideo

            // Handed to TouchImageAdapter together with the asset list. Once it has run with
            // isFirstItemInitialized false, the flag blocks any further setup, so at most one
            // player is built through this path.
            val onPrimaryItemSetListener:(SwipeableAsset, ConstraintLayout)->Unit = { swipeableAsset, constraintLayout ->
                if (!isFirstItemInitialized) {
                    isFirstItemInitialized = true

                    val exoPlayerView = constraintLayout.findViewById<PlayerView>(R.id.exoPlayerVideoView)
                    // The player is built and stored even if the layout has no PlayerView; the
                    // safe calls then skip attaching and loading it.
                    exoPlayer = ExoPlayer.Builder(requireActivity()).build()
                    exoPlayerView?.player = exoPlayer
                    exoPlayerView?.setControllerAutoShow(false)
                    // Automatic showing is off, and once the controls appear they hide after 4 *
                    // 1000 = 4000 ms.
                    exoPlayerView?.setControllerShowTimeoutMs(4 * 1000)
                    exoPlayerView?.player?.setMediaItem(MediaItem.fromUri(swipeableAsset.uriString))
                    exoPlayerView?.player?.prepare()
                    // Playback starts by itself as soon as prepare() has buffered enough.
                    exoPlayerView?.player?.playWhenReady = true

                    // Gives grey for a video and white for a photo. Because of the flag above,
                    // these lines run here only for an initial video page.
                    binding.buttonPhotoTools.setColorFilter(if (swipeableAsset.isVideo) Color.GRAY else Color.WHITE)
                    binding.buttonShare.setColorFilter(if (swipeableAsset.isVideo) Color.GRAY else Color.WHITE)
                }
            }

            // Order matters: currentItem is set before the listener is added, so the starting page
            // never triggers onPageSelected. That is why the first video is handled by the adapter
            // callback instead.
            binding.viewPager.adapter = TouchImageAdapter(swipeableAssets, onPrimaryItemSetListener)
            binding.viewPager.currentItem = currentFileIndex
            binding.viewPager.addOnPageChangeListener(object:ViewPager.OnPageChangeListener{
                override fun onPageSelected(position: Int) {
                    val swipeableAsset = swipeableAssets[position]
                    // Keeping this index current makes every button act on the page now on screen.
                    currentFileIndex = position

                    logMessage(TAG, "User is viewing full-screen asset at path: ${swipeableAsset.relativePath}")

                    if (swipeableAsset.isVideo) {
                        // Pages are looked up by a tag equal to their position. If none is found,
                        // the return also skips the button tints and the neighbour reset below.
                        val constraintLayout = binding.viewPager.findViewWithTag<ConstraintLayout>(position) ?: return

                        val exoPlayerView = constraintLayout.findViewById<PlayerView>(R.id.exoPlayerVideoView)
                        // A new player for each selected video page; the previous page's player is
                        // released by reinitializeNeighboringPages at the end of this method.
                        exoPlayer = ExoPlayer.Builder(requireActivity()).build()
                        exoPlayerView?.player = exoPlayer
                        exoPlayerView?.setControllerAutoShow(false)
                        exoPlayerView?.setControllerShowTimeoutMs(4 * 1000)
                        exoPlayerView?.player?.setMediaItem(MediaItem.fromUri(swipeableAsset.uriString))
                        exoPlayerView?.player?.prepare()
                        exoPlayerView?.player?.playWhenReady = true
                    }
                    binding.buttonPhotoTools.setColorFilter(if (swipeableAsset.isVideo) Color.GRAY else Color.WHITE)
                    binding.buttonShare.setColorFilter(if (swipeableAsset.isVideo) Color.GRAY else Color.WHITE)

                    // Example: selecting position 3 resets or releases the pages tagged 2 and 4.
                    reinitializeNeighboringPages(position)
                }
                override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
                override fun onPageScrollStateChanged(state: Int) {}
            })

            // Built anew on each result delivery, replacing any earlier dialog reference.
            initializePhotoToolsBottomSheet()
            binding.buttonPhotoTools.setOnClickListener {
                // Videos get a 100 vibration and a toast, and the sheet is not shown.
                if(swipeableAssets[currentFileIndex].isVideo) {
                    vibrateForSpecifiedTime(100)
                    Toast.makeText(requireActivity(), "Photo Tools are only supported for photos", Toast.LENGTH_LONG).show()
                    return@setOnClickListener
                }
                bottomSheetDialog?.show()
            }

            binding.buttonClose.setOnClickListener {
                mainViewModel.removeCurrentFragment()
            }

            binding.buttonShare.setOnClickListener {
                shareFiles(this, swipeableAssets[currentFileIndex])
            }

            binding.buttonDelete.setOnClickListener {
                // The lambda is the action passed to displayBothDeletePrompts. It returns early if
                // the fragment no longer has a view.
                displayBothDeletePrompts(this, 1) {
                    if (view == null) return@displayBothDeletePrompts
                    // Same as index < size. Example: size 5, index 4 gives 5 >= 5, so the asset is
                    // sent as "deleteResult" and this screen is removed. With no activity, the
                    // result is still sent but the screen stays.
                    if (swipeableAssets.size >= (currentFileIndex + 1)) {
                        setFragmentResult("deleteResult", bundleOf("swipeableAssetToDelete" to swipeableAssets[currentFileIndex]))
                        if (activity == null) return@displayBothDeletePrompts
                        mainViewModel.removeCurrentFragment()
                    }
                }
            }

            binding.buttonFileInfo.setOnClickListener {
                // Pausing first stops the video playing behind the info screen. If no UsbAsset is
                // found at the relative path, nothing is shown.
                exoPlayer?.pause()
                val usbAsset = UsbAsset.getAssetAtRelativePath(swipeableAssets[currentFileIndex].relativePath, false, false) ?: return@setOnClickListener
                showFileInfo(this, arrayListOf(usbAsset))
            }
        }
        return binding.root
    }

    /**
     * With skipCollapsed on and peekHeight set to the full screen height, the sheet opens fully
     * expanded. Most tools first find the current page as a TouchImageView and do nothing when
     * that lookup fails. Results are set before addFragment; the fragment result API keeps the
     * last result for a key until a listener for that key is registered.
     */
    private fun initializePhotoToolsBottomSheet() {
        bottomSheetDialog = BottomSheetDialog(requireActivity())
        bottomSheetDialog?.behavior?.skipCollapsed = true
        bottomSheetDialog?.behavior?.peekHeight = Resources.getSystem().displayMetrics.heightPixels
        val binding = PhotoToolsBottomSheetLayoutBinding.inflate(LayoutInflater.from(requireActivity()))
        bottomSheetDialog?.setContentView(binding.root)

        binding.buttonClose.setOnClickListener {
            bottomSheetDialog?.dismiss()
        }

        binding.photoToolsLayout.constraintLayoutMagicErase.setOnClickListener {
            bottomSheetDialog?.dismiss()
            // Returns early when the current page is not found as a TouchImageView. Magic erase
            // sends the asset and operation but no zoom state.
            val touchImageView = this@SwipeableMediaFragment.binding.viewPager.findViewWithTag<TouchImageView>(currentFileIndex) ?: return@setOnClickListener

            setFragmentResult("dataForMagicEraseFragment", bundleOf(
                "originalSwipeableAsset" to swipeableAssets[currentFileIndex],
                "photoToolOperation" to PhotoToolOperation.MAGIC_ERASE
            ))
            mainViewModel.addFragment(MagicEraseFragment(), false)
        }

        binding.photoToolsLayout.constraintLayoutGreetingCardMaker.setOnClickListener {
            bottomSheetDialog?.dismiss()
            // Opens the card templates without sending the current asset or any result.
            mainViewModel.addFragment(CardTemplateFragment(), false)
        }

        binding.photoToolsLayout.constraintLayoutRetouch.setOnClickListener {
            bottomSheetDialog?.dismiss()
            // The zoom level and scroll position x and y of the shown image go into ImageZoomState
            // for the result screen.
            val touchImageView = this@SwipeableMediaFragment.binding.viewPager.findViewWithTag<TouchImageView>(currentFileIndex) ?: return@setOnClickListener

            // Retouch, colorize, renaissance, caricature and cartoon all use this key; only
            // photoToolOperation differs between them.
            setFragmentResult("dataForPhotoToolsResultFragment", bundleOf(
                "originalSwipeableAsset" to swipeableAssets[currentFileIndex],
                "photoToolOperation" to PhotoToolOperation.RETOUCH,
                "imageZoomState" to ImageZoomState(
                    touchImageView.currentZoom,
                    touchImageView.scrollPosition.x,
                    touchImageView.scrollPosition.y))
            )
            mainViewModel.addFragment(PhotoToolsResultFragment(), false)
        }

        binding.photoToolsLayout.constraintLayoutColorize.setOnClickListener {
            bottomSheetDialog?.dismiss()
            // Same flow as retouch, with COLORIZE as the operation.
            val touchImageView = this@SwipeableMediaFragment.binding.viewPager.findViewWithTag<TouchImageView>(currentFileIndex) ?: return@setOnClickListener

            setFragmentResult("dataForPhotoToolsResultFragment", bundleOf(
                "originalSwipeableAsset" to swipeableAssets[currentFileIndex],
                "photoToolOperation" to PhotoToolOperation.COLORIZE,
                "imageZoomState" to ImageZoomState(
                    touchImageView.currentZoom,
                    touchImageView.scrollPosition.x,
                    touchImageView.scrollPosition.y))
            )
            mainViewModel.addFragment(PhotoToolsResultFragment(), false)
        }

        binding.photoToolsLayout.constraintLayoutPhotoEditor.setOnClickListener {
            bottomSheetDialog?.dismiss()
            val touchImageView = this@SwipeableMediaFragment.binding.viewPager.findViewWithTag<TouchImageView>(currentFileIndex) ?: return@setOnClickListener

            // The editor gets its own key and receives no zoom state.
            setFragmentResult("dataForPhotoEditorFragment", bundleOf(
                "originalSwipeableAsset" to swipeableAssets[currentFileIndex],
                "photoToolOperation" to PhotoToolOperation.PHOTO_EDITOR)
            )
            mainViewModel.addFragment(PhotoEditorFragment(), false)
        }

        binding.photoToolsLayout.constraintLayoutRenaissance.setOnClickListener {
            bottomSheetDialog?.dismiss()
            // Same flow as retouch, with RENAISSANCE as the operation.
            val touchImageView = this@SwipeableMediaFragment.binding.viewPager.findViewWithTag<TouchImageView>(currentFileIndex) ?: return@setOnClickListener

            setFragmentResult("dataForPhotoToolsResultFragment", bundleOf(
                "originalSwipeableAsset" to swipeableAssets[currentFileIndex],
                "photoToolOperation" to PhotoToolOperation.RENAISSANCE,
                "imageZoomState" to ImageZoomState(
                    touchImageView.currentZoom,
                    touchImageView.scrollPosition.x,
                    touchImageView.scrollPosition.y)
            ))
            mainViewModel.addFragment(PhotoToolsResultFragment(), false)
        }

        binding.photoToolsLayout.constraintLayoutCaricature.setOnClickListener {
            bottomSheetDialog?.dismiss()
            // Same flow as retouch, with CARICATURE as the operation.
            val touchImageView = this@SwipeableMediaFragment.binding.viewPager.findViewWithTag<TouchImageView>(currentFileIndex) ?: return@setOnClickListener

            setFragmentResult("dataForPhotoToolsResultFragment", bundleOf(
                "originalSwipeableAsset" to swipeableAssets[currentFileIndex],
                "photoToolOperation" to PhotoToolOperation.CARICATURE,
                "imageZoomState" to ImageZoomState(
                    touchImageView.currentZoom,
                    touchImageView.scrollPosition.x,
                    touchImageView.scrollPosition.y))
            )
            mainViewModel.addFragment(PhotoToolsResultFragment(), false)
        }

        binding.photoToolsLayout.constraintLayoutCartoon.setOnClickListener {
            bottomSheetDialog?.dismiss()
            // Same flow as retouch, with CARTOON as the operation.
            val touchImageView = this@SwipeableMediaFragment.binding.viewPager.findViewWithTag<TouchImageView>(currentFileIndex) ?: return@setOnClickListener

            setFragmentResult("dataForPhotoToolsResultFragment", bundleOf(
                "originalSwipeableAsset" to swipeableAssets[currentFileIndex],
                "photoToolOperation" to PhotoToolOperation.CARTOON,
                "imageZoomState" to ImageZoomState(
                    touchImageView.currentZoom,
                    touchImageView.scrollPosition.x,
                    touchImageView.scrollPosition.y))
            )
            mainViewModel.addFragment(PhotoToolsResultFragment(), false)
        }
    }

    private fun reinitializeNeighboringPages(position: Int) {
        /*
            Resets the zoom of neighboring image pages and releases the players
            of neighboring video pages.
        */
        val previousView = binding.viewPager.findViewWithTag<View>(position - 1)
        // Image pages are themselves TouchImageViews, while video pages are ConstraintLayouts that
        // hold the PlayerView.
        if (previousView is TouchImageView) {
            previousView.resetZoom()
        } else if(previousView is ConstraintLayout) {
            val exoPlayerView = previousView.findViewById<PlayerView>(R.id.exoPlayerVideoView)
            // Releases the neighbour's player through its view, not through the exoPlayer field.
            exoPlayerView?.player?.release()
        }

        val nextView = binding.viewPager.findViewWithTag<View>(position + 1)
        if (nextView is TouchImageView) {
            nextView.resetZoom()
        } else if(nextView is ConstraintLayout) {
            val exoPlayerView = nextView.findViewById<PlayerView>(R.id.exoPlayerVideoView)
            exoPlayerView?.player?.release()
        }
    }

    override fun onStop() {
        super.onStop()
        // Pauses only the last stored player; alertDialog is dismissed so it does not outlive the
        // visible screen.
        exoPlayer?.pause()
        alertDialog?.dismiss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the last stored player and dismisses the sheet. swipeableAssetData stays set
        // for the re-send when the view is created again.
        exoPlayer?.release()
        bottomSheetDialog?.dismiss()
    }
}
