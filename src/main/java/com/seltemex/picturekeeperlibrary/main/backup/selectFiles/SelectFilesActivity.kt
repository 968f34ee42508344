/*
 * Lets the user pick phone files for a backup and queues the chosen ones in the BackupData
 * singleton before finishing with RESULT_OK. onCreate clears BackupData and starts a
 * BackupSearcher, either at once or after a Google login. The searcher's callbacks drive the
 * progress view, and searchIsComplete builds a directory tree from BackupData's category lists and
 * shows it in SelectFilesFragment. Starting the backup clears BackupData again and refills it with
 * only the selected assets. Drive callbacks are registered in onCreate and onResume and removed in
 * onPause; losing the drive exits unless the backup is manual.
 */
package com.seltemex.picturekeeperlibrary.main.backup.selectFiles

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView

import com.seltemex.picturekeeperlibrary.R
import com.seltemex.picturekeeperlibrary.drive.PKCDriveInterface
import com.seltemex.picturekeeperlibrary.drive.PKC_Drive
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset
import com.seltemex.picturekeeperlibrary.infrastructure.PKDirectoryPhoneAsset
import com.seltemex.picturekeeperlibrary.infrastructure.PKPhoneAsset
import com.seltemex.picturekeeperlibrary.interfaces.BackupSearcherInterface
import com.seltemex.picturekeeperlibrary.main.BaseFragment
import com.seltemex.picturekeeperlibrary.main.GooglePhotosActivity
import com.seltemex.picturekeeperlibrary.main.SelectFilesFragment
import com.seltemex.picturekeeperlibrary.main.backup.models.BackupData
import com.seltemex.picturekeeperlibrary.main.backup.models.BackupSearcher
import com.seltemex.picturekeeperlibrary.prefs
import com.seltemex.picturekeeperlibrary.utils.Tools

import java.util.Stack

