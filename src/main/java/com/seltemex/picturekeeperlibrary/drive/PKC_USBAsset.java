/*
 * Models one file or directory on the USB drive, backed either by a libaums UsbFile or by a
 * Storage Access Framework document URI. Each I/O method picks its branch by whether getSafUri is
 * null. Assets form a tree through parent and the files list. filePath is a slash-joined path
 * relative to the drive root, and getUrl turns it into a localhost URL for loading. createFile,
 * createDirectory and delete keep the in-memory files list in step with the drive, and delete also
 * subtracts the file's size from the DriveData totals. Video thumbnails come from Glide, or from a
 * background task that grabs a frame through FFmpeg and caches it.
 */
package com.seltemex.picturekeeperlibrary.drive;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.widget.ImageView;

import com.github.mjdev.libaums.fs.UsbFile;
import com.github.mjdev.libaums.fs.UsbFileStreamFactory;
import com.seltemex.picturekeeperlibrary.PictureKeeperConnect;
import com.seltemex.picturekeeperlibrary.R;
import com.seltemex.picturekeeperlibrary.infrastructure.AssetCacheManager;
import com.seltemex.picturekeeperlibrary.infrastructure.DriveData;
import com.seltemex.picturekeeperlibrary.infrastructure.GlideApp;
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset;
import com.seltemex.picturekeeperlibrary.utils.LogTools;
import com.seltemex.picturekeeperlibrary.utils.Tools;

import java.io.Closeable;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Date;

import wseemann.media.FFmpegMediaMetadataRetriever;

public class PKC_USBAsset extends PKAsset {

    public static final String TAG = "PKC_USBAsset";

    public String assetName;
    public String documentId;
    /**
     * Null for assets built from a UsbFile, which sends every I/O method down the otgFile branch.
     */
    private String safUriString;
    /**
     * Null for assets built from a SAF URI.
     */
    private UsbFile otgFile;
    private boolean isDirectory;
    private long fileSize;
    private long lastModified;
    private String filePath;
    /**
     * Child assets; listFiles hands out this same list, createFile and createDirectory append to
     * it, and a successful delete removes the child from its parent's list.
     */
    public ArrayList<PKAsset> files = new ArrayList<>();
    private boolean selected = false;
    private PKAsset parent = null;
    /**
     * Cached result of getAssetType, computed on first call.
     */
    private PKAssetType assetType = null;
    private UsbThumbnailLoader usbThumbnailLoader = null;

    /**
     * treeRoot must be non-null since toString is called on it; parent is assigned before
     * drivePath because the path is built from the parent's path.
     */
    public PKC_USBAsset(Uri treeRoot, String rootName, Boolean directory, long length, long last, String docId, PKC_USBAsset parent) {
        this.safUriString = treeRoot.toString();
        this.assetName = rootName;
        this.isDirectory = directory;
        this.fileSize = length;
        this.lastModified = last;
        this.documentId = docId;
        this.parent = parent;
        this.filePath = drivePath();
    }

    public PKC_USBAsset(UsbFile file, PKC_USBAsset parent) {
        this.otgFile = file;
        this.assetName = file.getName();
        this.isDirectory = file.isDirectory();
        // Directories always report size 0.
        this.fileSize = isDirectory ? 0 : file.getLength();
        try {
            // If the timestamp cannot be read it becomes 0, which getModifiedDate shows as the
            // epoch.
            this.lastModified = file.lastModified();
        } catch (Exception ex) {
            this.lastModified = 0;
        }
        this.parent = parent;
        this.filePath = drivePath();
    }

    private String drivePath() {
        String path = assetName;
        // Children of the root are not prefixed with the root's name, e.g. root > DCIM > a.jpg
        // gives "DCIM" and then "DCIM/a.jpg"; the root test is by reference, and the parent's path
        // is read only now.
        if (parent != null && parent != PKC_Drive.Companion.getInstance().getRootDirectory()) path = parent.getFilePath() + "/" + path;
        return path;
    }

    @Override
    public String getAssetName() {
        return assetName;
    }

    @Override
    public PKAssetType getAssetType() {
        // The first matching test wins, so directories are classified before any name-based check.
        if (assetType == null) {
            if (isDirectory()) assetType = PKAssetType.kAssetDirectory;
            else if (Tools.isPhotoFile(assetName)) assetType = PKAssetType.kAssetPicture;
            else if (Tools.isVideoFile(assetName)) assetType = PKAssetType.kAssetVideo;
            else if (Tools.isDocumentFile(assetName)) assetType = PKAssetType.kAssetDocument;
            else if (Tools.isContactsFile(assetName)) assetType = PKAssetType.kAssetContact;
            else if (Tools.isAudioFile(assetName)) assetType = PKAssetType.kAssetAudio;
            else assetType = PKAssetType.kAssetUnknown;
        }
        return assetType;
    }

