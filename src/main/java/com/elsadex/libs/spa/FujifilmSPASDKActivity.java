package com.elsadex.libs.spa;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.afollestad.materialdialogs.MaterialDialog;
import com.example.ffimagepicker.models.ImageSource;
import com.elsadex.libs.spa.adapters.ImageTrayAdapter;
import com.elsadex.libs.spa.handlers.BraintreeCheckoutHandler;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.CartItemListener;
import com.elsadex.libs.spa.listeners.DragEventListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.CartItemDetails;
import com.elsadex.libs.spa.models.FFUploadPhase;
import com.elsadex.libs.spa.models.ImageRequest;
import com.elsadex.libs.spa.models.LocationFixFailReason;
import com.elsadex.libs.spa.models.PaymentType;
import com.elsadex.libs.spa.utils.SPAHelper;
import com.elsadex.libs.spa.utils.SPAUploadTask;
import com.elsadex.libs.spa.utils.ThumbnailGenerationQueue;
import com.google.gson.JsonObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.squareup.sdk.reader.core.CallbackReference;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;

// Activity that hosts the SDK's web flow.
public class FujifilmSPASDKActivity extends AppCompatActivity implements ProgressOverlay.ActivityCallbacks,
        AddMorePhotosListener, BraintreeCheckoutListener, ImageTrayDragListener, SPAThumbnailTaskListener,
        SPAUploadTaskListener {

    private final class LocationTimeoutTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer's background thread, not the UI thread, so everything it calls
            // must tolerate being invoked off the main thread.
            Log.w("vendor.spa.sdk", "Location request timed out :(");

            // An error is shown only when no fix arrived before the timeout; if the listener
            // already delivered coordinates, the task just cleans up.
            if (!locationReceived)
                showLocationError(LocationFixFailReason.ERROR);

            stopLocationUpdates();

            // Once cancelled, a Timer can never schedule another task, so every later location
            // request needs a new Timer in locationTimer.
            locationTimer.cancel();
            locationTimer.purge();
        }
    }

    private final class ServerUnavailableTask extends TimerTask {
        @Override
        public void run() {
            // Fires only when serverResponded is still false at the time the task runs; a response
            // that arrives afterwards does not undo the error.
            if (!serverResponded)
                handleError2(ErrorCode.SERVER_UNAVAILABLE);
        }
    }

    class ContactInfo {
        public String name;

        public int code;

        public String message;
    }

    /**
     * Travels inside ImageRequest metadata to the image provider and back in the response
     * broadcast, so it has to be Serializable; its four fields are passed unchanged into the
     * hi-res JavaScript call.
     */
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
     * Read once, when the class is loaded, and kept for the life of the process.
     */
    private static final int PROCESSOR_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * Static, so it is shared by every instance of this activity; it is set in onStart and never
     * reset by the code shown.
     */
    private static boolean sdkInitialized = false;
    private SPALogQueue logQueue;
    private String orderId;
    private String content;
    private String accessToken;
    private NetworkStateReceiver networkStateReceiver;
    private List<FFImage> selectedImages;
    private List<FFImage> newlyAddedImages;
    private List<String> cartImageIndexes;
    private LinkedHashMap<String, FFImage> addedImagesByUid;
    private WebView webView;
    private ThumbnailGenerationQueue thumbnailQueue;
    private String lastScript;
    private Context appContext;
    private boolean addMorePhotosPending;
    private FFUploadPhase uploadPhase;
    private boolean cartPending;
    private Dialog loadingDialog;
    private Dialog errorDialog;
    private MaterialDialog confirmDialog;
    private MaterialDialog busyDialog;
    private DragEventListener dragListener;
    private float left, right, top, bottom;
    private JSONArray imageJson;
    private String entryPoint;
    private boolean hasOrderReceiver;
    private boolean imagesLoaded;
    private String promoCode;
    private boolean loadCompletePending;
    private boolean hasCartItems;
    private boolean cartFlow;
    private boolean exiting;
    private boolean addingToCart;
    private ProgressOverlay loadingView;
    private MaterialDialog activeDialog;
    private boolean dialogShown;
    private MaterialDialog locationDisabledDialog;
    private MaterialDialog gpsOnlyDialog;
    private MaterialDialog addressDialog;
    private MaterialDialog genericLocationErrorDialog;
    private MaterialDialog confirmRemoveDialog;
    private MaterialDialog cancelDialog;
    private MaterialDialog cameraDeniedDialog;
    private ArrayList<SPAUploadTask> uploadTasks;
    private boolean hiResPending;
    private boolean undoVisible;
    private int imageCount;
    private DisplayImageOptions displayImageOptions;
    private Timer timer;
    private Timer locationTimer;
    private int maxHeight;
    private int maxThumbnails;
    private String baseUrl;
    private LocationManager locationManager;
    private boolean locationReceived;
    private boolean stopLocationUpdatesPending;
    private RecyclerView imageTrayView;
    private ImageTrayAdapter imageTrayAdapter;
    private RecyclerView.LayoutManager imageTrayLayoutManager;
    private String braintreeToken;
    private boolean paymentPending;
    private JsonObject bootstrapJson;
    private BraintreeCheckoutHandler braintreeHandler;
    private CallbackReference checkoutCallback;
    private PaymentType paymentType;
    private String apiKey;
    private FujifilmSPA.SdkEnvironment environment;
    private String locale;
    private String userEmail;
    private boolean alertsDisabled;
    private String launchLink;
    private boolean exitOnHiResCompletion;
    private boolean exitOnHiResError;
    private boolean exitOnOrderPlaced;
    private boolean exitOnCreditCardInvalid;
    private boolean exitOnCartComplete;
    private boolean cancelFinishes;
    private boolean finishOnClose;
    private ApiClient apiClient;
    /**
     * Final collections and lock objects are created once per activity, so synchronized blocks on
     * them always lock the same monitor.
     */
    private final ArrayList<FFImage> pendingImages = new ArrayList<>();
    private final WebAppInterface webAppInterface = new WebAppInterface();
    private final Object cartLock = new Object();
    private final Object uploadLock = new Object();
    private final Object imageLock = new Object();
    private final ArrayList<ContactInfo> imageReferences = new ArrayList<>();
    private final Object pendingRequestsLock = new Object();
    private final String prerenderedImagesUrl = "https://stage.webservices.vendor.example/imagebank/spaprerendered";
    private final int[] dimensions = new int[]{1, 1, 2, 12};
    /**
     * The synchronized wrapper guards single calls only; iterating over this list still needs a
     * synchronized block on the list itself.
     */
    private List<FFImage> images = Collections.synchronizedList(new ArrayList<>());
    private boolean cartImagesFetchPending = false;
    private int retryCount = 0;
    private String imageIndices = "";
    private boolean doBrowseFlow = true;
    private boolean finishRequested = false;
    private boolean serverResponded = false;

    private final BroadcastReceiver cartBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are dropped before the switch, because switching on a
            // null String throws NullPointerException.
            if (intent == null || intent.getAction() == null)
                return;

            switch (intent.getAction()) {
                case "ACTION_GET_IMAGE_RESPONSE":
                    // The cast fails with ClassCastException if the extra holds any other
                    // Serializable type.
                    ImageRequest imageRequest = (ImageRequest) intent.getSerializableExtra(
                            "EXTRA_IMAGE_REQUEST");
                    if (imageRequest == null) {
                        Log.e("vendor.spa.sdk", "Received broadcast for " + intent.getAction()
                                + " but it was missing the extra for EXTRA_IMAGE_REQUEST. Discarding the result");
                        return;
                    }

                    // Only high-resolution image requests are answered here
                    switch (imageRequest.getRequestType()) {
                        // Other request types reach this point and are ignored.
                        case 3:
                            // This cast assumes the request was sent with PersistedState metadata;
                            // other metadata throws ClassCastException, and null metadata fails on
                            // the first getter below.
                            PersistedState persistedState = (PersistedState) imageRequest.getMetadata();

                            if (intent.hasExtra("EXTRA_GENERATED_IMAGE")) {
                                // Stays empty when the bitmap extra is present but null, so the
                                // page still gets a call, with no image data.
                                String base64 = "";

                                Bitmap image = intent.getParcelableExtra("EXTRA_GENERATED_IMAGE");
                                if (image != null) {
                                    base64 = SPAHelper.EncodeToBase64(image);
                                }
                                if (image != null) {
                                    // The bitmap is recycled right after encoding, so it must not
                                    // be used after this point.
                                    image.recycle();
                                }

                                // With the bitmap path this is always empty; the page receives the
                                // data inline as base64.
                                String localURL = "";
                                // Locale.US keeps %d output in ASCII digits whatever the device
                                // locale. Strings are put inside single quotes without escaping,
                                // so a quote in the name or label ends the JavaScript literal
                                // early.
                                String formattedJs = String.format(Locale.US,
                                        "fromAppGetHiResImageData('%s','%s','%s', %d, %d, %s, %d, '%s')",
                                        persistedState.getName(), localURL, base64,
                                        imageRequest.getImage().imageWidth,
                                        imageRequest.getImage().imageHeight,
                                        persistedState.getEnabled(),
                                        persistedState.getCount(), persistedState.getLabel());
                                evaluateJs(formattedJs);
                            } else {
                                // When there is no bitmap, the string extra is handled on
                                // AsyncTask's shared background executor, so sendHiResImage runs
                                // off the UI thread.
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        String base64 = intent.getStringExtra("EXTRA_GENERATED_IMAGE_STRING");
                                        // A missing string extra turns into an empty string, never
                                        // null.
                                        if (base64 == null)
                                            base64 = "";

                                        sendHiResImage(imageRequest.getImage(), base64,
                                                persistedState.getName(), persistedState.getEnabled(),
                                                persistedState.getCount(), persistedState.getLabel());
                                    }
                                });
                                break;
                            }
                    }
                    break;
            }
        }
    };

    private int nextImageIndex = -1;
    private int itemsPurchased = 0;
    private boolean alertShowing = false;
    private int addressValidationErrors = 0;
    private String exitPoint = "";
    private String exitMethod = "";
    private String deliveryType = "";
    private String pickupLocation = "";
    private String userGroup = "";
    private String orderNumber = "";
    private int numItemsInTray = 0;
    private boolean orderComplete = false;

    private final BroadcastReceiver dataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than ACTION_DATA_RESPONSE is ignored; matching intents go through
            // onNewIntent, the same path as a relaunch with new data.
            String action = intent.getAction();
            if (action != null && action.equals("ACTION_DATA_RESPONSE"))
                onNewIntent(intent);
        }
    };

    private boolean braintreeFailure = false;
    private String orderCompleteData = "";

    private final BroadcastReceiver albumsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getAction() is not null-checked here, so a broadcast without an action throws
            // NullPointerException.
            if (intent.getAction().equals("ALBUMS_ACTION_PHOTOS_SELECTED")) {
                // Unregisters itself on the first matching broadcast, so each album selection is
                // handled only once until the receiver is registered again.
                LocalBroadcastManager.getInstance(FujifilmSPASDKActivity.this).unregisterReceiver(albumsReceiver);

                boolean cancel = intent.getBooleanExtra("EXTRA_USER_CANCELLED", false);
                if (cancel)
                    evaluateJs("fromAppImagePickerCanceled()");
                else {
                    ArrayList<FFImage> selectedImages = new ArrayList<>();
                    HashMap<String, ImageSource> capturedPhotos = (HashMap<String, ImageSource>) intent
                            .getSerializableExtra("ImagesToUpload");
                    // A missing image map returns without notifying the page, unlike the cancel
                    // path above.
                    if (capturedPhotos == null)
                        return;

                    // HashMap order is not defined, so the picked images may not keep the order
                    // the user selected them in.
                    for (String key : capturedPhotos.keySet()) {
                        ImageSource value = capturedPhotos.get(key);
                        if (value == ImageSource.UNDEFINED) {
                            continue;
                        } else {
                            // A MULTIPLE source matches both checks and is added twice with the
                            // same key, once from each branch.
                            if (value == ImageSource.PRETAG || value == ImageSource.MULTIPLE)
                                selectedImages.add(new FFImage(key));
                            if (value == ImageSource.LOCAL || value == ImageSource.MULTIPLE)
                                selectedImages.add(new FFImage(key));
                        }
                    }
                    onImagesPicked(selectedImages);
                }
            }
        }
    };

    private boolean backPressed = false;
    private boolean hiResStart = false;
    private boolean activeSession = false;

    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Log.d("vendor.spa.sdk", "onLocationChanged");
            if (location != null) {
                locationReceived = true;
                // String.format without a locale uses the default locale for %s; a double passed
                // to %s goes through String.valueOf, which always writes a '.' decimal point.
                String js = String.format("fromAppGetGPSCoordinates(%s, %s)", location.getLatitude(),
                        location.getLongitude());
                evaluateJs(js);
            } else {
                // A null location is treated as a failed fix, and updates are stopped below in
                // either case.
                showLocationError(LocationFixFailReason.ERROR);
            }

            // Cancelling here stops the pending timeout task, so a successful fix does not also
            // trigger the timeout error.
            locationTimer.cancel();
            locationTimer.purge();
            stopLocationUpdates();
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
            Log.d("vendor.spa.sdk", "onStatusChanged: " + provider);
        }

        @Override
        public void onProviderEnabled(String provider) {
            Log.d("vendor.spa.sdk", "onProviderEnabled: " + provider);
        }

        @Override
        public void onProviderDisabled(String provider) {
            Log.d("vendor.spa.sdk", "onProviderDisable: " + provider);
        }
    };

    private boolean areURLsRotated = false;
    private boolean areBase64sRotated = false;
    private String callbackUrl = null;
    private FFBrandingInfo brandingInfo = null;

    public static boolean isActive() {
        return sdkInitialized;
    }

    /**
     * Ignores cartId, context and userId and calls the listener synchronously on the caller's
     * thread.
     */
    public static void RetrieveCartItemCount(String cartId, Context context, String userId,
            final CartItemListener listener) {
        CartItemDetails cartItemDetails = new CartItemDetails();

        // Always reports an empty cart
        cartItemDetails.setmCartItemCount(0);
        listener.onCartItemDetailsFinished(cartItemDetails);
    }

    /**
     * Only spaces are escaped; any other character that would need URL encoding is left as it is.
     */
    private static String encodeSpaces(String filename) {
        return filename.replace(" ", "%20");
    }

    /**
     * Keeps the first occurrence of each element and preserves order, using equals. contains makes
     * it O(n²), so keep lists short. Example: [a, b, a, c] gives [a, b, c].
     */
    private static <T> ArrayList<T> removeDuplicates(ArrayList<T> list) {
        ArrayList<T> newList = new ArrayList<>();

        for (T element : list) {
            if (!newList.contains(element))
                newList.add(element);
        }

        return newList;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Dialogs are built again every time the activity starts, including after each return from
        // the background.
        createDialogs();
        // Marks the SDK active on every start; onStop leaves both flags set, so isActive stays
        // true once the activity has started.
        sdkInitialized = true;
        activeSession = true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public boolean isCurrentlyActive() {
        return activeSession;
    }
}
