package com.elsadex.libs.spa;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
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
import com.elsadex.libs.spa.utils.SPAHelper;
import com.elsadex.libs.spa.utils.ThumbnailGenerationQueue;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FujifilmSPASDKActivity extends AppCompatActivity implements ProgressOverlay.ActivityCallbacks, AddMorePhotosListener, BraintreeCheckoutListener, ImageTrayDragListener, SPAThumbnailTaskListener, SPAUploadTaskListener {
    private static final String TAG = "fujifilm.spa.sdk";
    private static final String CART_ITEM_COUNT_KEY_SUFFIX = "cartCount";
    private static final String PREFS_SHIPPING_KEY = "FujifilmSPAShippingInfo";
    private static final String PREFS_BILLING_KEY = "FujifilmSPABillingInfo";
    private static final String PREFS_PREFERRED_STORES_KEY = "FujifilmSPAPreferredStore";

    private static final int MY_PERMISSIONS_REQUEST_LOCATION = 200;

    private static boolean sessionStarted = false;

    private final int[] dimensions;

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

    private final LocationListener locationListener;

    class Entry {
        public String name;
        public int count;
        public String value;
    }

    private static class PersistedState implements Serializable {

        private final String name;
        private final boolean enabled;
        private final int count;
        private final String label;

        PersistedState(final String name, final boolean enabled, final int count, final String label) {
            this.name = name;
            this.enabled = enabled;
            this.count = count;
            this.label = label;
        }

        String getName() {
            return this.name;
        }

        boolean getEnabled() {
            return this.enabled;
        }

        int getCount() {
            return this.count;
        }

        String getLabel() {
            return this.label;
        }
    }

    private Timer locationTimer2;

    private final ArrayList<FFImage> selectedImages2 = new ArrayList<>();

    private List<FFImage> images;

    private boolean addMorePhotosPending;
    private boolean cartPending;
    private List<String> cartImageIndexes;
    private FFUploadPhase uploadPhase;
    private final FujifilmSPASDKActivity.WebAppInterface webAppInterface = new WebAppInterface();
    private ThumbnailGenerationQueue thumbnailQueue;
    private LinkedHashMap<String, FFImage> addedImagesByUid;
    private LocationManager locationManager;
    private boolean locationReceived;
    private boolean backPressed;
    private boolean exiting;
    private boolean cancelFinishes;
    private boolean addingToCart;
    private boolean cancelButtonDisabled;
    private MaterialDialog cancelDialog;

    private String lastScript;
    private boolean addMorePhotosRequested;

    private boolean paymentPending;

    private final Object cartLock = new Object();
    private final Object cartLock2 = new Object();

    private Context appContext;

    private String logLevel;
    private boolean cartImagesFetchPending;

    private final Object pendingRequestsLock = new Object();
    private String orderCompleteData;
    private boolean addressSavingEnabled;
    private String configValue;

    private SPALogQueue logQueue;

    public class WebAppInterface {

        // Gives us super powers to use an overlay view anywhere within the webAppInterface
        private View overlayView = null;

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
                        locationTimer2 = new Timer();
                        locationReceived = false;
                        locationTimer2.schedule(new LocationTimeoutTask(), 5000L);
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
                    editor.putString(PREFS_PREFERRED_STORES_KEY, String.format(Locale.US, "%s", preferredStores));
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
                evaluateJs(script);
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
            if(addMorePhotosPending){
                addMorePhotosRequested = true;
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
    }

    // Reports the server as unavailable if it has not responded by the time this runs
    private final class ServerUnavailableTask extends TimerTask {
        @Override
        public void run() {
            if (!serverResponded) {
                handleError2(ErrorCode.SERVER_UNAVAILABLE);
            }
        }
    }

}