    @Override
    public String getAlbumName() throws NullPointerException {
        // Throws NullPointerException when the asset has no parent.
        return getParent().getAssetName();
    }

    @Override
    public boolean isDirectory() {
        return isDirectory;
    }

    @Override
    public ArrayList<PKAsset> listFiles() {
        return files;
    }

    @Override
    public Date getModifiedDate() {
        // Directories report the current time instead of a stored timestamp.
        return isDirectory() ? new Date(System.currentTimeMillis()) : new Date(lastModified);
    }

    @Override
    public Date getCreatedDate() {
        return isDirectory() ? new Date(System.currentTimeMillis()) :new Date(lastModified);
    }

    @Override
    public String getFilePath() {
        return filePath;
    }

    @Override
    public long getFileSize() {
        return fileSize;
    }

    @Override
    public int getThumbnailResource() {
        // Returns 0, meaning no drawable, for directories, pictures, videos and unknown files.
        if (getAssetType() == PKAssetType.kAssetContact) {
            return R.drawable.contacts_thumbnail;
        } else if (getAssetType() == PKAssetType.kAssetDocument) {
            // Document types are tested in this order, and anything unmatched falls back to the
            // text thumbnail.
            if (Tools.isXlsFile(getAssetName())) return R.drawable.xls_thumbnail;
            if (Tools.isPdfFile(getAssetName())) return R.drawable.pdf_thumbnail;
            if (Tools.isPptFile(getAssetName())) return R.drawable.ppt_thumbnail;
            if (Tools.isDocFile(getAssetName())) return R.drawable.doc_thumbnail;
            return R.drawable.txt_thumbnail;
        } else if (getAssetType() == PKAssetType.kAssetAudio) {
            return R.drawable.audio_thumbnail;
        }

        return 0;
    }

    @Override
    public void setParent(PKAsset asset) {
        // Only this asset's path is rebuilt; children keep the paths computed from the old parent.
        parent = asset;
        this.filePath = drivePath();
    }

    public Uri getSafUri() {
        return safUriString == null ? null : Uri.parse(safUriString);
    }

    @Override
    public PKAsset getParent() {
        return parent;
    }

    @Override
    public void setSelected(boolean s) {
        selected = s;
        // Selection spreads recursively to every descendant.
        if (isDirectory) {
            for (PKAsset asset : listFiles()) {
                asset.setSelected(s);
            }
        }
    }

    @Override
    public boolean getSelected() {
        // A directory's own flag is not consulted; it counts as selected when any child reports
        // selected.
        if (!isDirectory) {
            return selected;
        } else {
            for (PKAsset asset : listFiles()) {
                if (asset.getSelected()) return true;
            }
            return false;
        }
    }

    @Override
    public int getSmallThumbnailResource() {
        if (assetType == PKAssetType.kAssetContact) {
            return R.drawable.contact_icon;
        } else {
            // Every type except contacts uses the same drawable as the large thumbnail.
            return getThumbnailResource();
        }
    }

