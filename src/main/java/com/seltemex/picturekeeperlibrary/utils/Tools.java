/*
 * Static helpers that classify file names by extension, sanitize names, read contact data from
 * content URIs into strings, format sizes and dates, and query device state such as the Wi-Fi
 * address, USB host support and app identity. Most methods are independent. isDocumentFile
 * combines five extension checks, getContactStringForAsset delegates to getContactStringForUri,
 * which uses readBytes, wifiIpAddress consults isConnectedToWiFi, and supportsUSBHost consults
 * isChromeOS. Methods that need Android services take the shared context from
 * PictureKeeperConnect.Companion.getMContext(), so that context must be set before they are
 * called.
 */
package com.seltemex.picturekeeperlibrary.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.webkit.MimeTypeMap;

import com.seltemex.picturekeeperlibrary.PictureKeeperConnect;
import com.seltemex.picturekeeperlibrary.R;
import com.seltemex.picturekeeperlibrary.infrastructure.PKAsset;
import com.seltemex.picturekeeperlibrary.infrastructure.PKPhoneAsset;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Declared abstract and holding only static members, so it is used without ever creating an
 * instance.
 */
public abstract class Tools {

    /**
     * Tag passed to LogTools for every message logged here.
     */
    public static final String TAG = "Tools";

    /**
     * Looks up the MIME type of the URL's extension, returning null when no extension is found or
     * when MimeTypeMap knows no type for it.
     */
    public static String getMimeType(String url) {
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if (extension != null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        }

        return type;
    }
    /**
     * Appends ".provider" to the app_id string resource, so an app_id of "a.b" yields
     * "a.b.provider".
     */
    public static String getAuthority() {
        return PictureKeeperConnect.Companion.getMContext().getString(R.string.app_id) + ".provider";
    }

    /**
     * Splits at the first dot, so "my photo#1.tar.gz" gives start "my photo#1" and extension
     * ".tar.gz", and the result is "my photo_1.tar.gz". Only the part before the dot is sanitized.
     * A name starting with a dot keeps an empty start, and an empty input returns an empty string.
     */
    public static String getFileName(String input) {
        // Negated class: any character other than letters, digits, space, parentheses, underscore
        // or hyphen is replaced with an underscore.
        final String VALID_CHARACTERS = "[^a-zA-Z0-9 ()_-]";

        String start = "";
        String extension="";
        // separate extension if one exists
        if (input.length() > 0 && input.contains("."))
        {
            start = input.substring(0, input.indexOf("."));
            extension = input.substring(input.indexOf("."), input.length());
        }
        else
        {
            start = input;
        }
        start = start.replaceAll(VALID_CHARACTERS, "_");
        input = start + extension;
        return input;
    }

    /**
     * True when any of the doc, xls, pdf, txt or ppt extension checks matches.
     */
    public static Boolean isDocumentFile(String filename) {
        if (isDocFile(filename) || isXlsFile(filename) || isPdfFile(filename) || isTxtFile(filename) || isPptFile(filename)) {
            return true;
        }
        return false;
    }

    /**
     * Like the other is*File checks, this takes the text after the last dot and compares it
     * ignoring case. With no dot, lastIndexOf gives -1, so the whole name is compared, and a bare
     * "doc" matches. A null name throws NullPointerException, which is caught and reported as
     * false.
     */
    public static Boolean isDocFile(String filename) {
        try {
            String ending = filename.substring(filename.lastIndexOf(".") + 1);
            if ((ending.equalsIgnoreCase("doc") || ending.equalsIgnoreCase("docx"))) {
                return true;
            }
            return false;
        } catch (NullPointerException npe) {
            return false;
        }
    }

    public static Boolean isXlsFile(String filename) {
        try {
            String ending = filename.substring(filename.lastIndexOf(".") + 1);
            if (ending.equalsIgnoreCase("xls") || ending.equalsIgnoreCase("xlsx")) {
                return true;
            }
            return false;
        } catch (NullPointerException npe) {
            return false;
        }
    }

    public static Boolean isPdfFile(String filename) {
        try {
            String ending = filename.substring(filename.lastIndexOf(".") + 1);
            if (ending.equalsIgnoreCase("pdf")) {
                return true;
            }
            return false;
        } catch (NullPointerException npe) {
            return false;
        }
    }

    public static Boolean isTxtFile(String filename) {
        try {
            String ending = filename.substring(filename.lastIndexOf(".") + 1);
            if (ending.equalsIgnoreCase("txt")) {
                return true;
            }
            return false;
        } catch (NullPointerException npe) {
            return false;
        }
    }

