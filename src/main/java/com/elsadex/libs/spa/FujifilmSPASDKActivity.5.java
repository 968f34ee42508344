package com.elsadex.libs.spa;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.FFImageUploadStatus;
import com.elsadex.libs.spa.models.FFUploadPhase;
import com.elsadex.libs.spa.models.LocationFixFailReason;
import com.elsadex.libs.spa.utils.CustomFFImageSerializer;
import com.elsadex.libs.spa.utils.SPAHelper;
import com.elsadex.libs.spa.utils.SPAUploadTask;
import com.elsadex.libs.spa.utils.ThumbnailGenerationQueue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FujifilmSPASDKActivity extends AppCompatActivity
        implements ProgressOverlay.ActivityCallbacks, AddMorePhotosListener,
        BraintreeCheckoutListener, ImageTrayDragListener, SPAThumbnailTaskListener, SPAUploadTaskListener {

    private static final int RC_ADDRESS = 100;
    private static final int RC_LOCATION = 200;
    private static final int RC_CARD_READER = 300;
    private static final int POSITION_DONE = 1;
    private static final int POSITION_BACK = 0;
    private static final int POSITION_CANCEL = 2;
    private static final String TAG = "fujifilm.spa.sdk";

    // region Private Properties

    private static final int PROCESSOR_COUNT = Runtime.getRuntime()
            .availableProcessors();
    private List<FFImage> images;
    private final ArrayList<FFImage> additionalImages = new ArrayList<>();
    private List<FFImage> newlyAddedImages;
    private final WebAppInterface webAppInterface = new WebAppInterface();
    private WebView webView;
    private List<String> cartImageIndexes;
    private LinkedHashMap<String, FFImage> addedImagesByUid;
    private boolean cancelButtonDisabled;
    private boolean doneButtonDisabled;
    private MaterialDialog cancelDialog;
    private MaterialDialog genericLocationErrorDialog;
    private MaterialDialog locationDisabledDialog;
    private MaterialDialog addressDialog;
    private MaterialDialog gpsOnlyDialog;
    private MaterialDialog cameraDeniedDialog;
    private String accessToken;
    private String apiKey;
    private FFUploadPhase uploadPhase;
    private final Object cartLock = new Object();
    private final Object uploadLock = new Object();
    private String orderId;
    private boolean imagesLoaded;
    private boolean addingToCart;
    private boolean backPressed;
    private boolean cartPending;
    private int imageCount;
    private int retryCount;
    private int itemsPurchased;
    private String promoCode;
    private String deliveryType;
    private String entryPoint;
    private String pickupLocation;
    private int addressValidationErrors;
    private String exitPoint;
    private String exitMethod;
    private boolean loadingDimmed;
    private boolean loadCompletePending;
    private DisplayImageOptions displayImageOptions;
    /* Used to keep track of the upload tasks running */
    private ArrayList<SPAUploadTask> uploadTasks;
    private ThumbnailGenerationQueue thumbnailQueue;
    private boolean exiting;
    private boolean locationRequestPending;
    private String baseUrl;
    private String braintreeToken;
    /* Used to display the loading overlay */
    private Dialog loadingDialog;
    private ProgressOverlay loadingView;
    private MaterialDialog busyDialog;
    private boolean dialogShown;
    private boolean exitPending;
    private final Object cartLock2 = new Object();
    private int pendingRequestId;
    private boolean addingToSelection;
    private boolean cartRequested;
    private List<FFImage> selectedImages;
    private final ArrayList<ContactInfo> imageReferences = new ArrayList<>();
    private Context appContext;
    private SPALogQueue logQueue;

    private static boolean sdkInitialized       =   false;
    private final int[] dimensions;

    private final Object pendingRequestsLock = new Object();
    private boolean addMorePhotosEnabled;
    private LocationManager locationManager;
    private final LocationListener locationListener;

    class ContactInfo {
        public String name;
        public int code;
        public String message;

    }

    private final String sessionId;

    private FujifilmSPA.SdkEnvironment environment;

    // region ScreenFlow Interaction

    @Override
    public void onToolbarBackPressed() {
        onBackPressed();
    }

    @Override
    public void onToolbarExitPressed() {
        if (cancelButtonDisabled) {
            return;
        }

        backPressed = false;
        if (canShowDialog(cancelDialog)) {
            dismissDialogsExcept(cancelDialog);
            cancelDialog.show();
        }
    }

    @Override
    public void evaluateToolbarActionJs(String jsAction) {
        evaluateJs(jsAction);
    }

    private static class PersistedState implements Serializable {
        private final String name;
        private final boolean enabled;
        private final int count;
        private final String label;
        PersistedState(String name, boolean enabled, int count, String label) {
            this.name = name;
            this.enabled = enabled;
            this.count = count;
            this.label = label;
        }

        String getName() {
            return name;
        }

        boolean getEnabled() {
            return enabled;
        }

        int getCount() {
            return count;
        }

        String getLabel() {
            return label;
        }
    }

    /**
     * Fires when no location fix arrives in time; it reports an error only if nothing was received
     * and always stops updates and the timer.
     */
    private final class LocationTimeoutTask extends TimerTask {
        @Override
        public void run() {
            Log.w(TAG, "Location request timed out :(");
            if (!locationReceived) {
                showLocationError(LocationFixFailReason.ERROR);
            }
            stopLocationUpdates();
            locationTimer2.cancel();
            locationTimer2.purge();
        }
    }


    private final class ServerUnavailableTask extends TimerTask {
        @Override
        public void run() {
            // Reports SERVER_UNAVAILABLE only if the server has not answered by the time this task
            // runs.
            if (!serverResponded)
                handleError2(ErrorCode.SERVER_UNAVAILABLE);
        }
    }

    // region Thumbnail Queueing

    /**
     * Starts the thumbnail generation, if possible
     */
    private void startThumbnailGeneration() {
        // If the images are not loaded yet, the request is stored in loadCompletePending and the
        // method returns without generating anything.
        synchronized (cartLock) {
            if (!imagesLoaded) {
                loadCompletePending = true;
                return;
            }
        }
        requestUserImages();
        if (imageCount > 0 && images.size() > 0) {
            Log.d(TAG, "Start Creating Thumbnails");
            for (FFImage image : images) {
                thumbnailQueue.enqueueImage(appContext, image, false);
            }
        }

        if (thumbnailQueue != null)
            thumbnailQueue.resume();
    }

    /**
     * Creates a JSON formatted string for the given images
     */
    private String imagesToJson(List<FFImage> images) {
        final GsonBuilder builder = new GsonBuilder();
        // register your type adapter
        builder.registerTypeAdapter(FFImage.class, new CustomFFImageSerializer());
        final Gson gson = builder.create();
        return gson.toJson(images);
    }

    @Override
    public void onFinishedCreatingThumbnail(FFImage currentImage, String thumbnailUrl, boolean useUniqueIdentifier) {
        Log.d(TAG, String.format("Created a thumbnail for image at index %d", currentImage.index));
        if (useUniqueIdentifier) {
            evaluateJs(String.format(Locale.US,
                    "fromAppGetThumbnailWithUniqueId('%s','%s')",
                    thumbnailUrl, currentImage.getUniqueIdentifier()));
        } else {
            evaluateJs(String.format(Locale.US,
                    "fromAppGetThumbnail('%s',%d)",
                    thumbnailUrl, currentImage.index));
        }
    }

    // endregion

    // region Uploading

    private void requestUserImages() {
        // Guards against sending the image list to the page more than once while a request is
        // still open.
        if (locationRequestPending) {
            return;
        }
        locationRequestPending = true;
        evaluateJs(String.format(Locale.US, "fromAppGetUserImages('%s')", imagesToJson(images)));

    }


    private void prioritizeImages() {
        // cartImageIndexes holds decimal strings that index into images; a non-numeric or
        // out-of-range entry throws.
        for (String index : cartImageIndexes) {
            FFImage image = images.get(Integer.parseInt(index));
            if (image != null && image.imageUploadStatus != FFImageUploadStatus.FINISHED
                    && !addedImagesByUid.containsKey(image.getUniqueIdentifier())) {
                addedImagesByUid.put(image.getUniqueIdentifier(), image);
            }
        }
        Log.d(TAG, String.format("Prioritized Images size %d ", addedImagesByUid.size()));
        // Uploads start if there is anything to send; otherwise the cart is sent to the page right
        // away.
        if (!addedImagesByUid.isEmpty() || !cartImageIndexes.isEmpty()
                || !selectedImages.isEmpty() || !newlyAddedImages.isEmpty()) {
            // Sets the flag that startUpload requires; without it startUpload would only record
            // cartRequested.
            addingToSelection = true;
            startUpload();
        } else {
            Log.d(TAG, "No images to prioritize");
            sendCartImages();
        }
    }

    /**
     * Thumbnails use 3 loader threads in FIFO order with memory entries capped at 360x360, and the
     * disk cache has no size limit.
     */
    private void configureImageLoader(Context context){
        File cacheDir = StorageUtils.getOwnCacheDirectory(appContext, "cloud-thumbnail-cache");
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.placeholder)
                .showImageOnFail(R.drawable.img_broken_media)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY)
                .defaultDisplayImageOptions(defaultOptions)
                .threadPoolSize(3)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .tasksProcessingOrder(QueueProcessingType.FIFO)
                .memoryCacheExtraOptions(360, 360)
                .build();
        ImageLoader.getInstance().init(config);
        displayImageOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .considerExifParams(false)
                .build();
    }

    private void startUpload() {
        synchronized (cartLock2) {
            // Uploads start only when addingToSelection was set by the caller; otherwise the
            // request is remembered in cartRequested and the method returns without starting
            // anything. The flag is consumed here, so each grant starts at most one pass.
            if (addingToSelection) {
                addingToSelection = false;
            } else if (!addingToSelection) {
                cartRequested = true;
                Log.w(TAG, "Waiting for uploads to start due to missing data from integrator.");
                return;
            }
        }
        // Caps concurrent uploads at the larger of twice the core count and 10, so a 4-core device
        // gets max(8, 10) = 10 and an 8-core device gets 16.
        int maxNumberUploaders = Math.max((PROCESSOR_COUNT * 2), 10);

        uploadPhase = FFUploadPhase.IN_PROGRESS;

        Log.d(TAG, "Starting Upload");

        if (images.size() + additionalImages.size() > 0) {
            int activeUploaders = 0;
            /* Check how many tasks are still available */
            for (SPAUploadTask task : uploadTasks) {
                if (task != null) {
                    if (task.getStatus() != AsyncTask.Status.FINISHED) {
                        activeUploaders++;
                    }
                }
            }

            // Cart images in addedImagesByUid are started before the selectedImages batch, so cart
            // items get upload slots first.
            for (FFImage ffImage : addedImagesByUid.values()) {
                if (activeUploaders >= maxNumberUploaders) {
                        break;
                }
                if (ffImage != null) {
                    braintreeToken = ffImage.getUniqueIdentifier();
                    SPAUploadTask task =
                            new SPAUploadTask(apiKey, accessToken, ffImage, this, appContext, logQueue);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    uploadTasks.add(task);
                    activeUploaders++;
                } else {
                    // A null entry marks the phase COMPLETE even though other entries in the loop
                    // may still start tasks afterwards.
                    uploadPhase = FFUploadPhase.COMPLETE;
                }
            }

            /* Start the addMorePhotos next batch tasks */
            for (FFImage ffImage : selectedImages) {
                if (activeUploaders >= maxNumberUploaders) {
                    return;
                }
                if (ffImage != null) {
                    braintreeToken = ffImage.getUniqueIdentifier();
                    SPAUploadTask task =
                            new SPAUploadTask(apiKey, accessToken, ffImage, this, appContext, logQueue);
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    uploadTasks.add(task);
                    activeUploaders++;
                } else {
                    uploadPhase = FFUploadPhase.COMPLETE;
                }
            }
        } else {
            Log.d(TAG, String.format("startUpload: Should show add more photos: %s",
                    addMorePhotosEnabled ? "True" : "False"));

            // With no images at all, the activity exits with NO_VALID_IMAGES unless the user can
            // still add photos.
            if (!addMorePhotosEnabled) {
                finishWithStatus(ErrorCode.NO_VALID_IMAGES);
            }
        }
    }

    private void moveToNextBatch() {
        /* Shift over the new batch */
        selectedImages.addAll(newlyAddedImages);
        /* Make sure we clear the newly added Images array so it can be used next time.*/
        newlyAddedImages.clear();
        /* Start the upload */
        startUpload();
    }

    @Override
    public void onErrorUploadingImage(final FFImage ffImage) {
        ffImage.uploadTryCount++;
        ffImage.imageUploadStatus = FFImageUploadStatus.FAILED;

        // uploadTryCount starts the retry logic: the first failure retries once, the second
        // failure ends the session with an error.
        if (ffImage.uploadTryCount > 1) {
            /* retry failed too many times, so we assume we can't recover */
            Log.e(TAG, String.format("Upload failed %d times for image: %s\n" +
                    "show FATAL_ERROR dialog",
                    ffImage.uploadTryCount, ffImage.getUniqueIdentifier()));
            ErrorCode status = ErrorCode.FATAL_ERROR;
            // On Stage the failure is only shown as a dialog and the activity stays open; other
            // environments exit through handleError2 with a status code.
            if(environment == FujifilmSPA.SdkEnvironment.Stage){

                // Status 408 is treated like a lost connection, so a timeout shows the no-internet
                // message even while connected.
                if(SPAHelper.IsConnectedToInternet(this) && ffImage.imageUploadStatusCode != 408){
                   showErrorDialog(R.string.upload_failed_stage);
                }else{
                    showErrorDialog(R.string.no_internet_upload_failure_stage);
                }

            }else{
                if (SPAHelper.IsConnectedToInternet(this)) {
                    if (ffImage.imageUploadStatusCode == 408) {
                        status = ErrorCode.NO_INTERNET;
                    }
                } else {
                    status = ErrorCode.NO_INTERNET;
                }

                handleError2(status);
            }
        } else {
            /* retry is a one-shot attempt only */
            if(ffImage.imageUploadStatusCode == 408){
                Timer timer = new Timer();
                TimerTask timerTask = new TimerTask() {
                    @Override public void run() {
                        /* make a new attempt after 5 seconds */
                        final FFImage finalFfImage = ffImage;
                        // This runs on the Timer thread, not the UI thread; the task is still
                        // started on the shared AsyncTask pool.
                        SPAUploadTask task =
                                new SPAUploadTask(apiKey, accessToken, finalFfImage, FujifilmSPASDKActivity.this, appContext, logQueue);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        uploadTasks.add(task);
                    }
                };
               timer.schedule(timerTask, 5000); // 5 seconds
            }else {

                /* make a new attempt */
                SPAUploadTask task =
                        new SPAUploadTask(apiKey, accessToken, ffImage, this, appContext, logQueue);
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                uploadTasks.add(task);
            }
        }
    }


    @Override public void onSuccessUploadingImage(FFImage ffImage) {
        if (!exiting) {
            // uploadLock serialises success callbacks so the batch lists and counters are updated
            // by one upload at a time.
            synchronized (uploadLock) {
                retryCount++;
                // remove reports whether the image was in each batch; it is removed from both so a
                // finished image is never picked again.
                boolean containedInNewBatch = selectedImages.remove(ffImage);
                final boolean containedInOldBatch = newlyAddedImages.remove(ffImage);
                // imageCount grows only for images that came solely from newlyAddedImages.
                if (containedInOldBatch && !containedInNewBatch) {
                    imageCount++;
                }
                FFImage containedInCart = addedImagesByUid.remove(ffImage.getUniqueIdentifier());
                /* Add the image to the cart only if it was in the selected images */
                if (containedInNewBatch || containedInOldBatch || containedInCart != null) {
                    // A negative index marks an image with no position in the original list, so
                    // the web page is told about it by unique identifier instead of index.
                    evaluateJs(ffImage
                            .index > -1 ? String.format(Locale.US,
                            "fromAppGetUploadedImage(%d,'%s', %d, %d)", ffImage.index,
                            ffImage.getmSPAUrl(), ffImage.getImageWidth(),
                            ffImage.getImageHeight())
                            : String.format(Locale.US,
                                    "fromAppGetUploadedImageForUniqueIdentifier('%s', '%s', %d, %d)",
                                    ffImage.getUniqueIdentifier(), ffImage.getmSPAUrl(),
                                    ffImage.getImageWidth(),
                                    ffImage.getImageHeight()));
                }
                // Cart images are sent only once every prioritized cart upload has finished, that
                // is when addedImagesByUid is empty.
                if (cartPending) {
                    if (addedImagesByUid.isEmpty()) {
                        sendCartImages();
                    }
                }
                if (selectedImages.size() > 0 || addedImagesByUid.size() > 0) {
                    if (containedInNewBatch || containedInOldBatch || containedInCart != null) {
                        /* Start the next task when we have one successfully finished */
                        SPAUploadTask task = null;
                        // One finished upload starts at most one new task, keeping the number of
                        // running uploads steady. Cart images are still drained before selected
                        // images.
                        if (addedImagesByUid.isEmpty()) {
                            for (int index = 0; index < selectedImages.size(); index++) {
                                FFImage selectedImage = selectedImages.get(index);
                                if (selectedImage.imageUploadStatus
                                        == FFImageUploadStatus.NOT_STARTED) {
                                    braintreeToken = selectedImage.getUniqueIdentifier();
                                    task = new SPAUploadTask(apiKey, accessToken,
                                            selectedImage, this, appContext, logQueue);
                                    break;
                                }
                            }
                        } else {
                            for (Map.Entry<String, FFImage> addedImage : addedImagesByUid
                                    .entrySet()) {
                                FFImage selectedImage = addedImage.getValue();
                                if (selectedImage.imageUploadStatus
                                        == FFImageUploadStatus.NOT_STARTED) {
                                    braintreeToken = selectedImage.getUniqueIdentifier();
                                    task = new SPAUploadTask(apiKey, accessToken,
                                            addedImagesByUid.get(braintreeToken), this, appContext, logQueue);
                                    break;
                                }
                            }
                        }
                        if (task != null) {
                            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        }
                        // The task may be null when no NOT_STARTED image remains; it is still
                        // added to uploadTasks, which is why the counting loop skips nulls.
                        uploadTasks.add(task);
                    }
                } else if (newlyAddedImages.size() > 0) {
                    uploadPhase = FFUploadPhase.READY_FOR_NEXT_BATCH;
                    moveToNextBatch();
                } else {
                    uploadPhase = FFUploadPhase.COMPLETE;
                }
            }
        } else {
            Log.d(TAG, String.format("Upload cancelled, uploaded %d out of %d images to SPA", retryCount, imageCount));
        }
    }


    // endregion

    // region Result Passing

    private void finishWithStatus(ErrorCode errorCode) {
        finishActivityWithStatus(errorCode, "");
    }

    private void finishActivityWithStatus(final ErrorCode errorCode, final String message) {
        Log.d(TAG, "finishActivityWithSDKStatus " + errorCode.toString() + " " + errorCode.getStatusCode());
        if (webView != null) {
            evaluateJs("fromAppExiting()");
        }
        cancelUploads();

        runOnUiThread(new Runnable() {
            @Override public void run() {
                if (webView != null) {
                    webView.stopLoading();
                }
            }
        });

        int exitAlias;

        // Navigation button press has priority over order complete status.
        if (errorCode == ErrorCode.ORDER_COMPLETE && !backPressed) {
            exitAlias = POSITION_DONE;
            exitMethod = "Done Button";
        } else if (backPressed) {
            exitAlias = POSITION_BACK;
            exitMethod = "Back Button";
        } else {
            exitAlias = POSITION_CANCEL;
            exitMethod = "Cancel Button";
        }
        // exitPoint must be non-null here, or isEmpty throws before the activity finishes.
        if(!exitPoint.isEmpty() && !exitMethod.isEmpty()){
            Intent intent = new Intent("com.elsadex.libs.spa.Analytics.Event");
            intent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_EXIT");
            intent.putExtra("EXTRA_NUMBER_OF_ITEMS_PURCHASED", itemsPurchased);
            intent.putExtra("EXTRA_EXIT_POINT", exitPoint);
            intent.putExtra("EXTRA_PROMO_CODE", promoCode);
            intent.putExtra("EXTRA_DELIVERY_TYPE", deliveryType);
            intent.putExtra("EXTRA_ENTRY_POINT", entryPoint);
            intent.putExtra("EXTRA_PICKUP_LOCATION", pickupLocation);
            intent.putExtra("EXTRA_EXIT_METHOD", exitMethod);
            intent.putExtra("EXTRA_ADDRESS_VALIDATION_ERRORS", addressValidationErrors);
            Log.d(TAG, "Cancel Broadcast Sent");
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }

        exiting = true;
        addingToCart = false;
        // Set the result to cancel and provide a status/message so the client dev can react appropriately.
        dismissDialogsExcept(null);
        Intent data = new Intent();
        data.putExtra("STATUS_CODE", errorCode.getStatusCode());
        data.putExtra("STATUS_MESSAGE", ErrorCode.getStatusMessage(errorCode, this, message));
        // A pendingRequestId of -1 means there is nothing to report, so the PROMO_ERROR extra is
        // left out.
        if (pendingRequestId != -1) data.putExtra("PROMO_ERROR", pendingRequestId);
        data.putExtra("EXTRA_EXIT_METHOD", exitAlias);

        // Every exit, including a completed order, returns RESULT_CANCELED; callers should read
        // STATUS_CODE in the data instead.
        setResult(RESULT_CANCELED, data);

        Intent localIntent = new Intent("FUJIFILM_SPA_ACTION_CLOSED_PHOTO_SERVICE");
        localIntent.putExtra("STATUS_CODE", errorCode.getStatusCode());
        localIntent.putExtra("STATUS_MESSAGE", ErrorCode.getStatusMessage(errorCode, this, message));
        localIntent.putExtra("EXTRA_EXIT_METHOD", exitAlias);
        // Falls back to the activity as context so the close broadcast is still sent when
        // appContext was never set.
        if (appContext == null) {
            appContext = this;
        }
        LocalBroadcastManager.getInstance(appContext).sendBroadcast(localIntent);


        // Finish the activity.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        }else{
            finish();
        }
    }


    /**
     * Evaluate a string of javascript
     *
     * @param script the javascript to evaluate in the web view
     */
    private void evaluateJs(String script) {
        // Backslashes are doubled before the script runs, so escape sequences inside the embedded
        // strings reach the page literally.
        final String escaped = script.replace("\\", "\\\\");
        runOnUiThread(new Runnable() {
            @Override public void run() {
                // evaluateJavascript exists from KitKat; older releases run the script through a
                // javascript: URL instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(escaped, null);
                } else {
                    webView.loadUrl(String.format("javascript: %s", escaped));
                }
            }
        });
    }

    /**
     * Each cart entry pairs the image index with its uploaded URL; a JSON error ends the session
     * with FATAL_ERROR.
     */
    private void sendCartImages() {
        cartPending = false;
        JSONArray json = new JSONArray();
        for (String index : cartImageIndexes) {
            FFImage image = images.get(Integer.parseInt(index));
            try {
                JSONObject obj = new JSONObject();
                obj.put("imageIndex", image.index);
                obj.put("resourceLocation", image.getmSPAUrl());
                json.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "unable to format JSON for cart images");
                handleError2(ErrorCode.FATAL_ERROR);
            }
        }
        evaluateJs(String.format(Locale.US, "fromAppGetImagesInCart('%s')", json.toString()));
    }

    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                                     @NonNull int[] grantResults) {
        switch (requestCode) {
            case RC_ADDRESS:
                // An empty grantResults array counts as a denial.
                if ((grantResults.length > 0) && (grantResults[0]
                        == PackageManager.PERMISSION_GRANTED)) {
                    webAppInterface.openAddressPicker(orderId);
                }
                break;
            case RC_LOCATION:
                if ((grantResults.length > 0) && (grantResults[0]
                        == PackageManager.PERMISSION_GRANTED)) {
                    webAppInterface.getGPSCoordinates();
                } else {
                    // If Android will still show the rationale, the user can be asked again and no
                    // dialog is shown; otherwise the address dialog explains the permanent denial.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.ACCESS_FINE_LOCATION)) {
                        showLocationError(LocationFixFailReason.PERMISSION_DENIED);
                    } else {
                        showLocationError(LocationFixFailReason.PERMISSION_DENIED_NEVER_ASK_AGAIN);
                    }
                }
                break;
            case RC_CARD_READER:
                if ((grantResults.length > 0) && (grantResults[0]
                        == PackageManager.PERMISSION_GRANTED)) {
                    startCardScan();
                } else {
                    final boolean show = ActivityCompat.shouldShowRequestPermissionRationale(this,
                            Manifest.permission.CAMERA);
                    showCameraPermissionDialog(show);
                }
                break;
            default:
                break;
        }
    }

    private void showCameraPermissionDialog(boolean show) {
        // The camera dialog is shown only when no rationale is available, which means the
        // permission was permanently denied.
        if (!show) {
            cameraDeniedDialog.show();
        }
    }

    private void showLocationError(final LocationFixFailReason reason) {
        if (isCurrentlyActive()) {
            evaluateJs("fromAppGetGPSCoordinatesFailed()");
            // The dialog is shown on the UI thread because this may be called from timer or
            // location threads.
            runOnUiThread(new Runnable() {
                @Override public void run() {
                    switch (reason) {
                        case SERVICES_DISABLED:
                            locationDisabledDialog.show();
                            break;
                        case GPS_ONLY:
                            gpsOnlyDialog.show();
                            break;
                        case PERMISSION_DENIED_NEVER_ASK_AGAIN:
                            addressDialog.show();
                            break;
                        case PERMISSION_DENIED: {
                            break;
                        }
                        default:
                            genericLocationErrorDialog.show();
                            break;
                    }
                }
            });
        }
    }


    private void stopLocationUpdates() {
        // removeUpdates runs only while the fine-location permission is granted.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            locationManager.removeUpdates(locationListener);

        }
    }

    private void setLoadingOverlay(boolean visible, String text, boolean dismissWebView, boolean dim) {
        // The overlay state is left alone while another dialog or the busy dialog is showing, so
        // the two never cover each other.
        if (!dialogShown && !busyDialog.isShowing()) {
            exitPending = dismissWebView;
            loadingDimmed = dim;
            if (dim) {
                loadingView.dimBackground();
            } else {
                loadingView.clearBackground();
            }
            // The overlay is never shown while the activity is finishing, which keeps it off a
            // closing window.
            if (visible && !isFinishing()) {
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }
            } else {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
            loadingView.setMessage(text);
        }
    }




}
