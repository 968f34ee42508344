package com.elsadex.libs.spa;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.MimeTypeMap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.FFImageUploadStatus;
import com.elsadex.libs.spa.models.FFUserInfo;
import com.elsadex.libs.spa.models.ImageRequest;
import com.elsadex.libs.spa.models.LocationFixFailReason;
import com.elsadex.libs.spa.overlay.ActivityCallbacks;
import com.elsadex.libs.spa.utils.ClassUtil;
import com.elsadex.libs.spa.utils.ContactPermissionHelper;
import com.elsadex.libs.spa.utils.SPAAdressHelper;
import com.elsadex.libs.spa.utils.SPAHelper;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FujifilmSPASDKActivity extends AppCompatActivity implements ActivityCallbacks, AddMorePhotosListener, BraintreeCheckoutListener, ImageTrayDragListener, SPAThumbnailTaskListener, SPAUploadTaskListener {

    private int imageCount;
    private boolean cartFlow;
    private String baseUrl;
    private JsonObject bootstrapJson;
    private boolean serverResponded;
    private MaterialDialog activeDialog;
    private ApiClient apiClient;
    private String promoCode2;
    private boolean sdkReady;
    private String apiKey;
    private boolean addMorePhotosEnabled;
    private String initialPage;
    private String orderId;
    private JSONArray apertureBoundaries;
    private float apertureTop;
    private float apertureBottom;
    private float apertureRight;
    private float apertureLeft;
    private String apertureId;
    private boolean hasCartItems;
    private boolean addressSavingEnabled;
    private boolean cartFull;
    private String userGroup;
    private boolean areURLsRotated;
    private boolean areBase64sRotated;
    private FFBrandingInfo brandingInfo;
    private String launchLink;
    private boolean closeOnContinueShopping;
    private boolean cancelFinishes;
    private boolean cartImagesFetchPending;
    private boolean imagesLoaded;
    private boolean alertShowing;
    private boolean hasOrderReceiver;

    private Timer locationTimer;
    private RecyclerView imageTrayView;
    private Dialog loadingDialog;

    private static boolean sdkInitialized = false;

    private final WebAppInterface webAppInterface = new WebAppInterface();
    private WebView webView;

    private final ArrayList<FFImage> selectedImages2 = new ArrayList<>();
    private final Object cartLock = new Object();
    private final Object cartLock2 = new Object();
    private List<FFImage> images;

    private final ArrayList<ContactInfo> imageReferences = new ArrayList<>();
    private final Object pendingRequestsLock = new Object();

    class ContactInfo {
        public String name;
        public int code;
        public String message;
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
                handleError2(code);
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
                locationTimer.cancel();
                locationTimer.purge();

                serverResponded = true;

                // prepare the SDK-initial data
                JsonObject initData = new JsonObject();
                initData.add("apiKey", new JsonPrimitive(apiKey));
                initData.add("imageCount", new JsonPrimitive(imageCount));
                initData.add("originatorUserID", new JsonPrimitive(baseUrl));
                initData.add("promoCode", new JsonPrimitive(promoCode2));
                initData.add("initialPage", new JsonPrimitive(initialPage));
                initData.add("shouldShowAddMorePhotosButton", new JsonPrimitive(addMorePhotosEnabled));
                initData.add("sdkVersion", new JsonPrimitive("1.11.0"));
                initData.add("showWelcomePopup", new JsonPrimitive(sdkReady));
                initData.add("areURLsRotated", new JsonPrimitive(areURLsRotated));
                initData.add("areBase64sRotated", new JsonPrimitive(areBase64sRotated));
                initData.add("hasCartItems", new JsonPrimitive(hasCartItems));
                initData.add("retainUserInfo", new JsonPrimitive(addressSavingEnabled));
                initData.add("suppressTermsAndPrivacyPolicy", new JsonPrimitive(cartFull));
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
                String str = String.format(Locale.US, "fromAppInit2('%s')", initData);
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
                    ImageRequest<PersistedState> request = new ImageRequest<>(image, 3, persistedState);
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
            handleError2(ErrorCode.values()[errorCode]);
        }

        @JavascriptInterface
        public void init() {
            startThumbnailGeneration();
        }
    }

    /**
     * Serializable so that it can ride inside the ImageRequest intent extra. The fields hold, in
     * order, the identifier, the unique-id flag, the order index and the request options.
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
     * Reports SERVER_UNAVAILABLE only if the page has not finished loading by the time the timer
     * fires.
     */
    private final class ServerUnavailableTask extends TimerTask {
        @Override
        public void run() {
            if (!serverResponded) {
                handleError2(ErrorCode.SERVER_UNAVAILABLE);
            }
        }
    }

    /**
     * <p>Gives up on the location request when it times out</p>
     */
    private final class LocationTimeoutTask extends TimerTask {

        @Override
        public void run() {
            Log.w("fujifilm.spa.sdk", "Location request timed out :(");
            // Fails only when no fix arrived. Updates and the timer are stopped in either case, so
            // this task runs its clean-up once.
            if (!locationReceived) {
                showLocationError(LocationFixFailReason.ERROR);
            }
            stopLocationUpdates();
            locationTimer2.cancel();
            locationTimer2.purge();
        }
    }
}