    public static Boolean isPptFile(String filename) {
        try {
            String ending = filename.substring(filename.lastIndexOf(".") + 1);
            if (ending.equalsIgnoreCase("ppt") || ending.equalsIgnoreCase("pptx")) {
                return true;
            }
            return false;
        } catch (NullPointerException npe) {
            return false;
        }
    }

    /**
     * Only contact assets are read, by parsing their file path as a URI. Any other asset type is
     * logged and yields null.
     */
    public static String getContactStringForAsset(PKPhoneAsset asset) {
        String retVal = null;

        if(asset.getAssetType() == PKAsset.PKAssetType.kAssetContact) {
            Uri fileUri = Uri.parse(asset.getFilePath());
            retVal = getContactStringForUri(fileUri);
        } else {
            LogTools.Companion.logMessage(TAG, "Read contact failed " + asset.getAssetName());
        }

        return retVal;
    }

    /**
     * Opens the URI read-only through the content resolver and decodes all of its bytes into a
     * string. An IOException or NullPointerException, including a missing context, gives null.
     */
    public static String getContactStringForUri(Uri uri) {
        String retVal = null;
        AssetFileDescriptor afd = null;
        FileInputStream inputStream = null;

        try {
            ContentResolver cr = PictureKeeperConnect.Companion.getMContext().getContentResolver();
            afd = cr.openAssetFileDescriptor(uri, "r");

            if (afd != null) {
                inputStream = afd.createInputStream();

                // readBytes consumes the stream up to end of stream, so this array holds the full
                // content.
                byte[] result = readBytes(inputStream);
                inputStream.read(result);

                // Decodes with the platform default charset.
                retVal = new String(result);
            }
        } catch (IOException | NullPointerException e) {
            retVal = null;
        } finally {
            // The descriptor and stream are closed whether reading succeeded or not. A close
            // failure is only logged and does not change the result.
            try {
                if (afd != null) {
                    afd.close();
                }
                if (inputStream != null)  {
                    inputStream.close();
                }
            } catch (IOException e) {
                LogTools.Companion.logMessage(TAG, e.toString());
            }
        }

        return retVal;
    }

