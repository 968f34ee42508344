package com.elsadex.libs.spa.adapters;

import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * Download progress of a tray thumbnail. The tray shows no progress (the placeholder stays until
 * the image is there), so progress is only logged.
 */
class ThumbnailProgressListener implements ImageLoadingProgressListener {

    @Override
    public void onProgressUpdate(String imageUri, View view, int current, int total) {
        Log.v("fujifilm.spa.sdk", String.format("Tray thumbnail %s: %d of %d bytes", imageUri, current, total));
    }
}
