/*
 * Base for upload-result callbacks whose default onSuccess and onFailure only log a warning under
 * the "fujifilm.spa.sdk" tag, so subclasses override what they handle.
 */
package com.elsadex.libs.spa.handlers;

import android.util.Log;

public abstract class FujifilmFileUploadHandler
{

    public void onSuccess(String sourceID, int index)
    {
        Log.w("fujifilm.spa.sdk", "onSuccess(String response, int statusCode) was not overridden, but callback was received");
    }

    public void onFailure(String sourceIDAndBundledScreen, int index)
    {
        Log.w("fujifilm.spa.sdk", "onFailure(String errorResponse, int statusCode) was not overridden, but callback was received");
    }
}
