/*
 * Runs the file search for a Select Files backup and shows a running count while BackupSearcher
 * reports progress through the BackupSearcherInterface callbacks. The searcher is created and
 * started in onCreateView, and its callbacks update the view binding. When the search completes,
 * the found photos, videos, audio, documents and contacts are arranged into a tree of
 * DirectoryPhoneAsset folders under an unnamed root. That root is posted as a fragment result
 * before this fragment is replaced with SelectFilesFragment. Cancel, Back, a cancelled search and
 * an empty result each leave through mainViewModel.
 */
package com.seltemex.picturekeeperlibrary.ui.backup.selectFiles

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.setFragmentResult

import com.danimahardhika.cafebar.CafeBar
import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.assets.DirectoryPhoneAsset
import com.seltemex.picturekeeperlibrary.assets.PhoneAsset
import com.seltemex.picturekeeperlibrary.databinding.FragmentSelectFilesSearcherBinding
import com.seltemex.picturekeeperlibrary.interfaces.BackupSearcherInterface
import com.seltemex.picturekeeperlibrary.ui.BaseActivity
import com.seltemex.picturekeeperlibrary.ui.BaseFragment
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.ui.backup.models.BackupSearcher
import com.seltemex.picturekeeperlibrary.ui.mainActivity.MainViewModel
import com.seltemex.picturekeeperlibrary.utils.TAG
import com.seltemex.picturekeeperlibrary.utils.isAnyUbModule
import com.seltemex.picturekeeperlibrary.utils.logging.logMessage

class SelectFilesSearcherFragment : BaseFragment(), BackupSearcherInterface {

  private var _binding: FragmentSelectFilesSearcherBinding? = null
  /**
   * Throws if read while _binding is null, so it is only usable after onCreateView has assigned
   * it.
   */
  private val binding get() = _binding!!

  private lateinit var backupSearcher: BackupSearcher
  private val mainViewModel: MainViewModel by activityViewModels()
  private var rootAlbum: DirectoryPhoneAsset? = null
  /**
   * Counts every file reported by didFinishSearchingFile, and is shown in the subtitle.
   */
  private var filesFoundInSearch: Int = 0
  private var cafeBar: CafeBar? = null

  override fun onCreateView(
      inflater: LayoutInflater,
      container: ViewGroup?,
      savedInstanceState: Bundle?
  ): View {
    _binding = FragmentSelectFilesSearcherBinding.inflate(inflater, container, false)
    (requireActivity() as BaseActivity).activityAlertDialog?.dismiss()

    binding.lottieAnimationViewSearching.setAnimation(
        if (isAnyUbModule()) R.raw.backup_searcher_animation_ub
        else R.raw.backup_searcher_animation_pkc
    )
    // Marks the shared BackupData as a Select Files backup before the search begins.
    BackupData.instance.backupType = BackupData.BackupType.SELECT_FILES
    // The fragment is passed twice, once as the host and once as the callback receiver for the
    // search events handled below.
    backupSearcher = BackupSearcher(this, requireActivity() as BaseActivity, this)
    backupSearcher.startSearch()

    binding.buttonCancel.setOnClickListener {
      logMessage(TAG, "User cancelled Select Files backup while it was still searching for files.")
      mainViewModel.removeCurrentFragment()
    }
    binding.buttonSkipToNextStep.setOnClickListener { showSkipToNextStepAlertDialog() }

    return binding.root
  }

  private fun showSkipToNextStepAlertDialog() {
    showAlertDialog {
      setTitle("Skip to Next Step")
      setMessage(getString(R.string.google_photos_skip_to_next_step_backup_searcher_alert_dialog_text))
      positiveButton("SKIP") {
        backupSearcher.stopSearch(true)
      }
      negativeButton("Cancel") {}
    }
  }

  override fun didStartSearching() {
    binding.textViewTitle.text = getString(R.string.searching_select_files_title)
    // The subtitle starts with a count of 0 until the first file is reported.
    binding.textViewSubtitle.text = getString(R.string.searching_select_files_subtitle, 0)
  }

