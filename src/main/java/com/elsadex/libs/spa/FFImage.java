/*
 * Models an image that is either a local file or a remote URL, tracking its identity, dimensions,
 * orientation, upload state and the image sets it belongs to. The local-path constructor reads the
 * size and MIME type with a bounds-only BitmapFactory decode and reads the rotation through
 * SPAHelper. The URL constructor takes the MIME type from the URI instead. getUrl and
 * getThumbnailUrl choose between the stored URL, the thumbnail, the file path and url, depending
 * on the image type and on whether an authorization header is set; setAuthorizationHeader clears
 * the stored URL. getIsValid computes validity once and caches it, and equals and hashCode compare
 * the unique identifier, falling back to the path or the url.
 */
package com.elsadex.libs.spa;

import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;
import android.webkit.URLUtil;

import com.elsadex.libs.spa.models.FFImageType;
import com.elsadex.libs.spa.models.FFImageUploadStatus;
import com.elsadex.libs.spa.utils.SPAHelper;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.File;
import java.io.Serializable;
import java.net.URL;
import java.util.HashSet;

/**
 * Class to represent an SPA API image
 */
public class FFImage implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * One options object is shared by all instances. The path constructor sets inJustDecodeBounds
     * and then reads the out fields straight after its decode, so those fields hold whatever the
     * latest decode wrote.
     */
    private static final BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();

    /**
     * These three are resolved once from the platform MIME map when the class loads, and
     * checkIfValid compares mimeType against them.
     */
    private static final String JPEG_MIME_TYPE  = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpeg");
    private static final String JPG_MIME_TYPE   = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension("jpg");
    private static final String PNG_MIME_TYPE   = android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension("png");

    /**
     * deserialize=false means Gson writes the field out but never fills it from JSON.
     */
    @Expose(deserialize=false)
    public Integer orderBy;

    @Expose(deserialize=false)
    @SerializedName("active")
    public Boolean isEnabled = true;

    @Expose(deserialize=false)
    private FFImageType imageType;

    /**
     * Being excluded in both directions keeps the header out of any JSON this object produces.
     */
    @Expose(deserialize=false,serialize=false)
    private String authorizationHeader;

    @Expose(deserialize=false,serialize=false)
    private Boolean isValid;

    @Expose(deserialize=false, serialize=true)
    private String uniqueIdentifier;

    @Expose(deserialize=false)
    private Boolean isCustomIdentifier;

    @Expose(deserialize=false,serialize=false)
    public String path;

    @Expose(deserialize=false,serialize=false)
    public URL url;

    @Expose(deserialize=false,serialize=false)
    public int imageUploadStatusCode;

    @Expose(deserialize=false,serialize=false)
    public FFImageUploadStatus imageUploadStatus;

    @Expose(deserialize=false,serialize=false)
    private String mimeType;

    @Expose(deserialize=false, serialize=true)
    private Boolean isInCloud = false;

    @Expose(deserialize=false)
    @SerializedName("userImageSets")
    public HashSet<String> userImageSet;

    /**
     * Sent to JSON under "imageId".
     */
    @Expose(deserialize=false)
    @SerializedName("imageId")
    int index;

    @Expose(deserialize=false,serialize=false)
    public long id;

    @Expose(deserialize=false, serialize=false)
    int uploadTryCount;

    @Expose(deserialize=false)
    private int orientation;

    @Expose(deserialize=false)
    private String thumbnail;

    /**
     * Serialized under the "url" key. It is separate from the url field, which is never
     * serialized.
     */
    @Expose(deserialize=false)
    @SerializedName("url")
    private String mSPAUrl;

    @Expose(deserialize=false)
    @SerializedName("imageSource")
    private String imageSource;

    @Expose(deserialize=false)
    long imageHeight;

    @Expose(deserialize=false)
    long imageWidth;

    /**
     * Clearing mSPAUrl makes getUrl fall back to the thumbnail until setmSPAUrl stores a new
     * value.
     */
    public void setAuthorizationHeader(String authHeader) {
        authorizationHeader = authHeader;
        mSPAUrl = null;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getmSPAUrl() {
        return mSPAUrl;
    }

    public int getIndex() {
        return index;
    }

    public void setmSPAUrl(String mSPAUrl) {
        this.mSPAUrl = mSPAUrl;
    }

    public long getImageWidth() {
        return imageWidth;
    }

    public long getImageHeight() {
        return imageHeight;
    }

    public String getAuthorizationHeader() {
        return authorizationHeader;
    }

    public String getUniqueIdentifier() {
        return uniqueIdentifier;
    }

    public void setUniqueIdentifier(String uniqueIdentifier) {
        // Replaces single quotes with the %QUOT% token, so "a'b.jpg" becomes "a%QUOT%b.jpg". It
        // also marks the identifier as custom, which several constructors then override.
        this.uniqueIdentifier = uniqueIdentifier.replace("'","%QUOT%");
        isCustomIdentifier = true;
    }

    public Boolean getIsCustomIdentifier() {
        return isCustomIdentifier;
    }

    public void setImageWidth(long imageWidth) {
        this.imageWidth = imageWidth;
    }
    public void setImageHeight(long imageHeight) {
        this.imageHeight = imageHeight;
    }
    public String getImageSource() {
        return imageSource;
    }
    public void setImageSource(String imageSource) {
        this.imageSource = imageSource;
    }

    /**
     * A null argument is stored as an empty string.
     */
    public void setThumbnailUrl(String thumbnailUrl) {
        if(thumbnailUrl != null)
            thumbnail = thumbnailUrl;
        else
            thumbnail = "";
    }

    /**
     *
     * @return Get the URL for a full size image
     */
    public String getUrl() {
        // Resolution order is: the stored full URL when a header is present, then the thumbnail,
        // then the plain URL. When url is null, the thumbnail URL (the path for local images) is used.
        if (authorizationHeader != null && mSPAUrl != null)
            return mSPAUrl;

        // With a header but no stored URL, this returns the thumbnail. Without a header, it
        // returns url when url is set and the thumbnail URL otherwise.
        if (authorizationHeader != null) // the thumb should be good enough if the mSPAUrl is not set..
            return getThumbnailUrl();
        else
            return (url != null) ? url.toString() : getThumbnailUrl();

    }

    public String getThumbnailUrl() {
        // For local images the file path serves as the thumbnail.
        if (imageType == FFImageType.LOCAL) {
            return path;
        }

        // With no header and no thumbnail, this falls back to the url string, or to null when url
        // is unset.
        if(authorizationHeader == null && (thumbnail == null || thumbnail == "")) {
            return(url != null) ? url.toString() : null;
        }

        return thumbnail;
    }

    /** Adds an ImageSet to this image */
    public void addUserImageSet(String imageSet) {
        // Each constructor creates the set. Because it is a HashSet, adding a name twice keeps one
        // copy, and removing an absent name changes nothing.
        userImageSet.add(imageSet);
    }

    /** Removes an ImageSet from this image */
    public void removeUserImageSet(String imageSet) {
        userImageSet.remove(imageSet);
    }

    /**
     *
     * @return Get the Image Collections/Sets that this image belongs to
     */
    public HashSet<String> getUserImageSet() {
        return userImageSet;
    }

    /**
     * Sets the URL for a full size image
     */
    public void setUrl(URL url)
    {
        this.url = url;
    }

    public FFImage()
    {
        userImageSet = new HashSet<>();
    }

    /**
     * Create an FFImage from a local file path
     */
    public FFImage(String path) {
        // Turns %QUOT% tokens back into quotes for the file path, while the identifier below is
        // built from the argument as passed.
        this.path = path.replace("%QUOT%", "'");
        setUniqueIdentifier(path);
        // isInCloud starts out false, so this undoes the true that setUniqueIdentifier just set.
        isCustomIdentifier = isInCloud; // Default to False for images added locally
        imageType = FFImageType.LOCAL;
        imageUploadStatus = FFImageUploadStatus.NOT_STARTED;

        // Set the size for images added locally
        mBitmapOptions.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeFile reads only the header and fills outHeight,
        // outWidth and outMimeType without allocating pixels. If decoding fails, the sizes are -1
        // and the MIME type is null.
        BitmapFactory.decodeFile(this.path, mBitmapOptions);

        imageHeight = mBitmapOptions.outHeight;
        imageWidth = mBitmapOptions.outWidth;

        mimeType = mBitmapOptions.outMimeType;
        mSPAUrl = "";
        thumbnail = "";
        imageSource = "";
        uploadTryCount = 0;
        // Stored in degrees, as read from the file's EXIF data through SPAHelper.
        orientation = SPAHelper.GetExifOrientationInDegrees(this.path);
        Log.d("fujifilm.spa.sdk", String.format("Image dimensions: %d x %d ", imageWidth, imageHeight));
        userImageSet = new HashSet<>();
    }

    /**
     * Create an FFImage from a URL
     */
    public FFImage(URL uri)
    {
        url = uri;

        isCustomIdentifier = isInCloud; // Default to False
        imageType = FFImageType.URL;
        imageUploadStatus = FFImageUploadStatus.NOT_STARTED;

        // When the URI is null, the identifier, mimeType and mSPAUrl stay null, so the thumbnail
        // is null too.
        if(uri != null) {
            setUniqueIdentifier(uri.toString());
            isCustomIdentifier = isInCloud; // Default to False
            mimeType = SPAHelper.GetMimeTypeFromUri(Uri.parse(uri.toString()));
            mSPAUrl = uri.toString();
        }
        // The thumbnail starts out as the same string as the stored URL.
        thumbnail = mSPAUrl;
        orientation = 0;

        uploadTryCount = 0;
        userImageSet = new HashSet<>();
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientationInDegrees) {
        // The argument goes through SPAHelper.ConvertExifOrientationToDegrees before it is stored,
        // so getOrientation returns that converted value.
        this.orientation = SPAHelper.ConvertExifOrientationToDegrees(orientationInDegrees);
    }

    /**
     * Create an FFImage with an id from a local file path
     */
    public FFImage(int imgID, String path) {
        // Runs the path constructor first, then sets the id, sets the identifier again, forces
        // isCustomIdentifier to false and starts a new empty set.
        this(path);
        id = imgID;
        setUniqueIdentifier(path);
        isCustomIdentifier = false;
        userImageSet = new HashSet<>();
    }

    @Override
    public boolean equals(Object obj) {
        // Object.equals is identity, so the same instance always matches.
        if(super.equals(obj)) return true;
        if(obj!=null && obj instanceof FFImage)
        {
            FFImage test = (FFImage)obj;
            // A local image and a URL image are never equal.
            if(imageType != test.imageType) return false;

            // When both identifiers are non-empty, they decide equality. When only this image has
            // one, the result is false. When this image has none, the path is compared for local
            // images and the url string for URL images.
            if(uniqueIdentifier!=null&&uniqueIdentifier.length()>0) {
                if (test.uniqueIdentifier!=null&&test.uniqueIdentifier.length()>0) {
                    return uniqueIdentifier.equals(test.uniqueIdentifier);
                }
            }
            else {
                if (imageType == FFImageType.LOCAL) {
                    return path.equals(test.path);
                } else {
                    return url.toString().equals(test.url.toString());
                }
            }
        }
        return false;
    }

    @Override
    public int hashCode()
    {
        // Chooses the same key as equals: the identifier when it is non-empty, otherwise the path
        // or the url.
        if(uniqueIdentifier!=null&&uniqueIdentifier.length()>0)
        {
            return uniqueIdentifier.hashCode();
        }
        else
        {
            if (imageType == FFImageType.LOCAL) {
                return path.hashCode();
            }else {
                return url.hashCode();
            }
        }
    }

    public Boolean getIsValid() {
        // Computed on the first call and then cached, so later changes to the header, url or file
        // do not change the answer. Each call logs the result.
        if (isValid == null)
            isValid = checkIfValid();
        Log.d("fujifilm.spa.sdk","FFImage is Valid: " + Boolean.toString(isValid));
        return isValid;
    }

    private Boolean checkIfValid() {

        if (imageType == FFImageType.URL) {
            // A URL image passes when its MIME type is unknown, JPEG or PNG and URLUtil accepts
            // the url string. Failing that, it still passes when both a header and a url are set.
            if ((mimeType == null || mimeType.equals(JPEG_MIME_TYPE) || mimeType.equals(JPG_MIME_TYPE) || mimeType.equals(PNG_MIME_TYPE)) && URLUtil.isValidUrl(String.valueOf(url))) {
                return true;
            }
            else {
                if (authorizationHeader != null && url != null)
                    return true;
                return false;
            }
        }else {
            File imgFile = new File(path);
            // A local image needs a known JPEG or PNG MIME type, an existing file that SPAHelper
            // accepts as an image, and a size from 1 byte up to just under 20 × 1024 × 1024 =
            // 20,971,520 bytes.
            if (mimeType != null && imgFile.exists() && SPAHelper.IsImageFile(path) &&
                    (mimeType.equals(JPEG_MIME_TYPE) || mimeType.equals(JPG_MIME_TYPE) || mimeType.equals(PNG_MIME_TYPE)) &&
                    imgFile.length() > 0 && imgFile.length() < 20 * 1024 * 1024) {
                Log.d("fujifilm.spa.sdk", "Size: " + SPAHelper.FormatToReadableFileSize(imgFile.length()));
                return true;
            }
        }
        return false;
    }

    public FFImageType getImageType() {
        return imageType;
    }
}
