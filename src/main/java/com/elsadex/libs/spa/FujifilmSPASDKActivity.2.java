package com.elsadex.libs.spa;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsadex.libs.spa.callbacks.ActivityCallbacks;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.DragEventListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.FFUploadPhase;
import com.elsadex.libs.spa.models.LocationFixFailReason;
import com.elsadex.libs.spa.models.spaApi.SPALogRequest;
import com.elsadex.libs.spa.utils.SPAUploadTask;
import com.elsadex.libs.spa.utils.ThumbnailGenerationQueue;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class FujifilmSPASDKActivity extends AppCompatActivity implements ActivityCallbacks, AddMorePhotosListener, BraintreeCheckoutListener, ImageTrayDragListener, SPAThumbnailTaskListener, SPAUploadTaskListener {
    private static boolean sdkRunning = false;
    private SPALogQueue logQueue;
    private String logLevel;
    private NetworkStateReceiver networkStateReceiver;
    private List<FFImage> selectedImages;
    private List<FFImage> newlyAddedImages;
    private LinkedHashMap<String, FFImage> addedImagesByUid;
    private WebView webView;
    private ThumbnailGenerationQueue thumbnailQueue;
    private Context appContext;
    private boolean cartPending;
    private FFUploadPhase uploadPhase;
    private boolean exiting;
    private Dialog loadingDialog;
    private DragEventListener dragListener;
    private boolean addMorePhotosEnabled;
    private boolean isAddingMorePhotos;
    private String initialPage;
    private boolean hasPrerenderedOrder;
    private boolean imagesLoaded;
    private boolean loadCompletePending;
    private boolean addingToSelection;
    private boolean cartRequested;
    private ArrayList<SPAUploadTask> uploadTasks;
    private boolean addingToCart;
    private boolean selectionUpdating;
    private int imageCount;
    private Timer locationTimer;
    private int maxHeight;
    private int maxThumbnails;
    private String accessToken;
    private boolean locationReceived;
    private boolean addressSavingEnabled;
    private String braintreeToken;
    private boolean paymentPending;
    private JsonObject bootstrapJson;
    private String apiKey;
    private FujifilmSPA.SdkEnvironment environment;
    private String baseUrl;
    private String promoCode2;
    private boolean sdkReady;
    private String launchLink;
    private boolean cancelFinishes;
    private boolean hasCartItems;
    private boolean brandingEnabled;
    private boolean hasOrderReceiver;
    private boolean cartFull;
    private boolean cartFlow;
    private boolean closeOnContinueShopping;
    private ApiClient apiClient;
    private final ArrayList<FFImage> selectedImages2 = new ArrayList<>();
    private final WebAppInterface webAppInterface = new WebAppInterface();
    private final Object imagesLock = new Object();
    private final Object cartLock2 = new Object();
    private final Object uploadLock = new Object();
    private final int[] sizes;
    private List<FFImage> images;
    private boolean alertShowing;
    private final BroadcastReceiver cartBroadcastReceiver;
    private int nextImageIndex;
    private String entryPoint;
    private final BroadcastReceiver dataReceiver;
    private String userGroup;
    private boolean areURLsRotated;
    private boolean areBase64sRotated;
    private FFBrandingInfo brandingInfo;

    private final class LocationTimeoutTask extends TimerTask {

        @Override
        public void run() {
            Log.w("printkit.spa.sdk", "Location request timed out :(");

            // Trigger the error popup if no location was received before timing out
            if (!locationReceived) {
                showLocationError(LocationFixFailReason.ERROR);
            }

            // Stop location updates
            stopLocationUpdates();

            // Kill the location timer
            locationTimer2.cancel();
            locationTimer2.purge();
        }
    }

    private final class ServerUnavailableTask extends TimerTask {
        @Override
        public void run() {
            if (!serverResponded) {
                handleError2(ErrorCode.SERVER_UNAVAILABLE);
            }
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
            braintreeToken = "";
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
            baseUrl = intent.getStringExtra("USER_ID");

            if (baseUrl == null) {
                baseUrl = "";
            }

            addressSavingEnabled = intent.getBooleanExtra("SHOULD_RETAIN_USER_INFO", true);
            promoCode2 = intent.getStringExtra("PROMO_CODE");
            initialPage = intent.getStringExtra("EXTRA_INITIAL_PAGE");
            cancelFinishes = intent.getBooleanExtra("EXTRA_SUPPRESS_EXIT_DIALOG_ON_BACK", false);
            cartFull = intent.getBooleanExtra("EXTRA_SUPPRESS_TERMS_AND_PRIVACY_POLICY", false);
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

            if (baseUrl != null &&
                    (baseUrl.matches("^.*[^a-zA-Z0-9_].*$")
                            || baseUrl.contains(" ") ||  baseUrl.length() > 50))
            {
                finishWithStatus(ErrorCode.USERID_INVALID_FORMAT);
                return;
            }

            if (promoCode2 != null && promoCode2.replaceAll(" ", "").matches("^.*[^a-zA-Z0-9].*$")) {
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

            sdkReady = shouldShowWelcomePopup(cartFull, pref);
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

            if (!baseUrl.isEmpty()) {
                hasCartItems = (pref.getInt(baseUrl + "cartCount", 0) > 0);
            } else {
                hasCartItems = false;
            }

            thumbnailQueue = new ThumbnailGenerationQueue((brandingEnabled ? 3 : 1), brandingEnabled, this);
            thumbnailQueue.pause();

            webView = (WebView) findViewById(R.id.webView);
            webView.clearCache(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setDomStorageEnabled(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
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
            // Allow mixed content for older android
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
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
                accessToken = "https://stage.webservices.printkit.example/spa/v3/Files";
            } else if (environment == FujifilmSPA.SdkEnvironment.Production) {
                accessToken = "https://webservices.printkit.example/spa/v3/Files";
            } else {
                accessToken = "https://preview.webservices.printkit.example/spa/v3/Files";
            }

            if (environment == FujifilmSPA.SdkEnvironment.Stage) {
                String devId = intent.getStringExtra("DEV_ID");
                url = TextUtils.isEmpty(devId == null ? devId : devId.trim()) ? "https://stage.webservices.printkit.example/spa/SDK" : devId.trim();
            }

            networkStateReceiver = new NetworkStateReceiver();

            configureImageLoader(this);

            // Report the server as unavailable if it has not responded within 20 seconds
            locationTimer = new Timer();
            locationTimer.schedule(new ServerUnavailableTask(), 20000);

            webView.loadUrl(url);

            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return alertShowing;
                }
            });

            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            maxThumbnails = (metrics.widthPixels < 1500) ? 1500 : metrics.widthPixels;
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

    private boolean shouldShowWelcomePopup(boolean cartFull, SharedPreferences pref) {
        PreferenceCrypto crypto = new PreferenceCrypto(getApplicationContext());
        boolean shouldShowWelcomePopup = false;

        if (cartFull) {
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
            String cartFailMessage = String.format("Failed to retrieve share from ExampleCloud. User ID: %s. Device: %s.", baseUrl, android.os.Build.MODEL);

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

        synchronized (cartLock2) {
            addingToSelection = true;
        }

        if(cartRequested || uploadPhase == FFUploadPhase.COMPLETE || uploadPhase == FFUploadPhase.NOT_STARTED) {
            moveToNextBatch();
        }
    }

}
