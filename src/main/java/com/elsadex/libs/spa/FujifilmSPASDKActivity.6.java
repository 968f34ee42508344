package com.elsadex.libs.spa;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.braintreepayments.api.BraintreeFragment;
import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.example.ffimagepicker.FFAlbumsViewActivity;
import com.example.ffimagepicker.models.ImageSource;
import com.elsadex.libs.spa.handlers.BraintreeCheckoutHandler;
import com.elsadex.libs.spa.handlers.PayPalCheckoutHandler;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.BraintreeStatus;
import com.elsadex.libs.spa.models.FFUserInfo;
import com.elsadex.libs.spa.models.LocationFixFailReason;
import com.elsadex.libs.spa.models.PaymentType;
import com.elsadex.libs.spa.utils.SPAHelper;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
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
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

public class FujifilmSPASDKActivity extends AppCompatActivity implements ProgressOverlay.ActivityCallbacks, AddMorePhotosListener, BraintreeCheckoutListener, ImageTrayDragListener, SPAThumbnailTaskListener, SPAUploadTaskListener
{
    /**
     * Fires when no location fix arrives in time. It reports an error only if no location was
     * received, and always stops updates and the timer, so it runs at most once.
     */
    private final class LocationTimeoutTask extends TimerTask
    {
        @Override
        public void run()
        {
            Log.w("fujifilm.spa.sdk", "Location request timed out :(");
            if (!locationReceived)
            {
                showLocationError(LocationFixFailReason.ERROR);
            }
            stopLocationUpdates();
            locationTimer2.cancel();
            locationTimer2.purge();
        }
    }

    /**
     * Reports the server as unavailable only if no response has arrived by the time the timer
     * fires.
     */
    private final class ServerUnavailableTask extends TimerTask
    {
        @Override
        public void run()
        {
            if (!serverResponded)
            {
                FujifilmSPASDKActivity.this.handleError2(ErrorCode.SERVER_UNAVAILABLE);
            }
        }
    }

    class ContactInfo
    {
        public String name;
        public int code;
        public String message;
    }


    /**
     * Immutable snapshot of a name, flag, count and label. All fields are final and set only in
     * the constructor.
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
    private void handleError2(ErrorCode crashType)
    {
        int message = -1;
        switch (crashType)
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
            // halving until height is within maxHeight and width is within maxThumbnails. For
            // example, 4000 x 3000 with both limits at 1000 becomes 2000 x 1500 and then 1000 x
            // 750.
            do
            {
                height /= 2;
                width /= 2;
            }
            while (height > maxHeight || width > maxThumbnails);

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


    private String callbackUrl;

    private String imageIndices;
    private String orderId;
    private List<FFImage> images;
    private final ArrayList<FFImage> selectedImages2 = new ArrayList<>();
    private WebView webView;
    private PaymentType paymentType;

    /**
     * The lock objects guard the cart, uploads and pending requests separately, so work on one
     * does not block the others.
     */
    private final WebAppInterface webAppInterface = new WebAppInterface();
    private final Object cartLock = new Object();
    private final Object uploadLock = new Object();
    private final Object pendingRequestsLock = new Object();
    private Context appContext;

    private static boolean sdkInitialized = false;
    private boolean exitPending = false;
    private boolean backPressed = false;
    private boolean cancelFinishes = false;
    private boolean isAddingMorePhotos;
    private boolean dialogShown;
    private boolean alertShowing;
    private boolean serverResponded;


    //Dialogs
    private Dialog errorDialog;
    private MaterialDialog busyDialog;
    private MaterialDialog cancelDialog;


    private ProgressOverlay loadingView;

    private BraintreeCheckoutHandler braintreeHandler;

    private CallbackReference checkoutCallback;

    private FFBrandingInfo brandingInfo;

    private int maxHeight;
    private int maxThumbnails;

    private DisplayImageOptions displayImageOptions;

    private String baseUrl;

    private final BroadcastReceiver albumsReceiver;

}
