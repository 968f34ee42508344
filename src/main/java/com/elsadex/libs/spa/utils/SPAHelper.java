package com.elsadex.libs.spa.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * description: A generic helper class to help in operations
 */

public class SPAHelper {

    /**
     * Quality 100 is the best JPEG quality. Note that the bitmap is recycled afterwards.
     */
    public static String EncodeToBase64 (Bitmap original) {
        return EncodeToBase64(original, 100);
    }

    /**
     * Get the bitmap and make a 32/64 base png/jpg image
     * @param original the bitmap
     * @return thge base64
     */
    public static String EncodeToBase64 (Bitmap original, int quality) {
        // The caller loses the bitmap: it is recycled after encoding and must not be used again.
        Log.d("example.spa.sdk", "EncodeToBase64");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        original.compress(Bitmap.CompressFormat.JPEG, quality, byteArrayOutputStream);
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        // PNG is the fallback, written into the same stream only when JPEG produced nothing. Even
        // then the prefix still says image/jpeg.
        if (byteArray.length == 0) {
            original.compress(Bitmap.CompressFormat.PNG, quality, byteArrayOutputStream);
            byteArray = byteArrayOutputStream.toByteArray();
        }

        if (original != null)
            original.recycle();
        return "data:image/jpeg;base64," + Base64.encodeToString(byteArray, Base64.NO_WRAP );
    }

    /**
     * Get thumbnail
     * @param id  the image id
     * @param ctx the context
     * @return the bitmap
     */
    public static Bitmap GetThumbnailBitmap(long id, Context ctx){
        Log.d("example.spa.sdk", "GetThumbnailBitmap");
        int density = GetScreenDesnsity(ctx);
        // Above 160 dpi the larger MINI thumbnail is used; at 160 or below, the MICRO one.
        int size = MediaStore.Images.Thumbnails.MICRO_KIND;
        if (density > 160) {
            size = MediaStore.Images.Thumbnails.MINI_KIND;
        }

        return MediaStore.Images.Thumbnails.getThumbnail(ctx.getContentResolver(),
                id, size, null);
    }

