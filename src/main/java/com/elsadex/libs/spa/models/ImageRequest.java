/*
 * Bundles an FFImage with the kind of image requested and optional metadata of any type.
 */
package com.elsadex.libs.spa.models;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;

import com.elsadex.libs.spa.FFImage;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Serializing succeeds only if the FFImage and the metadata object are serializable too.
 */
public class ImageRequest<T> implements Serializable {

    /**
     * SOURCE retention means only lint enforces the allowed values; the compiled code stores any
     * int passed in.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({ImageRequestType.THUMBNAIL, ImageRequestType.IMAGE_TRAY_THUMBNAIL, ImageRequestType.PREVIEW})
    public @interface ImageRequestType{

        int THUMBNAIL = 1;
        int IMAGE_TRAY_THUMBNAIL = 2;
        int PREVIEW = 3;
    }

    private FFImage image;
    private int requestType;
    private T metadata;

    public ImageRequest(FFImage image, @ImageRequestType int requestType, @Nullable T metadata) {
        this.image = image;
        this.requestType = requestType;
        this.metadata = metadata;
    }

    public FFImage getImage(){
        return this.image;
    }

    public int getRequestType(){return this.requestType;}

    public T getMetadata(){
        return this.metadata;
    }
}
