package com.elsadex.libs.spa;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.elsadex.libs.spa.adapters.ImageTrayAdapter;
import com.elsadex.libs.spa.callbacks.ActivityCallbacks;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.NewPauseOnScrollListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.FFUploadPhase;
import com.elsadex.libs.spa.models.LocationFixFailReason;
import com.elsadex.libs.spa.utils.SPAHelper;
import com.elsadex.libs.spa.utils.ThumbnailGenerationQueue;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FujifilmSPASDKActivity extends AppCompatActivity implements ActivityCallbacks, AddMorePhotosListener,
        BraintreeCheckoutListener, ImageTrayDragListener, SPAThumbnailTaskListener, SPAUploadTaskListener {

    private static final String TAG = "fujifilm.spa.sdk";
    private static final String GLOBAL_IMAGE_SET_ID = "GLOBAL";

    private static boolean sdkInitialized = false;

    // A reference to the application context
    private Context appContext;

    // Keep track of added images by unique identifier
    private LinkedHashMap<String, FFImage> addedImagesByUid;

    // Images registered from the cart
    private final ArrayList<FFImage> selectedImages2 = new ArrayList<>();

    // An array of boundary rectangles selected from the webpage.
    private JSONArray apertureBoundaries;
    private float apertureLeft;
    private float apertureTop;
    private float apertureRight;
    private float apertureBottom;
    private String apertureId;

    // Set to true when the user is adding images from the cart
    private boolean addingToSelection;

    // The list of new images added by the user
    private List<FFImage> newlyAddedImages;

    private FFUploadPhase uploadPhase;

    private boolean backEnabled;

    private ThumbnailGenerationQueue thumbnailQueue;

    // The layout manager for the image tray
    private RecyclerView.LayoutManager imageTrayLayoutManager;

    private final WebAppInterface webAppInterface = new WebAppInterface();

    // The set of all images that the user has selected
    private List<FFImage> images;
    // A counter for the images, so we can return them to the web browser in the
    // same order they were delivered
    private int nextImageIndex;
    // This is the current number of images added to the cart
    private int imageCount;

    private boolean imagesLoaded;

    private boolean containerProvided;

    // Keep track of whether add more photos feature is enabled
    private boolean addMorePhotosEnabled;

    private final Object cartLock = new Object();
    private final Object cartLock2 = new Object();

    private final int[] dimensions;

    private final ArrayList<ContactInfo> imageReferences = new ArrayList<>();

    private final Object pendingRequestsLock = new Object();

    private boolean cartImagesFetchPending;

    private boolean brandingEnabled;
    private ImageTrayAdapter imageTrayAdapter;
    private RecyclerView imageTrayView;
    private FFBrandingInfo brandingInfo;

    private String callbackUrl;

    /**
     * This task runs on the timer thread. It shows an error only if no location fix arrived before
     * the timeout, and it always stops updates and the timer.
     */
    private final class LocationTimeoutTask extends TimerTask {

        @Override
        public void run() {
            Log.w(TAG, "Location request timed out :(");

            // Show the location error if no location was received
            if (!locationReceived) {
                showLocationError(LocationFixFailReason.ERROR);
            }

            // Stop location updates
            stopLocationUpdates();

            // Cancel and purge the timer
            locationTimer2.cancel();
            locationTimer2.purge();
        }

    }

    private final class ServerUnavailableTask extends TimerTask {

        @Override
        public void run() {

            // The unavailable error is reported only if no server response was recorded by the
            // time the task runs.
            if (!serverResponded) {
                handleError2(ErrorCode.SERVER_UNAVAILABLE);
            }

        }

    }

    class ContactInfo {
        public String name;
        public int code;
        public String message;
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
     * Stores the images loaded from the cart and indexes them
     *
     *  @param images List of images to process from image cart
     */
    private void onImagesLoaded(ArrayList<FFImage> images) {
        this.images = images;

        for (FFImage ffImage : this.images) {
            // Assign each image an index so we know what order
            // to return them to JS in
            ffImage.index = nextImageIndex++;

            // Cart images that have no set are put into the global set, so they appear in the
            // image tray, which shows only global images.
            if (ffImage.getUserImageSet().isEmpty()) {
               ffImage.addUserImageSet(GLOBAL_IMAGE_SET_ID);
            }

        }

        // Setting the loaded flag and the count under cartLock lets readers on other threads see
        // both values together.
        synchronized (cartLock) {
            // Mark images as loaded
            imagesLoaded = true;

            imageCount = this.images.size();
        }

        // Thumbnails are generated only once a container exists. Otherwise generation waits for
        // the container to be provided.
        if (containerProvided) {
            startThumbnailGeneration();
        }

    }

    private void processLoadedImages(ArrayList<FFImage> images) {
        if (images != null) {

            for (FFImage ffImage : images) {
                // Register the image and reset its index.
                registerImage(ffImage);

                // Thumbnail generation runs asynchronously through the queue.
                thumbnailQueue.enqueueImage(this, ffImage, true);
            }

            int addedImageCount = addedImagesByUid.size();

            // Start uploading the images if no upload is in progress.
            if (addedImageCount > 0) {
                // A new batch starts only when no upload is running. This keeps the cart load from
                // interrupting an upload that is already in progress.
                if (uploadPhase == FFUploadPhase.COMPLETE ||
                        uploadPhase == FFUploadPhase.NOT_STARTED)
                    moveToNextBatch();
            }

            // Hi-res requests that arrived while the cart was still being fetched were queued in
            // imageReferences. Clearing the pending flag and replaying those requests under one
            // lock means no request is dropped or replayed twice.
            synchronized (pendingRequestsLock) {

                // Allow hi-res image requests to go through
                cartImagesFetchPending = false;

                // Execute the pending hi-res image requests.
                for (ContactInfo contactInfo: imageReferences) {
                    webAppInterface.getHiResImageData(contactInfo.name, true, contactInfo.code, contactInfo.message);
                }

                // Clear the references
                imageReferences.clear();
            }
        }
    }

    /**
     * Adds the images the user picked from the image picker.
     * @param chosenImages A list of images that the user has chosen
     */
    private void onImagesPicked(ArrayList<FFImage> chosenImages) {
        Log.d(TAG, String.format("Got %d images from the image picker", chosenImages.size()));

        int currentOrderBy = images.size();
        HashMap<String, FFImage> existingImagesAssigned = new HashMap<>();
        HashMap<String, FFImage> existingImagesUnassigned = new HashMap<>();

        // Split the existing images into those already tagged with the current
        // image set and all others.
        synchronized (images) {
            // In PHOTOBOOK mode an image counts as assigned only if it was also picked again, so
            // images in the set that were not re-picked fall into the unassigned map and keep
            // their set tag. In other modes any image tagged with the current set counts as
            // assigned.
            if (callbackUrl.equals("PHOTOBOOK")) {
                for (FFImage ffImage : images) {
                    if (chosenImages.contains(ffImage) && ffImage.getUserImageSet().contains(callbackUrl)) {
                        existingImagesAssigned.put(ffImage.getUniqueIdentifier(), ffImage);
                    }
                    else {
                        existingImagesUnassigned.put(ffImage.getUniqueIdentifier(), ffImage);
                    }
                }

            } else {
                for (FFImage ffImage : images) {
                    if (ffImage.getUserImageSet().contains(callbackUrl)) {
                        existingImagesAssigned.put(ffImage.getUniqueIdentifier(), ffImage);
                    }
                    else {
                        existingImagesUnassigned.put(ffImage.getUniqueIdentifier(), ffImage);
                    }
                }

            }
        }

        // This flag is cleared before the loop below, so the newlyAddedImages branch and the final
        // moveToNextBatch call are only reached if something in between sets it again.
        addingToSelection = false;

        // Remove duplicates
        ArrayList<FFImage> chosenImages2 = removeDuplicates(chosenImages);

        // Process the images chosen from the image picker
        ArrayList<FFImage> addedImages = new ArrayList<>();
        for (FFImage pickedImage : chosenImages2) {

                // Picked images are matched against the existing images by unique identifier. Each
                // match either refreshes an image that is already in the set or adds an existing
                // image to the current set. Only identifiers seen for the first time create new
                // master-list entries.
                if (existingImagesAssigned.containsKey(pickedImage.getUniqueIdentifier())) {
                    // Make sure the image source is updated as it may change.
                    if (pickedImage.getImageSource() != null &&
                            !pickedImage.getImageSource().isEmpty())
                        existingImagesAssigned.get(pickedImage.getUniqueIdentifier()).setImageSource(pickedImage.getImageSource());

                    // Done with this image.
                    existingImagesAssigned.remove(pickedImage.getUniqueIdentifier());
                }
                else if (existingImagesUnassigned.containsKey(pickedImage.getUniqueIdentifier())) {
                    // This existing image is being added to the current image set.
                    FFImage uniqueImage = existingImagesUnassigned.get(pickedImage.getUniqueIdentifier());
                    uniqueImage.addUserImageSet(callbackUrl);
                    // New members of the set are numbered after the current size of the master
                    // list. They therefore sort after existing images until sortByOrderBy
                    // renumbers everything.
                    uniqueImage.orderBy = currentOrderBy++;

                    // Make sure the image source is updated as it may change.
                    if (pickedImage.getImageSource() != null &&
                            !pickedImage.getImageSource().isEmpty())
                        uniqueImage.setImageSource(pickedImage.getImageSource());
                }
                else {
                    // This is a new image; add it to the tail of the list.
                    pickedImage.orderBy = currentOrderBy++;

                    // Set their image indexes for arranging them properly
                    pickedImage.index = nextImageIndex++;

                    // Add the user image set.
                    pickedImage.addUserImageSet(callbackUrl);

                    // Add image to the master list
                    images.add(pickedImage);
                    addedImages.add(pickedImage);

                    // Remember any newly added images so we can upload them.
                    if (addingToSelection) {
                        newlyAddedImages.add(pickedImage);
                    }

            }
        }

        // Build a list of unique image identifiers from the picked images always.
        ArrayList<String> pickedImageIds = new ArrayList<>();
        // This list is built from the original chosenImages rather than the de-duplicated list, so
        // the IDs sent to JS keep any repeats and the picker's order.
        for (FFImage pickedImage: chosenImages)
        {
            pickedImageIds.add(pickedImage.getUniqueIdentifier());
        }
        String stringifiedPickedImageIds = new Gson().toJson(pickedImageIds);

        // Remove the current image set from assigned images that were not picked again.
        for (FFImage currentlyUnassigned : existingImagesAssigned.values())
        {
            for (FFImage existing : images) {
                if (existing.getUniqueIdentifier().equals(currentlyUnassigned.getUniqueIdentifier())) {
                    existing.removeUserImageSet(callbackUrl);
                }
            }
        }

        // Convert back to JSON
        String stringifiedAddedImages = imagesToJson(addedImages);
        evaluateJs(String.format(Locale.US, "fromAppGetUserImages('%s')", stringifiedAddedImages));

        // Filter the master images for the image tray (global only)
        List<FFImage> globalImages = filterGlobalImages(sortByOrderBy(images));

        // The image count is written here without cartLock, while onImagesLoaded writes it while
        // holding cartLock.
        imageCount = images.size();

        imageTrayAdapter.updateImages(globalImages);

        // Convert the current image set back to JSON
        String stringifiedImages = imagesToJson(images);

        // Call the JS callback methods
        evaluateJs(String.format(Locale.US, "fromAppUpdateUserImages('%s')", stringifiedImages));
        evaluateJs(String.format(Locale.US, "fromAppImagesSelectedFromImagePicker('%s')", stringifiedPickedImageIds));

        if (addedImages.size() > 0) {
            // Add each newly added image to the thumbnail queue
            // so thumbnail generation happens asynchronously
            for (FFImage ffImage : addedImages) {
                thumbnailQueue.enqueueImage(this, ffImage, false);
            }
        }

        // Start uploading the newly added images.
        if (addingToSelection) {
            moveToNextBatch();
        }

    }

    // Filters images from all selected images to get only those tagged with "GLOBAL"
    private List<FFImage> filterGlobalImages(List<FFImage> images) {
        List<FFImage> globalImages = new ArrayList<>();

        for (FFImage image: images) {
            if (image.getUserImageSet().contains(GLOBAL_IMAGE_SET_ID)) {
                globalImages.add(image);
            }
        }

        return globalImages;
    }

    // Returns a copy sorted by orderBy (nulls first) and renumbers orderBy from 0
    private List<FFImage> sortByOrderBy(List<FFImage> images) {
        List<FFImage> copy = new ArrayList<>(images);
        Collections.sort(copy, new Comparator<FFImage>() {
            @Override
            public int compare(FFImage image1, FFImage image2) {
                Integer int1 = image1.orderBy;
                Integer int2 = image2.orderBy;

                if (int1 == null) {
                    if (int2 == null)
                        return 0;

                    return -1;
                }

                if (int2 == null)
                    return 1;

                // Plain int subtraction can overflow when orderBy values lie far apart in sign,
                // for example Integer.MAX_VALUE minus -1, and a wrapped result would flip the
                // ordering. It is correct only while orderBy values stay small and non-negative,
                // as the counters assigned here are.
                return int1 - int2;
            }
        });

        // The renumbering writes through to the shared FFImage objects, so the master list itself
        // ends up with dense orderBy values 0..n-1 even though only the copy is reordered. For
        // example, orderBy values null, 7, 3 come out as 0, 1, 2 in the order null, 3, 7.
        for (int i = 0; i < copy.size(); i++) {
            FFImage copyOfImage = copy.get(i);
            copyOfImage.orderBy = i;
        }

        return copy;
    }

    private void registerImage(FFImage image) {

        // Cart images have no picker index.
        image.index = -1;

        // Track the image by its unique identifier.
        addedImagesByUid.put(image.getUniqueIdentifier(), image);

        selectedImages2.add(image);
    }

    /**
     * The search is case-insensitive and checks the master list before the cart registrations. It
     * returns null when no image matches.
     */
    private FFImage findImageById(String imageUID) {
        for (FFImage image : images) {
            if (image.getUniqueIdentifier().equalsIgnoreCase(imageUID)) {
                return image;
            }
        }
        for (FFImage image : selectedImages2) {
            if (image.getUniqueIdentifier().equalsIgnoreCase(imageUID)) {
                return image;
            }
        }
        return null;
    }

    /**
     * Sets up the image tray provided the desired height.
     * @param height The height of the image tray
     */
    private void setupImageTray(int height) {

        int density = SPAHelper.GetScreenDesnsity(appContext);

        // The tray is one sixth of the given height, or one fifth on screens denser than 160 dpi.
        // For example, a height of 600 gives 100, or 120 on a denser screen.
        int minHeight = height / 6;

        if (density > 160)
            minHeight = height / 5;

        imageTrayView = findViewById(R.id.imageTray);

        // Set up the image tray as a RecyclerView with the ImageTrayAdapter
        imageTrayView.setHasFixedSize(true);
        imageTrayLayoutManager = new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false);
        imageTrayView.setLayoutManager(imageTrayLayoutManager);
        ViewGroup.LayoutParams layoutParams = imageTrayView.getLayoutParams();
        layoutParams.height = minHeight;
        imageTrayView.setLayoutParams(layoutParams);
        imageTrayAdapter = new ImageTrayAdapter(
                sortByOrderBy(images),
                minHeight,
                addMorePhotosEnabled,
                this,
                brandingEnabled,
                brandingInfo
        );
        imageTrayView.setVisibility(View.GONE);
    }

    private void showImageTray(boolean show, int minHeight, int maxHeight) {

        if (show) {
            imageTrayView.setVisibility(View.VISIBLE);

            ViewGroup.LayoutParams layoutParams = imageTrayView.getLayoutParams();

            ViewGroup.MarginLayoutParams params= (ViewGroup.MarginLayoutParams) imageTrayView.getLayoutParams();
            float density = getResources().getDisplayMetrics().density;

            // The bottom margin positions the tray by subtracting the tray's min and max heights,
            // given in dp and scaled by density, from the web view's pixel height. For example, a
            // 1600 px web view with min 80 and max 120 at density 2.0 gets a margin of 1600 - 400
            // = 1200 px.
            params.setMargins(0, 0, 0, (int) (findViewById(R.id.webView).getHeight() - (minHeight + maxHeight) * density));// left, top, right, bottom

            int height = (int) (density * minHeight);

            if (layoutParams.height != height) {
                layoutParams.height = height;
                // The adapter is detached before the height changes so the old adapter, sized for
                // the previous height, is not rebound. A new adapter is then built with the new
                // pixel height.
                imageTrayView.setAdapter(null);
                imageTrayView.setLayoutParams(layoutParams);

                imageTrayAdapter = new ImageTrayAdapter(
                        filterGlobalImages(sortByOrderBy(images)),
                        height,
                        addMorePhotosEnabled,
                        this,
                        brandingEnabled,
                        brandingInfo
                );
            }

            if (imageTrayView.getAdapter() != imageTrayAdapter) {
                imageTrayView.setAdapter(imageTrayAdapter);
            }

            // Pause image loading while the tray is flung.
            imageTrayView.addOnScrollListener(new NewPauseOnScrollListener(ImageLoader.getInstance(), true, false));
        }
        else {
            imageTrayView.clearOnScrollListeners();
            imageTrayView.setAdapter(null);
            imageTrayView.setVisibility(View.GONE);

            // Clear the memory cache of bitmaps to help prevent OOM exceptions
            ImageLoader.getInstance().clearMemoryCache();
        }

        // Thumbnail generation is paused while the tray is visible and resumed once it is hidden.
        // The tray and the queue are therefore not both producing bitmaps at the same time.
        if (thumbnailQueue != null) {
            // Pause thumbnail generation while the tray is shown
            if (show) {
                thumbnailQueue.pause();
            } else {
                thumbnailQueue.resume();
            }
        }
    }

    @Override
    public void onDragComplete(float viewX, float viewY, int imageId) {

        // Convert the drop location from pixels to density-independent units
        float density = getResources().getDisplayMetrics().density;
        // The drop point is converted to the units the page reports its boundaries in. Here "w"
        // and "h" are used as width and height added to x and y.
        float pixelX = viewX / density;
        float pixelY = viewY / density;

        // First, check if we have multiple boundaries.
        if (apertureBoundaries != null && apertureBoundaries.length() > 1) {
            // Check each boundary to see if the drop location is inside.
            for (int i = 0; i < apertureBoundaries.length(); i++) {
                try {

                    JSONObject jsonObj = apertureBoundaries.getJSONObject(i);
                    // The aperture fields are overwritten while the boundaries are scanned, so
                    // afterwards they hold the last boundary that was examined.
                    apertureLeft = BigDecimal.valueOf(jsonObj.getDouble("x")).floatValue();
                    apertureTop = BigDecimal.valueOf(jsonObj.getDouble("y")).floatValue();
                    apertureRight = BigDecimal.valueOf(jsonObj.getDouble("w")).floatValue();
                    apertureBottom = BigDecimal.valueOf(jsonObj.getDouble("h")).floatValue();
                    String boundaryId = String.valueOf(jsonObj.getString("id"));

                    if (pixelX >= apertureLeft && pixelX <= (apertureLeft + apertureRight) &&
                            pixelY >= apertureTop && pixelY <= (apertureTop + apertureBottom)) {
                        // An image ID of -1 means there is no image, so the drop is ignored.
                        if (imageId != -1) {
                            webAppInterface.getHiResImageData(String.valueOf(imageId), false, i, boundaryId);
                        }

                        return;

                    }
                } catch (JSONException e) {
                    Log.d(TAG, "JSON Exception: " + e.getMessage());
                    e.printStackTrace();
                }
            }
        } else if (pixelX >= apertureLeft && pixelX <= (apertureLeft + apertureRight) && pixelY >= apertureTop && pixelY <= (apertureTop + apertureBottom)) {
            if (imageId != -1) {
                webAppInterface.getHiResImageData(String.valueOf(imageId), false, 0, apertureId);
            }
        }
    }

    @Override
    public void onAddMorePhotosTapped() {
        evaluateJs("fromAppRequestImagesInCart()");
    }

}
