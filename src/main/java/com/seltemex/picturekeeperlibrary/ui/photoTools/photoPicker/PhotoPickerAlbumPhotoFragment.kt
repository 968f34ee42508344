/*
 * Shows a picked album's photos in a three-column grid and routes the tapped photo to the next
 * step of a photo tool. The album and the operation arrive as a fragment result and are kept in
 * fields when the view is destroyed; showAlbum draws only once both are set. A tap turns the photo
 * into a SwipeableAsset and sends it as a fragment result keyed to the target tool. For the card
 * maker the picker screens then close; for every other tool its screen is added on top.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.recyclerview.widget.GridLayoutManager
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentPhotoPickerAlbumPhotoBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.driveFiles.swipeableMedia.SwipeableAsset
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.photoTools.MagicEraseFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoEditorFragment
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoToolOperation
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoToolsResultFragment
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

/**
 * The photos of the album picked in PhotoPickerAlbumFragment, newest first. A tap hands the photo
 * to the photo tool the operation names, under the result key that tool listens for.
 */
class PhotoPickerAlbumPhotoFragment : BaseFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView; binding throws if read outside that
     * window.
     */
    private var _binding: FragmentPhotoPickerAlbumPhotoBinding? = null
    private val binding get() = _binding!!

    override var navigationBarColor: Int = R.color.pk_off_white
    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.GONE
    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * Null until the result listener sets them; showAlbum returns without drawing while either is
     * null.
     */
    private var album: Album? = null
    private var photoToolOperation: PhotoToolOperation? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentPhotoPickerAlbumPhotoBinding.inflate(inflater, container, false)

        binding.buttonBack.setOnClickListener { mainViewModel.removeCurrentFragment() }

        // The album and the operation come from PhotoPickerAlbumFragment, which sets them just
        // before adding this fragment. They are kept, because the view is made again when the user
        // comes back from the photo tool.
        setFragmentResultListener("dataForPhotoPickerAlbumPhotoFragment") { _, bundle ->
            album = bundle.getParcelable("albumSelected")!!
            // Both !! throw if a result under this key lacks either value.
            photoToolOperation = bundle.getParcelable("photoToolOperation")!!
            showAlbum()
        }
        // On first creation both fields are still null and this returns at once; after the view is
        // made again they are set and the grid is redrawn without a new result.
        showAlbum()

        return binding.root
    }

    private fun showAlbum() {
        val album = album ?: return
        val photoToolOperation = photoToolOperation ?: return
        binding.textViewPageTitle.text = album.name
        binding.recyclerView.layoutManager = GridLayoutManager(context, 3)
        // sortedByDescending returns a new list, newest creationTimestamp first, and leaves the
        // album's own list in its order; a fresh layout manager and adapter replace any grid shown
        // before.
        binding.recyclerView.adapter = PhotoPickerAdapter(album.photos.sortedByDescending { it.creationTimestamp }) { photo ->
            photoWasPicked(photo, photoToolOperation)
        }
    }

    private fun photoWasPicked(photo: AlbumPhoto, photoToolOperation: PhotoToolOperation) {
        logMessage(TAG, "User picked photo at path: ${photo.relativeOrFullPath} for ${photoToolOperation.name}")

        val swipeableAsset = SwipeableAsset(photo.uriString, photo.relativeOrFullPath, false)

        // FragmentManager holds a result until a listener for its key is registered, which is why
        // each result is set before the tool's screen is added.
        when (photoToolOperation) {
            PhotoToolOperation.GREETING_CARD_MAKER -> {
                // The card designer opened the picker for one of its photos: the picked photo goes
                // back to it, and the album and photo lists close.
                setFragmentResult("dataForCardDesignerFragment", bundleOf("originalSwipeableAsset" to swipeableAsset))
                // The count of two covers this screen and the album list beneath it, so the screen
                // below them must be the designer.
                mainViewModel.removeTopFragments(2)
            }
            PhotoToolOperation.MAGIC_ERASE -> {
                setFragmentResult("dataForMagicEraseFragment", bundleOf(
                    "originalSwipeableAsset" to swipeableAsset,
                    "photoToolOperation" to photoToolOperation
                ))
                mainViewModel.addFragment(MagicEraseFragment())
            }
            PhotoToolOperation.PHOTO_EDITOR -> {
                setFragmentResult("dataForPhotoEditorFragment", bundleOf(
                    "originalSwipeableAsset" to swipeableAsset,
                    "photoToolOperation" to photoToolOperation
                ))
                mainViewModel.addFragment(PhotoEditorFragment())
            }
            else -> {
                setFragmentResult("dataForPhotoToolsResultFragment", bundleOf(
                    "originalSwipeableAsset" to swipeableAsset,
                    "photoToolOperation" to photoToolOperation
                ))
                mainViewModel.addFragment(PhotoToolsResultFragment())
            }
        }
    }

    /**
     * Drops the binding; album and photoToolOperation are kept for the next view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }
}