    /**
     * Verify if a local file is a image file
     * @param filePath the path
     * @return true if its image
     */
    public static Boolean IsImageFile (String filePath) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        // A file counts as an image if decoding its bounds gave at least one dimension other than
        // -1. Only the header is read and no pixels are loaded.
        Boolean isImage = options.outWidth != -1 || options.outHeight != -1;
        Log.d("example.spa.sdk", String.format("IsImageFile: %s\t %d x %d\tmimeType: %s",isImage, options.outWidth , options.outHeight, options.outMimeType));
        return isImage;
    }

    /**
     * Get the MimeType of a local URI
     * @param uri the uri
     * @return mime type string
     */
    public static String GetMimeTypeFromUri (Uri uri) {
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        // This can return an empty extension, which gives a null MIME type. The type is taken from
        // the name alone, not from the content.
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        return mime.getMimeTypeFromExtension(extension.toLowerCase());
    }

    /**
     * Get the MimeType of a local File
     * @param filePath the file path
     * @return mime type string
     */
    public static String GetMimeTypeForFile (String filePath) {

        // Returns null when the file cannot be decoded as an image.
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);
        return options.outMimeType;
    }

    /**
     * Returns the largest power of two that keeps both half-dimensions above the request. For
     * example, 4000x3000 with a request of 1000x750 gives 1, 2 and then 4. Since 2000/4 is 500,
     * which is not above 1000, the loop stops and returns 2.
     */
    private static int calculateInSampleSize (BitmapFactory.Options options, int reqWidth, int reqHeight){

        int inSampleSize = 1;
        int height =  options.outHeight;
        int width = options.outWidth;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        Log.d("example.spa.sdk", "CalculateInSampleSize:" + inSampleSize);
        return inSampleSize;
    }

    public static String FormatToReadableFileSize (long size) {
        if (size <= 0) return "0";
        String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        // The unit index is floor(log1024(size)). For 1536, that index is 1, and 1536/1024 formats
        // as "1.5 kB". Sizes of 1024^5 or more step past TB and fail the array lookup. Zero and
        // negative sizes return "0".
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        DecimalFormat df = new DecimalFormat("#,##0.#");
        double ksize = size/Math.pow(1024, digitGroups);
        return df.format(ksize) + " " + units[digitGroups];
    }

    public static Bitmap DecodeSampledBitmapFromPath(String filePath, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        Log.d("example.spa.sdk", "DecodeSampledBitmapFromPath");
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // This pass reads only the dimensions, so calculateInSampleSize can pick a scale before
        // any pixels are allocated.
        BitmapFactory.decodeFile(filePath, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inDither=false;                     //Disable Dithering mode
        // RGB_565 uses 2 bytes per pixel and drops alpha, half the memory of ARGB_8888.
        options.inPreferredConfig=Bitmap.Config.RGB_565;   //Set 565 -- 16bit color
        return BitmapFactory.decodeFile(filePath, options);
    }

    /**
     * Get the file's exif orientation in degrees
     * @param filePath file path
     * @return degrees
     */
    public static int GetExifOrientationInDegrees (String filePath) {

        try {
            ExifInterface exif = new ExifInterface(filePath);
            // A missing tag counts as NORMAL, which gives 0 degrees. An unreadable file also
            // returns 0.
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            return SPAHelper.ConvertExifOrientationToDegrees(ori);
        } catch (IOException ignored) {
            return 0;
        }
    }

    /**
     * Copy a file and reset the copy's exif orientation to normal (1)
     * @param original the source file
     * @param ctx the context
     * @return the copy, or the original if copying failed
     */
    public static File FileByResettingExifOrientation (File original, Context ctx) {
        try {
            // The copy goes into app-private storage under a fixed name. Calling this again for
            // the same name overwrites the earlier copy.
            File clone = new File(ctx.getFilesDir(), original.getName() + "_temp.jpg");
            copyFile(original, clone );
            ExifInterface exif = new ExifInterface(clone.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_NORMAL));
            exif.saveAttributes();

            return clone;
        } catch (IOException ignored) {
            // On any IO failure the original is returned unchanged, so callers may still get a
            // rotated file.
            return original;
        }
    }

    private static void copyFile(File src, File dst) throws IOException {
        InputStream in = new FileInputStream(src);
        OutputStream out = new FileOutputStream(dst);

        // Transfer bytes from in to out
        byte[] buf = new byte[1024];
        int len;
        // read returns -1 at end of file, which ends the loop. The streams are not closed if a
        // read or write throws.
        while ((len = in.read(buf)) > 0) {
            out.write(buf, 0, len);
        }
        in.close();
        out.close();
    }


    /**
     * Check if there is any connectivity
     * @param ctx the context
     * @return true if connected
     */
    public static boolean IsConnectedToInternet(Context ctx) {
        ConnectivityManager cm = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
// if no network is available networkInfo will be null, otherwise check if we are connected
        if (activeNetwork != null && activeNetwork.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Check if the device location services are enabled
     * @param context the android context.
     * @return true if the location services are enabled, false otherwise.
     */
    public static boolean IsLocationEnabled(Context context) {

        // From KitKat on, LOCATION_MODE is read. If the setting is missing, the mode stays OFF and
        // the result is false. Older versions count location as on when any provider is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            int mode = Settings.Secure.LOCATION_MODE_OFF;
            try {
                mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
            return (mode != Settings.Secure.LOCATION_MODE_OFF);
        } else {
            String mode = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(mode);
        }

    }

    /**
     * Get the pixel density
     * @return the density in dpi
     */
    public static int GetScreenDesnsity (Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return  metrics.densityDpi;
    }

    /**
     * Get the orientation in degrees
     * @param exifOrientation the exif number
     * @return degrees
     */
    public static int ConvertExifOrientationToDegrees (int exifOrientation){
        // Only the three pure rotations are mapped. Flipped or transposed orientations give 0.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }

}