    public PKC_USBAsset createFile(String fileName) {
        LogTools.Companion.logMessage(TAG, "Creating file " + fileName);
        // Only directories can hold new files; otherwise null is returned.
        if (!isDirectory) return null;

        PKC_USBAsset asset = null;
        try {
            asset = findFile(fileName);
            // An existing child with the same name, ignoring case, is deleted first, so createFile
            // replaces rather than fails.
            if (asset != null) asset.delete();
            // The SAF branch needs this directory's URI and API 21 or later, where
            // DocumentsContract.createDocument exists.
            if (getSafUri() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Uri uri = DocumentsContract.createDocument(PictureKeeperConnect.Companion.getMContext().getContentResolver(), getSafUri(),
                        Tools.getMimeType(fileName), fileName);
                // The new document's own URI becomes its tree root, with size 0 and no document
                // id.
                asset = new PKC_USBAsset(uri, fileName, false, 0, System.currentTimeMillis(), null, this);
            } else {
                UsbFile newFile = otgFile.createFile(fileName);
                asset = new PKC_USBAsset(newFile, this);
            }
            files.add(asset);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return asset;
    }

    public PKC_USBAsset createDirectory(String directoryName) {
        LogTools.Companion.logMessage(TAG, "Creating directory " + directoryName);
        if (!isDirectory) return null;

        PKC_USBAsset asset = null;
        try {
            // Unlike createFile, an existing entry with that name, ignoring case, is returned as
            // is rather than replaced.
            asset = findFile(directoryName);
            if (asset == null) {
                LogTools.Companion.logMessage(TAG, "Creating directory " + directoryName);
                if (getSafUri() != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    Uri uri = DocumentsContract.createDocument(PictureKeeperConnect.Companion.getMContext().getContentResolver(), getSafUri(),
                            "vnd.android.document/directory", directoryName);
                    asset = new PKC_USBAsset(uri, directoryName, true, 0, System.currentTimeMillis(), null, this);
                } else {
                    UsbFile newDirectory = otgFile.createDirectory(directoryName);
                    asset = new PKC_USBAsset(newDirectory, this);
                }
                files.add(asset);
            } else {
                LogTools.Companion.logMessage(TAG, "Directory already exists " + directoryName);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return asset;
    }

    public PKC_USBAsset findFile(String fileName) {
        if (isDirectory()) {
            for (PKAsset asset : files) {
                // Matching ignores case, and each matching child is cast to PKC_USBAsset; a null
                // fileName throws.
                if (asset.getAssetName() != null && asset.getAssetName().toLowerCase().equals(fileName.toLowerCase())) {
                    return (PKC_USBAsset) asset;
                }
            }
        }
        return null;
    }

    private static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (Exception ignored) {
        }
    }

    public boolean delete() {
        boolean success = false;
        try {
            // The SAF branch uses the provider's boolean result, while the OTG branch counts as
            // success unless delete throws.
            if (getSafUri() != null) {
                success = DocumentsContract.deleteDocument(PictureKeeperConnect.Companion.getMContext().getContentResolver(), getSafUri());
            } else {
                otgFile.delete();
                success = true;
            }
        } catch (Exception ex) {
            success = false;
        }
        // Only a successful delete updates the parent's list and the drive totals; the parent is
        // cast to PKC_USBAsset.
        if (getParent() != null && success) ((PKC_USBAsset)getParent()).files.remove(this);
        if (success) updateDriveDataForAsset();
        return success;
    }

    private void updateDriveDataForAsset() {
        // Directories change no totals; e.g. deleting a 5,000,000-byte .mp4 lowers the video total
        // by 5,000,000, and non-photo, non-video files lower the other total.
        if (!isDirectory()) {
            if (Tools.isVideoFile(getAssetName())) {
                DriveData.Companion.getInstance().setVideoSize(DriveData.Companion.getInstance().getVideoSize() - getFileSize());
            } else if (Tools.isPhotoFile(getAssetName())) {
                DriveData.Companion.getInstance().setPhotoSize(DriveData.Companion.getInstance().getPhotoSize() - getFileSize());
            } else {
                DriveData.Companion.getInstance().setOtherSize(DriveData.Companion.getInstance().getOtherSize() - getFileSize());
            }
        }
    }

    public UsbFile getOtgFile() {
        return otgFile;
    }

    public boolean writeData(String stringData) {
        LogTools.Companion.logMessage(TAG, "Writing data to file");
        if (getSafUri() == null) {
            FileOutputStream fuos = null;
            try {
                // Writing at the current length appends to the end; the same bytes are then
                // written to an app-private file named like the USB file, which MODE_PRIVATE
                // overwrites.
                otgFile.write(otgFile.getLength(), ByteBuffer.wrap(stringData.getBytes()));
                otgFile.close();
                fuos = PictureKeeperConnect.Companion.getMContext().
                        openFileOutput(otgFile.getName(), Context.MODE_PRIVATE);
                fuos.write(stringData.getBytes());
                fuos.close();
                return true;
            } catch (Exception ex) {
                LogTools.Companion.logMessage(TAG, "Write data " + stringData + " to file + " + otgFile.getName() + " failed");
                LogTools.Companion.logMessage(TAG, ex.toString());
                return false;
            } finally {
                // Runs even after the success path closed the stream, and closing a
                // FileOutputStream twice has no further effect.
                if (fuos != null) {
                    try {
                        fuos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            try {
                AssetFileDescriptor fd =
                        PictureKeeperConnect.Companion.getMContext().getContentResolver().openAssetFileDescriptor(getSafUri(), "wa");
                OutputStream outStream = fd.createOutputStream();
                outStream.write(stringData.getBytes());
                fd.close();
                return true;
            } catch (Exception ex) {
                LogTools.Companion.logMessage(TAG, "Write data " + stringData + " to file + " + getAssetName() + " failed");
                LogTools.Companion.logMessage(TAG, ex.toString());
                return false;
            }
        }
    }

    public OutputStream getOutputStream() throws IOException {
        if (getSafUri() != null) {
            // Opened read-write; the AutoCloseOutputStream closes the descriptor when the caller
            // closes the stream, so the caller owns it.
            ParcelFileDescriptor pfd = PictureKeeperConnect.Companion.getMContext().getContentResolver().openFileDescriptor(getSafUri(), "rw");
            return new ParcelFileDescriptor.AutoCloseOutputStream(pfd);
        } else {
            // Assumes the active file system is the OTG one, and pairs the file with its mounted
            // libaums FileSystem.
            PKC_OTG_FileSystem fileSystem = (PKC_OTG_FileSystem)PKC_FileSystem.Companion.getFileSystem();
            return UsbFileStreamFactory.createBufferedOutputStream(otgFile, fileSystem.getCurrentFs());
        }
    }

    public int getChunkSize() {
        // Reads the active file system's chunk size, which is 0 for OTG before setup has run.
        return PKC_FileSystem.Companion.getFileSystem().getChunkSize();
    }

    public InputStream getInputStream() throws IOException {
        if (getSafUri() != null) {
            ParcelFileDescriptor pfd = PictureKeeperConnect.Companion.getMContext().getContentResolver().openFileDescriptor(getSafUri(), "r");
            return new ParcelFileDescriptor.AutoCloseInputStream(pfd);
        } else {
            PKC_OTG_FileSystem fileSystem = (PKC_OTG_FileSystem)PKC_FileSystem.Companion.getFileSystem();
            return UsbFileStreamFactory.createBufferedInputStream(otgFile, fileSystem.getCurrentFs());
        }
    }

    @Override
    public void loadVideoThumbnail(ImageView imageView, Context context) {
        // SAF assets and .bmp files load through Glide from getUrl; other files decode a frame on
        // a background task.
        if (getSafUri() != null || getAssetName().toLowerCase().endsWith(".bmp")) {
            GlideApp.with(context)
                    .asBitmap()
                    .load(getUrl())
                    .placeholder(R.drawable.loading_animation)
                    .error(R.drawable.video_thumbnail)
                    .into(imageView);
        } else {
            // A new loader is started on each call, and only the latest one is kept for
            // cancelVideoThumbnail.
            usbThumbnailLoader = new PKC_USBAsset.UsbThumbnailLoader(imageView);
            usbThumbnailLoader.execute();
        }
    }

    @Override
    public void cancelVideoThumbnail() {
        // A cancelled AsyncTask skips onPostExecute, so the image view is not updated.
        if (usbThumbnailLoader != null) usbThumbnailLoader.cancel(true);
    }

    @Override
    public PKMediaType getMediaType() {
        return PKMediaType.kMediaFlash;
    }

    @Override
    public String getUrl() {
        if (getSafUri() != null) return getSafUri().toString();
        return constructNanoHttpUrl(getFilePath());
    }

    private String constructNanoHttpUrl(String url) {
        return "http://localhost:8000/" + (url != null ? url.replaceAll(" ", "%20") : url);
    }

    /**
     * An inner class, so it reads the enclosing asset's name and URL; execute is called with no
     * arguments.
     */
    public class UsbThumbnailLoader extends AsyncTask<PKC_USBAsset,Void,Bitmap> {

        ImageView imageView;
        AssetCacheManager assetCacheManager;

        public UsbThumbnailLoader(ImageView imageView) {
            this.imageView = imageView;
            this.assetCacheManager = new AssetCacheManager();
        }

        @Override
        protected void onPreExecute() {
            imageView.setImageResource(R.drawable.loading_animation);
        }

        @Override
        protected Bitmap doInBackground(PKC_USBAsset... usbAssets) {
            // The cache key is the asset name plus ".jpg", e.g. clip.mp4 is stored as
            // clip.mp4.jpg.
            Bitmap bitmap = assetCacheManager.readBitmap(getAssetName() + ".jpg");
            if (bitmap == null) {
                FFmpegMediaMetadataRetriever retriever = new FFmpegMediaMetadataRetriever();
                try {
                    // The frame is read through getUrl, which for OTG assets is the localhost HTTP
                    // address.
                    retriever.setDataSource(PKC_USBAsset.this.getUrl());
                    bitmap = retriever.getFrameAtTime();
                } catch (Throwable t) {
                    LogTools.Companion.logMessage(TAG, "retrieve error" + t);
                } finally {
                    // The native retriever is released whether or not a frame was read.
                    retriever.release();
                }
                if (bitmap != null) {
                    assetCacheManager.storeBitmap(bitmap, getAssetName() + ".jpg");
                }
            }
            return bitmap;
        }

        @Override
        protected void onProgressUpdate(Void... progress) {
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // A null result shows the generic video thumbnail instead.
            if (result != null) {
                try {
                    imageView.setImageBitmap(result);
                } catch (NullPointerException ex) {
                }
            } else {
                imageView.setImageResource(R.drawable.video_thumbnail);
            }
        }
    }
}