  override fun didFinishSearchingFile(asset: PhoneAsset, savedForBackup: Boolean) {
    // Incremented whether or not savedForBackup is true. For example, three callbacks where one
    // has savedForBackup false still show 3.
    filesFoundInSearch++
    binding.textViewTitle.text = getString(R.string.searching_select_files_title)
    binding.textViewSubtitle.text =
        getString(R.string.searching_select_files_subtitle, filesFoundInSearch)
  }

  override fun searchIsCanceled() {
    logMessage(TAG, "Select Files backup was cancelled")
    // BackupData is reset before the activity check, so the reset happens even when the fragment
    // is no longer attached; only the navigation is skipped.
    BackupData.instance.resetBackupData()
    if (activity == null) return
    mainViewModel.removeCurrentFragment()
  }

  override fun searchIsComplete() {
    alertDialog?.dismiss()
    // Each category folder below is created with rootAlbum as its parent and is kept in no local
    // variable, so the tree is reached only through that parent link.
    rootAlbum = DirectoryPhoneAsset("", null)


    // PICTURES/IMAGES
    if (BackupData.instance.backupPhotos.size > 0) {
      val picturesAlbum = DirectoryPhoneAsset("Photos", rootAlbum)

      // Photos are grouped by albumName with a linear scan. A new subdirectory is made only when
      // no existing one matches. For example, photos from albums A, B, A give two subdirectories,
      // with A holding two photos.
      val subDirectories = arrayListOf<DirectoryPhoneAsset>()
      for (photoPhoneFile in BackupData.instance.backupPhotos) {
        var photoAddedToSubDirectory = false
        for (subDirectory in subDirectories) {
          if (subDirectory.assetName == photoPhoneFile.albumName) {
            subDirectory.files.add(photoPhoneFile)
            photoAddedToSubDirectory = true
          }
        }
        if (!photoAddedToSubDirectory) {
          // Each album folder hangs under the Photos folder rather than directly under the root.
          val newSubDirectoryPhoneFile = DirectoryPhoneAsset(photoPhoneFile.albumName, picturesAlbum)
          newSubDirectoryPhoneFile.files.add(photoPhoneFile)
          subDirectories.add(newSubDirectoryPhoneFile)
        }
      }
    }

    // VIDEOS
    if (BackupData.instance.backupVideos.size > 0) {
      DirectoryPhoneAsset("Videos", rootAlbum)
          .files.addAll(BackupData.instance.backupVideos)
    }

    // MUSIC
    if (BackupData.instance.backupAudio.size > 0) {
      DirectoryPhoneAsset("Music", rootAlbum)
          .files.addAll(BackupData.instance.backupAudio)
    }

    // DOCS
    if (BackupData.instance.backupDocuments.size > 0) {
      DirectoryPhoneAsset("Documents", rootAlbum)
        .files.addAll(BackupData.instance.backupDocuments)
    }

    // CONTACTS
    if (BackupData.instance.backupContacts.size > 0) {
      DirectoryPhoneAsset("Contacts", rootAlbum)
        .files.addAll(BackupData.instance.backupContacts)
    }

    // Sanity check: don't actually begin backup if there are no files to select
    if (rootAlbum!!.fileCount == 0) {
      showAlertDialog {
        setTitle(getString(R.string.common_attention))
        setMessage("No files found")
        positiveButton {
          mainViewModel.removeCurrentFragment()
        }
      }
      return
    }

    // The result is posted before the fragment replacement.
    setFragmentResult("rootAlbumData", bundleOf("rootAlbum" to rootAlbum))
    mainViewModel.replaceCurrentFragment(SelectFilesFragment())
  }

  /**
   * Called when the user presses Back while the search is still running; leaves this fragment.
   */
  fun goBack() {
    logMessage(TAG, "User pressed Back button to exit SelectFilesSearcherFragment while it was still searching for files.")
    mainViewModel.removeCurrentFragment()
  }

  override fun onDestroy() {
    super.onDestroy()
    // Closes the searcher's database helper when the fragment itself is destroyed, not when its
    // view is.
    backupSearcher.backupDbHelper.close()
  }
}
