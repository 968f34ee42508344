package com.elsadex.libs.spa.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.elsadex.libs.spa.FFImage;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.models.FFImageType;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

/**
 * Makes one image's thumbnail for the web app on a ThumbnailGenerationQueue thread. A URL image's
 * own (thumbnail) URL is passed on as it is; a local file, or any image when bitmap loading is
 * forced, is decoded at thumbnail size and sent inline as a base64 JPEG. The listener is told
 * whether the page knows the image by unique identifier (images without an index, from the cart)
 * rather than by index. A thumbnail that cannot be made is not reported.
 */
public class ThumbnailTask implements Runnable {

    static final int THUMBNAIL_SIZE = 400;

    private final FFImage image;
    private final SPAThumbnailTaskListener listener;
    private final boolean shouldForceBitmapLoading;

    public ThumbnailTask(Context context, FFImage image, SPAThumbnailTaskListener listener, boolean shouldForceBitmapLoading) {
        this.image = image;
        this.listener = listener;
        this.shouldForceBitmapLoading = shouldForceBitmapLoading;
    }

    @Override
    public void run() {
        String thumbnail;
        if (image.getImageType() == FFImageType.URL && !shouldForceBitmapLoading) {
            thumbnail = image.getThumbnailUrl();
        } else {
            String uri = image.getImageType() == FFImageType.LOCAL ? "file://" + image.path : image.getThumbnailUrl();
            thumbnail = encode(uri);
        }
        if (thumbnail == null) {
            Log.w("fujifilm.ThumbnailGen", "No thumbnail for " + image.getUniqueIdentifier());
            return;
        }
        listener.onFinishedCreatingThumbnail(image, thumbnail, image.getIndex() < 0);
    }

    /** The image at uri decoded at thumbnail size as a base64 JPEG, or null. */
    static String encode(String uri) {
        if (uri == null)
            return null;
        Bitmap bitmap = ImageLoader.getInstance().loadImageSync(uri, new ImageSize(THUMBNAIL_SIZE, THUMBNAIL_SIZE));
        return bitmap == null ? null : SPAHelper.EncodeToBase64(bitmap, 80);
    }
}
