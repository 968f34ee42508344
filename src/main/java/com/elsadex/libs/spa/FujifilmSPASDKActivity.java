package com.elsadex.libs.spa;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.elsadex.libs.spa.ProgressOverlay.ActivityCallbacks;
import com.elsadex.libs.spa.adapters.ImageTrayAdapter;
import com.elsadex.libs.spa.handlers.BraintreeCheckoutHandler;
import com.elsadex.libs.spa.handlers.PayPalCheckoutHandler;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.CartItemListener;
import com.elsadex.libs.spa.listeners.DragEventListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.NewPauseOnScrollListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.BraintreeStatus;
import com.elsadex.libs.spa.models.CartItemDetails;
import com.elsadex.libs.spa.models.FFImageUploadStatus;
import com.elsadex.libs.spa.models.FFUploadPhase;
import com.elsadex.libs.spa.models.FFUserInfo;
import com.elsadex.libs.spa.models.ImageRequest;
import com.elsadex.libs.spa.models.LocationFixFailReason;
import com.elsadex.libs.spa.models.PaymentType;
import com.elsadex.libs.spa.models.spaApi.SPALogRequest;
import com.elsadex.libs.spa.utils.ClassUtil;
import com.elsadex.libs.spa.utils.ContactPermissionHelper;
import com.elsadex.libs.spa.utils.CustomFFImageSerializer;
import com.elsadex.libs.spa.utils.SPAAdressHelper;
import com.elsadex.libs.spa.utils.SPAHelper;
import com.elsadex.libs.spa.utils.SPAUploadTask;
import com.elsadex.libs.spa.utils.ThumbnailGenerationQueue;
import com.example.ffimagepicker.FFAlbumsViewActivity;
import com.example.ffimagepicker.models.ImageSource;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.squareup.sdk.reader.ReaderSdk;
import com.squareup.sdk.reader.checkout.CheckoutActivityCallback;
import com.squareup.sdk.reader.checkout.CheckoutErrorCode;
import com.squareup.sdk.reader.checkout.CheckoutManager;
import com.squareup.sdk.reader.checkout.CheckoutParameters;
import com.squareup.sdk.reader.checkout.CheckoutResult;
import com.squareup.sdk.reader.checkout.CurrencyCode;
import com.squareup.sdk.reader.checkout.Money;
import com.squareup.sdk.reader.core.CallbackReference;
import com.squareup.sdk.reader.core.Result;
import com.squareup.sdk.reader.core.ResultError;
import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Activity that hosts the SDK's web flow.
public class FujifilmSPASDKActivity extends AppCompatActivity implements ProgressOverlay.ActivityCallbacks,
        AddMorePhotosListener, BraintreeCheckoutListener, ImageTrayDragListener, SPAThumbnailTaskListener,
        SPAUploadTaskListener {

    /**
     * Runs on the Timer's own thread, not the main thread. The error is shown only if no location
     * fix has arrived by then. Updates are stopped either way, and the timer is cancelled so it
     * fires no more tasks.
     */
    private final class LocationTimeoutTask extends TimerTask
    {
        @Override
        public void run() {
            Log.w("fujifilm.spa.sdk", "Location request timed out :(");
            if (!locationReceived) {
                showLocationError(LocationFixFailReason.ERROR);
            }
            stopLocationUpdates();
            // A cancelled Timer cannot be scheduled again, so a new timer must be created for any
            // later location request.
            locationTimer.cancel();
            locationTimer.purge();
        }
    }

    /**
     * Reports the server as unavailable only if no response has arrived by the time the timer
     * fires.
     */
    private final class ServerUnavailableTask extends TimerTask {
        @Override
        public void run() {
            // Fires only when serverResponded is still false at the time the task runs; a response
            // that arrives afterwards does not undo the error.
            if (!serverResponded)
                handleErrorCode(ErrorCode.SERVER_UNAVAILABLE);
        }
    }

    /**
     * Plain holder with public fields: a name, a numeric code and a message.
     */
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
    private String filesUrl;
    private NetworkStateReceiver networkStateReceiver;
    private List<FFImage> selectedImages;
    // The list of new images added by the user
    private List<FFImage> newlyAddedImages;
    private List<String> cartImageIndexes;
    // Keep track of added images by unique identifier
    private LinkedHashMap<String, FFImage> addedImagesByUid;
    private WebView webView;
    private ThumbnailGenerationQueue thumbnailQueue;
    private String lastScript;
    // A reference to the application context
    private Context appContext;
    private boolean addMorePhotosPending;
    private FFUploadPhase uploadPhase;
    private boolean cartPending;
    /* Used to display the loading overlay */
    private Dialog loadingDialog;
    //Dialogs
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
    /* Used to keep track of the upload tasks running */
    private ArrayList<SPAUploadTask> uploadTasks;
    private boolean hiResPending;
    private boolean undoVisible;
    // This is the current number of images added to the cart
    private int imageCount;
    private DisplayImageOptions displayImageOptions;
    private Timer timer;
    private Timer serverTimeoutTimer;
    private int maxHeight;
    private int maxWidth;
    private String userId;
    private LocationManager locationManager;
    private boolean locationReceived;
    private boolean stopLocationUpdatesPending;
    private RecyclerView imageTrayView;
    private ImageTrayAdapter imageTrayAdapter;
    // The layout manager for the image tray
    private RecyclerView.LayoutManager imageTrayLayoutManager;
    private String uploadingImageUid;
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
    private boolean cancelFinishes = false;
    private boolean finishOnClose;
    private ApiClient apiClient;
    /**
     * Final collections and lock objects are created once per activity, so synchronized blocks on
     * them always lock the same monitor.
     */
    private final ArrayList<FFImage> pendingImages = new ArrayList<>();
    /**
     * The lock objects guard the cart, uploads and pending requests separately, so work on one
     * does not block the others.
     */
    private final WebAppInterface webAppInterface = new WebAppInterface();
    /**
     * Separate monitor objects for cart, pending-request and upload work, so one kind of work does
     * not block the others.
     */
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
                        case ImageRequest.ImageRequestType.PREVIEW:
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

    // A counter for the images, so we can return them to the web browser in the
    // same order they were delivered
    private int nextImageIndex = -1;
    // Exit analytics reported by the web app
    private int itemsPurchased = 0;
    private boolean alertShowing = false;
    private int addressValidationErrors = 0;
    /**
     * These fields are filled by the "exit" analytics event and hold the last values it reported.
     * Strings stay null and counts stay 0 until such an event arrives.
     */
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
    private static boolean sdkRunning = false;
    private String logLevel;
    // Keep track of whether add more photos feature is enabled
    private boolean addMorePhotosEnabled;
    private boolean isAddingMorePhotos;
    private String initialPage;
    private boolean hasPrerenderedOrder;
    // Set to true when the user is adding images from the cart
    private boolean addingToSelection;
    private boolean cartRequested;
    private boolean selectionUpdating;
    private boolean addressSavingEnabled;
    private String initialPromoCode;
    private boolean sdkReady;
    private boolean brandingEnabled;
    private boolean suppressTermsAndPrivacyPolicy;
    private boolean closeOnContinueShopping;
    // Images registered from the cart
    private final ArrayList<FFImage> cartImages = new ArrayList<>();
    private final Object imagesLock = new Object();
    private final Object selectionLock = new Object();

    /** String used when logging to LogCat. */
    private static final String TAG = "fujifilm.spa.sdk";
    private static final String GLOBAL_IMAGE_SET_ID = "GLOBAL";

    // An array of boundary rectangles selected from the webpage.
    private JSONArray apertureBoundaries;
    private float apertureLeft;
    private float apertureTop;
    private float apertureRight;
    private float apertureBottom;
    private String apertureId;

    private boolean backEnabled;

    private boolean containerProvided;
    private boolean paused;

    private Timer locationTimer;

    private boolean loadingDimmed;
    private boolean exitPending = false;

    private static final int RC_ADDRESS = 100;
    private static final int RC_LOCATION = 200;
    private static final int RC_CARD_READER = 300;
    private static final int POSITION_DONE = 1;
    private static final int POSITION_BACK = 0;
    private static final int POSITION_CANCEL = 2;
    private final ArrayList<FFImage> additionalImages = new ArrayList<>();
    private boolean cancelButtonDisabled;
    private boolean doneButtonDisabled;
    private boolean locationRequestPending;
    private int pendingRequestId;

    private String sessionId;
    private static final String CART_ITEM_COUNT_KEY_SUFFIX = "cartCount";
    private static final String PREFS_SHIPPING_KEY = "FujifilmSPAShippingInfo";
    private static final String PREFS_BILLING_KEY = "FujifilmSPABillingInfo";
    private static final String PREFS_PREFERRED_STORES_KEY = "FujifilmSPAPreferredStore";

    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 200;

    private static boolean sessionStarted = false;
    private boolean addMorePhotosRequested;
    private String configValue;
    private SdkComponent                 sdkComponent;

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

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d("printkit.spa.sdk", "onCreate");

        if (savedInstanceState != null) {
            return;
        }

        // Wait for orientation change to finish
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUpActivity();
                }
            }, 1000);
        } else {
            setUpActivity();
        }
    }

    private void setUpActivity() {
        appContext = this;
        setContentView(R.layout.activity_web);

        HashSet<String> uniqueSet = new HashSet<>();

        Intent intent = getIntent();

        if (intent != null && intent.getBooleanExtra("CLOSE_SDK", false)) {
            finishWithStatus(ErrorCode.FATAL_ERROR);
            return;
        }

        createDialogs();

        if(intent != null && intent.hasExtra("EXTRA_CUSTOM_BRANDING_INFO")) {
            brandingInfo = (FFBrandingInfo) intent.getSerializableExtra("EXTRA_CUSTOM_BRANDING_INFO");
            if(brandingInfo == null) {
                brandingInfo = FFBrandingInfo.getDefault();
            }
        } else {
            brandingInfo = FFBrandingInfo.getDefault();
        }

        setupToolbar();

        loadingDialog.show();

        if (intent != null) {
            List<FFImage> verifiedImages = new ArrayList<>();
            selectedImages = Collections.synchronizedList(new ArrayList<FFImage>());
            newlyAddedImages = Collections.synchronizedList(new ArrayList<FFImage>());
            addedImagesByUid = new LinkedHashMap<>();

            cartPending = false;
            uploadPhase = FFUploadPhase.NOT_STARTED;
            exiting = false;
            addingToCart = false;
            selectionUpdating = false;
            locationReceived = false;
            uploadingImageUid = "";
            loadCompletePending = false;
            imagesLoaded = true;
            cartRequested = false;
            addingToSelection = true;
            if(intent.hasExtra("EXTRA_WAIT_FOR_IMAGES")) {
                imagesLoaded = !(Boolean) intent.getSerializableExtra("EXTRA_WAIT_FOR_IMAGES");
                addingToSelection = imagesLoaded;
            }
            paymentPending = intent.hasExtra("EXTRA_REQUEST_ADDITIONAL_DATA_FOR_UPLOADS");
            addMorePhotosEnabled = !intent.hasExtra("ADD_MORE_PHOTOS_DISABLED") ||
                    !intent.getBooleanExtra("ADD_MORE_PHOTOS_DISABLED", false);
            isAddingMorePhotos = intent.hasExtra("USE_BROADCAST_PICKER") &&
                    intent.getBooleanExtra("USE_BROADCAST_PICKER", false);

            hasPrerenderedOrder = intent.hasExtra("EXTRA_PRERENDERED_ORDER");

            Log.d("printkit.spa.sdk", String.format("onCreate: Should show add more photos: %s",
                    addMorePhotosEnabled ? "True" : "False"));

            if (intent.hasExtra("URIS")) {
                images = Collections.synchronizedList((ArrayList<FFImage>) intent.getSerializableExtra("URIS"));
            }

            // remove duplicate entries
            synchronized (images) {
                for (FFImage ffImage : images) {
                    if (!ffImage.getIsValid()) {
                        continue;
                    }

                    if(!uniqueSet.contains(ffImage.getUniqueIdentifier())) {
                        uniqueSet.add(ffImage.getUniqueIdentifier());
                        ffImage.index = nextImageIndex++;
                        verifiedImages.add(ffImage);
                        selectedImages.add(ffImage);
                        ffImage.addUserImageSet("GLOBAL");
                    }
                }
            }

            images.clear();
            images.addAll(verifiedImages);

            imageCount = images.size();
            Log.d("printkit.spa.sdk", "No of Total images: " + imageCount);

            if (!addMorePhotosEnabled && images.isEmpty() && !isAddingMorePhotos) {
                finishWithStatus(ErrorCode.NO_VALID_IMAGES);
                return;
            }

            apiKey = intent.getStringExtra("APIKEY");
            environment = (FujifilmSPA.SdkEnvironment) intent.getSerializableExtra("ENVIRONMENT");
            userId = intent.getStringExtra("USER_ID");

            if (userId == null) {
                userId = "";
            }

            addressSavingEnabled = intent.getBooleanExtra("SHOULD_RETAIN_USER_INFO", true);
            initialPromoCode = intent.getStringExtra("PROMO_CODE");
            initialPage = intent.getStringExtra("EXTRA_INITIAL_PAGE");
            cancelFinishes = intent.getBooleanExtra("EXTRA_SUPPRESS_EXIT_DIALOG_ON_BACK", false);
            suppressTermsAndPrivacyPolicy = intent.getBooleanExtra("EXTRA_SUPPRESS_TERMS_AND_PRIVACY_POLICY", false);
            cartFlow = intent.getBooleanExtra("EXTRA_SHOPPING_CART_BACK_BUTTON_CLOSE_SDK", false);
            closeOnContinueShopping = intent.getBooleanExtra("EXTRA_CONTINIUE_SHOPPING_CLOSE_SDK", false);

            try {
                apiClient = new ApiClient(apiKey, environment);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            logQueue = new SPALogQueue(apiClient, logLevel);

            if(intent.hasExtra("ENTRY_POINT")) {
                entryPoint = intent.getStringExtra("ENTRY_POINT");
            }

            if(intent.hasExtra("EXTRA_URLS_ROTATED")) {
                areURLsRotated = intent.getBooleanExtra("EXTRA_URLS_ROTATED", false);
            }

            if(intent.hasExtra("EXTRA_BASE64S_ROTATED")) {
                areBase64sRotated = intent.getBooleanExtra("EXTRA_BASE64S_ROTATED", false);
            }

            if(intent.hasExtra("EXTRA_LAUNCH_LINK")) {
                launchLink = intent.getStringExtra("EXTRA_LAUNCH_LINK");
                if (launchLink != null) {
                    launchLink = launchLink.trim();
                    if (launchLink == null || launchLink.length() > 256) {
                        launchLink = "";
                    }
                }
            } else {
                launchLink = "";
            }

            if (userId != null &&
                    (userId.matches("^.*[^a-zA-Z0-9_].*$")
                            || userId.contains(" ") ||  userId.length() > 50))
            {
                finishWithStatus(ErrorCode.USERID_INVALID_FORMAT);
                return;
            }

            if (initialPromoCode != null && initialPromoCode.replaceAll(" ", "").matches("^.*[^a-zA-Z0-9].*$")) {
                finishWithStatus(ErrorCode.PROMOCODE_INVALID_FORMAT);
                return;
            }

            if(intent.hasExtra("EXTRA_USER_GROUP")) {
                userGroup = intent.getStringExtra("EXTRA_USER_GROUP");
            }

            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

            if (!addressSavingEnabled) {
                SharedPreferences.Editor edit = pref.edit();
                edit.remove("FujifilmSPAShippingInfo");
                edit.remove("FujifilmSPABillingInfo");
                edit.apply();
            }

            buildBootstrapJson(addressSavingEnabled, intent);

            sdkReady = shouldShowWelcomePopup(suppressTermsAndPrivacyPolicy, pref);
            brandingEnabled = intent.getBooleanExtra("EXTRA_SEND_BROADCAST_FOR_THUMBNAIL", false);
            hasOrderReceiver = intent.getBooleanExtra("EXTRA_SEND_BROADCAST_FOR_PREVIEW", false);

            if(brandingEnabled || hasOrderReceiver) {
                IntentFilter filter = new IntentFilter();
                filter.addAction("ACTION_GET_IMAGE_RESPONSE");
                LocalBroadcastManager.getInstance(this).registerReceiver(cartBroadcastReceiver, filter);
            }

            IntentFilter filter = new IntentFilter();
            filter.addAction("ACTION_DATA_RESPONSE");
            LocalBroadcastManager.getInstance(this)
                    .registerReceiver(dataReceiver, filter);

            if (!userId.isEmpty()) {
                hasCartItems = (pref.getInt(userId + "cartCount", 0) > 0);
            } else {
                hasCartItems = false;
            }

            thumbnailQueue = new ThumbnailGenerationQueue((brandingEnabled ? 3 : 1), brandingEnabled, this);
            thumbnailQueue.pause();

            webView = findViewById(R.id.webView);
            webView.clearCache(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT
                    && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public boolean onConsoleMessage(ConsoleMessage cmsg) {
                    Log.d("printkit.spa.webview", cmsg.message() + " -- From line "
                            + cmsg.lineNumber() + " of "
                            + cmsg.sourceId());
                    return true;
                }
            });

            webView.setWebViewClient(new SDKWebViewClient());
            // Allow mixed images such as http thumbnails, but no plain-HTTP scripts
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
            }

            webView.addJavascriptInterface(webAppInterface, "Android");

            String url;
            if (environment == FujifilmSPA.SdkEnvironment.Stage) {
                url = "https://stage.webservices.printkit.example/spa/SDK";
            } else if (environment == FujifilmSPA.SdkEnvironment.Production) {
                url = "https://webservices.printkit.example/spa/sdk/v4";
            } else {
                url = "https://preview.webservices.printkit.example/spa/sdk/v4";
            }

            if (environment == FujifilmSPA.SdkEnvironment.Stage) {
                filesUrl = "https://stage.webservices.printkit.example/spa/v3/Files";
            } else if (environment == FujifilmSPA.SdkEnvironment.Production) {
                filesUrl = "https://webservices.printkit.example/spa/v3/Files";
            } else {
                filesUrl = "https://preview.webservices.printkit.example/spa/v3/Files";
            }

            if (environment == FujifilmSPA.SdkEnvironment.Stage) {
                String devId = intent.getStringExtra("DEV_ID");
                url = TextUtils.isEmpty(devId == null ? devId : devId.trim()) ? "https://stage.webservices.printkit.example/spa/SDK" : devId.trim();
            }

            networkStateReceiver = new NetworkStateReceiver();

            configureImageLoader(this);

            // Report the server as unavailable if it has not responded within 20 seconds
            serverTimeoutTimer = new Timer();
            serverTimeoutTimer.schedule(new ServerUnavailableTask(), 20000);

            webView.loadUrl(url);

            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return alertShowing;
                }
            });

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            maxWidth = (metrics.widthPixels < 1500) ? 1500 : metrics.widthPixels;
            maxHeight = (metrics.heightPixels < 1500) ? 1500 : metrics.heightPixels;

            dragListener = new DragEventListener(this);
            if (webView != null) {
                webView.setOnDragListener(dragListener);
            }

            setupImageTray(metrics.widthPixels);

            uploadTasks = new ArrayList<>();
        }
    }

    private void buildBootstrapJson(boolean shouldRetainUserInfo, Intent intent) {
        bootstrapJson = new JsonObject();

        PreferenceCrypto crypto = new PreferenceCrypto(getApplicationContext());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        String secure_prefStore = crypto.decrypt(pref.getString("FujifilmSPAPreferredStore", ""));

        JsonObject jObject = new JsonObject();

        if (TextUtils.isEmpty(secure_prefStore)) {

            Map<String, ?> allEntries = pref.getAll();

            Set<String> set = allEntries.keySet();
            Object[] keyStoreResults = set.toArray();
            int length = set.size();
            int i = 0;

            boolean migrate = false;
            List<String> removeKeys = new ArrayList<>();

            for (; i < length; i++) {
                String key = (String) keyStoreResults[i];

                if (key.equals("FujifilmSPAPreferredStore") || !key.endsWith("FujifilmSPAPreferredStore")) {
                    continue;
                }

                migrate = true;
                removeKeys.add(key);

                String lastVisitedStoreUnwrapped = (String) allEntries.get(key);

                String userId = key.replace("FujifilmSPAPreferredStore", "");

                if (lastVisitedStoreUnwrapped != null && !lastVisitedStoreUnwrapped.trim().equals("")) {
                    JsonObject storeObject = new JsonParser().parse(lastVisitedStoreUnwrapped).getAsJsonObject();
                    jObject.add(userId, storeObject);
                }
            }

            String newLastVisitedStoreUnwrapped = "{}";

            SharedPreferences.Editor edit = pref.edit();

            if (migrate) {

                for (i = 0; i < removeKeys.size(); i++) {
                    String key = removeKeys.get(i);
                    edit.remove(key);
                }

                newLastVisitedStoreUnwrapped = String.format(Locale.US, "%s", jObject);
            }

            edit.putString("FujifilmSPAPreferredStore", crypto.encrypt(newLastVisitedStoreUnwrapped));
            edit.apply();
        } else {
            JsonParser parser = new JsonParser();
            jObject = parser.parse(secure_prefStore).getAsJsonObject();
        }

        bootstrapJson.add("FujifilmSPAPreferredStore", jObject);

        if (shouldRetainUserInfo) {

            String rawShippingJSON = crypto.decrypt(pref.getString("FujifilmSPAShippingInfo", ""));

            if (rawShippingJSON != null) {
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject jobj = parser.parse(rawShippingJSON).getAsJsonObject();

                    bootstrapJson.add("FujifilmSPAShippingInfo", jobj);
                } catch (Exception e) {
                    // do nothing
                }
            }

            String rawBillingJSON = crypto.decrypt(pref.getString("FujifilmSPABillingInfo", ""));

            if (rawBillingJSON != null) {
                try {
                    JsonParser parser = new JsonParser();
                    JsonObject jobj = parser.parse(rawBillingJSON).getAsJsonObject();

                    bootstrapJson.add("FujifilmSPABillingInfo", jobj);
                } catch (Exception e) {
                    // do nothing
                }
            }
        }

        if (hasPrerenderedOrder) {
            addPreRenderedOrder(intent);
        }
    }

    private void addPreRenderedOrder(Intent intent) {
        PreRenderedOrder order = (PreRenderedOrder) intent.getSerializableExtra("EXTRA_PRERENDERED_ORDER");
        try {
            Gson gson = new GsonBuilder().create();
            JsonElement element = gson.toJsonTree(order);
            bootstrapJson.add("FujifilmOrder", element);
        } catch (Exception e) {
            // do nothing
        }
    }

    private boolean shouldShowWelcomePopup(boolean suppressTermsAndPrivacyPolicy, SharedPreferences pref) {
        PreferenceCrypto crypto = new PreferenceCrypto(getApplicationContext());
        boolean shouldShowWelcomePopup = false;

        if (suppressTermsAndPrivacyPolicy) {
            SharedPreferences.Editor edit = pref.edit();
            edit.putString("FujifilmSPASeenWelcomePopup", crypto.encrypt("true"));
            edit.apply();

            return false;
        }

        // Check preferences to see if we should show welcome popup or not
        String result = pref.getString("FujifilmSPASeenWelcomePopup", "");
        if (result != null) {
            result = crypto.decrypt(result);
        }

        if (result == null || !result.equals("true")) {
            shouldShowWelcomePopup = true;
        }

        return shouldShowWelcomePopup;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Images returned from SPA's own picker
        if (intent.hasExtra("IMAGES_FROM_PICKER")) {
            ArrayList<FFImage> images = (ArrayList<FFImage>) intent.getSerializableExtra("IMAGES_FROM_PICKER");
            onImagesPicked(images);

            // Images returned for the cart
        } else if (intent.hasExtra("COMPLETED_IMAGES")) {
            ArrayList<FFImage> images = (ArrayList<FFImage>) intent.getSerializableExtra("COMPLETED_IMAGES");
            String addingFrom = intent.getStringExtra("INTERNAL_ADDING_FROM");
            List<FFImage> holdingImages = (List<FFImage>) intent.getSerializableExtra("EXTRA_REQUEST_DATA_FOR_UPLOAD_IMAGES");

            handleCartImagesResult(images, addingFrom, holdingImages);

            // Preserved cart images
        } else if (intent.hasExtra("PRESERVED_CART_IMAGES")) {
            ArrayList<FFImage> images = (ArrayList<FFImage>) intent.getSerializableExtra("PRESERVED_CART_IMAGES");
            processLoadedImages(images);

            // Initial thumbnails loaded
        } else if (intent.hasExtra("INITIAL_IMAGE_THUMBNAILS")) {
            ArrayList<FFImage> images = (ArrayList<FFImage>) intent.getSerializableExtra("INITIAL_IMAGE_THUMBNAILS");
            onImagesLoaded(images);

            // No longer available
        } else if (intent.hasExtra("IMAGE_UID")) {
            List<String> uidList = (ArrayList<String>) intent.getSerializableExtra("IMAGE_UID");
            for (String uid : uidList) {
                evaluateJs(String.format(Locale.US, "fromAppImageNoLongerAvailableForUniqueIdentifier(%s)", toJsStringLiteral(uid)));
            }

        } else if (intent.hasExtra("CLOSE_SDK")) {
            int statusCode = intent.getIntExtra("STATUS_CODE", ErrorCode.FATAL_ERROR.getStatusCode());
            finishWithStatus(ErrorCode.fromStatusCode(statusCode));
        } else if (intent.hasExtra("EXTRA_CANCEL_IMAGE_PICKING")) {
            evaluateJs("fromAppImagePickerCanceled()");
        }
    }

    private void notifyAddToCartFailure() {
        evaluateJs("fromAppAddToCartFailure()");
    }

    private static String toJsStringLiteral(String value) {
        return new Gson().toJson(String.valueOf(value));
    }

    private void sendRotationFlags() {
        if (areURLsRotated) {
            evaluateJs(String.format(Locale.US, "fromAppGetURLsAlreadyRotated(%b)", areURLsRotated));
        }

        if (areBase64sRotated) {
            evaluateJs(String.format(Locale.US, "fromAppGetBase64sAlreadyRotated(%b)", areBase64sRotated));
        }

    }

    // Attach the returned image data to the local images and report them as added to the cart
    private void handleCartImagesResult(final ArrayList<FFImage> images, final String addingFromInternal, final List<FFImage> heldImages) {
        // A null list means the images could not be retrieved
        if (images == null) {
            addingToCart = false;
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLoadingOverlay(false, "", false, false);
                    notifyAddToCartFailure();

                    MaterialDialog.Builder builder = new MaterialDialog.Builder(FujifilmSPASDKActivity.this);
                    builder.positiveText(android.R.string.ok);
                    builder.cancelable(false);
                    builder.content(R.string.cannot_add_images_to_cart);

                    MaterialDialog dialog = builder.build();
                    dialog.show();
                }
            });

            SPALogRequest logRequest = null;
            String cartFailMessage = String.format("Failed to retrieve share from ExampleCloud. User ID: %s. Device: %s.", userId, android.os.Build.MODEL);

            if (heldImages != null) {
                try {
                    ArrayList<String> ids = new ArrayList<>();

                    for (FFImage image : heldImages) {
                        ids.add(image.getUniqueIdentifier());
                    }

                    String uids = TextUtils.join(", ", ids);

                    cartFailMessage += String.format(" Content tokens: %s", uids);

                } catch (Exception e) {
                    // do nothing
                }
            }

            logRequest = new SPALogRequest("Error", "", cartFailMessage,
                    0, "FujifilmSPASDKActivity");

            logQueue.addLog(logRequest);

            return;
        }

        // Build a map of returned images by uid
        HashMap<String, FFImage> returnedImagesByUid = new HashMap<>();
        for (FFImage image : images) {
            returnedImagesByUid.put(image.getUniqueIdentifier(), image);
        }

        // Update image url's and record them as added
        for (FFImage localImage : this.images) {
            if (returnedImagesByUid.containsKey(localImage.getUniqueIdentifier())) {

                FFImage completedShareUrlImage = returnedImagesByUid.get(localImage.getUniqueIdentifier());

                if(localImage.url == null) {
                    localImage.url = completedShareUrlImage.url;
                    localImage.setAuthorizationHeader(completedShareUrlImage.getAuthorizationHeader());
                }
                addedImagesByUid.put(localImage.getUniqueIdentifier(), localImage);
            }
        }

        evaluateJs(String.format(Locale.US, "fromAppImagesAddedToCart(%s)", toJsStringLiteral(addingFromInternal)));

        synchronized (selectionLock) {
            addingToSelection = true;
        }

        if(cartRequested || uploadPhase == FFUploadPhase.COMPLETE || uploadPhase == FFUploadPhase.NOT_STARTED) {
            moveToNextBatch();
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
        if (loadCompletePending) {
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

        cartImages.add(image);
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
        for (FFImage image : cartImages) {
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

    /**
     * Builds each dialog at most once. A non-null field is kept as is, so calling this again never
     * replaces a dialog that may be showing. Most dialogs clear alertShowing on dismiss, pairing
     * with canShowDialog, which sets it.
     */
    private void createDialogs() {
        if (cancelDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    finishWithStatus(ErrorCode.USER_CANCELED);
                }
            });
            builder.negativeText(R.string.no_txt);
            builder.positiveText(R.string.yes_txt);
            builder.dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    alertShowing = false;
                }
            });
            cancelDialog = builder.content(R.string.are_you_sure_txt).build();
            // The user cannot close the cancel dialog with back or an outside touch. Only "yes"
            // (finish as USER_CANCELED) or "no" closes it.
            cancelDialog.setCancelable(false);
        }


        if (loadingDialog == null) {
            loadingDialog = new MaterialDialog.Builder(this)
                    .content(R.string.wait_msg)
                    .dismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            alertShowing = false;
                        }
                    })
                    .progress(true, 0).progressIndeterminateStyle(true).build();
            loadingDialog.setCancelable(false);
            // Back handling while the loading dialog is up. Returning true consumes the key.
            // Returning false lets the dialog's default back handling run.
            loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        // When exit is pending, back goes down the cancel path. It either finishes
                        // at once or asks first, depending on cancelFinishes.
                        if (exitPending) {
                            backPressed = true;
                            if (canShowDialog(cancelDialog)) {
                                if (cancelFinishes) {
                                    finishWithStatus(ErrorCode.USER_CANCELED);
                                } else {
                                    cancelDialog.show();
                                }
                            }
                        } else if (addingToCart && loadingView.getCurrentTitle().equals("Checkout")) {
                            return false;
                        } else if (!addingToCart && webView.canGoBack()) {
                            evaluateJs("fromAppGoBack()");
                            return true;
                        }
                    }
                    return false;
                }
            });
        }

        if (confirmDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            // With autoDismiss off, pressing the button does not close this dialog by itself. The
            // positive action finishes the activity instead.
            builder.autoDismiss(false);
            builder.dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    alertShowing = false;
                }
            });
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    finishWithStatus(ErrorCode.USER_CANCELED);
                }
            });
            builder.positiveText(R.string.exit_shop_txt);
            builder.cancelable(false);
            builder.progress(true, 0).progressIndeterminateStyle(true);
            confirmDialog = builder.content(R.string.no_internet_error_msg).build();
        }

        if (busyDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.positiveText(android.R.string.ok);
            builder.cancelable(false);
            builder.dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    alertShowing = false;
                }
            });
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    finishWithStatus(ErrorCode.FATAL_ERROR);
                }
            });
            busyDialog = builder.content(R.string.handle_fatal_error).build();
            // Reset whenever the busy dialog is built, and again each time it is dismissed.
            dialogShown = false;
            busyDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface dialog) {
                    // Showing the fatal-error dialog closes every other managed dialog, so it is
                    // the only one left on screen.
                    dismissDialogsExcept(busyDialog);
                }
            });
            busyDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogShown = false;
                }
            });
        }

        if (gpsOnlyDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.positiveText(android.R.string.ok);
            builder.negativeText(android.R.string.cancel);
            builder.cancelable(false);
            builder.dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    alertShowing = false;
                }
            });
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // Some devices have no location settings screen. In that case the dialog just
                    // closes instead of crashing.
                    try {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    } catch (ActivityNotFoundException e1) {
                        dialog.dismiss();
                    }
                }
            });
            gpsOnlyDialog = builder.content(R.string.location_services_gps_msg).build();
        }

        if (locationDisabledDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.positiveText(android.R.string.ok);
            builder.negativeText(android.R.string.cancel);
            builder.cancelable(false);
            builder.dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    alertShowing = false;
                }
            });
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    try {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    } catch (ActivityNotFoundException e1) {
                        dialog.dismiss();
                    }
                }
            });
            locationDisabledDialog = builder.content(R.string.location_services_disabled_msg).build();
        }

        if (addressDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.positiveText(android.R.string.ok);
            builder.negativeText(android.R.string.cancel);
            builder.cancelable(false);
            builder.dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    alertShowing = false;
                }
            });
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    try {
                        // Opens this app's own details page in system settings, where the user can
                        // grant the denied permission.
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(i);
                    } catch (ActivityNotFoundException e1) {
                        dialog.dismiss();
                    }
                }
            });
            addressDialog = builder.content(R.string.location_permission_denied_msg).build();
        }

        if (genericLocationErrorDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.positiveText(android.R.string.ok);
            builder.cancelable(false);
            builder.dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    alertShowing = false;
                }
            });
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            });
            genericLocationErrorDialog = builder.content(R.string.location_fix_error_msg).build();
        }

        if (confirmRemoveDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.positiveText(android.R.string.ok);
            builder.cancelable(false);
            builder.dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    alertShowing = false;
                }
            });
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    finishWithStatus(ErrorCode.FATAL_ERROR);
                }
            });
            confirmRemoveDialog = builder.content(R.string.storage_permission_denied_msg).build();
        }

        if (cameraDeniedDialog == null) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.positiveText(android.R.string.ok);
            builder.cancelable(false);
            builder.dismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    alertShowing = false;
                }
            });
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    dialog.dismiss();
                }
            });
            cameraDeniedDialog = builder.content(R.string.camera_permission_denied_msg).build();
        }
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.fujifilm_sdk_toolbar);
        // A font resource id of -1 means no custom font, and the overlay's default typeface is
        // used.
        if(brandingInfo.getFontResourceId() != -1) {
            Typeface typeface = ResourcesCompat.getFont(this, brandingInfo.getFontResourceId());
            loadingView = new ProgressOverlay(toolbar, this, typeface);
        } else {
            loadingView = new ProgressOverlay(toolbar, this);
        }
        loadingView.setup(this, brandingInfo.titleCentered);
    }

    @Override
    protected void onDestroy() {
        // Teardown order matters. The JS bridge is removed and location work stopped before
        // receivers are unregistered. The ACTION_SDK_STOPPED broadcast goes out last, just before
        // super.onDestroy().
        sdkInitialized = false;
        activeSession = false;
        Log.d("fujifilm.spa.sdk", "onDestroy");
        if(webView != null) {
            webView.removeJavascriptInterface("Android");
        }
        if(locationTimer != null) {
            locationTimer.cancel();
            locationTimer.purge();
        }

        if(locationManager != null && locationListener != null) {
            stopLocationUpdates();
        }
        // The cart receiver is unregistered under the same condition used for registering it.
        // Unregistering a receiver that was never registered would throw.
        if(brandingEnabled || hasOrderReceiver) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(cartBroadcastReceiver);
        }
        LocalBroadcastManager.getInstance(this).unregisterReceiver(albumsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(dataReceiver);

        if(thumbnailQueue != null) {
            thumbnailQueue.destroy();
            thumbnailQueue = null;
        }
        cancelUploads();
        dismissDialogsExcept(null);
        Log.d("fujifilm.spa.sdk", "sending broadcast");
        // Lets local listeners know the SDK activity has stopped. It is sent after all cleanup.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_SDK_STOPPED"));
        super.onDestroy();
    }

    /**
     * A null task list is a no-op. Only tasks currently RUNNING are cancelled, with interrupt
     * allowed. Pending or finished tasks are left alone.
     */
    private void cancelUploads() {
        if (uploadTasks == null) {
            return;
        }

        for(SPAUploadTask task: uploadTasks) {
            if(task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
                task.cancel(true);
            }
        }
    }

    @Override
    protected void onPause() {
        paused = true;
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example if onPause runs without a matching registration. The exception is ignored.
        try {
            unregisterReceiver(networkStateReceiver);
        } catch (Exception e) {
        }
        if (webView != null) {
            // Drag handling is detached while paused and reattached in onResume.
            webView.setOnDragListener(null);
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        paused = false;
        // A picker request that was deferred while paused is replayed once, using the script saved
        // with it. The flag and script are cleared so it does not fire twice.
        if (addMorePhotosPending) {
            addMorePhotosPending = false;
            openImagePicker(lastScript);
            lastScript = null;
        }
        super.onResume();
        // Registered on every resume and unregistered on every pause, so there is at most one
        // registration at a time.
        registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (webView != null) {
            webView.setOnDragListener(dragListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 is handled as a contact pick. Only a RESULT_OK result is read, and its
        // URI's last path segment is used as the contact id.
        if (requestCode == 2) {
            Log.d("fujifilm.spa.sdk", "We got contacts");
            if (resultCode == Activity.RESULT_OK) {
                Uri contactData = data.getData();
                sendContactInfo(SPAAdressHelper.getContactInfo(contactData.getLastPathSegment(), FujifilmSPASDKActivity.this));
            }
        }
        // Request code 12398 carries a card scan result under the "io.card.payment.scanResult"
        // extra. Locale.US keeps the %d numbers in ASCII digits whatever the device locale.
        if (requestCode == 12398 && data != null) {
            if (data.hasExtra("io.card.payment.scanResult")) {
                CreditCard scanResult = data.getParcelableExtra("io.card.payment.scanResult");
                String script = String.format(Locale.US, "fromAppCreditCardDetails('%s', %d, %d, %s)", scanResult.cardNumber, scanResult.expiryMonth, scanResult.expiryYear, scanResult.cvv);
                evaluateJs(script);
            }
        }
    }


    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // After a restore, the web content is hidden. If storage permission is missing, the user
        // is shown the storage dialog, whose button finishes the activity. Otherwise the page is
        // torn down and the activity finishes with FATAL_ERROR.
        if(webView != null) {
            webView.setVisibility(View.GONE);
        }

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            confirmRemoveDialog.show();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.stopLoading();
                        webView.removeJavascriptInterface("Android");
                        webView.setWebChromeClient(null);
                        webView.setWebViewClient(null);
                        // The page is blanked only when an exit was pending and the server never
                        // answered.
                        if (!serverResponded && exitPending) {
                            webView.loadUrl("about:blank");
                        }
                    }
                    cancelUploads();
                    finishWithStatus(ErrorCode.FATAL_ERROR);
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Back is resolved in this order: close the overlay, leave from the cart page, handle a
        // pending exit, complete the order, then navigate back in the page. During add-to-cart,
        // when no earlier case applies, back does nothing.
        if (loadingView.isShowing() && !exitPending) {
            loadingView.hide();
        } else if (isOnCartPage(webView)) {
            finishWithStatus(ErrorCode.USER_CANCELED);
        } else if (exitPending) {
            backPressed = true;
            // If a cancel prompt cannot be shown because another dialog is up, back ends the
            // session with FATAL_ERROR instead.
            if (cancelDialog != null && canShowDialog(cancelDialog)) {
                if (cancelFinishes) {
                    finishWithStatus(ErrorCode.USER_CANCELED);
                } else {
                    cancelDialog.show();
                }
            } else {
                finishWithStatus(ErrorCode.FATAL_ERROR);
            }
        } else if (loadingDimmed) {
            backPressed = true;
            // A dimmed overlay here means the order has finished. Back returns the stored order
            // data with ORDER_COMPLETE.
            finishActivityWithStatus(ErrorCode.ORDER_COMPLETE, orderCompleteData);
        } else if (!addingToCart) {
            evaluateJs("fromAppGoBack()");
        }
    }

    /**
     * True only in cart flow when the current URL contains "#cart". A null WebView or null URL
     * counts as not on the cart page.
     */
    private Boolean isOnCartPage(WebView webView) {
        if(webView == null) {
            return false;
        }

        String url = webView.getUrl();
        if(url == null) {
            return false;
        }

        if(cartFlow && url.contains("#cart")) {
            return true;
        }

        return false;

    }

    /**
     * Dismisses every managed dialog except the given one. Null dismisses them all. Passing
     * cancelDialog also keeps the loading and error dialogs, so the cancel prompt can sit over
     * them.
     */
    private void dismissDialogsExcept(Dialog except) {
        if (except == null || (!except.equals(loadingDialog) && ! except.equals(cancelDialog))) {
            if (loadingDialog != null) {
                loadingDialog.dismiss();
            }
        }
        if (except == null || (!except.equals(errorDialog) && ! except.equals(cancelDialog))) {
            if (errorDialog != null) {
                errorDialog.dismiss();
            }
        }
        if (except == null || !except.equals(confirmDialog)) {
            if (confirmDialog != null) {
                confirmDialog.dismiss();
            }
        }
        if (except == null || !except.equals(cancelDialog)) {
            if (cancelDialog != null) {
                cancelDialog.dismiss();
            }
        }
        if (except == null || !except.equals(activeDialog)) {
            if (activeDialog != null) {
                activeDialog.dismiss();
            }
        }
        if (except == null || !except.equals(busyDialog)) {
            if (busyDialog != null) {
                busyDialog.dismiss();
            }
        }
        if (except == null || !except.equals(genericLocationErrorDialog)) {
            if (genericLocationErrorDialog != null) {
                genericLocationErrorDialog.dismiss();
            }
        }
        if (except == null || !except.equals(addressDialog)) {
            if (addressDialog != null) {
                addressDialog.dismiss();
            }
        }
        if (except == null || !except.equals(cameraDeniedDialog)) {
            if (cameraDeniedDialog != null) {
                cameraDeniedDialog.dismiss();
            }
        }

        if (except == null || !except.equals(locationDisabledDialog)) {
            if (locationDisabledDialog != null) {
                locationDisabledDialog.dismiss();
            }
        }

        if (except == null || !except.equals(confirmRemoveDialog)) {
            if (confirmRemoveDialog != null) {
                confirmRemoveDialog.dismiss();
            }
        }

        if (except == null || !except.equals(gpsOnlyDialog)) {
            if (gpsOnlyDialog != null) {
                gpsOnlyDialog.dismiss();
            }
        }
    }

    // Returns false while another dialog (other than the given one) is showing; otherwise marks an alert as showing.
    private synchronized boolean canShowDialog(Dialog dialog)
    {

        // The loading dialog does not block the loading, cancel or active dialogs, so those can
        // appear over it. Every other listed dialog blocks all but itself.
        if ((dialog == null || !(dialog.equals(loadingDialog) || dialog.equals(cancelDialog) || dialog.equals(activeDialog))) && loadingDialog != null && loadingDialog.isShowing()) {
            return false;
        }
        if ((dialog == null || !dialog.equals(confirmDialog)) && confirmDialog != null && confirmDialog.isShowing()) {
            return false;
        }
        if ((dialog == null || !dialog.equals(cancelDialog)) && cancelDialog != null && cancelDialog.isShowing()) {
            return false;
        }
        if ((dialog == null || !dialog.equals(activeDialog)) && activeDialog != null && activeDialog.isShowing()) {
            return false;
        }
        if ((dialog == null || !dialog.equals(busyDialog)) && busyDialog != null && busyDialog.isShowing()) {
            return false;
        }
        if ((dialog == null || !dialog.equals(genericLocationErrorDialog)) && genericLocationErrorDialog != null && genericLocationErrorDialog.isShowing()) {
            return false;
        }
        if ((dialog == null || !dialog.equals(addressDialog)) && addressDialog != null && addressDialog.isShowing()) {
            return false;
        }
        if ((dialog == null || !dialog.equals(cameraDeniedDialog)) && cameraDeniedDialog != null && cameraDeniedDialog.isShowing()) {
            return false;
        }
         if ((dialog == null || !dialog.equals(locationDisabledDialog)) && locationDisabledDialog != null && locationDisabledDialog.isShowing()) {
            return false;
        }
        // Reached only when no blocking dialog is showing. The flag is cleared again by each
        // dialog's dismiss listener.
        alertShowing = true;
        return true;
    }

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
        synchronized (selectionLock) {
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
                    uploadingImageUid = ffImage.getUniqueIdentifier();
                    SPAUploadTask task =
                            new SPAUploadTask(apiKey, filesUrl, ffImage, this, appContext, logQueue);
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
                    uploadingImageUid = ffImage.getUniqueIdentifier();
                    SPAUploadTask task =
                            new SPAUploadTask(apiKey, filesUrl, ffImage, this, appContext, logQueue);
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
            // environments exit through handleErrorCode with a status code.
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

                handleErrorCode(status);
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
                                new SPAUploadTask(apiKey, filesUrl, finalFfImage, FujifilmSPASDKActivity.this, appContext, logQueue);
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        uploadTasks.add(task);
                    }
                };
               timer.schedule(timerTask, 5000); // 5 seconds
            }else {

                /* make a new attempt */
                SPAUploadTask task =
                        new SPAUploadTask(apiKey, filesUrl, ffImage, this, appContext, logQueue);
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
                                    uploadingImageUid = selectedImage.getUniqueIdentifier();
                                    task = new SPAUploadTask(apiKey, filesUrl,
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
                                    uploadingImageUid = selectedImage.getUniqueIdentifier();
                                    task = new SPAUploadTask(apiKey, filesUrl,
                                            addedImagesByUid.get(uploadingImageUid), this, appContext, logQueue);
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
        evaluateJsUnescaped(script.replace("\\", "\\\\"));
    }

    /**
     * Evaluates a script whose string literals are already escaped, without doubling backslashes.
     */
    private void evaluateJsUnescaped(final String script) {
        runOnUiThread(new Runnable() {
            @Override public void run() {
                // evaluateJavascript exists from KitKat; older releases run the script through a
                // javascript: URL instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript(script, null);
                } else {
                    webView.loadUrl(String.format("javascript: %s", script));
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
                handleErrorCode(ErrorCode.FATAL_ERROR);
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

    private void showProgressDialog(boolean show, String title, String content)
    {
        // Nothing is shown or dismissed while the busy dialog is up or an error dialog has already
        // been shown, so the progress dialog never covers an error.
        if (!dialogShown && !busyDialog.isShowing())
        {
            if (show && !this.isFinishing())
            {
                // If a dialog is already showing, the existing one is kept and no second one is
                // created.
                if (errorDialog != null && errorDialog.isShowing())
                {
                    return;
                }
                errorDialog = new MaterialDialog.Builder(this).title(title).content(content).progress(true, 0).progressIndeterminateStyle(true).dismissListener(new DialogInterface.OnDismissListener()
                {
                    @Override
                    public void onDismiss(DialogInterface dialog)
                    {
                        alertShowing = false;
                    }
                }).build();

                errorDialog.setOnKeyListener(new Dialog.OnKeyListener()
                {
                    @Override
                    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
                        // With exitPending set, Back either finishes with USER_CANCELED or shows
                        // the cancel prompt, depending on cancelFinishes. Otherwise Back is handed
                        // to the web app.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if(exitPending)
                            {
                                backPressed = true;
                                if (canShowDialog(cancelDialog))
                                {
                                    if (cancelFinishes)
                                    {
                                        FujifilmSPASDKActivity.this.finishWithStatus(ErrorCode.USER_CANCELED);
                                    }
                                    else
                                    {
                                        cancelDialog.show();
                                    }
                                }
                            }
                            else
                            {
                                //
                                //  Handle back button pressed by user. Inform JS.
                                //
                                evaluateJs("fromAppGoBack()");
                            }

                        }
                        // Returning false leaves the key event unconsumed.
                        return false;
                    }
                });
                // The dialog cannot be cancelled by Back, so the key listener above is the only
                // way Back acts while it is shown.
                errorDialog.setCancelable(false);
                // Other dialogs are dismissed first, so only this one is on screen.
                dismissDialogsExcept(errorDialog);
                errorDialog.show();
            }
            else if (errorDialog != null && errorDialog.isShowing())
            {
                errorDialog.dismiss();
            }
        }

    }

    /**
     * Message and visibility are applied first, then fullscreen mode is set separately from the
     * show flag.
     */
    private void updateProgressView(String message, boolean show, boolean fullscreen, String controllerId)
    {
        loadingView.setMessage(message);

        if (show)
        {
            loadingView.show();
        }


        else
        {
            loadingView.hide();
        }

        if (fullscreen)
        {
            loadingView.enableFullscreen();
        }
        else
        {
            loadingView.disableFullscreen();
        }
    }

    /**
     * INVALID_API_KEY finishes right away without a dialog. Any other code keeps the message at
     * -1, which leaves the busy dialog's current content unchanged.
     */
    private void handleErrorCode(ErrorCode errorCode)
    {
        int message = -1;
        switch (errorCode)
        {
            case NO_INTERNET:
                message = R.string.no_internet_upload_failure;
                // For a missing connection, the positive button is relabelled as an exit action.
                busyDialog.setActionButton(DialogAction.POSITIVE, R.string.exit_shop_txt);
                break;
            case INVALID_API_KEY:
                this.finishWithStatus(ErrorCode.INVALID_API_KEY);
                return;
            case SERVER_UNAVAILABLE:
                message = R.string.server_failed;

                break;
        }
        showErrorDialog(message);

    }
    
    private void showErrorDialog(final int message)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The web view is detached from the bridge and its clients before the error is
                // shown, so pages still loading cannot call back into the activity.
                if (webView != null) {
                    webView.stopLoading();
                    webView.removeJavascriptInterface("Android");
                    webView.setWebChromeClient(null);
                    webView.setWebViewClient(null);
                    // The page is blanked only if the server never answered and an exit is
                    // pending.
                    if (!serverResponded && exitPending)
                    {
                        webView.loadUrl("about:blank");
                    }
                }
            }
        });

        // dialogShown is set once and never reset here, so only the first error shows the busy
        // dialog. Later errors still tear down the web view.
        if (busyDialog != null && !busyDialog.isShowing() && !dialogShown)
        {
            dialogShown = true;
            if (message != -1)
            {
                busyDialog.setContent(message);
            }
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // Uploads are cancelled and the dialog is shown only while the activity is not
                    // finishing, since showing a dialog on a finishing activity can fail.
                    if (!FujifilmSPASDKActivity.this.isFinishing())
                    {
                        cancelUploads();
                        busyDialog.show();
                    }
                }
            });

        }
    }

    private void sendContactInfo(FFUserInfo contactInfo)
    {
        Gson gson = new Gson();
        if (contactInfo != null)
        {

            JsonObject json = new JsonObject();
            try
            {
                // Each field is space-encoded and then URL-encoded before it goes into the JSON.
                // Null fields are left out.
                if (contactInfo.email != null)
                {
                    json.add("email", new JsonPrimitive(URLEncoder.encode(encodeSpaces(contactInfo.email), "UTF-8")));
                }
                if (contactInfo.street != null)
                {
                    json.add("street", new JsonPrimitive(URLEncoder.encode(encodeSpaces(contactInfo.street), "UTF-8")));
                }
                if (contactInfo.city != null)
                {
                    json.add("city", new JsonPrimitive(URLEncoder.encode(encodeSpaces(contactInfo.city), "UTF-8")));
                }
                if (contactInfo.postalCode != null)
                {
                    json.add("postalCode", new JsonPrimitive(URLEncoder.encode(encodeSpaces(contactInfo.postalCode), "UTF-8")));
                }
                if (contactInfo.phone != null)
                {
                    json.add("phone", new JsonPrimitive(URLEncoder.encode(encodeSpaces(contactInfo.phone), "UTF-8")));
                }
                if (contactInfo.firstName != null)
                {
                    json.add("firstName", new JsonPrimitive(URLEncoder.encode(encodeSpaces(contactInfo.firstName), "UTF-8")));
                }
                if (contactInfo.lastName != null)
                {
                    json.add("lastName", new JsonPrimitive(URLEncoder.encode(encodeSpaces(contactInfo.lastName), "UTF-8")));
                }
                if (contactInfo.region != null)
                {
                    json.add("region", new JsonPrimitive(URLEncoder.encode(encodeSpaces(contactInfo.region), "UTF-8")));
                }

            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
                Log.e("fujifilm.spa.sdk", "Invalid address information");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                Log.e("fujifilm.spa.sdk", "Unable to encode address information");
            }
            // The JSON and orderId are placed inside single quotes in the JS call. URL encoding
            // keeps quotes in user-entered values from breaking that string.
            evaluateJs(String.format(Locale.US, "fromAppGetContactInfo('%s', '%s')", json.toString(), orderId));
        }
    }

    private void startCardScan()
    {
        Intent scanIntent = new Intent(this, CardIOActivity.class);

        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_SUPPRESS_MANUAL_ENTRY, true);

        // The scan result comes back through onActivityResult with this request code. Expiry and
        // CVV are required, and manual entry is turned off.
        startActivityForResult(scanIntent, 12398);
    }

    private void sendHiResImage(final FFImage ffImage, String imagePath, final String callbackId, final boolean usesFilters, final int rotation, final String CSS)
    {
        String finalUrl;
        if (imagePath == null)
        {
            // A null path still answers the callback, with empty strings in both image slots, so
            // the JS side is never left waiting.
            finalUrl = String.format(Locale.US, "fromAppGetHiResImageData('%s','%s','%s', %d, %d, %s, %d, '%s')", callbackId, "", "", ffImage.imageWidth, ffImage.imageHeight , usesFilters, rotation, CSS);
            evaluateJs(finalUrl);
        }
        else if (imagePath.startsWith("http"))
        {

            // With an authorization header, the http path goes in the second argument slot and the
            // image slot is left empty. Without one, the path goes in the image slot. The JS side
            // tells the two cases apart by which slot is filled.
            String authHeaderToSend = "";
            String finalMainImage = "";
            if (ffImage.getAuthorizationHeader() != null)
            {
                authHeaderToSend = imagePath;
            }
            else
            {
                finalMainImage = imagePath;
            }

            finalUrl = String.format(Locale.US, "fromAppGetHiResImageData('%s','%s','%s', %d, %d, %s, %d, '%s')", callbackId, authHeaderToSend, finalMainImage, ffImage.imageWidth, ffImage.imageHeight, usesFilters, rotation, CSS);
            evaluateJs(finalUrl);

        }
        else
        {
            long height = ffImage.getImageHeight();
            long width = ffImage.getImageWidth();

            Log.d("fujifilm.spa.sdk", String.format("Image dimensions Before: w x h: %d x %d", width, height));

            // The loop always halves at least once, even when the image already fits, and keeps
            // halving until height is within maxHeight and width is within maxWidth. For
            // example, 4000 x 3000 with both limits at 1000 becomes 2000 x 1500 and then 1000 x
            // 750.
            do
            {
                height /= 2;
                width /= 2;
            }
            while (height > maxHeight || width > maxWidth);

            Log.d("fujifilm.spa.sdk", String.format("Image dimensions After: w x h: %d x %d", width, height));
            ImageSize targetSize = new ImageSize((int) width, (int) height);
            // Both caches are cleared before loading, so the bitmap is decoded again from the file
            // at the target size rather than reused from an earlier, smaller load.
            ImageLoader.getInstance().clearDiskCache();
            ImageLoader.getInstance().clearMemoryCache();
            ImageLoader.getInstance().loadImage("file://" + imagePath, targetSize, displayImageOptions, new ImageLoadingListener()
            {

                @Override
                public void onLoadingStarted(String arg0, View arg1) {

                }

                @Override
                public void onLoadingFailed(String arg0, View arg1,
                                            FailReason arg2) {

                }

                // Only a completed load reaches JS. Failed or cancelled loads send nothing back
                // for this callbackId.
                @Override
                public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

                    // The bitmap is sent inline as Base64 in the third slot, while the width and
                    // height passed are still the original image dimensions, not the reduced ones.
                    String hiRes = SPAHelper.EncodeToBase64(arg2);
                    String finalUrl = String.format(Locale.US, "fromAppGetHiResImageData('%s','%s','%s', %d, %d, %s, %d, '%s')", callbackId, "", hiRes, ffImage.imageWidth, ffImage.imageHeight , usesFilters, rotation,  CSS);
                    evaluateJs(finalUrl);

                }

                @Override
                public void onLoadingCancelled(String arg0, View arg1) {

                }
            });
        }
    }

    public void startSquareCheckout(final String amountMoney)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CheckoutManager checkoutManager = ReaderSdk.checkoutManager();
                // The amount is made by deleting the dot, so it must carry exactly two decimals.
                // For example, "12.50" becomes 1250 in minor units of the current currency.
                long amount = Long.parseLong(amountMoney.replace(".", ""));
                Money amountMoney = new Money(amount, CurrencyCode.current());
                CheckoutParameters.Builder parametersBuilder = CheckoutParameters.newBuilder(amountMoney);
                // The callback reference is kept so onCheckoutResult can clear it once a result
                // arrives.
                checkoutCallback = checkoutManager.addCheckoutActivityCallback(new CheckoutActivityCallback() {

                    @Override
                    public void onResult(Result<CheckoutResult, ResultError<CheckoutErrorCode>> result)
                    {
                        onCheckoutResult(result);
                    }
                });
                checkoutManager.startCheckoutActivity(FujifilmSPASDKActivity.this, parametersBuilder.build());
            }
        });

    }

    /**
     * Both outcomes end by hiding the processing view, clearing the checkout callback and
     * resetting paymentType, so the next checkout starts without a stale method.
     */
    public void onCheckoutResult(Result<CheckoutResult, ResultError<CheckoutErrorCode>> result) {
        webAppInterface.showHideProcessing2(false, -1, null, null);
        if (result.isSuccess())
        {
            CheckoutResult successValue = result.getSuccessValue();
            JSONObject paymentInfo = new JSONObject();
            try {
                // paymentType must still be set at this point, because it is reset only after the
                // result has been reported.
                paymentInfo.put("paymentMethod", paymentType.toString());
                JSONObject status = new JSONObject("{\"isSuccess\":true}");
                paymentInfo.put("status", status);
                paymentInfo.put("transactionId", successValue.getTransactionId());
                evaluateJs(String.format("fromAppGetPaymentData('%s')", paymentInfo.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("fujifilm.spa.sdk", "Unable to format JSON payment data");
            }

        }
        else
        {
            JSONObject paymentInfo = new JSONObject();

            try {
                paymentInfo.put("paymentMethod", paymentType.toString());
                JSONObject status = new JSONObject("{\"isSuccess\":false}");
                paymentInfo.put("status", status);
                evaluateJs(String.format("fromAppGetPaymentData('%s')", paymentInfo.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("fujifilm.spa.sdk", "Unable to format JSON payment data");
            }
        }
        checkoutCallback.clear();
        paymentType = null;
    }

    @Override
    public void finishedCheckout(BraintreeStatus status, Map<String, String> paymentInfo) {
        webAppInterface.showHideProcessing2(false, -1, null, null);

        if (status != null) {
            JSONObject paymentInfoJSON = new JSONObject();

            try {
                paymentInfoJSON.put("paymentMethod", paymentType.toString());
                paymentInfoJSON.put("status", status.toJSON());

                // PayPal and billing fields are added only for a successful status with a map. A
                // failure sends just the method and status.
                if (status.getIsSuccess() && paymentInfo != null) {
                    addPayPalFields(paymentInfoJSON, paymentInfo);
                    addBillingFields(paymentInfoJSON, paymentInfo);
                }

                evaluateJs(String.format("fromAppGetPaymentData('%s')", paymentInfoJSON.toString()));
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e("fujifilm.spa.sdk", "Unable to format JSON payment data");
                // The retry passes a failed status and null info, so the nested call adds no
                // PayPal or billing fields. It also clears the handler and payment type.
                finishedCheckout(new BraintreeStatus(false, "Unable to format JSON Payment info"), null);
            }
        }
        // The handler and payment type are cleared even when status is null, in which case nothing
        // is reported to JS.
        braintreeHandler = null;
        paymentType = null;
    }

    private void addPayPalFields(JSONObject paymentInfoJSON, Map<String, String>paymentInfo) throws JSONException {
        // Only PAYPALEXPRESS adds a nonce and amount. Other payment types leave these keys out.
        switch (paymentType) {
            case PAYPALEXPRESS:
                paymentInfoJSON.put("paymentNonce", paymentInfo.get("nonceValue"));
                paymentInfoJSON.put("amount", paymentInfo.get("cost"));
                break;
        }
    }

    /**
     * Keys missing from the map give null values, and JSONObject.put with a null value removes
     * that key, so absent billing entries are simply left out.
     */
    private void addBillingFields(JSONObject paymentInfoJSON, Map<String, String>paymentInfo) throws JSONException {
        paymentInfoJSON.put("billingFirstName", paymentInfo.get("firstName"));
        paymentInfoJSON.put("billingLastName", paymentInfo.get("lastName"));
        paymentInfoJSON.put("billingPhone", paymentInfo.get("phoneNumber"));
        paymentInfoJSON.put("email", paymentInfo.get("email"));

        JSONObject addressJSON = new JSONObject();
        addressJSON.put("line1", paymentInfo.get("line1"));
        addressJSON.put("line2", paymentInfo.get("line2"));
        addressJSON.put("city", paymentInfo.get("city"));
        addressJSON.put("state", paymentInfo.get("state"));
        addressJSON.put("postalCode", paymentInfo.get("zip"));

        paymentInfoJSON.put("billingAddress", addressJSON);
    }

    /**
     * Runs on the UI thread because a BraintreeFragment is attached to the activity. A bad
     * tokenization key is reported as a failed checkout instead of throwing.
     */
    private void startPayPalCheckout(final String cost, final String tokenizationKey) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String currencyCode = getString(R.string.paypal_currency_code);
                    BraintreeFragment braintreeFragment = BraintreeFragment.newInstance(FujifilmSPASDKActivity.this, tokenizationKey);
                    braintreeHandler = new PayPalCheckoutHandler(braintreeFragment, cost, currencyCode, FujifilmSPASDKActivity.this);
                    braintreeFragment.addListener(braintreeHandler);
                    braintreeHandler.startCheckoutProcess();
                } catch (InvalidArgumentException invalidArgumentException) {
                    finishedCheckout(new BraintreeStatus(false, "Bad Tokenization Key"), null);
                }
            }
        });
    }

    /**
     * The callback string is passed as the first argument, which launchImagePicker reads as the
     * used-image indices, with "GLOBAL" as the callback method.
     */
    private void openImagePicker(String callback)
    {
        launchImagePicker(callback, -1, "GLOBAL", "");
    }
    /**
     * Index lists are comma-separated. Entries that are not numbers are skipped, and each parsed
     * index must be a valid position in images.
     */
    private void launchImagePicker(String usedImagesIndices, Integer maxImagesCount, String callbackMethod, String imageIndicesToVanish)
    {
        callbackUrl = callbackMethod;
        imageIndices = imageIndicesToVanish;


        HashMap<String, ImageSource> preSelected = new HashMap<>();
        ArrayList<String> preUsed = new ArrayList<>();
        ArrayList<String> disallowDeselectImageIds = new ArrayList<>();
        if (usedImagesIndices != null && !usedImagesIndices.equals(""))
        {
            String [] vanishingIndices = usedImagesIndices.split(",");
            for (String index : vanishingIndices)
            {
                try
                {
                    Integer vanishingIndex = Integer.parseInt(index);
                    preUsed.add(images.get(vanishingIndex).getUniqueIdentifier());

                }
                catch (NumberFormatException ignored)
                {

                }
            }
        }

        if (imageIndices != null && ! imageIndices.equals("") )
        {
            String [] imageIndicesToDisallowDeselection = imageIndices.split(",");
            for (String index : imageIndicesToDisallowDeselection)
            {
                try
                {
                    Integer disalloweDeselectImageIndex = Integer.parseInt(index);
                    disallowDeselectImageIds.add(images.get(disalloweDeselectImageIndex).getUniqueIdentifier());

                }
                catch (NumberFormatException ignored)
                {

                }
            }
        }

        // When adding more photos, the picker is launched by a local broadcast. Otherwise the
        // albums activity is started directly.
        if (isAddingMorePhotos)
        {
            //
            //  Check if device is phablet, launch 4 cols in that case.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Screen width is converted to dp. For example, 1080 px at density 2.0 is 540 dp,
            // which is over 500, so the grid gets 4 columns instead of 3.
            float dpWidth = displayMetrics.widthPixels / displayMetrics.density;

            int width = 3;
            if (dpWidth > 500)
            {
                //
                //  Phablet seen. Modify span count.
                width = 4;
            }

            Intent launchActivity = new Intent("FUJIFILM_SPA_ACTION_ADD_MORE_PHOTOS");
            launchActivity.putExtra("EXTRA_ADD_MORE_PHOTOS_USED_IMAGES", preUsed);
            launchActivity.putExtra("EXTRA_IMAGE_PICKER_LIMIT", maxImagesCount);
            launchActivity.putExtra("EXTRA_IMAGE_PICKER_MODES", callbackMethod);
            launchActivity.putExtra("EXTRA_IMAGE_PICKER_INDICES", disallowDeselectImageIds);
            launchActivity.putExtra("EXTRA_IMAGE_PICKER_SPAN", width);
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(launchActivity);
        }
        else
        {
            IntentFilter albumsResult = new IntentFilter();
            albumsResult.addAction("ALBUMS_ACTION_PHOTOS_SELECTED");
            // The receiver is registered before the albums screen starts, so its selection
            // broadcast is not missed.
            LocalBroadcastManager.getInstance(this).registerReceiver(albumsReceiver, albumsResult);

            if (imageIndices != null && ! imageIndices.equals("") )
            {
                String [] imageIndicesToDisallowDeselection = imageIndices.split(",");
                for (String index : imageIndicesToDisallowDeselection)
                {
                    try
                    {
                        Integer selectedIndex = Integer.parseInt(index);
                        preSelected.put(images.get(selectedIndex).getUniqueIdentifier(), ImageSource.LOCAL);

                    }
                    catch (NumberFormatException ignored)
                    {

                    }
                }
            }

            Intent launchActivity = new Intent(this, FFAlbumsViewActivity.class);
            launchActivity.putExtra("fromTaggedImageActivity", false);
            launchActivity.putExtra("fromSdkAddPhotos", true);
            launchActivity.putExtra("ImagesToUpload", preSelected);
            launchActivity.putExtra("ImagesToDisallowChangeOfState", preUsed);
            // A limit of -1 means no caller limit, and the albums screen is given 100 instead.
            launchActivity.putExtra("MAX_IMAGE_COUNT", maxImagesCount == -1 ? 100 : maxImagesCount);
            launchActivity.putExtra("EXTRA_ALWAYS_ENABLE_DONE_BUTTON", true);

            // Custom branding extras are sent only for non-default branding. The albums screen
            // otherwise uses its own defaults.
            if (brandingInfo != null && !brandingInfo.IS_DEFAULT)
            {
                launchActivity.putExtra("EXTRA_CUSTOM_BRANDING_PRIMARY_TEXT_COLOR", brandingInfo.primaryTextColor);
                launchActivity.putExtra("EXTRA_CUSTOM_BRANDING_PRIMARY_BACKGROUND_COLOR", brandingInfo.primaryBackgroundColor);
                launchActivity.putExtra("EXTRA_CUSTOM_BRANDING_PRESSED_TEXT_COLOR", brandingInfo.pressedTextColor);
                launchActivity.putExtra("EXTRA_CUSTOM_BRANDING_PRESSED_BACKGROUND_COLOR", brandingInfo.pressedBackgroundColor);
                launchActivity.putExtra("EXTRA_CUSTOM_BRANDING_PILL_BUTTONS", brandingInfo.pillButtons);
                launchActivity.putExtra("EXTRA_CUSTOM_BRANDING_FLAT_BUTTONS", brandingInfo.flatButtons);
                launchActivity.putExtra("EXTRA_CUSTOM_BRANDING_SHRINK_SELECTED", brandingInfo.shrinkSelected);
                launchActivity.putExtra("EXTRA_CUSTOM_BRANDING_CHECKMARK_BORDER", brandingInfo.checkmarkBorder);
                launchActivity.putExtra("EXTRA_CUSTOM_BRANDING_USE_THIN_CHECKMARK", brandingInfo.useThinCheckmark);
                launchActivity.putExtra("EXTRA_CUSTOM_BRANDING_FONT_RESOURCE_ID", brandingInfo.getFontResourceId());
                launchActivity.putExtra("EXTRA_CUSTOM_BRANDING_REPLACE_SHADOW_WITH_LINE", brandingInfo.isReplaceDropShadowWithLine());
                launchActivity.putExtra("EXTRA_CUSTOM_BRANDING_CENTER_TITLE", brandingInfo.isTitleCentered());
            }

            startActivity(launchActivity);
        }
    }

    class StatusMessage {
        public String title;
        public int code;
        public String message;
    }

    private static class SavedItem implements Serializable {
        private final String name;
        private final boolean enabled;
        private final int count;
        private final String value;

        SavedItem(String name, boolean enabled, int count, String value) {
            this.name = name;
            this.enabled = enabled;
            this.count = count;
            this.value = value;
        }

        String getName() {
            return name;
        }

        boolean isEnabled() {
            return enabled;
        }

        int getCount() {
            return count;
        }

        String getValue() {
            return value;
        }
    }

    private class SDKWebViewClient extends WebViewClient {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // The default response is kept unless the URL names the icon font, so every other
            // request loads normally.
            WebResourceResponse response = super.shouldInterceptRequest(view, url);

            // This overload is only used below API level 21
            if (Build.VERSION.SDK_INT < 21) {
                if (url != null && url.contains("FujiIcons")) response = buildIconResponse(url);
            }

            return response;
        }
        @Override
        @TargetApi(21)
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            WebResourceResponse response = super.shouldInterceptRequest(view, request);

            if (Build.VERSION.SDK_INT >= 21) {
                String url = request.getUrl().toString();
                if (url != null && url.contains("FujiIcons")) response = buildIconResponse(url);
            }

            return response;
        }

        /**
         * Serves the icon font from the app's assets in place of the remote file. The file name
         * keeps the requested extension, so a request ending in ".woff" maps to
         * "Files/Fonts/FujiIcons.woff". A null return lets the WebView load the URL itself when
         * the asset is missing.
         */
        private WebResourceResponse buildIconResponse(String url) {
            String extension = MimeTypeMap.getFileExtensionFromUrl(url);
            String filePath = String.format("Files/Fonts/%s.%s", "FujiIcons", extension);
            AssetManager assetManager = getAssets();

            try {
                InputStream encodedFileData = assetManager.open(filePath);
                String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                return new WebResourceResponse(mime, "", encodedFileData);
            } catch (final IOException e) {
                return null;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
            // Returning true keeps any non-http(s) URL out of the WebView; nothing else is done
            // with it here.
            return !url.startsWith("http:") && !url.startsWith("https:");
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            handleResourceError(errorCode, failingUrl);
        }
        @Override
        @TargetApi(23)
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            handleResourceError(error.getErrorCode(), request.getUrl().toString());
        }
        /**
         * Classifies a load failure before it is reported. When the device is offline, every
         * reportable error becomes NO_INTERNET, even one that is not connection-related.
         */
        private void handleResourceError(int errorCode, String failingUrl) {
            if (shouldReportError(errorCode, failingUrl)) {
                ErrorCode code = ErrorCode.FATAL_ERROR;
                // offline, HTTP 408 and connection-level failures are reported as missing internet
                if (!SPAHelper.IsConnectedToInternet(FujifilmSPASDKActivity.this) || errorCode == 408 || errorCode == ERROR_HOST_LOOKUP || errorCode == ERROR_CONNECT || errorCode == ERROR_TIMEOUT || errorCode == ERROR_UNKNOWN) {
                    code = ErrorCode.NO_INTERNET;
                }
                handleErrorCode(code);
            }
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
        }

        private boolean shouldReportError(final int errorCode, final String failingUrl) {
            // Only connection-level failures can be ignored; any other error code is always
            // reported, whatever the URL.
            if (errorCode != ERROR_HOST_LOOKUP && errorCode != ERROR_CONNECT && errorCode != ERROR_TIMEOUT && errorCode != ERROR_UNKNOWN)
                return true;

            // connection failures of analytics, logs, catalog assets and icon fonts are ignored
            if (failingUrl.startsWith("https://www.google-analytics.com")) return false;
            // These patterns are full-string regular expressions passed to String.matches, so the
            // whole URL must match and the dots are wildcards rather than literal dots.
            if (failingUrl.matches("^https://(.*)examplehost(.*)spa(.*)logs(.*)")) return false;
            if (failingUrl.matches("^https://(.*)examplehost(.*)spa(.*)catalogs(.*)assets(.*)")) return false;
            if (failingUrl.matches("^https://(.)*examplehost(.)*spa(.)*catalogs(.)*fullfiller(.)*")) return false;
            if (failingUrl.matches("^https://(.*)examplehost(.*)/Images/fulfiller(.*)png(.*)")) return false;
            if (failingUrl.matches("^https://(.*)examplehost(.*)/Icons/FujiIcons.ttf(.*)")) return false;
            if (failingUrl.matches("^https://(.*)examplehost(.*)/Icons/FujiIcons.woff(.*)")) return false;

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // serverResponded makes the init handshake run only once, even though onPageFinished
            // can fire on every navigation. The timeout timer is cancelled first, so
            // ServerUnavailableTask cannot report SERVER_UNAVAILABLE once the page has loaded.
            if (!serverResponded) {
                serverTimeoutTimer.cancel();
                serverTimeoutTimer.purge();

                serverResponded = true;

                // prepare the SDK-initial data
                JsonObject initData = new JsonObject();
                initData.add("apiKey", new JsonPrimitive(apiKey));
                initData.add("imageCount", new JsonPrimitive(imageCount));
                initData.add("originatorUserID", new JsonPrimitive(userId));
                initData.add("promoCode", new JsonPrimitive(initialPromoCode));
                initData.add("initialPage", new JsonPrimitive(initialPage));
                initData.add("shouldShowAddMorePhotosButton", new JsonPrimitive(addMorePhotosEnabled));
                initData.add("sdkVersion", new JsonPrimitive("1.11.0"));
                initData.add("showWelcomePopup", new JsonPrimitive(sdkReady));
                initData.add("areURLsRotated", new JsonPrimitive(areURLsRotated));
                initData.add("areBase64sRotated", new JsonPrimitive(areBase64sRotated));
                initData.add("hasCartItems", new JsonPrimitive(hasCartItems));
                initData.add("retainUserInfo", new JsonPrimitive(addressSavingEnabled));
                initData.add("suppressTermsAndPrivacyPolicy", new JsonPrimitive(suppressTermsAndPrivacyPolicy));
                initData.add("shoppingCartBackButtonClosesSDK", new JsonPrimitive(cartFlow));
                initData.add("continueShoppingClosesSDK", new JsonPrimitive(closeOnContinueShopping));
                // userGroup is sent only when it is non-empty. If encoding fails, the key is still
                // present but with an empty value.
                if (userGroup != null && userGroup.length() > 0) {
                    try {
                        initData.add("userGroup", new JsonPrimitive(URLEncoder.encode(userGroup, "utf-8")));
                    } catch (Exception e) {
                        Log.d("fujifilm.spa.sdk", "Failed to encode userGroup " + userGroup);
                        initData.add("userGroup", new JsonPrimitive(""));
                    }
                }
                // Card scanning is advertised only when the card.io activity class is present at
                // runtime.
                initData.add("supportsCardScanning", new JsonPrimitive(ClassUtil.isClass("io.card.payment.CardIOActivity")));

                if (bootstrapJson != null) {
                    initData.add("extraData", bootstrapJson);
                }

                // launchLink is URL-encoded so that the JSON can sit inside the single-quoted
                // JavaScript string built below. If encoding fails, an empty value is sent
                // instead.
                try {
                    initData.add("launchLink", new JsonPrimitive(URLEncoder.encode(launchLink, "utf-8")));
                } catch (Exception e) {
                    Log.d("fujifilm.spa.sdk", "Failed to encode launch link " + launchLink);
                    initData.add("launchLink", new JsonPrimitive(""));
                }

                // Custom branding if available
                if (brandingInfo != null) {
                    initData.add("brandingInfo", brandingInfo.toJsonObject());
                }

                Log.d("fujifilm.spa.sdk", String.format("initData: %s", initData));

                // send the initial data to the web app
                String str = String.format(Locale.US, "fromAppInit2('%s')", initData.toString().replace("'", "\\u0027"));
                evaluateJs(str);

                // This check runs under cartLock, so the images are requested here only if they
                // finished loading before the handshake.
                synchronized (cartLock) {
                    if (imagesLoaded) {
                        requestUserImages();
                    }
                }
            }
            // The loop is started on every page finish, not only on the first one.
            startRedrawLoop();
        }


        /**
         * Invalidates the WebView every second until the activity is finishing.
         */
        private void startRedrawLoop() {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    webView.invalidate();
                    if (!isFinishing()) {
                        webView.postDelayed(this, 1000);
                    }
                }
            });
        }
    }

    public class WebAppInterface {

        // Gives us super powers to use an overlay view anywhere within the webAppInterface
        private View overlayView = null;
        @JavascriptInterface
        public void fromWebsiteSetApertureBounds(float top, float right, float bottom, float left) {
            fromWebsiteSetApertureBounds(top, right, bottom, left, "");
        }

        @JavascriptInterface
        public void fromWebsiteSetApertureBounds(float top, float right, float bottom, float left, String apertureId) {
            // This resets the multi-aperture list, so the single bounds set here replace any
            // earlier boundaries array.
            apertureBoundaries = new JSONArray();
            apertureTop = top;
            apertureRight = right;
            apertureBottom = bottom;
            apertureLeft = left;
            FujifilmSPASDKActivity.this.apertureId = apertureId;
        }

        @JavascriptInterface
        public void fromWebsiteSetBoundsOfApertures(String arrayString) throws JSONException {
            // The input must be a JSON object with a "boundaries" array. Otherwise, the
            // JSONException propagates to the JavaScript caller.
            JSONObject arrayJson = new JSONObject(arrayString);

            apertureBoundaries = arrayJson.getJSONArray("boundaries");
        }
        @JavascriptInterface
        public void shouldShowImageTray(final boolean visible, final int offsetX, final int offsetY) {
            // JavascriptInterface methods run off the UI thread, so any view work is posted
            // through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showImageTray(visible, offsetX, offsetY);
                }
            });
        }

        @JavascriptInterface
        public void setImageTrayVisible(final boolean visible) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!visible) {
                        imageTrayView.setVisibility(View.GONE);
                    } else {
                        imageTrayView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }

        @JavascriptInterface
        public void openAddressPicker(String orderId) {
            // The order id is stored before the picker opens so that the contact result can be
            // attached to it later.
            FujifilmSPASDKActivity.this.orderId = orderId;

            if (ContactPermissionHelper.hasContactPermission(FujifilmSPASDKActivity.this)) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(FujifilmSPASDKActivity.this).title(R.string.address_picker_title).items(R.array.address_picker_options).itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // The item indexes follow R.array.address_picker_options: 0 takes the
                        // device profile, and 1 opens the contacts picker with request code 2.
                        if (which == 1) {
                            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                            startActivityForResult(intent, 2);
                        } else if (which == 0) {
                            FFUserInfo ffUserInfo = SPAAdressHelper.getProfileInfo(FujifilmSPASDKActivity.this);
                            sendContactInfo(ffUserInfo);
                        }
                    }
                });

                builder.show();
            } else {
                // Without contact permission the picker is not shown, and this call does not
                // reopen it.
                ContactPermissionHelper.requestContactPermission(FujifilmSPASDKActivity.this, getResources());
            }
        }

        @JavascriptInterface
        public void updateStatusBar(final String status, final boolean showProgress, final boolean isDismissible, final String isDialog) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateProgressView(status, showProgress, isDismissible, isDialog);
                }
            });
        }

        @JavascriptInterface
        public void showHideProcessing(final boolean overlayVisible, final String label, final boolean isDialog, final boolean showProgress) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setLoadingOverlay(overlayVisible, label, isDialog, showProgress);
                }
            });
        }

        @JavascriptInterface
        public void showHideTextProcessing(final boolean overlayVisible, final String label, final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog(overlayVisible, label, message);
                }
            });
        }

        @JavascriptInterface
        public void showHideProcessing2(final boolean overlayVisible, final int isDialog, final String label, final String message) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (overlayVisible && !isFinishing()) {
                        if (loadingDialog != null && !loadingDialog.isShowing()) {
                            loadingDialog.show();
                        }
                    } else {
                        if (loadingDialog != null && loadingDialog.isShowing()) {
                            loadingDialog.dismiss();
                        }
                    }
                }
            });
        }

        /**
         * Buttons map by position: index 0 becomes the negative button, 1 the positive and 2 the
         * neutral. Any further buttons are ignored. An empty array shows no dialog.
         */
        @JavascriptInterface
        public void showAlert(String alertObjectString) throws JSONException {
            if (!alertObjectString.isEmpty()) {
                JSONObject alertObject = new JSONObject(alertObjectString);
                JSONArray buttonsArray = alertObject.getJSONArray("Buttons");
                String alertMessage = alertObject.getString("Message");
                if (buttonsArray.length() > 0) {
                    final MaterialDialog.Builder builder = new MaterialDialog.Builder(FujifilmSPASDKActivity.this);
                    // alertShowing is set before the dialog is built and is cleared only on
                    // dismiss. If canShowDialog refuses to show the dialog, the flag stays true.
                    alertShowing = true;
                    builder.dismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            alertShowing = false;
                        }
                    });
                    builder.content(alertMessage);
                    for (int i = 0; i < buttonsArray.length(); i++) {
                        JSONObject buttonJson = buttonsArray.getJSONObject(i);
                        final String javaScript = buttonJson.getString("Javascript");
                        switch (i) {
                            case 0:
                                builder.negativeText(buttonJson.getString("Name"));
                                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        dialog.dismiss();
                                        evaluateJs(javaScript);
                                    }
                                });
                                break;
                            case 1:
                                builder.positiveText(buttonJson.getString("Name"));
                                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        dialog.dismiss();
                                        evaluateJs(javaScript);
                                    }
                                });
                                break;
                            case 2:
                                builder.neutralText(buttonJson.getString("Name"));
                                builder.onNeutral(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        dialog.dismiss();
                                        evaluateJs(javaScript);
                                    }
                                });
                                break;
                        }
                    }
                    // Only one app dialog is kept. A new alert dismisses the previous one before
                    // replacing it.
                    if (activeDialog != null && activeDialog.isShowing())
                        activeDialog.dismiss();
                    activeDialog = builder.build();
                    // The alert cannot be cancelled, so it closes only through one of its buttons,
                    // each of which runs its JavaScript after dismissing.
                    activeDialog.setCancelable(false);
                    if (canShowDialog(activeDialog)) {
                        activeDialog.show();
                    }
                }
            }
        }

        @JavascriptInterface
        public void getHiResImageData(String imageIdentifier, boolean isUniqueIdentifier) {
            getHiResImageData(imageIdentifier, isUniqueIdentifier, 0);
        }

        @JavascriptInterface
        public void getHiResImageData(String imageIdentifier, boolean isUniqueIdentifier, int indexInOrder) {
            getHiResImageData(imageIdentifier, isUniqueIdentifier, indexInOrder, "");
        }

        @JavascriptInterface
        public void getHiResImageData(String imageIdentifier, boolean isUniqueIdentifier, int indexInOrder, String requestOptions) {
            FFImage image;
            if (isUniqueIdentifier) {
                image = findImageById(imageIdentifier);
            } else {
                // imageIdentifier is the index
                int index = Integer.parseInt(imageIdentifier);
                image = images.get(index);
            }
            if (image == null) {
                if (isUniqueIdentifier) {
                    // While cart images are still being fetched, an unknown unique id is queued in
                    // imageReferences rather than rejected. The queued entry reuses the
                    // ContactInfo fields: name holds the id, code the order index and message the
                    // options.
                    synchronized (pendingRequestsLock) {
                        if (cartImagesFetchPending) {
                            ContactInfo info = new ContactInfo();
                            info.name = imageIdentifier;
                            info.code = indexInOrder;
                            info.message = requestOptions;
                            imageReferences.add(info);
                            return;
                        }
                    }
                    String str = String.format(Locale.US, "fromAppImageNoLongerAvailableForUniqueIdentifier('%s')", imageIdentifier);
                    evaluateJs(str);
                } else {
                    handleError("Image is no longer available", "fatal", 0);
                }
                return;
            }
            // The web app is told processing has started before any result is sent, whichever of
            // the three paths follows.
            String strShowHideProcessing = String.format(Locale.US, "fromAppShowHideImageProcessing(%b, %d, %d)", true, image.index, indexInOrder);
            evaluateJs(strShowHideProcessing);

            // Finished uploads answer at once with the server URL and dimensions. The third
            // argument is always an empty string.
            if (image.imageUploadStatus == FFImageUploadStatus.FINISHED) {
                String str = String.format(Locale.US, "fromAppGetHiResImageData('%s','%s','%s', %d, %d, %b, %d, '%s')", imageIdentifier, image.getmSPAUrl(), "", image.imageWidth, image.imageHeight, isUniqueIdentifier, indexInOrder, requestOptions);
                evaluateJs(str);
            } else {
                // With an order receiver registered, the host app supplies the image by broadcast,
                // and the request arguments travel in PersistedState so the reply can be matched
                // to them.
                if (hasOrderReceiver) {
                    PersistedState persistedState = new PersistedState(imageIdentifier, isUniqueIdentifier, indexInOrder, requestOptions);
                    ImageRequest<PersistedState> request = new ImageRequest<>(image, ImageRequest.ImageRequestType.PREVIEW, persistedState);
                    Intent intent = new Intent("ACTION_GET_IMAGE");
                    intent.putExtra("EXTRA_IMAGE_REQUEST", request);
                    LocalBroadcastManager.getInstance(FujifilmSPASDKActivity.this).sendBroadcast(intent);
                } else {
                    String imageThumbnail = image.getThumbnailUrl();
                    sendHiResImage(image, imageThumbnail, imageIdentifier, isUniqueIdentifier, indexInOrder, requestOptions);
                }
            }
        }

        @JavascriptInterface
        public void handleError(String errorMessage, String severityLevel, int errorCode) {
            Log.e("fujifilm.spa.sdk", String.format("handleError\nerrorCode: %d\nmessage: %s\nerrorLevel: %s", errorCode, errorMessage, severityLevel));
            // errorCode indexes ErrorCode by ordinal, so a value outside its range throws
            // ArrayIndexOutOfBoundsException.
            handleErrorCode(ErrorCode.values()[errorCode]);
        }

        @JavascriptInterface
        public void init() {
            startThumbnailGeneration();
        }

        @JavascriptInterface
        public void init(final String inParams) {
            JsonElement initJsonElement = new JsonParser().parse(inParams);
            if (initJsonElement.isJsonObject()) {
                JsonObject initJson = initJsonElement.getAsJsonObject();

                if (initJson.get("minLogLevel") != null) {
                    logLevel = initJson.get("minLogLevel").getAsString();
                    if(logQueue != null){
                        logQueue.setMinLogLevel(logLevel);
                    }
                }

                // Customize the logo shown on the image picker
                String logo = null;
                if(initJson.get("customImagePickerHeaderLogo") != null){
                    logo = initJson.get("customImagePickerHeaderLogo").getAsString();
                }

                String headerText = null;
                if(initJson.get("customImagePickerHeaderText") != null){
                    headerText = initJson.get("customImagePickerHeaderText").getAsString();
                }
                if(logo != null || headerText != null){
                    setCustomImagePickerLogo(logo, headerText);
                }
            }
            startThumbnailGeneration();
        }

        @JavascriptInterface
        public void onCancel() {
            finishWithStatus(ErrorCode.USER_CANCELED);
        }

        @JavascriptInterface
        public void orderComplete(String jsonData){
            Log.d(TAG, "orderComplete: " + jsonData);
            orderCompleteData = jsonData;
        }

        @JavascriptInterface
        public void close() {
            backPressed = false;
            finishActivityWithStatus(ErrorCode.ORDER_COMPLETE, orderCompleteData);
        }

        // Called when a user adds or removes an image from the cart
        @JavascriptInterface
        public void checkOutWithImagesInCart(String imageIndexes) {
            cartPending = true;
            if (imageIndexes.trim().length() == 0) {
                cartImageIndexes = new ArrayList<>();
            } else {
                cartImageIndexes = Arrays.asList(imageIndexes.split(",", -1));
            }

            if (uploadPhase != FFUploadPhase.COMPLETE) {
                prioritizeImages();
            } else {
                sendCartImages();
            }
        }

        @JavascriptInterface
        public void getGPSCoordinates() {
            Log.d(TAG, "getGPSCoordinates");
            if (SPAHelper.IsLocationEnabled(appContext)) {
                if (ContextCompat.checkSelfPermission(FujifilmSPASDKActivity.this,
                        Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

                    locationManager =
                            (LocationManager) getSystemService(Context.LOCATION_SERVICE);

                    Location lastKnownLocation = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
                    if (lastKnownLocation != null && lastKnownLocation.getTime() > Calendar.getInstance().getTimeInMillis() - 1000 * 60 * 2) {
                        //Only give back locations from the last two minutes
                        String locationToSend = String.format("fromAppGetGPSCoordinates(%s, %s)", lastKnownLocation.getLatitude(), lastKnownLocation.getLongitude());
                        evaluateJs(locationToSend);
                    } else {
                        locationTimer = new Timer();
                        locationReceived = false;
                        locationTimer.schedule(new LocationTimeoutTask(), 5000L);
                        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                        locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 0, 0, locationListener);
                    }
                } else {
                    // Get the user to choose whether to allow location services
                    ActivityCompat.requestPermissions(FujifilmSPASDKActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, MY_PERMISSIONS_REQUEST_LOCATION);
                }
            } else {
                showLocationError(LocationFixFailReason.SERVICES_DISABLED);
            }
        }

        @JavascriptInterface
        public void saveData(String key, String data) {
            if (!addressSavingEnabled && (key.equals(PREFS_SHIPPING_KEY) || key.equals(PREFS_BILLING_KEY))) {
                return;
            }
            PreferenceCrypto preferenceCrypto = new PreferenceCrypto(getApplicationContext());
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            if (key.endsWith(PREFS_PREFERRED_STORES_KEY)) {
                String preferredStoresString = sharedPref.getString(PREFS_PREFERRED_STORES_KEY, "");
                preferredStoresString = preferenceCrypto.decrypt(preferredStoresString);
                JsonObject preferredStores = TextUtils.isEmpty(preferredStoresString) ? new JsonObject() : new JsonParser().parse(preferredStoresString).getAsJsonObject();
                key = key.replaceAll(PREFS_PREFERRED_STORES_KEY, "");
                if (data.equals("")) {
                    preferredStores.remove(key);
                    editor.putString(PREFS_PREFERRED_STORES_KEY, preferenceCrypto.encrypt(String.format(Locale.US, "%s", preferredStores)));
                } else {
                    JsonObject parsedStore = new JsonParser().parse(data).getAsJsonObject();
                    if (parsedStore != null) {
                        if (preferredStores.has(key)) {
                            preferredStores.remove(key);
                        }
                        preferredStores.add(key, parsedStore);
                        editor.putString(PREFS_PREFERRED_STORES_KEY, preferenceCrypto.encrypt(String.format(Locale.US, "%s", preferredStores)));
                    }
                }
            } else {
                editor.putString(key, preferenceCrypto.encrypt(data));
            }
            editor.apply();
        }

        @JavascriptInterface
        public void getData(String key) {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            String dataString = sharedPref.getString(key, "");
            if (!dataString.equals("")) {
                String script = String.format("fromAppGetData('%s','%s')", escapeJsString(key), escapeJsString(new PreferenceCrypto(getApplicationContext()).decrypt(dataString)));
                evaluateJsUnescaped(script);
            }
        }

        @JavascriptInterface
        public void clearUserData() {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.remove(PREFS_SHIPPING_KEY);
            editor.remove(PREFS_BILLING_KEY);
            editor.apply();
        }

        @JavascriptInterface
        public void imagesAddedToCart(String addedImageUniqueIdentifiers, String fromAdding) {
            if (addedImageUniqueIdentifiers == null || addedImageUniqueIdentifiers.equals("")) {
                String script = String.format(Locale.US, "fromAppImagesAddedToCart('%s')", escapeJsString(fromAdding));
                evaluateJs(script);
            } else {
                String[] individualUids = addedImageUniqueIdentifiers.split(",");
                LinkedList<FFImage> addedImages = new LinkedList<>();
                boolean addedIgnoredImages = false;

                for (String individualUid : individualUids) {
                    //Decode unique identifier
                    String initialIndividualUid = individualUid;
                    try {
                        individualUid = URLDecoder.decode(individualUid, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        Log.d(TAG, "Could not decode UID for image: " + initialIndividualUid);
                    }

                    //If added, ignore
                    if(!addedImagesByUid.containsKey(individualUid)) {
                        FFImage matchingImage = null;
                        for (FFImage image : images) {
                            if (image.getUniqueIdentifier().equals(individualUid)) {
                                matchingImage = image;
                                break;
                            }
                        }
                        // Unknown identifiers are skipped
                        if (matchingImage == null) {
                            continue;
                        }
                        if (matchingImage.imageUploadStatus == FFImageUploadStatus.NOT_STARTED) {
                            addedImages.add(matchingImage);
                            continue;
                        }
                    }
                    addedIgnoredImages = true; // this information tells us whether we should stop waiting
                }

                if (!addedIgnoredImages || addedImages.size() > 0) {
                    if (paymentPending) {
                        Intent addPicturesBroadcast = new Intent("ACTION_REQUEST_DATA_FOR_UPLOAD");
                        addPicturesBroadcast.putExtra("EXTRA_REQUEST_DATA_FOR_UPLOAD_IMAGES", addedImages);
                        addPicturesBroadcast.putExtra("INTERNAL_ADDING_FROM", fromAdding);
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(addPicturesBroadcast);
                    } else {
                        ArrayList<FFImage> addedImagesTransit = new ArrayList<>(addedImages);
                        handleCartImagesResult(addedImagesTransit, fromAdding, addedImagesTransit);
                    }
                }
                else{
                    //If all of the added images were already added, notify web app
                    String script = String.format("fromAppImagesAddedToCart('%s')", escapeJsString(fromAdding));
                    evaluateJs(script);
                }
            }
        }

        @JavascriptInterface
        public void shouldDisableBackButton(boolean shouldDisableBackbutton){
            addingToCart = shouldDisableBackbutton;
        }

        @JavascriptInterface
        public void shouldDisableCancelButton(boolean shouldDisableBackbutton){
            cancelButtonDisabled = shouldDisableBackbutton;
        }

        @JavascriptInterface
        public void shouldDisableHeader(boolean addingToCart){
            shouldDisableBackButton(addingToCart);
            shouldDisableCancelButton(addingToCart);
        }

        @JavascriptInterface
        public void shouldCancelUpload(){
           exiting = true;
        }

        @JavascriptInterface
        public void showCancelDialog(){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backPressed = true;
                    if(canShowDialog(cancelDialog)) {
                        if (cancelFinishes) {
                            //Skip the cancel dialog and finish right away
                            finishWithStatus(ErrorCode.USER_CANCELED);
                        } else {
                            //Show cancel dialog
                            dismissDialogsExcept(cancelDialog);
                            cancelDialog.show();
                        }
                    }
                }
            });
        }

        @JavascriptInterface
        public void addMorePhotos(String sender, int imageIndex, String comparisonGroup, String compareKey){
            if(paused){
                addMorePhotosPending = true;
                lastScript = sender;
            }
            else{
                launchImagePicker(sender, imageIndex, comparisonGroup, compareKey);
            }
        }

        @JavascriptInterface
        public void addMorePhotos(String sender){
            addMorePhotos(sender, -1, "GLOBAL", "");
        }

        @JavascriptInterface
        public void removeUserImagesFromSet(String userImagesIndex, String imageSet) {
            if (userImagesIndex != null && !userImagesIndex.equals("")) {
                String[] indexes = userImagesIndex.split(",");

                for (String index : indexes) {
                    try {
                        Integer i = Integer.parseInt(index);
                        FFImage image = images.get(i);
                        if (image != null) {
                            image.getUserImageSet().remove(imageSet);
                        }
                    } catch (NumberFormatException e) {

                    }
                }
            }
        }

        @JavascriptInterface
        public void addToImageSet(String imageIndexes, String imageSet) {
            if (imageIndexes != null && !imageIndexes.equals("")) {
                String[] indexes = imageIndexes.split(",");

                for (String index : indexes) {
                    try {
                        Integer i = Integer.parseInt(index);
                        FFImage image = images.get(i);
                        if (image != null) {
                            image.addUserImageSet(imageSet);
                        }
                    } catch (NumberFormatException e) {

                    }
                }
            }
        }

        @JavascriptInterface
        public void replaceImageSet(String imageIndexes, String imageSets) {
            String[] splitSets = new String[]{};
            // Handle non-null, non-empty lists of imageSets
            if (imageSets != null && !imageSets.equals("")) {
                splitSets = imageSets.split(",");
            }
            if (imageIndexes != null && !imageIndexes.equals("")) {
                String[] indexes = imageIndexes.split(",");

                for (String index : indexes) {
                    try {
                        Integer i = Integer.parseInt(index);
                        FFImage image = images.get(i);
                        //Clears the set
                        image.userImageSet = new HashSet<>();

                        for (String set : splitSets) {
                            image.addUserImageSet(set);
                        }
                    } catch (NumberFormatException e) {

                    }
                }
            }
        }

        @JavascriptInterface
        public void getHiResForUniqueIdentifiers(String imagesInCartJson){
            JsonArray jsonCartArray = new Gson().fromJson(imagesInCartJson, JsonArray.class);
            final ArrayList<String> needsDownload = new ArrayList<>();
            for(final JsonElement uidElement : jsonCartArray){
                JsonObject uidJson = uidElement.getAsJsonObject();

                String uniqueIdentifier = uidJson.getAsJsonPrimitive("uniqueIdentifier").getAsString();
                boolean isCustomIdentifier = uidJson.getAsJsonPrimitive("isCustomIdentifier").getAsBoolean();
                String imageType = uidJson.getAsJsonPrimitive("imageType").getAsString();

                if(isCustomIdentifier){
                    needsDownload.add(uniqueIdentifier);
                }
                else {
                    FFImage srcImage;
                    try {
                        if(imageType.equalsIgnoreCase("local")) {
                            File src = new File(uniqueIdentifier.replace("%QUOT%", "'"));
                            if(src.exists()) {
                                srcImage = new FFImage(uniqueIdentifier);
                            }
                            else{
                                String notAvailableScript = String.format(Locale.US, "fromAppImageNoLongerAvailableForUniqueIdentifier('%s')", escapeJsString(uniqueIdentifier));
                                evaluateJs(notAvailableScript);
                                continue;
                            }
                        }
                        else{
                            srcImage = new FFImage(new URL(uniqueIdentifier));
                        }
                        registerImage(srcImage);
                        thumbnailQueue.enqueueImage(FujifilmSPASDKActivity.this, srcImage, true);
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                        String notAvailableScript = String.format(Locale.US, "fromAppImageNoLongerAvailableForUniqueIdentifier('%s')", escapeJsString(uniqueIdentifier));
                        evaluateJs(notAvailableScript);
                    }
                }
            }

            // If images are already in the cart and no upload is running, move on to the next batch
            if (addedImagesByUid.size() > 0) {
                if(uploadPhase == FFUploadPhase.COMPLETE || uploadPhase == FFUploadPhase.NOT_STARTED) {
                    moveToNextBatch();
                }
            }

            if(needsDownload.size() > 0) {
                synchronized (pendingRequestsLock) {
                    cartImagesFetchPending = true;
                }
                Intent handlePermissionsResult = new Intent("FUJIFILM_ACTION_GET_IMAGES_BY_UIDS");
                handlePermissionsResult.putExtra("EXTRA_UIDS", needsDownload);
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(handlePermissionsResult);
                Log.d(TAG, "Preserved cartImages need to be fetched");
            }
        }

        @JavascriptInterface
        public void updateCartItemCount(int cartCount, String orderName){
            Log.d(TAG, "updateCartItemCount");//Cart count is stored per order name

            if(orderName == null || orderName.isEmpty()){
                return;
            }

            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            int oldCartItemCount = sharedPref.getInt(orderName + CART_ITEM_COUNT_KEY_SUFFIX, 0);
            SharedPreferences.Editor editor = sharedPref.edit();

            editor.putInt(orderName + CART_ITEM_COUNT_KEY_SUFFIX, cartCount);
            editor.apply();

            //If cart count has changed, fire an internal analytics event
            if(oldCartItemCount != cartCount){
                Intent intent = new Intent("com.elsadex.libs.spa.Analytics.Event");
                intent.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_CART_ITEM_COUNT_UPDATED");
                intent.putExtra("EXTRA_CART_ITEM_COUNT", cartCount);
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            }
        }

        @JavascriptInterface
        public void getRotationFlags(){
            sendRotationFlags();
        }

        // Escapes a value for use inside a single-quoted JavaScript string literal
        private String escapeJsString(String value) {
            String input = String.valueOf(value);
            StringBuilder sb = new StringBuilder(input.length() + 16);
            for (int i = 0; i < input.length(); i++) {
                char c = input.charAt(i);
                if (c == '\\') {
                    sb.append("\\\\");
                } else if (c == '\'') {
                    sb.append("\\'");
                } else if (c == '"') {
                    sb.append("\\\"");
                } else if (c == '\n') {
                    sb.append("\\n");
                } else if (c == '\r') {
                    sb.append("\\r");
                } else if (c == '<' || c == '>' || c == 0x2028 || c == 0x2029 || c < 0x20) {
                    sb.append(String.format(Locale.US, "\\u%04x", (int) c));
                } else {
                    sb.append(c);
                }
            }
            return sb.toString();
        }

        /**
         * Runs on a WebView background thread rather than the main thread, so anything touched
         * here must tolerate that. Any parse failure, such as bad JSON, a missing "attribute" key
         * or a non-numeric value, is caught below, and the whole event is dropped without a
         * broadcast.
         */
        @JavascriptInterface
        public void sendAnalytics(final String analyticsLabel, final String analyticsValues){
            try{
                // analyticsValues must be a JSON array of objects, each with an "attribute" name
                // and a "value". A null or malformed string throws and ends up in the catch.
                JSONArray valuesJSON = new JSONArray(analyticsValues);
                // A null analyticsLabel makes the string switch throw a NullPointerException,
                // which the catch below swallows. Unknown labels fall to the default case and are
                // ignored.
                switch(analyticsLabel){
                    case "addToCart": {
                        String cartAdditionSuccess = "";
                        // -1 marks "no duration received". The check below needs a value of 0 or
                        // more, so a reported duration of -1 also suppresses the event.
                        long cartAdditionDuration = -1;
                        String itemAdded = "";
                        String addedDelivery = "";
                        String addedPickup = "";
                        String source = "";
                        String addedProductCode = "";
                        // Attribute names match without regard to case. If a name repeats, the
                        // last one wins, and unrecognised names are skipped.
                        for(int i = 0; i < valuesJSON.length(); i++){
                            JSONObject attribute = valuesJSON.getJSONObject(i);
                            if(attribute.getString("attribute").equalsIgnoreCase("status")){
                                cartAdditionSuccess = attribute.getString("value");
                            }
                            else if(attribute.getString("attribute").equalsIgnoreCase("duration")){
                                // The duration arrives as a string or number and is parsed as a
                                // long. For example, "1500" becomes 1500L, while "1.5" throws and
                                // drops the event.
                                cartAdditionDuration = Long.parseLong(attribute.getString("value"));
                            }
                            else if(attribute.getString("attribute").equalsIgnoreCase("itemAdded")){
                                itemAdded = attribute.getString("value");
                            }
                            else if(attribute.getString("attribute").equalsIgnoreCase("addedDelivery")){
                                addedDelivery = attribute.getString("value");
                            }
                            else if(attribute.getString("attribute").equalsIgnoreCase("addedPickup")){
                                addedPickup = attribute.getString("value");
                            }
                            else if(attribute.getString("attribute").equalsIgnoreCase("addedProductCode")){
                                addedProductCode = attribute.getString("value");
                            }
                            else if(attribute.getString("attribute").equalsIgnoreCase("imageSource")){
                                source = attribute.getString("value");
                            }
                        }
                        // The broadcast is sent only when duration, item, delivery, pickup and
                        // status are all present. Product code and image source are optional and
                        // go out as "" when missing.
                        if (cartAdditionDuration > -1 && !(itemAdded.isEmpty()) && !(addedDelivery.isEmpty()) && !(addedPickup.isEmpty()) && !(cartAdditionSuccess.isEmpty())){
                            // Every analytics broadcast uses this one action string. Receivers
                            // tell events apart by the FUJI_ANALYTICS_EVENT extra.
                            Intent listenRequest = new Intent("com.elsadex.libs.spa.Analytics.Event");
                            listenRequest.putExtra("FUJI_ANALYTICS_EVENT","ACTION_ITEM_ADDED_TO_CART");
                            listenRequest.putExtra("EXTRA_ITEMS_ADDED_TO_CART_SUCCESS",cartAdditionSuccess);
                            listenRequest.putExtra("EXTRA_ITEMS_ADDED_TO_CART_DURATION",cartAdditionDuration);
                            listenRequest.putExtra("EXTRA_PRODUCT_CODE",itemAdded);
                            listenRequest.putExtra("EXTRA_DELIVERY_TYPE",addedDelivery);
                            listenRequest.putExtra("EXTRA_PICKUP_LOCATION",addedPickup);
                            listenRequest.putExtra("EXTRA_PRODUCT_ID", addedProductCode);
                            listenRequest.putExtra("EXTRA_SOURCE",source);
                            Log.d("fujifilm.spa.sdk", "Add to Cart Broadcast Sent");
                            // LocalBroadcastManager delivers only inside this app's process, and
                            // appContext must be set before the web app calls in.
                            LocalBroadcastManager.getInstance(appContext).sendBroadcast(listenRequest);
                        }
                    } break;
                    // Always broadcasts. If hasBeenEdited never appears, EXTRA_HAS_BEEN_EDITED is
                    // false.
                    case "photoEdited": {
                        boolean editPrints = false;
                        for(int i = 0; i < valuesJSON.length(); i++){
                            JSONObject attribute = valuesJSON.getJSONObject(i);
                            if(attribute.getString("attribute").equalsIgnoreCase("hasBeenEdited")) editPrints = attribute.getBoolean("value");
                        }
                        Intent listenRequest = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        listenRequest.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_PRINT_EDITED");
                        listenRequest.putExtra("EXTRA_HAS_BEEN_EDITED", editPrints);
                        Log.d("fujifilm.spa.sdk", "Print Edited Broadcast Sent");
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(listenRequest);
                    } break;
                    case "itemPurchased": {
                        String itemPurchased = "";
                        int purchaseQuantity = 0;
                        String purchaseDelivery = "";
                        String purchasePickup = "";
                        String productCodePurchased = "";
                        double purchasedUnitPrice = 0.0;
                        for(int i = 0; i < valuesJSON.length(); i++){
                            JSONObject attribute = valuesJSON.getJSONObject(i);
                            if(attribute.getString("attribute").equalsIgnoreCase("productPurchased")) itemPurchased = attribute.getString("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("quantityPurchased")) purchaseQuantity = Integer.parseInt(attribute.getString("value"));
                            else if(attribute.getString("attribute").equalsIgnoreCase("purchasedDelivery")) purchaseDelivery = attribute.getString("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("purchasePickup")) purchasePickup = attribute.getString("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("productCodePurchased")) productCodePurchased = attribute.getString("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("purchasedUnitPrice")) purchasedUnitPrice= attribute.getDouble("value");
                        }
                        // A purchase is reported only with a positive quantity and non-empty
                        // product, delivery and pickup. Product code and unit price are optional
                        // and default to "" and 0.0.
                        if(!itemPurchased.isEmpty() && purchaseQuantity > 0 && !(purchaseDelivery.isEmpty()) && !(purchasePickup.isEmpty())){
                            Intent listenRequest = new Intent("com.elsadex.libs.spa.Analytics.Event");
                            listenRequest.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_ITEM_PURCHASED");
                            listenRequest.putExtra("EXTRA_PRODUCT_CODE", itemPurchased);
                            listenRequest.putExtra("EXTRA_QTY_OF_ITEM_PURCHASED", purchaseQuantity);
                            listenRequest.putExtra("EXTRA_DELIVERY_TYPE", purchaseDelivery);
                            listenRequest.putExtra("EXTRA_PICKUP_LOCATION", purchasePickup);
                            listenRequest.putExtra("EXTRA_PRODUCT_ID", productCodePurchased);
                            listenRequest.putExtra("EXTRA_PRODUCT_UNIT_PRICE", purchasedUnitPrice);
                            Log.d("fujifilm.spa.sdk", "Item Purchased Broadcast Sent");
                            LocalBroadcastManager.getInstance(appContext).sendBroadcast(listenRequest);
                        }
                    } break;
                    case "detailsViewed": {
                        String itemDetailsViewed = "";
                        String detailedSource = "";
                        String detailedDelivery = "";
                        String detailedPickup = "";
                        for(int i = 0; i < valuesJSON.length(); i++){
                            JSONObject attribute = valuesJSON.getJSONObject(i);
                            if(attribute.getString("attribute").equalsIgnoreCase("itemDetailsViewed")) itemDetailsViewed = attribute.getString("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("detailedSource")) detailedSource = attribute.getString("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("detailedDelivery")) detailedDelivery = attribute.getString("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("detailedPickup")) detailedPickup = attribute.getString("value");
                        }
                        // All four fields are required. If any is missing or empty, no
                        // details-viewed event is sent.
                        if(!itemDetailsViewed.isEmpty() && !(detailedSource.isEmpty()) && !(detailedDelivery.isEmpty()) && !(detailedPickup.isEmpty())){
                            Intent listenRequest = new Intent("com.elsadex.libs.spa.Analytics.Event");
                            listenRequest.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_ITEM_DETAILS_VIEWED");
                            listenRequest.putExtra("EXTRA_PRODUCT_CODE", itemDetailsViewed);
                            listenRequest.putExtra("EXTRA_SOURCE", detailedSource);
                            listenRequest.putExtra("EXTRA_DELIVERY_TYPE", detailedDelivery);
                            listenRequest.putExtra("EXTRA_PICKUP_LOCATION", detailedPickup);
                            Log.d("fujifilm.spa.sdk", "Details Viewed Broadcast Sent");
                            LocalBroadcastManager.getInstance(appContext).sendBroadcast(listenRequest);
                        }
                    } break;
                    case "itemComposed": {
                        String productComposed = "";
                        String composedSource = "";
                        String composedDelivery = "";
                        String composedPickup = "";
                        for(int i = 0; i < valuesJSON.length(); i++){
                            JSONObject attribute = valuesJSON.getJSONObject(i);
                            if(attribute.getString("attribute").equalsIgnoreCase("productComposed")) productComposed = attribute.getString("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("composedSource")) composedSource = attribute.getString("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("composedDelivery")) composedDelivery = attribute.getString("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("composedPickup")) composedPickup = attribute.getString("value");
                        }
                        // All four fields are required, as with detailsViewed.
                        if(!productComposed.isEmpty() && !(composedSource.isEmpty()) && !(composedDelivery.isEmpty()) && !(composedPickup.isEmpty())){
                            Intent listenRequest = new Intent("com.elsadex.libs.spa.Analytics.Event");
                            listenRequest.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_ITEM_COMPOSED");
                            listenRequest.putExtra("EXTRA_PRODUCT_CODE", productComposed);
                            listenRequest.putExtra("EXTRA_SOURCE", composedSource);
                            listenRequest.putExtra("EXTRA_DELIVERY_TYPE", composedDelivery);
                            listenRequest.putExtra("EXTRA_PICKUP_LOCATION", composedPickup);
                            Log.d("fujifilm.spa.sdk", "Item Composed Broadcast Sent");
                            LocalBroadcastManager.getInstance(appContext).sendBroadcast(listenRequest);
                        }
                    } break;
                    // Always broadcasts, even with no attributes. Missing numbers go out as 0, a
                    // missing flag as false, and missing strings as "".
                    case "checkoutStarted": {
                        String orderCurrencyType = "";
                        double orderSubtotal = 0.0;
                        boolean isPreservedCart = false;
                        String storeNumber = "";
                        String orderRetailer = "";
                        String orderServiceType = "";
                        int numberOfItems = 0;
                        int numberOfDistinctItems = 0;
                        for(int i = 0; i < valuesJSON.length(); i++){
                            JSONObject attribute = valuesJSON.getJSONObject(i);
                            // getInt and getDouble accept numeric strings as well as numbers. For
                            // example, "3" gives 3, but "abc" throws and drops the event.
                            if(attribute.getString("attribute").equalsIgnoreCase("numberOfItems")) numberOfItems = attribute.getInt("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("numberOfDistinctItems")) numberOfDistinctItems = attribute.getInt("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("orderCurrencyType")) orderCurrencyType = attribute.getString("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("orderSubtotal")) orderSubtotal = attribute.getDouble("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("isPreservedCart")) isPreservedCart = attribute.getBoolean("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("storeNumber")) storeNumber = attribute.getString("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("orderRetailer")) orderRetailer = attribute.getString("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("orderServiceType")) orderServiceType = attribute.getString("value");
                        }
                        Intent listenRequest = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        listenRequest.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_CHECKOUT_STARTED");
                        listenRequest.putExtra("EXTRA_NUMBER_OF_ITEMS_PURCHASED", numberOfItems);
                        listenRequest.putExtra("EXTRA_NUMBER_OF_DISTINCT_ITEMS", numberOfDistinctItems);
                        listenRequest.putExtra("EXTRA_ORDER_CURRENCY_TYPE", orderCurrencyType);
                        listenRequest.putExtra("EXTRA_ORDER_SUBTOTAL", orderSubtotal);
                        listenRequest.putExtra("EXTRA_IS_PRESERVED_CART", isPreservedCart);
                        listenRequest.putExtra("EXTRA_STORE_NUMBER", storeNumber);
                        listenRequest.putExtra("EXTRA_ORDER_RETAILER", orderRetailer);
                        listenRequest.putExtra("EXTRA_ORDER_SERVICE_TYPE", orderServiceType);
                        Log.d("fujifilm.spa.sdk", "Checkout Started Broadcast Sent");
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(listenRequest);
                    } break;
                    // Exit values are only stored in the activity's fields and no broadcast is
                    // sent here. A later exit event overwrites only the attributes it carries, so
                    // values from an earlier exit call can remain.
                    case "exit": {
                        for(int i = 0; i < valuesJSON.length(); i++){
                            JSONObject attribute = valuesJSON.getJSONObject(i);
                            // Lower-casing the key gives the same case-insensitive match as
                            // equalsIgnoreCase in the other cases, so the case labels must stay
                            // all lower case.
                            switch(attribute.getString("attribute").toLowerCase()){
                                case "exitpoint": exitPoint = attribute.getString("value");
                                    break;
                                case "promocode": promoCode = attribute.getString("value");
                                    break;
                                case "exitmethod": exitMethod = attribute.getString("value");
                                    break;
                                case "deliverytype": deliveryType = attribute.getString("value");
                                    break;
                                case "pickuplocation": pickupLocation = attribute.getString("value");
                                    break;
                                // Integer.parseInt throws on a non-numeric or empty value. Fields
                                // assigned earlier in this loop keep their new values, but later
                                // attributes are skipped.
                                case "addressvalidationerrors": addressValidationErrors = Integer.parseInt(attribute.getString("value"));
                                    break;
                                case "itemspurchased": itemsPurchased = Integer.parseInt(attribute.getString("value"));
                                    break;
                            }
                        }
                    } break;
                    // Always broadcasts with defaults for anything missing. The amounts are passed
                    // through exactly as received, and no check is made that the subtotal, tax,
                    // shipping and discount add up to the total.
                    case "orderComplete": {
                        int numberOfItems = 0;
                        int numberOfDistinctItems = 0;
                        String orderPaymentType = "";
                        String orderCurrencyType = "";
                        double orderSubtotal = 0.0;
                        double orderTax = 0.0;
                        double orderShipping = 0.0;
                        double orderDiscount = 0.0;
                        double orderTotal = 0.0;
                        String orderRetailer = "";
                        String orderServiceType = "";
                        String orderDeliveryMethod = "";
                        String storeNumber = "";
                        for(int i = 0; i < valuesJSON.length(); i++){
                            JSONObject attribute = valuesJSON.getJSONObject(i);
                            if(attribute.getString("attribute").equalsIgnoreCase("numberOfItems")) numberOfItems = attribute.getInt("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("numberOfDistinctItems")) numberOfDistinctItems = attribute.getInt("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("orderPaymentType")) orderPaymentType = attribute.getString("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("orderCurrencyType")) orderCurrencyType = attribute.getString("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("orderSubtotal")) orderSubtotal = attribute.getDouble("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("orderTax")) orderTax = attribute.getDouble("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("orderShipping")) orderShipping = attribute.getDouble("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("orderDiscount")) orderDiscount = attribute.getDouble("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("orderTotal")) orderTotal = attribute.getDouble("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("orderRetailer")) orderRetailer = attribute.getString("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("orderServiceType")) orderServiceType = attribute.getString("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("orderDeliveryMethod")) orderDeliveryMethod = attribute.getString("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("storeNumber")) storeNumber = attribute.getString("value");
                        }
                        Intent listenRequest = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        listenRequest.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_ORDER_COMPLETED");
                        listenRequest.putExtra("EXTRA_NUMBER_OF_ITEMS_PURCHASED", numberOfItems);
                        listenRequest.putExtra("EXTRA_NUMBER_OF_DISTINCT_ITEMS", numberOfDistinctItems);
                        listenRequest.putExtra("EXTRA_ORDER_PAYMENT_TYPE", orderPaymentType);
                        listenRequest.putExtra("EXTRA_ORDER_CURRENCY_TYPE", orderCurrencyType);
                        listenRequest.putExtra("EXTRA_ORDER_SUBTOTAL", orderSubtotal);
                        listenRequest.putExtra("EXTRA_ORDER_TAX", orderTax);
                        listenRequest.putExtra("EXTRA_ORDER_SHIPPING", orderShipping);
                        listenRequest.putExtra("EXTRA_ORDER_DISCOUNT", orderDiscount);
                        listenRequest.putExtra("EXTRA_ORDER_TOTAL", orderTotal);
                        listenRequest.putExtra("EXTRA_ORDER_RETAILER", orderRetailer);
                        listenRequest.putExtra("EXTRA_ORDER_SERVICE_TYPE", orderServiceType);
                        listenRequest.putExtra("EXTRA_ORDER_DELIVERY_METHOD", orderDeliveryMethod);
                        listenRequest.putExtra("EXTRA_STORE_NUMBER", storeNumber);
                        Log.d("fujifilm.spa.sdk", "Order Complete Broadcast Sent");
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(listenRequest);
                    } break;
                    // Always broadcasts, even when both product fields are empty.
                    case "removedFromCart": {
                        String productRemoved = "";
                        String productCodeRemoved = "";
                        for(int i = 0; i < valuesJSON.length(); i++){
                            JSONObject attribute = valuesJSON.getJSONObject(i);
                            if(attribute.getString("attribute").equalsIgnoreCase("productRemoved")) productRemoved = attribute.getString("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("productCodeRemoved")) productCodeRemoved = attribute.getString("value");
                        }
                        Intent listenRequest = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        listenRequest.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_PRODUCT_REMOVED");
                        listenRequest.putExtra("EXTRA_PRODUCT_CODE", productRemoved);
                        listenRequest.putExtra("EXTRA_PRODUCT_ID", productCodeRemoved);
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(listenRequest);
                    } break;
                    // Carries no extras and ignores analyticsValues, apart from requiring it to
                    // parse as a JSON array.
                    case "productEdited": {
                        Intent listenRequest = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        listenRequest.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_PRODUCT_EDITED");
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(listenRequest);
                    } break;
                    case "continueShopping": {
                        String continueShoppingScreen = "";
                        for(int i = 0; i < valuesJSON.length(); i++){
                            JSONObject attribute = valuesJSON.getJSONObject(i);
                            if(attribute.getString("attribute").equalsIgnoreCase("screen")) continueShoppingScreen = attribute.getString("value");
                        }
                        // The event is sent only when a screen name was provided.
                        if(!continueShoppingScreen.isEmpty()){
                            Intent listenRequest = new Intent("com.elsadex.libs.spa.Analytics.Event");
                            listenRequest.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_CONTINUE_SHOPPING");
                            listenRequest.putExtra("EXTRA_CONTINUE_SHOPPING_SCREEN", continueShoppingScreen);
                            Log.d("fujifilm.spa.sdk", "Continue Shopping Broadcast Sent");
                            LocalBroadcastManager.getInstance(appContext).sendBroadcast(listenRequest);
                        }
                    } break;
                    // Always broadcasts. The store number is "" if it is absent.
                    case "storeFavorited": {
                        String favoritedStoreNumber = "";
                        for(int i = 0; i < valuesJSON.length(); i++){
                            JSONObject attribute = valuesJSON.getJSONObject(i);
                            if(attribute.getString("attribute").equalsIgnoreCase("favoritedStoreNumber")) favoritedStoreNumber = attribute.getString("value");
                        }
                        Intent listenRequest = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        listenRequest.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_STORE_FAVORITED");
                        listenRequest.putExtra("EXTRA_FAVORITED_STORE_NUMBER", favoritedStoreNumber);
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(listenRequest);
                    }
                    break;
                    // Latitude and longitude start at Double.MIN_VALUE as an "absent" marker, and
                    // a JSON null value leaves them there. A reported coordinate exactly equal to
                    // that marker is treated as absent and left out of the broadcast.
                    case "storesSearched": {
                        double searchLatitude = Double.MIN_VALUE;
                        double searchLongitude = Double.MIN_VALUE;
                        String zip = "";
                        int radius = 0;
                        int resultsCount = 0;
                        for(int i = 0; i < valuesJSON.length(); i++){
                            JSONObject attribute = valuesJSON.getJSONObject(i);
                            // The null checks apply only to latitude, longitude and zip. A null
                            // radius or results count makes getInt throw, and the outer catch then
                            // drops the whole event.
                            if(attribute.getString("attribute").equalsIgnoreCase("searchLatitude") && !(attribute.isNull("value"))) searchLatitude = attribute.getDouble("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("searchLongitude") && !(attribute.isNull("value"))) searchLongitude = attribute.getDouble("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("searchZip") && !(attribute.isNull("value"))) zip = attribute.getString("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("searchRadius")) radius = attribute.getInt("value");
                            else if(attribute.getString("attribute").equalsIgnoreCase("searchResultsCount")) resultsCount = attribute.getInt("value");
                        }
                        Intent listenRequest = new Intent("com.elsadex.libs.spa.Analytics.Event");
                        listenRequest.putExtra("FUJI_ANALYTICS_EVENT", "ACTION_STORE_SEARCHED");
                        // Each coordinate extra is added only when the web app sent a non-null
                        // value, so receivers must check hasExtra rather than rely on a default.
                        // Radius, zip and count are always present, as 0 or "" when missing.
                        if(searchLatitude != Double.MIN_VALUE) listenRequest.putExtra("EXTRA_STORE_SEARCH_LATITUDE", searchLatitude);
                        if(searchLongitude != Double.MIN_VALUE) listenRequest.putExtra("EXTRA_STORE_SEARCHED_LONGITUDE", searchLongitude);
                        listenRequest.putExtra("EXTRA_STORE_SEARCH_RADIUS", radius);
                        listenRequest.putExtra("EXTRA_STORE_SEARCH_ZIP_CODE", zip);
                        listenRequest.putExtra("EXTRA_STORE_SEARCH_RESULT_COUNT", resultsCount);
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(listenRequest);
                    }
                    break;
                    default:
                        break;
                }
            }
            catch(Exception e){
                // Errors are only logged, so a malformed event from the web app never reaches the
                // page or crashes the activity.
                e.printStackTrace();
                Log.e("fujifilm.spa.sdk", "Analytics Logging Error");
            }
        }

        @JavascriptInterface
        public void invalidPromoCode(int code) {
            pendingRequestId = code;
        }

        @JavascriptInterface
        public void scanCreditCard() {
            // Without camera permission, the scan waits on the permission request, which uses
            // request code 300.
            if (ContextCompat.checkSelfPermission(FujifilmSPASDKActivity.this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(FujifilmSPASDKActivity.this,
                        new String[]{android.Manifest.permission.CAMERA},
                        300);
            } else {
                startCardScan();
            }
        }

        /**
         * Receives payment data from the web app and starts the checkout
         * that matches its payment type.
         *
         * @param paymentDataString The payment data from WebApp.
         */
        @JavascriptInterface
        public void getPaymentData(String paymentDataString) throws JSONException {
            // An empty payload is ignored without showing the processing indicator.
            if (paymentDataString.isEmpty())
                return;

            // The processing indicator is shown before parsing; every branch that does not start a
            // checkout hides it again.
            showHideProcessing2(true, -1, null, null);

            JSONObject jsonObject = new JSONObject(paymentDataString);
            // The payment method name is upper-cased to match the enum constant; an unknown name
            // makes valueOf throw IllegalArgumentException.
            paymentType = PaymentType.valueOf(jsonObject.getString("paymentMethod").toUpperCase());

            if (paymentType == PaymentType.PAYPALEXPRESS) {
                String amount = jsonObject.getString("amount");
                String tkey = jsonObject.getString("tkey");

                // PayPal checkout needs both an amount and a tkey; if either is empty, the
                // indicator is hidden and nothing starts.
                if (!TextUtils.isEmpty(amount) && !TextUtils.isEmpty(tkey)) {
                    startPayPalCheckout(amount, tkey);
                } else {
                    showHideProcessing2(false, -1, null, null);
                }
            } else if (paymentType == PaymentType.SQUARECREDITCARDECOM) {
                // The Square Reader SDK is only checked for by class name at run time, so this
                // path works when the SDK is absent.
                if (ClassUtil.isClass("com.squareup.sdk.reader.ReaderSdk")) {
                    String amount = jsonObject.getString("amount");
                    startSquareCheckout(amount);
                } else {
                    Log.e(TAG, "Attempted to checkout with Square, but Square SDK is missing");
                    showHideProcessing2(false, -1, null, null);
                }
            } else {
                showHideProcessing2(false, -1, null, null);
            }
        }

        @JavascriptInterface
        public void showNavigationBarOverlay(final int red, final int green, final int blue, final float alpha) {
            // JavaScript interface methods run off the UI thread, so view changes are posted to
            // the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ViewGroup decor = (ViewGroup) getWindow().getDecorView().getRootView();
                    // The overlay view is created and added to the decor only once; later calls
                    // just recolor it, so repeated calls never stack views.
                    if (overlayView == null) {
                        overlayView = new View(FujifilmSPASDKActivity.this);
                        // Being clickable makes the overlay take touches so they do not reach the
                        // views underneath it.
                        overlayView.setClickable(true);

                        // The overlay covers only the status bar plus the action bar, so content
                        // below stays visible and touchable.
                        int height = getStatusBarHeight() + getActionBarHeight();

                        decor.addView(overlayView, ViewGroup.LayoutParams.MATCH_PARENT, height);
                    }

                    int overlayColor = blendOverlayColor(red, green, blue, alpha);
                    overlayView.setBackgroundColor(overlayColor);
                }
            });
        }

        @JavascriptInterface
        public void hideNavigationBarOverlay() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (overlayView == null) {
                        return;
                    }

                    ViewGroup decor = (ViewGroup) getWindow().getDecorView().getRootView();
                    decor.removeView(overlayView);
                    // Clearing the field lets the next showNavigationBarOverlay call create and
                    // add a fresh view.
                    overlayView = null;
                }
            });
        }

        /**
         * Broadcasts a custom image source picker logo and/or header text
         * to the views that show them.
         */
        @JavascriptInterface
        public void setCustomImagePickerLogo(String s64Png, String headerString) {
            // Nothing is broadcast when both values are null; otherwise only the non-null extras
            // are attached.
            if (s64Png == null && headerString == null) return;

            Intent intent = new Intent("ACTION_SET_CUSTOM_IMAGE_URL");
            if (s64Png != null) intent.putExtra("EXTRA_IMAGE_PICKER_LOGO_URL", s64Png);
            if (headerString != null)
                intent.putExtra("EXTRA_IMAGE_PICKER_HEADER_TEXT", headerString);

            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        }

        /**
         * Sets custom status bar buttons and colors.
         */
        @JavascriptInterface
        public void setCustomStatusBarButtonsAndColors(final String viewJSON) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingView.setCustomButtonsAndColors(viewJSON);
                }
            });
        }

        /**
         * Resets the status bar appearance.
         */
        @JavascriptInterface
        public void resetStatusBar(final boolean circleDisplaying, final boolean hasBgColor, final double bgOpacity) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingView.resetStatusBar(circleDisplaying, hasBgColor, bgOpacity);
                }
            });
        }

        private int blendOverlayColor(int red, int green, int blue, float alpha) {
            // alpha is a 0.0-1.0 fraction scaled to 0-255 and floored, so 0.5 gives 127; values
            // outside that range are clamped below.
            int a = (int) Math.floor(alpha * 0xFF);

            // Clamp each color component into 0-255
            a = clampColor(a);
            red = clampColor(red);
            green = clampColor(green);
            blue = clampColor(blue);

            // Packs the clamped components as ARGB; for example alpha 0.5 with red 255, green 0,
            // blue 0 gives 0x7FFF0000.
            return (a & 0xFF) << 24 | (red & 0xFF) << 16 | (green & 0xFF) << 8 | (blue & 0xFF);
        }

        /**
         * Limits a component to 0-255 so it cannot spill into the neighbouring byte when packed.
         */
        private int clampColor(int component) {
            return Math.max(0, Math.min(component, 0xFF));
        }

        private int getStatusBarHeight() {
            Rect r = new Rect();
            Window window = getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(r);

            // The top of the visible display frame is the status bar height in pixels.
            return r.top;
        }

        private int getActionBarHeight() {
            ActionBar supportActionBar = getSupportActionBar();
            // With no support action bar, only the status bar height is covered.
            if (supportActionBar == null)
                return 0;

            return supportActionBar.getHeight();
        }
    }

    class Entry {
        public String name;
        public int count;
        public String value;
    }

    public class NetworkStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "Network connectivity change");

            ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = conMgr.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no active network, so it is checked
            // before use.
            if (activeNetwork != null) {
                Log.d(TAG, "Network State:" + activeNetwork.getState());
            }

            // A connected network dismisses the confirm dialog; losing it shows the dialog only
            // when the busy dialog is not showing too.
            if (activeNetwork != null && activeNetwork.isConnected()) {
                if (confirmDialog != null && confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }
            } else {
                if (confirmDialog != null && !confirmDialog.isShowing()
                        && busyDialog != null && !busyDialog.isShowing()) {
                    confirmDialog.show();
                }
            }
        }
    }
}