    /**
     * Reads 1024-byte chunks until read returns -1 and writes only the len bytes each call filled.
     * The stream is left open for the caller to close.
     */
    public static byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // this is storage overwritten on each iteration with bytes
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // we need to know how may bytes were read to write them to the byteBuffer
        int len;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        // and then we can return your byte array.
        return byteBuffer.toByteArray();
    }

    /**
     * Binary units. Values under 1024, including negatives, print as plain bytes, for example "512
     * B".
     */
    public static String formatSize(long size) {
        if (size < 1024) return size + " B";
        // Index of the highest set bit divided by 10 picks the unit. For 1536, the highest bit is
        // 10, so z is 1 and 1536 / 1024 prints "1.5 KB".
        int z = (63 - Long.numberOfLeadingZeros(size)) / 10;
        // Index 0 of the unit string is a space, but z is at least 1 here, so K through E are
        // used. The decimal separator follows the default locale.
        return String.format("%.1f %sB", (double)size / (1L << (z*10)), " KMGTPE".charAt(z));
    }


    /**
     * Same extension rule as isDocFile, applied to audio endings.
     */
    public static Boolean isAudioFile(String filename) {
        try {
            String ending = filename.substring(filename.lastIndexOf(".") + 1);
            if (ending.equalsIgnoreCase("mp3") ||
                    ending.equalsIgnoreCase("ogg") ||
                    ending.equalsIgnoreCase("wav") ||
                    ending.equalsIgnoreCase("xmf") ||
                    ending.equalsIgnoreCase("mxmf") ||
                    ending.equalsIgnoreCase("rtttl") ||
                    ending.equalsIgnoreCase("rtx") ||
                    ending.equalsIgnoreCase("ota") ||
                    ending.equalsIgnoreCase("imy") ||
                    ending.equalsIgnoreCase("aac")) {
                return true;
            }
            return false;
        } catch (NullPointerException npe) {
            return false;
        }
    }

    /**
     * Same extension rule, applied to image endings.
     */
    public static Boolean isPhotoFile(String filename) {
        try {
            String ending = filename.substring(filename.lastIndexOf(".") + 1);
            if (ending.equalsIgnoreCase("jpg") ||
                    ending.equalsIgnoreCase("jpeg") ||
                    ending.equalsIgnoreCase("png") ||
                    ending.equalsIgnoreCase("tiff") ||
                    ending.equalsIgnoreCase("tif") ||
                    ending.equalsIgnoreCase("gif") ||
                    ending.equalsIgnoreCase("bmp") ||
                    ending.equalsIgnoreCase("webp")) {
                return true;
            }
            return false;
        } catch (NullPointerException npe) {
            return false;
        }
    }

    /**
     * Same extension rule, applied to video endings.
     */
    public static Boolean isVideoFile(String filename) {
        try {
            String ending = filename.substring(filename.lastIndexOf(".") + 1);
            if (ending.equalsIgnoreCase("3gp") ||
                    ending.equalsIgnoreCase("mp4") ||
                    ending.equalsIgnoreCase("ts") ||
                    ending.equalsIgnoreCase("aac") ||
                    ending.equalsIgnoreCase("webm") ||
                    ending.equalsIgnoreCase("mkv") ||
                    ending.equalsIgnoreCase("mov")) {
                return true;
            }
            return false;
        } catch (NullPointerException npe) {
            return false;
        }
    }

    /**
     * Same extension rule, matching only "vcf".
     */
    public static Boolean isContactsFile(String filename) {
        try {
            String ending = filename.substring(filename.lastIndexOf(".") + 1);
            if (ending.equalsIgnoreCase("vcf")) {
                return true;
            }
            return false;
        } catch (NullPointerException npe) {
            return false;
        }
    }

    /**
     * A name counts as hidden when it starts with a dot. An empty name is not hidden.
     */
    public static Boolean isHiddenFile(String filename) {
        if (filename.length() == 0) {
            return false;
        }

        if (filename.charAt(0) == '.') {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the dotted IPv4 address while on Wi-Fi, "Unavailable" when not connected, and null
     * when the bytes cannot be turned into an address.
     */
    public static String wifiIpAddress() {

        String ipAddressStr = null;
        Context context = PictureKeeperConnect.Companion.getMContext();

        if (isConnectedToWiFi()) {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();

            int ipAddress = wifiInfo.getIpAddress();

            // Convert little-endian to big-endian if needed
            if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
                ipAddress = Integer.reverseBytes(ipAddress);
            }

            byte[] ipByteArray = BigInteger.valueOf(ipAddress).toByteArray();

            try {
                ipAddressStr = InetAddress.getByAddress(ipByteArray).getHostAddress();
            } catch (UnknownHostException ex) {
                LogTools.Companion.logMessage(TAG, "Unable to get host address.");
                ipAddressStr = null;
            }
        } else {
            ipAddressStr="Unavailable";
        }

        return ipAddressStr;
    }

    /**
     * Checks the Wi-Fi entry from ConnectivityManager.getNetworkInfo for an active connection.
     */
    public static boolean isConnectedToWiFi() {
        ConnectivityManager connManager = (ConnectivityManager) PictureKeeperConnect.Companion.getMContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return mWifi.isConnected();
    }

    /**
     * Uses decimal gigabytes (10^9), unlike the binary units in formatSize. For example,
     * 1,234,567,890 bytes becomes 1.2345679f, which rounds half-up to 1.235.
     */
    public static float bytesToGB(long bytes) {
        final float GB = 1000000000f;
        final float factor = 1.0f * bytes / GB;
        // Building the BigDecimal from the float's shortest decimal text avoids carrying the
        // float's full binary expansion into the rounding.
        String temp = Float.toString(factor);
        BigDecimal b1 = new BigDecimal(temp);
        BigDecimal b2 = b1.setScale(3, BigDecimal.ROUND_HALF_UP);
        return b2.floatValue();
    }

    /**
     * Formats as "yyyy-MM-dd HH:mm:ss" in the default time zone. A null date makes format throw,
     * which is caught and gives an empty string.
     */
    public static String getFormattedStringFromDate(Date date) {
        String ret;

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            ret = formatter.format(date);
        } catch (Exception e) {
            ret = "";
        }

        return ret;
    }


    /**
     * True when the package manager reports the named device-management system feature.
     */
    public static Boolean isChromeOS() {
        PackageManager pm = PictureKeeperConnect.Companion.getMContext().getPackageManager();
        return pm.hasSystemFeature("org.chromium.arc.device_management");
    }

    /**
     * Devices with that feature are treated as USB hosts. Otherwise the standard USB host feature
     * decides.
     */
    public static Boolean supportsUSBHost() {
        if (isChromeOS()) {
            return true;
        }
        PackageManager pm = PictureKeeperConnect.Companion.getMContext().getPackageManager();
        return pm.hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    /**
     * True only when the app_id string resource equals this fixed package name exactly.
     */
    public static Boolean isPhotoStickPro() {
        Boolean retVal = false;

        retVal = (PictureKeeperConnect.Companion.getMContext().getString(R.string.app_id).equals("com.seltemex.photostickpro"));

        return retVal;
    }
}
