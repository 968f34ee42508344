package com.elsadex.libs.spa.listeners;

import com.elsadex.libs.spa.FFImage;

/**
 * Exactly one of these methods is expected for each image upload.
 */
public interface SPAUploadTaskListener {

    void onSuccessUploadingImage(FFImage image);

    void onErrorUploadingImage(FFImage image);
}
