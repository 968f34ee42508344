/*
 * Keeps JPEG images as files in one cache folder under the app's external files directory, and
 * reads, deletes or clears them. The constructor resolves the root once from the context held by
 * PictureKeeperConnect. After that, every method rebuilds the folder path as rootDir plus
 * IMAGE_DIR, so the calls share no other state. Only storeBitmap creates the folder. Failures are
 * logged through LogTools and returned as false or null, or as a silent return, and are never
 * thrown.
 */
package com.seltemex.picturekeeperlibrary.infrastructure;

import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.seltemex.picturekeeperlibrary.PictureKeeperConnect;
import com.seltemex.picturekeeperlibrary.utils.LogTools;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class AssetCacheManager {
    public ContextWrapper contextWrapper;
    public String rootDir;
    public static final String IMAGE_DIR = "/video_thumbnail_cache";
    public static final String TAG = AssetCacheManager.class.getCanonicalName();

    public AssetCacheManager() {
        contextWrapper = new ContextWrapper(PictureKeeperConnect.Companion.getMContext());
        // Passing null asks for the app's top-level external files directory rather than a typed
        // subfolder.
        rootDir = contextWrapper.getExternalFilesDir(null).getAbsolutePath();
    }

    public boolean clearCache() {
        try {
            File imageDir = new File(rootDir + IMAGE_DIR);
            // File.delete removes a directory only when it is empty, so the cached files are
            // deleted first.
            File[] files = imageDir.listFiles();
            if (files != null) {
                for (File cachedFile : files) {
                    cachedFile.delete();
                }
            }
            // This is true only when the folder itself was removed, so a folder that was never
            // created also gives false.
            return imageDir.delete();
        } catch (Exception e) {
            LogTools.Companion.logMessage(TAG,"Error occurs while removing bitmap: " + e);
        }
        return false;
    }

    public File getDirectoryPath() {
        return new File(rootDir + IMAGE_DIR);
    }

    public boolean removeBitmap(String fileName) {
        try {
            File imageDir = new File(rootDir + IMAGE_DIR);

            File file = new File(imageDir, fileName);
            if (!file.exists()) {
                LogTools.Companion.logMessage(TAG,"File Not Found!");
                // A file that is already gone counts as removed, so deleting the same name twice
                // still returns true.
                return true;
            }
            return file.delete();
        } catch (Exception e) {
            LogTools.Companion.logMessage(TAG,"Error occurs while removing bitmap: " + e);
        }
        return false;
    }

    public void storeBitmap(Bitmap bitmap, String fileName) {
        File imageDir = new File(rootDir + IMAGE_DIR);

        // mkdirs does nothing when the folder already exists, so the first store of any name is
        // what creates the cache.
        imageDir.mkdirs();
        File file = new File(imageDir, fileName);
        // Deleting first means that storing under an existing name replaces the old image.
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream fileOutputStream = new FileOutputStream(file);
            // Quality 100 asks for the least lossy JPEG output, trading file size for detail.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();
            fileOutputStream.close();
        } catch (Exception e) {
            LogTools.Companion.logMessage(TAG,"Error occurs while storing bitmap: " + e);
        }
    }

    public Bitmap readBitmap(String fileName) {
        try {
            File imageDir = new File(rootDir + IMAGE_DIR);

            File file = new File(imageDir, fileName);
            if (!file.exists()) {
                LogTools.Companion.logMessage(TAG,"File Not Found!");
                return null;
            }

            int size = (int) file.length();
            byte[] bytes = new byte[size];
            FileInputStream fileInputStream = new FileInputStream(file);
            fileInputStream.read(bytes);
            fileInputStream.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // A sample size of 4 keeps every fourth pixel in each direction, so a 1920x1080 file
            // comes back as 480x270, one sixteenth of the pixels.
            options.inSampleSize = 4;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,options);
        } catch (Exception e) {
            LogTools.Companion.logMessage(TAG,"Error occurs while reading bitmap: " + e);
        }
        return null;
    }

    /**
     * Unlike readBitmap, this takes any File rather than a name inside the cache folder, and it
     * decodes at half size instead of quarter size.
     */
    public Bitmap readBitmapFromFile(File file) {
        try {

            if (!file.exists()) {
                LogTools.Companion.logMessage(TAG,"File Not Found!");
                return null;
            }

            int size = (int) file.length();
            byte[] bytes = new byte[size];
            FileInputStream fileInputStream = new FileInputStream(file);
            fileInputStream.read(bytes);
            fileInputStream.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            // With a sample size of 2, a 1920x1080 image decodes to 960x540, a quarter of the
            // pixels.
            options.inSampleSize = 2;
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,options);
        } catch (Exception e) {
            LogTools.Companion.logMessage(TAG,"Error occurs while reading bitmap: " + e);
        }
        return null;
    }
}