class SelectFilesActivity : GooglePhotosActivity(), BackupSearcherInterface, PKCDriveInterface {
    /**
     * Holds the same fragments, in the same order, as the fragment manager's back stack, so goBack
     * can count them and removeCurrentFragment can tell each one when it is hidden or shown.
     */
    private val fragmentBackStack = Stack<BaseFragment>();
    private lateinit var backupSearcher: BackupSearcher;
    /**
     * Stays null until searchIsComplete builds the tree, so the methods that read it check for
     * null first.
     */
    private var rootAlbum: PKDirectoryPhoneAsset? = null;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_files);
        findViewById<View>(R.id.progressViewMain).keepScreenOn = true;
        // The manual-backup flag is read before the reset and written back after it, so it keeps
        // its value whatever the reset does.
        var manualBackup = BackupData.getInstance().isManualBackup;
        BackupData.getInstance().resetBackupData();
        BackupData.getInstance().isManualBackup = manualBackup;
        BackupData.getInstance().backupType = BackupData.BackupType.SELECT_FILES;
        backupSearcher = BackupSearcher(this);
        // When Google Photos backup is on, the search starts in googleLoginDidComplete, so the
        // searcher has its token first.
        if (prefs.isGooglePhotoBackupEnabled) {
            googleLogin();
        } else {
            backupSearcher.startSearch();
        }
        findViewById<Button>(R.id.buttonBack).setOnClickListener({ goBack(); });
        findViewById<TextView>(R.id.textViewPageTitle).text = "0 Selected";
        findViewById<Button>(R.id.buttonStartBackup).setOnClickListener({
            startBackupClick();
        });
        // onResume registers this again, because onPause removes it.
        PKC_Drive.getInstance().addInterface(this);
    }

    override fun onBackPressed() {
        goBack();
    }

    /**
     * With two or more fragments the top one is popped. With one fragment, or none before the
     * search completes, the activity exits instead.
     */
    fun goBack() {
        if (fragmentBackStack.size > 1) {
            removeCurrentFragment();
        } else {
            exitSelectFiles();
        }
    }

    /**
     * The category lists still hold every asset that searchIsComplete read, so they are cleared
     * here and startBackup refills them from the selection alone.
     */
    private fun startBackupClick() {
        var manualBackup = BackupData.getInstance().isManualBackup;
        BackupData.getInstance().resetBackupData();
        BackupData.getInstance().isManualBackup = manualBackup;

        var backedUpCount = 0;
        if (rootAlbum != null) {
            if (rootAlbum!!.selectedAssets != null) {
                for (asset in rootAlbum!!.selectedAssets!!) {
                    var phoneAsset = asset as PKPhoneAsset;
                    if (phoneAsset.isAssetBackedUp)
                        backedUpCount++;
                }
            }
        }
        // For example, with 10 selected assets of which 3 are already backed up, the dialog
        // reports 3; Yes queues 7 assets and No queues all 10.
        if (backedUpCount > 0) {
            this.showAlertDialog {
                setTitle(getString(R.string.common_attention));
                setMessage(String.format(
                    getString(R.string.select_files_skip_duplicates),
                    backedUpCount
                ));
                negativeButton(getString(R.string.common_no)) {
                    startBackup(false);
                }
                positiveButton(getString(R.string.common_yes)) {
                    startBackup(true);
                }
            };
        } else {
            startBackup(false);
        }
    }

    /**
     * Because of short-circuit evaluation, the cast to PKPhoneAsset only runs when skipBackedUp is
     * true. Each asset that is not skipped goes through saveAssetForBackup.
     */
    public fun startBackup(skipBackedUp: Boolean) {
        if (rootAlbum != null) {
            if (rootAlbum!!.selectedAssets != null) {
                for (asset in rootAlbum!!.selectedAssets!!) {
                    if (skipBackedUp && (asset as PKPhoneAsset).isAssetBackedUp) {
                        continue;
                    }
                    saveAssetForBackup(asset);
                }
            }
        }
        var imageCount = BackupData.getInstance().backupImages.size;
        var videoCount = BackupData.getInstance().backupVideos.size;
        var contactCount = BackupData.getInstance().backupContacts.size;
        var audioCount = BackupData.getInstance().backupAudio.size;
        var documentCount = BackupData.getInstance().backupDocuments.size;

        setResult(Activity.RESULT_OK, Intent());
        finish();
    }

    /**
     * Both counters grow before the asset is sorted into a list. For example, a 2,000-byte asset
     * adds 1 to assetsToCopy and 2,000 to bytesToCopy even if no type check matches it. The first
     * check that matches decides the list.
     */
    fun saveAssetForBackup(asset: PKAsset) {
        BackupData.getInstance().assetsToCopy.getAndIncrement();
        BackupData.getInstance().bytesToCopy.addAndGet(asset.fileSize);
        if (Tools.isPhotoFile(asset.assetName))
            BackupData.getInstance().backupImages.add(asset);
        else if (Tools.isVideoFile(asset.assetName))
            BackupData.getInstance().backupVideos.add(asset)
        else if (Tools.isContactsFile(asset.assetName))
            BackupData.getInstance().backupContacts.add(asset)
        else if (Tools.isAudioFile(asset.assetName))
            BackupData.getInstance().backupAudio.add(asset)
        else if (Tools.isDocumentFile(asset.assetName))
            BackupData.getInstance().backupDocuments.add(asset)
    }

    fun addFragment(fragment: BaseFragment?, tag: String) {
        if (fragment != null) {
            // The fragment is pushed before the commit, and addToBackStack lets popBackStack
            // remove it later, so the two stacks stay the same length.
            fragmentBackStack.push(fragment);
            supportFragmentManager.beginTransaction()
                .add(R.id.fragment_container, fragment, tag)
                .addToBackStack(null)
                .commit();
        }
    }

    private fun removeCurrentFragment() {
        if (!fragmentBackStack.empty()) {
            // The old top is told it is hidden before both stacks pop, and the new top is told it
            // is visible afterwards.
            fragmentBackStack.peek().didBecomeInvisible();
        }
        supportFragmentManager.popBackStack();
        fragmentBackStack.pop();
        if (!fragmentBackStack.empty())
            fragmentBackStack.peek().didBecomeVisible();
    }

    override fun didStartSearching() {
        this.showProgressDialogWithMessage(getString(R.string.select_files_loading));
    }

    override fun searchIsCanceled() {
        // A search cancelled by onDestroy has no screen left to exit.
        if (isDestroyed) return
        exitSelectFiles();
    }

    override fun searchIsComplete() {
        this.dismissProgressDialog();
        // The category directories below are only given rootAlbum as their parent and are not kept
        // anywhere else, so fileCount and the fragment can reach them only through that parent
        // link.
        rootAlbum = PKDirectoryPhoneAsset("", null);
        if (BackupData.getInstance().backupImages.size > 0) {
            var photoDir = rootAlbum?.let { PKDirectoryPhoneAsset("Photos", it) };
            var photoAlbums = ArrayList<PKDirectoryPhoneAsset>();
            // Images are grouped by albumName by searching the albums made so far. For example,
            // images in albums A, B, A give two directories under Photos, with A holding two
            // images.
            for (asset in BackupData.getInstance().backupImages) {
                var found = false;
                for (album in photoAlbums) {
                    if (album.assetName.equals(asset.albumName)) {
                        album.assetChildren.add(asset);
                        found = true;
                    }
                }
                if (!found) {
                    var dir = PKDirectoryPhoneAsset(asset.albumName, photoDir!!);
                    dir.assetChildren.add(asset);
                    photoAlbums.add(dir);
                }
            }
        }
        if (BackupData.getInstance().backupVideos.size > 0) {
            var videoAlbum = rootAlbum?.let { PKDirectoryPhoneAsset("Videos", it) };
            videoAlbum!!.assetChildren.addAll(BackupData.getInstance().backupVideos);
        }
        if (BackupData.getInstance().backupContacts.size > 0) {
            var contactsAlbum = rootAlbum?.let { PKDirectoryPhoneAsset("Contacts", it) };
            contactsAlbum!!.assetChildren.addAll(BackupData.getInstance().backupContacts);
        }
        if (BackupData.getInstance().backupAudio.size > 0) {
            var audioAlbum = rootAlbum?.let { PKDirectoryPhoneAsset("Audio", it) };
            audioAlbum!!.assetChildren.addAll(BackupData.getInstance().backupAudio);
        }
        if (BackupData.getInstance().backupDocuments.size > 0) {
            var documentsAlbum = rootAlbum?.let { PKDirectoryPhoneAsset("Documents", it) };
            documentsAlbum!!.assetChildren.addAll(BackupData.getInstance().backupDocuments);
        }
        // No fragment has been pushed at this point, so goBack from this dialog exits the
        // activity.
        if (rootAlbum!!.fileCount == 0) {
            this.showAlertDialog {
                setTitle(getString(R.string.common_attention));
                setMessage("No files found");
                positiveButton {
                    goBack();
                }
            };

        } else {
            // The picker becomes the only entry on the stack, so pressing back from it exits the
            // activity.
            val photoPickerFragment = SelectFilesFragment.newInstance(rootAlbum!!);
            addFragment(photoPickerFragment, "photoPickerFragment");
        }
    }

    /**
     * Does nothing before the tree exists; after that the title shows the root's selectedCount.
     */
    fun updateSelectedCount() {
        if (rootAlbum == null) {
            return;
        }
        findViewById<TextView>(R.id.textViewPageTitle).text =
            "${rootAlbum!!.selectedCount} Selected";

    }

    /**
     * The queued data is cleared on every disconnect, but only an automatic backup leaves the
     * screen; a manual one stays.
     */
    override fun usbWasDisconnected() {
        BackupData.getInstance().resetBackupData();
        if (!BackupData.getInstance().isManualBackup) {
            exitSelectFiles();
        }
    }

    override fun didSearchFile(savedForBackup: Boolean) {
    }

    /**
     * Besides the base dialog, the layout's own progress view is moved above the fragment
     * container and shown with the message.
     */
    override fun showProgressDialogWithMessage(message: String) {
        super.showProgressDialogWithMessage(message)
        val message_view = findViewById<TextView>(R.id.progress_message);
        message_view.text = message;
        findViewById<View>(R.id.progressViewMain).bringToFront()
        findViewById<View>(R.id.progressViewMain).visibility = View.VISIBLE
    }

    override fun dismissProgressDialog() {
        super.dismissProgressDialog()
        findViewById<View>(R.id.progressViewMain).visibility = View.GONE
    }

    /**
     * Used for back at the first fragment, for a cancelled search, for drive loss and for an empty
     * result; it stops the search, clears BackupData and closes the activity.
     */
    fun exitSelectFiles() {
        backupSearcher.cancelSearch();
        BackupData.getInstance().resetBackupData();
        finish();
    }

    override fun onResume() {
        super.onResume()
        PKC_Drive.getInstance().addInterface(this);
        // Registration is restored because onPause removed it. If the drive went away while the
        // screen was paused, an automatic backup exits here.
        if (!PKC_Drive.getInstance().isDriveConnected && !BackupData.getInstance().isManualBackup) {
            exitSelectFiles();
        }
    }

    override fun onPause() {
        super.onPause()
        PKC_Drive.getInstance().removeInterface(this);
    }

    override fun onDestroy() {
        // Cancelling here stops the search along with the activity, and the isDestroyed check in
        // searchIsCanceled keeps that cancel from calling exitSelectFiles.
        backupSearcher.cancelSearch();
        super.onDestroy()
    }

    override fun googleLoginDidComplete(token: String) {
        super.googleLoginDidComplete(token)
        // The token is stored before startSearch, so the search that starts here already has it.
        backupSearcher.googleAccessToken = token;
        backupSearcher.startSearch();
    }
}
