/*
 * Immutable. The flag is package-visible and read directly by DecodingThumbnailTask, which calls
 * no getter.
 */
package com.elsadex.libs.spa.utils;

/**
 * Options of a DecodingThumbnailTask: whether the thumbnail must be made from the image's pixels
 * even when a URL would do (images restored from the cart are known to the page by identifier
 * only and get their pixels sent).
 */
public class ThumbnailOptions {

    final boolean shouldForceBitmapLoading;

    public ThumbnailOptions(boolean shouldForceBitmapLoading) {
        this.shouldForceBitmapLoading = shouldForceBitmapLoading;
    }
}
