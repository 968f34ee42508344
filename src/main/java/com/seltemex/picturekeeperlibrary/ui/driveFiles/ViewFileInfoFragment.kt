/*
 * Inflates an empty info screen and fills it only when the "fileInfoData" result arrives. The
 * Fragment Result API holds a result sent earlier and delivers it once this listener is registered
 * and the fragment is started. A result counts as a single file only when fileCount is 1 and a uri
 * is present; anything else shows only the count and the total size.
 */
package com.seltemex.picturekeeperlibrary.ui.driveFiles

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResultListener
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.databinding.FragmentViewFileInfoBinding
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.BottomNavigationViewVisibility
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.getUserFormattedStringFromDate
import com.seltemex.picturekeeperlibrary.utils.trivial.GlideApp

/**
 * The file info of the drive files selected on a drive screen, sent by showFileInfo as the
 * "fileInfoData" result: for one file its picture, name, type, size, folder and dates; for several
 * their count and total size.
 */
class ViewFileInfoFragment : BaseFragment() {

    private var _binding: FragmentViewFileInfoBinding? = null
    /**
     * Non-null only between onCreateView and onDestroyView; reading it outside that span throws.
     */
    private val binding get() = _binding!!

    override var bottomNavigationViewVisibility = BottomNavigationViewVisibility.GONE
    private val mainViewModel: MainViewModel by activityViewModels()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentViewFileInfoBinding.inflate(inflater, container, false)

        binding.buttonBack.setOnClickListener { mainViewModel.removeCurrentFragment() }

        setFragmentResultListener("fileInfoData") { _, bundle ->
            val fileCount = bundle.getInt("fileCount")
            binding.textViewFileSize.text = bundle.getString("fileSizeString")

            // Only a single file comes with its uri, path, type and dates.
            val uriString = bundle.getString("uriString")
            val isSingleFile = fileCount == 1 && uriString != null
            binding.linearLayoutSingleFileDetails.visibility = if (isSingleFile) View.VISIBLE else View.GONE
            binding.imageViewThumbnail.visibility = if (isSingleFile) View.VISIBLE else View.GONE

            if (isSingleFile) {
                val relativePath = bundle.getString("relativePath").orEmpty()
                // E.g. "DCIM/Camera/a.jpg" gives the name "a.jpg" and the folder "DCIM/Camera"; a
                // path with no slash is all name, with an empty folder.
                binding.textViewFileName.text = relativePath.substringAfterLast("/")
                binding.textViewFileType.text = bundle.getString("fileType")
                binding.textViewFilePath.text = relativePath.substringBeforeLast("/", "")
                // Missing timestamps read as 0 and are formatted as such.
                binding.textViewCreationDate.text = getUserFormattedStringFromDate(bundle.getLong("creationDateTimestamp"))
                binding.textViewModificationDate.text = getUserFormattedStringFromDate(bundle.getLong("modificationDateTimestamp"))

                // The preview is not cached on disk, and a failed load shows the no-preview
                // drawable.
                GlideApp.with(this)
                    .load(uriString)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .fitCenter()
                    .error(R.drawable.ic_file_info_no_preview)
                    .into(binding.imageViewThumbnail)
            } else {
                // Also used when fileCount is 1 but no uri came with it.
                binding.textViewFileName.text = getString(R.string.view_file_info_files_selected, fileCount)
            }
        }

        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the destroyed view can be collected while the fragment
        // lives on.
        _binding = null
    }
}
