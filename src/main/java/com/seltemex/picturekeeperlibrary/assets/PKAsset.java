/*
 * Holds the data every asset shares and walks the folder tree. Selection, file counts and the
 * selected-file list are worked out from the children each time they are asked for and are never
 * stored. Every walk goes through getFiles, so a subclass that fills the list on first use, as
 * UsbAsset does, is filled by these methods too. Setting selection on a folder pushes the value
 * down to every file.
 */
package com.seltemex.picturekeeperlibrary.assets;

import android.net.Uri;

import com.seltemex.picturekeeperlibrary.R;
import com.seltemex.picturekeeperlibrary.utils.ToolsKt;

import java.util.ArrayList;
import java.util.List;

/**
 * A file or folder the app shows, backs up or restores: a phone file, a Google Photos item or a
 * document on the drive. A folder holds its children in {@link #getFiles()}; its selection state
 * is that of the files below it.
 */
public abstract class PKAsset {

    protected Uri uri;
    protected String assetName;
    protected String albumName;
    protected PKAssetType assetType;
    protected long fileSize;
    protected boolean directory;
    protected long creationTimestamp;
    protected long modificationTimestamp;
    /**
     * Only read for files: setSelected also sets a folder's own flag, but isSelected and
     * collectSelectedAssets ignore it.
     */
    private boolean selected;
    /**
     * Owned by this asset and handed out as it is, so callers and subclasses add and remove
     * children directly.
     */
    private final ArrayList<PKAsset> files = new ArrayList<>();

    protected PKAsset(Uri uri, String assetName, String albumName, PKAssetType assetType, long fileSize,
                      boolean directory, long creationTimestamp, long modificationTimestamp) {
        this.uri = uri;
        this.assetName = assetName;
        this.albumName = albumName;
        this.assetType = assetType;
        this.fileSize = fileSize;
        this.directory = directory;
        this.creationTimestamp = creationTimestamp;
        this.modificationTimestamp = modificationTimestamp;
    }

    public Uri getUri() { return uri; }

    public String getAssetName() { return assetName; }

    public String getAlbumName() { return albumName; }

    public PKAssetType getAssetType() { return assetType; }

    public long getFileSize() { return fileSize; }

    public void setFileSize(long fileSize) { this.fileSize = fileSize; }

    public boolean isDirectory() { return directory; }

    public long getCreationTimestamp() { return creationTimestamp; }

    public void setCreationTimestamp(long creationTimestamp) { this.creationTimestamp = creationTimestamp; }

    public long getModificationTimestamp() { return modificationTimestamp; }

    /** Where the asset is: see PhoneAsset and UsbAsset. */
    public abstract String getRelativeOrFullPath();

    /** The folder this asset lies in, or null at the top. */
    public abstract PKAsset getParentAsset();

    /** The children of a folder; empty for a file. */
    public ArrayList<PKAsset> getFiles() { return files; }

    /** A file is selected by its own flag, a folder when any file below it is selected. */
    public boolean isSelected() {
        if (!directory) return selected;
        for (PKAsset asset : getFiles()) {
            // Stops at the first selected file; a folder with no children, or with only empty
            // folders below, is not selected.
            if (asset.isSelected()) return true;
        }
        return false;
    }

    /** Selecting a folder selects (or clears) every file below it. */
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (directory) {
            // The walk reaches every depth, so a folder with two subfolders of three files each
            // sets all six file flags.
            for (PKAsset asset : getFiles()) asset.setSelected(selected);
        }
    }

    /** The number of files at every depth below this folder (1 for a file). */
    public int getDirectoryFileCount() {
        // An empty folder counts 0 and folders themselves are never counted: a folder holding one
        // file and one folder with two files gives 3.
        if (!directory) return 1;
        int count = 0;
        for (PKAsset asset : getFiles()) count += asset.getDirectoryFileCount();
        return count;
    }

    /** The selected files at every depth below this folder (the file itself if it is selected). */
    public List<? extends PKAsset> getSelectedAssets() {
        ArrayList<PKAsset> selectedAssets = new ArrayList<>();
        collectSelectedAssets(selectedAssets);
        return selectedAssets;
    }

    @SuppressWarnings("unchecked")
    protected <T extends PKAsset> void collectSelectedAssets(List<T> into) {
        if (!directory) {
            // The cast is unchecked because of erasure, so the caller's list type must fit every
            // file below; UsbAsset passes a List of UsbAsset.
            if (selected) into.add((T) this);
            return;
        }
        for (PKAsset asset : getFiles()) asset.collectSelectedAssets(into);
    }

    /**
     * Builds the whole list just to count it, so each call walks the full tree.
     */
    public int getSelectedAssetsCount() { return getSelectedAssets().size(); }

    /** True when every file below this folder is selected (and there is at least one). */
    public boolean getAllAssetsSelected() {
        int fileCount = getDirectoryFileCount();
        // The fileCount > 0 test keeps an empty folder from counting as all selected, where 0 == 0
        // would otherwise hold; with 4 files and 4 selected the result is true.
        return fileCount > 0 && getSelectedAssetsCount() == fileCount;
    }

    public void setAllAssetsSelected(boolean allAssetsSelected) { setSelected(allAssetsSelected); }

    /** The picture shown for a file that has no thumbnail of its own. */
    public int getLargeThumbnailResource() {
        switch (assetType) {
            case CONTACT: return R.drawable.contacts_thumbnail;
            case MUSIC: return R.drawable.audio_thumbnail;
            case DOCUMENT:
                // The name tests run in this order, so a name that two of them accept gets the
                // first one's picture.
                if (ToolsKt.isExcelFile(assetName)) return R.drawable.xls_thumbnail;
                if (ToolsKt.isPdfFile(assetName)) return R.drawable.pdf_thumbnail;
                if (ToolsKt.isPowerPointFile(assetName)) return R.drawable.ppt_thumbnail;
                if (ToolsKt.isWordFile(assetName)) return R.drawable.doc_thumbnail;
                return R.drawable.txt_thumbnail;
            case PHOTO: return R.drawable.icon_photos;
            case VIDEO: return R.drawable.video_icon_placeholder;
            // DIRECTORY and OTHER end here with the error picture.
            default: return R.drawable.error_icon;
        }
    }
}
