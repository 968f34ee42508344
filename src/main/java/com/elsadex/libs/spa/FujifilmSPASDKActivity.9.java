package com.elsadex.libs.spa;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.LocationFixFailReason;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class FujifilmSPASDKActivity extends AppCompatActivity implements ProgressOverlay.ActivityCallbacks, AddMorePhotosListener, BraintreeCheckoutListener, ImageTrayDragListener, SPAThumbnailTaskListener, SPAUploadTaskListener
{
    private Context                      appContext;
    private SdkComponent                 sdkComponent;

    private final WebAppInterface webAppInterface   = new WebAppInterface();
    /**
     * Lock object used to serialise work on cart state across threads, such as the WebView bridge
     * thread and the main thread.
     */
    private final Object          cartLock          = new Object();

    // Exit analytics reported by the web app
    private int                          itemsPurchased;
    /**
     * These fields are filled by the "exit" analytics event and hold the last values it reported.
     * Strings stay null and counts stay 0 until such an event arrives.
     */
    private String                       exitPoint;
    private String                       promoCode;
    private String                       exitMethod;
    private String                       deliveryType;
    private String                       pickupLocation;
    private int                          addressValidationErrors;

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
            locationTimer2.cancel();
            locationTimer2.purge();
        }
    }

    /**
     * Reports the server as unavailable only if no response has been seen by the time the task
     * fires. Otherwise it does nothing.
     */
    private final class ServerUnavailableTask extends TimerTask
    {
        @Override
        public void run() {
            if (!serverResponded) {
                handleError2(ErrorCode.SERVER_UNAVAILABLE);
            }
        }
    }

    // JavaScript bridge that turns analytics events from the web app into local broadcasts
    public class WebAppInterface {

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
    }
}
