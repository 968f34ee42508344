/*
 * Shows image albums from two sources, the device's MediaStore and a "Backups" folder on a USB
 * drive, as two tabs in a pager. Nothing is built until a fragment result arrives under
 * "dateForPhotoPickerAlbumFragment" with a PhotoToolOperation. Its listener then wires up the
 * pager, the back button and the album lists, and starts one background load per source. Each
 * loader groups photos into Album objects in a local list, then switches to the main thread to
 * publish, sort and show them or an empty view. Tapping an album forwards the received bundle,
 * plus the selection, to a newly pushed PhotoPickerAlbumPhotoFragment.
 */
package com.seltemex.picturekeeperlibrary.ui.photoTools.photoPicker

import android.Manifest
import android.content.ContentUris
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult
import androidx.fragment.app.setFragmentResultListener
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.viewpager.widget.PagerAdapter

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.UsbAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentPhotoPickerAlbumBinding
import com.seltemex.picturekeeperlibrary.ui.App
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.ui.photoTools.PhotoToolOperation

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhotoPickerAlbumFragment : BaseFragment() {

    private var _binding: FragmentPhotoPickerAlbumBinding? = null
    /**
     * Throws a NullPointerException if read while _binding is null, for example before
     * onCreateView has run.
     */
    val binding get() = _binding!!

    /**
     * Both adapters are assigned only inside the result listener, and driveAdapter only when
     * App.isManualBackup is false. Reading either one earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var phoneAdapter: PhotoPickerAlbumAdapter
    private lateinit var driveAdapter: PhotoPickerAlbumAdapter

    public override var navigationBarColor: Int = R.color.pk_off_white
    public override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.GONE
    private val mainViewModel: MainViewModel by activityViewModels()

    /**
     * These lists are handed to the adapters by reference, so adding to them changes what the
     * lists show; they are only changed on the main thread.
     */
    private val phoneAlbumsToDisplay = ArrayList<Album>()
    private val driveAlbumsToDisplay = ArrayList<Album>()
    /**
     * Starts as true and is only replaced on Android Q and later, which is also the only place it
     * is read.
     */
    private var hasAccessMediaLocationPermission = true

    private var photoToolOperation: PhotoToolOperation? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        _binding = FragmentPhotoPickerAlbumBinding.inflate(inflater, container, false)

        setFragmentResultListener("dateForPhotoPickerAlbumFragment") { _, bundle ->
            photoToolOperation = bundle.getParcelable<PhotoToolOperation>("photoToolOperation")!!

            val viewPagerAdapter = ViewPagerAdapter(this)
            binding.viewPager.adapter = viewPagerAdapter
            binding.tabLayout.setupWithViewPager(binding.viewPager)

            binding.buttonBack.setOnClickListener {
                mainViewModel.removeCurrentFragment()
            }

            binding.recyclerViewPhone.layoutManager = GridLayoutManager(context, 1)
            // The received bundle, which still holds photoToolOperation, gets the tapped album
            // under "albumSelected" and is sent on. The result is set before the fragment is
            // added, and the fragment result API keeps it until the new fragment registers a
            // listener for that key.
            phoneAdapter = PhotoPickerAlbumAdapter(phoneAlbumsToDisplay, AlbumViewHolder.OnClickListener { photo ->
                bundle.putParcelable("albumSelected", photo)
                setFragmentResult("dataForPhotoPickerAlbumPhotoFragment", bundle)
                val photoPickerAlbumPhotoFragment = PhotoPickerAlbumPhotoFragment()
                mainViewModel.addFragment(photoPickerAlbumPhotoFragment)
            })
            binding.recyclerViewPhone.adapter = phoneAdapter
            // Runs on the IO dispatcher inside lifecycleScope, so the load is cancelled when the
            // fragment is destroyed.
            lifecycleScope.launch(Dispatchers.IO) {
                fetchAlbumsAndPhotosFromPhone()
            }

            // In manual-backup mode only the phone tab is used: the tabs and divider are hidden,
            // and the drive adapter and drive load are skipped.
            if (App.isManualBackup) {
                binding.tabLayout.visibility = View.GONE
                binding.topDivider.visibility = View.GONE
            } else {
                binding.recyclerViewDrive.layoutManager = GridLayoutManager(context, 1)
                driveAdapter = PhotoPickerAlbumAdapter(driveAlbumsToDisplay, AlbumViewHolder.OnClickListener { drivePhoto ->
                    bundle.putParcelable("albumSelected", drivePhoto)
                    setFragmentResult("dataForPhotoPickerAlbumPhotoFragment", bundle)
                    val photoPickerAlbumPhotoFragment = PhotoPickerAlbumPhotoFragment()
                    mainViewModel.addFragment(photoPickerAlbumPhotoFragment)
                })
                binding.recyclerViewDrive.adapter = driveAdapter
                lifecycleScope.launch(Dispatchers.IO) {
                    fetchAlbumsAndPhotosFromDrive()
                }
            }
        }

        return binding.root
    }

    /**
     * Queries every non-empty image, builds one Album per folder name with its photos and newest
     * photo, then publishes the result on the main thread.
     */
    private suspend fun fetchAlbumsAndPhotosFromPhone() {
        // The original-bytes URI below is only requested when ACCESS_MEDIA_LOCATION is granted, so
        // the permission is checked before the loop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            hasAccessMediaLocationPermission =
                requireActivity().checkSelfPermission(Manifest.permission.ACCESS_MEDIA_LOCATION) == PackageManager.PERMISSION_GRANTED
        }
        val tempAlbumsToDisplay = ArrayList<Album>()

        // From Q on, folders come from RELATIVE_PATH; before Q, they come from the absolute DATA
        // path, so each projection asks for only the column it uses.
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL)
        } else {
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        }
        val projection = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.RELATIVE_PATH,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATE_ADDED
            )
        } else {
            arrayOf(
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DISPLAY_NAME,
                MediaStore.Images.Media.SIZE,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DATE_TAKEN,
                MediaStore.Images.Media.DATE_ADDED
            )
        }
        val selectionId = MediaStore.Images.Media.SIZE + " > 0"
        val sortOrder = "${MediaStore.Images.Media.DATE_TAKEN} DESC"

        // If the query returns null, the method exits without touching the lists or views, so
        // neither the album list nor the empty view is updated.
        val cursor = App.appContext.contentResolver.query(
            uri,
            projection,
            selectionId,
            null,
            sortOrder
        ) ?: return

        while (cursor.moveToNext()) {
            val id = cursor.getLong(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID))
            val displayName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME))
            val contentUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && hasAccessMediaLocationPermission) {
                MediaStore.setRequireOriginal(ContentUris.withAppendedId(uri, id))
            } else {
                ContentUris.withAppendedId(uri, id)
            }
            val dateTakenIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN)
            // fall back to the date added (seconds) when no date taken is stored
            val creationTimestamp = if (cursor.isNull(dateTakenIndex)) {
                // DATE_TAKEN is in milliseconds, so seconds are scaled to match: 1,700,000,000 s
                // becomes 1,700,000,000,000 ms.
                cursor.getLong(cursor.getColumnIndexOrThrow((MediaStore.Images.Media.DATE_ADDED))) * 1000
            } else {
                cursor.getLong(dateTakenIndex)
            }
            // Rows without a display name are skipped entirely.
            if (displayName != null) {
                val fullPath = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // For example, "DCIM/Camera/" + "a.jpg" gives "DCIM/Camera/a.jpg".
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.RELATIVE_PATH)) + displayName
                } else {
                    // Before Q, DATA holds an absolute file path; the row is skipped when it has none.
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) ?: continue
                }
                // Keeps only the last two path segments. Both "DCIM/Camera/a.jpg" and
                // "/storage/emulated/0/DCIM/Camera/a.jpg" become "Camera/a.jpg".
                val relativePath = fullPath.split("/").takeLast(2).joinToString("/")
                val newPhoto = AlbumPhoto(contentUri.toString(), relativePath, creationTimestamp)

                // add photo to appropriate album
                val albumName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // "DCIM/Camera/" splits into ["DCIM", "Camera", ""]. Dropping the empty part
                    // leaves "Camera" as the album. An empty path gives null, which becomes
                    // "Photos".
                    val relativePathFragments = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.RELATIVE_PATH)).split("/").filterNot { it.isEmpty() }
                    if (relativePathFragments.isNotEmpty()) relativePathFragments.last() else null
                } else {
                    File(fullPath).parentFile?.name
                } ?: "Photos"

                // Albums are matched by name only, so "DCIM/Camera/" and "Pictures/Camera/" merge
                // into one "Camera" album. Each photo scans every album found so far.
                var albumExists = false
                for (album in tempAlbumsToDisplay) {
                    if (album.name == albumName) {
                        albumExists = true
                        album.photos.add(newPhoto)
                        // update album's newestPhoto
                        if (newPhoto.creationTimestamp > album.newestPhoto.creationTimestamp) {
                            album.newestPhoto = newPhoto
                        }
                    }
                }

                if (!albumExists) {
                    // The album starts with newPhoto as its newest, and its list gets a second
                    // AlbumPhoto built from the same values.
                    val newAlbum = Album(albumName, newPhoto)
                    val newAlbumPhoto = AlbumPhoto(contentUri.toString(), relativePath, creationTimestamp)
                    newAlbum.photos.add(newAlbumPhoto)
                    tempAlbumsToDisplay.add(newAlbum)
                }
            }
        }
        cursor.close()

        // Results are gathered in a temporary list and appended in one step, so the adapter's
        // backing list changes only once per fetch. Calling this a second time would add duplicate
        // albums.
        // Views and the adapter may only be touched on the main thread.
        withContext(Dispatchers.Main) {
            phoneAlbumsToDisplay.addAll(tempAlbumsToDisplay)
            // Albums are ordered so that the one with the most recent newestPhoto comes first.
            if (phoneAlbumsToDisplay.size > 1) {
                phoneAlbumsToDisplay.sortByDescending { it.newestPhoto.creationTimestamp }
            }
            // With no albums, the list is swapped for the empty view; phoneAdapter was assigned
            // before this coroutine was launched.
            if (phoneAlbumsToDisplay.isEmpty()) {
                binding.textViewPhoneEmptyView.visibility = View.VISIBLE
                binding.recyclerViewPhone.visibility = View.GONE
            } else {
                phoneAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Same grouping as the phone loader, but the path, URI, timestamp and album name come from the
     * assets under the USB "Backups" folder.
     */
    private suspend fun fetchAlbumsAndPhotosFromDrive() {
        val tempAlbumsToDisplay = ArrayList<Album>()

        val picturesFolder = UsbAsset.getAssetAtRelativePath("Backups", true, true, false)
        // When the folder can't be resolved, a toast is shown on the main thread and nothing is
        // published, so the empty view stays hidden.
        if (picturesFolder == null) {
            withContext(Dispatchers.Main) {
                Toast.makeText(requireActivity(), "Something went wrong while fetching your photos", Toast.LENGTH_LONG).show()
            }
            return
        }
        val allPhotos = picturesFolder.fetchRecursiveUnsortedPhotoAssets()
        for (photo in allPhotos) {
            // Trimmed to the last two segments the same way as phone paths, e.g. "a/b/Trip/x.jpg"
            // becomes "Trip/x.jpg".
            val relativePath = photo.relativeOrFullPath.split("/").takeLast(2).joinToString("/")
            val newPhoto = AlbumPhoto(photo.getUri().toString(), relativePath, photo.getCreationTimestamp())

            // add photo to appropriate album
            val albumName = photo.getAlbumName()

            var albumExists = false
            for (album in tempAlbumsToDisplay) {
                if (album.name == albumName) {
                    albumExists = true
                    album.photos.add(newPhoto)
                    // update album's newestPhoto
                    if (newPhoto.creationTimestamp > album.newestPhoto.creationTimestamp) {
                        album.newestPhoto = newPhoto
                    }
                }
            }

            if (!albumExists) {
                // Unlike the phone loader, the same AlbumPhoto object is both the newest photo and
                // the first list entry.
                val newAlbum = Album(albumName, newPhoto)
                newAlbum.photos.add(newPhoto)
                tempAlbumsToDisplay.add(newAlbum)
            }
        }

        // Publishes and sorts on the main thread like the phone loader, using the drive list,
        // adapter and empty view.
        withContext(Dispatchers.Main) {
            driveAlbumsToDisplay.addAll(tempAlbumsToDisplay)
            if (driveAlbumsToDisplay.size > 1) {
                driveAlbumsToDisplay.sortByDescending { it.newestPhoto.creationTimestamp }
            }
            if (driveAlbumsToDisplay.isEmpty()) {
                binding.textViewDriveEmptyView.visibility = View.VISIBLE
                binding.recyclerViewDrive.visibility = View.GONE
            } else {
                driveAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * Creates no pages of its own: each position maps to a frame layout that already exists in the
     * fragment's binding.
     */
    class ViewPagerAdapter(
        private val fragment: PhotoPickerAlbumFragment
    ) : PagerAdapter() {

        private val tabTitles = arrayOf(
            "Phone",
            "Drive"
        )

        override fun getCount(): Int {
            // In manual-backup mode there is one page, so only the "Phone" title is ever
            // requested.
            return if (App.isManualBackup) 1 else 2
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // An identity check works because instantiateItem returns the page view itself as the
            // key.
            return view === `object`
        }

        override fun getPageTitle(position: Int): CharSequence {
            return tabTitles[position]
        }

        /**
         * Position 0 is the phone frame and any other position is the drive frame; the view is
         * returned without being added to collection.
         */
        override fun instantiateItem(collection: ViewGroup, position: Int): Any {
            val frameLayout = if (position == 0) {
                fragment.binding.frameLayoutPhone
            } else {
                fragment.binding.frameLayoutDrive
            }
            return frameLayout
        }

        /**
         * Left empty, so a page leaving the pager keeps its frame layout and that view is reused
         * when the page comes back.
         */
        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        }
    }
}
