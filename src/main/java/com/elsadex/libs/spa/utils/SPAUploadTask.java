/*
 * Uploads one FFImage to the SPA service from an AsyncTask and reports the outcome through an
 * SPAUploadTaskListener. The image's imageUploadStatus field is the shared state: the constructor
 * moves NOT_STARTED to IN_PROGRESS, doInBackground and the uploader handlers set FINISHED, FAILED
 * or SKIPPED, and onPostExecute reads it on the main thread to pick a callback. Local files go
 * through FileUploader as a multipart "file" part. URL images either pass their URL straight
 * through or, when they carry an authorization header, go through uploadFromUrl and UrlUploader.
 * Errors are also queued on the SPALogQueue as SPALogRequest entries.
 */
package com.elsadex.libs.spa.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.elsadex.libs.spa.FFImage;
import com.elsadex.libs.spa.SPALogQueue;
import com.elsadex.libs.spa.handlers.FujifilmFileUploadHandler;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.FFImageType;
import com.elsadex.libs.spa.models.FFImageUploadStatus;
import com.elsadex.libs.spa.models.spaApi.SPALogRequest;

import java.io.File;
import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.net.ssl.SSLException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AsyncTask that uploads an {@link FFImage} to the SPA service.
 * <p>
 * The method {@link #doInBackground} executes the SPA upload on a background thread and
 * {@link #onPostExecute} passes the result to the {@link SPAUploadTaskListener} object
 * given in the constructor.
 */
public class SPAUploadTask extends AsyncTask<Void, Void, Void> {

    /**
     * The image whose status, status code, SPA URL and size this task writes; callers read the
     * outcome from it, not from a return value.
     */
    private final FFImage image;
    private final String  apiKey;
    private final String  baseUrl;
    private final SPAUploadTaskListener listener;
    private final SPALogQueue logQueue;
    private final Context context;

    /**
     * A NOT_STARTED image is marked IN_PROGRESS as soon as the task is created, before any
     * background work runs; images in any other status keep theirs.
     */
    public SPAUploadTask(String apiKey, String baseUrl, FFImage image, SPAUploadTaskListener listener, Context context, SPALogQueue logQueue) {
        this.listener = listener;
        this.image    = image;
        this.apiKey   = apiKey;
        this.baseUrl  = baseUrl;
        this.context  = context;
        this.logQueue = logQueue;
        if (image.imageUploadStatus == FFImageUploadStatus.NOT_STARTED) {
            image.imageUploadStatus = FFImageUploadStatus.IN_PROGRESS;
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        // Check if the image is enabled.
        if (image.isEnabled) {
            // If the image is already uploaded just bail out.
            if (image.imageUploadStatus == FFImageUploadStatus.FINISHED) {
                // Nothing is sent again, and because the status stays FINISHED, onPostExecute
                // still calls onSuccessUploadingImage.
                return null;
            }
            // Check if the image is valid.
            if (image.getIsValid()) {
                // Check if the image is a url or a local file.
                if (image.getImageType() == FFImageType.URL) {
                    // Check if the URL needs an authorization header.
                    if (image.getAuthorizationHeader() == null) {
                        // With no authorization header, the image's own URL becomes the SPA URL as
                        // it is, with no network call.
                        image.imageUploadStatus = FFImageUploadStatus.FINISHED;
                        image.setmSPAUrl(image.url.toString());
                    } else {
                        // SPA needs to fetch the URL with the authorization header, which requires the SPA upload.
                        uploadFromUrl();
                    }
                } else {
                    // Set again here because the constructor only changes NOT_STARTED, so an image
                    // that was FAILED goes back to IN_PROGRESS when a new task runs it.
                    image.imageUploadStatus = FFImageUploadStatus.IN_PROGRESS;
                    try {
                        FileUploader upload;
                        try {
                            // If the uploader cannot be built, the task ends at once as FAILED,
                            // before any part is added.
                            upload = new FileUploader(baseUrl, logQueue);
                            upload.addHeader("Authorization", "ApiKey=" + apiKey);
                        } catch (IOException | KeyManagementException | NoSuchAlgorithmException e) {
                            image.imageUploadStatus = FFImageUploadStatus.FAILED;
                            logQueue.addLog(new SPALogRequest("Error", Arrays.toString(e.getStackTrace()), e.getMessage(), 0, "SPAUploadTask"));
                            e.printStackTrace();
                            return null;
                        }

                        File file = new File(image.path);
                        // A non-zero orientation makes the upload use the file returned by
                        // SPAHelper.FileByResettingExifOrientation in place of the file at
                        // image.path.
                        if(image.getOrientation() != 0)
                            file = SPAHelper.FileByResettingExifOrientation(file, context);

                        upload.addPart("file", file);
                        upload.setHandler(new FujifilmFileUploadHandler() {
                            @Override
                            public void onSuccess(String responseBody, int httpStatusCode) {
                                try {
                                    image.imageUploadStatusCode = httpStatusCode;
                                    JSONObject resObj = new JSONObject(responseBody);
                                    // A body without ResourceLocation leaves the status untouched,
                                    // so it stays IN_PROGRESS and onPostExecute calls neither
                                    // listener method.
                                    if (resObj.has("ResourceLocation")) {
                                        image.imageUploadStatus = FFImageUploadStatus.FINISHED;
                                        String resourceLocation = resObj.getString("ResourceLocation");
                                        image.setmSPAUrl(resourceLocation);
                                    }
                                }
                                catch(JSONException e)
                                {
                                    e.printStackTrace();

                                    image.imageUploadStatus = FFImageUploadStatus.FAILED;
                                    logQueue.addLog(new SPALogRequest("Error", Arrays.toString(e.getStackTrace()), e.getMessage(), 0, "SPAUploadTask"));
                                }
                            }

                            @Override
                            public void onFailure(String responseBody, int httpStatusCode) {
                                // Unlike the exception paths, an HTTP failure is only written to
                                // logcat and is not added to logQueue.
                                Log.e("fujifilm.spa.sdk", String.format("Upload failed with statusCode: %s and errorResponse: %s", httpStatusCode, responseBody));

                                image.imageUploadStatusCode = httpStatusCode;
                                image.imageUploadStatus = FFImageUploadStatus.FAILED;
                            }
                        });

                    } catch (SocketTimeoutException | SocketException | SSLException | UnknownHostException e) {
                        // Timeout, socket, SSL and unknown-host errors are all recorded as status
                        // code 408 (HTTP Request Timeout), even when the cause is DNS or SSL. This
                        // catch must come before the IOException one because all four types are
                        // IOException subclasses.
                        Log.e("fujifilm.spa.sdk", "Failed upload with timeout exception", e);

                        image.imageUploadStatus = FFImageUploadStatus.FAILED;
                        image.imageUploadStatusCode = 408;
                        logQueue.addLog(new SPALogRequest("Error", Arrays.toString(e.getStackTrace()), e.getMessage(), 0, "SPAUploadTask"));
                    } catch (IOException e) {
                        Log.e("fujifilm.spa.sdk", "Failed upload with an unknown exception", e);

                        // No status code is set here, so imageUploadStatusCode keeps whatever
                        // value it had before.
                        image.imageUploadStatus = FFImageUploadStatus.FAILED;
                        logQueue.addLog(new SPALogRequest("Error", Arrays.toString(e.getStackTrace()), e.getMessage(), 0, "SPAUploadTask"));
                    }
                }
            } else {
                // An invalid image fails without any request and without a log entry.
                image.imageUploadStatus = FFImageUploadStatus.FAILED;
            }
        } else {
            // A disabled image is SKIPPED, which onPostExecute reports as a success.
            image.imageUploadStatus = FFImageUploadStatus.SKIPPED;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void v) {
        // A cancelled task calls no listener method. A status other than FINISHED, SKIPPED or
        // FAILED, such as IN_PROGRESS, gets no callback either.
        if (!isCancelled()) {
            if (image.imageUploadStatus == FFImageUploadStatus.FINISHED || image.imageUploadStatus == FFImageUploadStatus.SKIPPED) {
                listener.onSuccessUploadingImage(image);
            } else if (image.imageUploadStatus == FFImageUploadStatus.FAILED) {
                listener.onErrorUploadingImage(image);
            }
        }
    }

    /**
     * Sends the image URL and its authorization header to baseUrl plus "/urls" through
     * UrlUploader, and handles the response in the same way as the file path.
     */
    private void uploadFromUrl() {
        URL imageUrl = image.url;
        String authorizationHeader = image.getAuthorizationHeader();
        try {
            String spaFetchUrl = baseUrl + "/urls";
            UrlUploader upload = new UrlUploader(spaFetchUrl, logQueue);
            upload.addHeader("Authorization", "APIKey=" + apiKey);
            upload.start(imageUrl.toString(), authorizationHeader);
            upload.setHandler(new FujifilmFileUploadHandler() {
                @Override
                public void onSuccess(String responseBody, int httpStatusCode) {
                    try {
                        image.imageUploadStatusCode = httpStatusCode;
                        // The response is read as a JSON array and only its first element is used.
                        // An empty array or a missing ResourceLocation throws JSONException, which
                        // marks the image FAILED.
                        JSONArray resObj = new JSONArray(responseBody);
                        JSONObject fileResponse = resObj.getJSONObject(0);
                        String resourceLocation = fileResponse.get("ResourceLocation").toString();

                        try
                        {
                            // Width and height are optional. Any problem reading them, such as a
                            // missing key or non-numeric text, falls to the inner catch, which
                            // only logs a warning, and the image still finishes.
                            final Object imageWidthObj = fileResponse.get("ImageWidth");
                            final Object imageHeightObj = fileResponse.get("ImageHeight");

                            if(imageWidthObj != null && imageHeightObj != null) {
                                long imageWidth = Long.parseLong(imageWidthObj.toString());
                                long imageHeight = Long.parseLong(imageHeightObj.toString());

                                // Both values must be positive. For example, width "1200" with
                                // height "0" sets neither, and the image keeps its previous size.
                                if (imageWidth > 0 && imageHeight > 0) {
                                    image.setImageWidth(imageWidth);
                                    image.setImageHeight(imageHeight);
                                }
                            }

                        }catch (Exception e) {
                            Log.w("fujifilm.spa.sdk", "Failed to parse image width/height from FileUrlUpload response: " + e.getMessage());
                        }
                        image.setmSPAUrl(resourceLocation);
                        image.imageUploadStatus = FFImageUploadStatus.FINISHED;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        image.imageUploadStatus = FFImageUploadStatus.FAILED;
                        logQueue.addLog(new SPALogRequest("Error", Arrays.toString(e.getStackTrace()), e.getMessage(), 0, "SPAUploadTask"));
                    }
                }

                @Override
                public void onFailure(String responseBody, int httpStatusCode) {
                    Log.e("fujifilm.spa.sdk",  httpStatusCode + " " + responseBody);

                    // As in the file path, an HTTP failure records the code and FAILED but adds
                    // nothing to logQueue.
                    image.imageUploadStatusCode = httpStatusCode;
                    image.imageUploadStatus = FFImageUploadStatus.FAILED;
                }
            });

        } catch (SocketTimeoutException | SocketException | SSLException | UnknownHostException e) {
            Log.e("fujifilm.spa.sdk",  "Failed upload with timeout exception", e);

            image.imageUploadStatus = FFImageUploadStatus.FAILED;
            // Network-level errors get the same 408 status code as in doInBackground.
            image.imageUploadStatusCode = 408;
            logQueue.addLog(new SPALogRequest("Error", Arrays.toString(e.getStackTrace()), e.getMessage(), 0, "SPAUploadTask"));
        } catch (IOException | JSONException | KeyManagementException | NoSuchAlgorithmException e) {
            Log.e("fujifilm.spa.sdk",  "Failed upload with an exception", e);

            image.imageUploadStatus = FFImageUploadStatus.FAILED;
            logQueue.addLog(new SPALogRequest("Error", Arrays.toString(e.getStackTrace()), e.getMessage(), 0, "SPAUploadTask"));
        }
    }
}
