/*
 * One listener serves one cell's load, including its single retry. The retry reuses the same view,
 * options, size and this listener, so its outcome comes back through these same callbacks. The tag
 * is reset to -1 when loading starts and on any failure, and is set to the image's index only once
 * a bitmap arrives.
 */
package com.elsadex.libs.spa.adapters;

import android.graphics.Bitmap;
import android.view.View;

import com.elsadex.libs.spa.FFImage;
import com.elsadex.libs.spa.models.ViewHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Tags a tray cell with its image's index once the thumbnail shows (a tag of -1 means no image,
 * which ViewHolder and DragEventListener treat as not draggable). When the thumbnail cannot be
 * loaded, the image's uploaded copy on the print service is tried once instead.
 */
class ThumbnailLoadingListener extends SimpleImageLoadingListener {

    private final ViewHolder viewHolder;
    private final FFImage image;
    private final ImageViewAware viewAware;
    private final DisplayImageOptions options;
    private final ImageSize size;
    /**
     * Set before the retry starts, so a failed retry does not start another one.
     */
    private boolean triedUploadedCopy;

    ThumbnailLoadingListener(ViewHolder viewHolder, FFImage image, ImageViewAware viewAware, DisplayImageOptions options, ImageSize size) {
        this.viewHolder = viewHolder;
        this.image = image;
        this.viewAware = viewAware;
        this.options = options;
        this.size = size;
    }

    @Override
    public void onLoadingStarted(String imageUri, View view) {
        viewHolder.image.setTag(-1);
    }

    @Override
    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
        viewHolder.image.setTag(image.getIndex());
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        viewHolder.image.setTag(-1);
        String uploaded = image.getmSPAUrl();
        if (!triedUploadedCopy && uploaded != null && uploaded.startsWith("http") && !uploaded.equals(imageUri)) {
            triedUploadedCopy = true;
            ImageLoader.getInstance().displayImage(uploaded, viewAware, options, size, this, null);
        }
    }
}
