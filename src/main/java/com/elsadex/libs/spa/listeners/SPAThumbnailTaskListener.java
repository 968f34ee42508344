package com.elsadex.libs.spa.listeners;

import com.elsadex.libs.spa.FFImage;

/**
 * isSuccess reports whether the thumbnail was made for the given image and node.
 */
public interface SPAThumbnailTaskListener {
    void onFinishedCreatingThumbnail(FFImage image, String nodeId, boolean isSuccess);
}
