/*
 * Starts the SDK's checkout activity from a host app and defines the vocabulary used to talk to
 * it: intent extra keys, broadcast action names, request codes, the launch page and environment
 * enums, and analytics event keys. A host gets the single lazily created instance and may set a
 * dev URL override on it before calling checkout. Checkout copies and caps the image list, checks
 * that there is something to show and that the device is online, and fills an Intent with fixed
 * extras and then the caller's options. It then starts the activity either for a result or as a
 * new task. Cart details are fetched through a static call on the SDK activity class, and the
 * results go to a listener.
 */
package com.elsadex.libs.spa;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.elsadex.libs.spa.listeners.CartItemListener;
import com.elsadex.libs.spa.utils.SPAHelper;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Map;

/**
 * This class is the entry point for all SPA operations.
 */

public class FujifilmSPA {

    public static final int REQUEST_CODE = 221;
    /**
     * Intent extra keys follow. Checkout writes several of them, then copies each caller option
     * under its own key, so an option whose key equals one of these replaces the value checkout
     * set.
     */
    public static final String EXTRA_URIS = "URIS";
    public static final String EXTRA_APIKEY = "APIKEY";
    public static final String EXTRA_ENVIRONMENT = "ENVIRONMENT";
    public static final String EXTRA_SHOULD_RETAIN_USER_INFO = "SHOULD_RETAIN_USER_INFO";
    public static final String EXTRA_USER_ID = "USER_ID";
    public static final String EXTRA_IMAGE_UID = "IMAGE_UID";
    public static final String EXTRA_STATUS_CODE = "STATUS_CODE";
    public static final String EXTRA_STATUS_MESSAGE = "STATUS_MESSAGE";
    public static final String EXTRA_IMAGES_FROM_PICKER = "IMAGES_FROM_PICKER";
    public static final String EXTRA_PROMOCODE = "PROMO_CODE";
    public static final String EXTRA_PROMO_ERROR = "PROMO_ERROR";
    public static final String EXTRA_ADD_MORE_PHOTOS_USED_IMAGES = "EXTRA_ADD_MORE_PHOTOS_USED_IMAGES";
    public static final String EXTRA_GENERATED_IMAGE = "EXTRA_GENERATED_IMAGE";
    public static final String EXTRA_GENERATED_IMAGE_STRING = "EXTRA_GENERATED_IMAGE_STRING";
    public static final String EXTRA_SEND_BROADCAST_FOR_PREVIEW = "EXTRA_SEND_BROADCAST_FOR_PREVIEW";
    public static final String EXTRA_SEND_BROADCAST_FOR_THUMBNAIL = "EXTRA_SEND_BROADCAST_FOR_THUMBNAIL";
    public static final String EXTRA_INITIAL_IMAGE_THUMBNAILS = "INITIAL_IMAGE_THUMBNAILS";
    public static final String EXTRA_USE_BROADCAST_PICKER = "USE_BROADCAST_PICKER";
    public static final String EXTRA_COMPLETED_IMAGES = "COMPLETED_IMAGES";
    public static final String EXTRA_REQUEST_DATA_FOR_UPLOAD_IMAGES = "EXTRA_REQUEST_DATA_FOR_UPLOAD_IMAGES";
    public static final String EXTRA_REQUEST_ADDITIONAL_DATA_FOR_UPLOADS = "EXTRA_REQUEST_ADDITIONAL_DATA_FOR_UPLOADS";
    public static final String EXTRA_URLS_ROTATED = "EXTRA_URLS_ROTATED";
    public static final String EXTRA_UIDS = "EXTRA_UIDS";
    public static final String EXTRA_CLOSE_SDK = "CLOSE_SDK";
    public static final String EXTRA_BASE64S_ROTATED = "EXTRA_BASE64S_ROTATED";
    public static final String EXTRA_DONT_PROVIDE_STATUS = "DONT_PROVIDE_STATUS";
    /**
     * Key under which checkout places the trimmed custom dev URL. Its string differs from the
     * constant's name, so readers must use this constant rather than guess the key from the name.
     */
    public static final String EXTRA_DEV_URL = "DEV_ID";
    public static final String ACTION_REQUEST_DATA_FOR_UPLOAD = "ACTION_REQUEST_DATA_FOR_UPLOAD";
    public static final String DEFAULT_IMAGE_SET = "GLOBAL";
    public static final String PHOTOBOOK_IMAGESET = "PHOTOBOOK";
    public static final String ACTION_ADD_MORE_PHOTOS_CUSTOM_IMAGE_LOADED = "ACTION_ADD_MORE_PHOTOS_CUSTOM_IMAGE_LOADED";
    public static final String EXTRA_ADD_MORE_PHOTOS_DISABLED = "ADD_MORE_PHOTOS_DISABLED";
    public static final String EXTRA_LAUNCH_LINK = "EXTRA_LAUNCH_LINK";
    public static final String EXTRA_ENTRY_POINT = "ENTRY_POINT";
    public static final String EXTRA_USER_GROUP = "EXTRA_USER_GROUP";
    public static final String EXTRA_INITIAL_PAGE = "EXTRA_INITIAL_PAGE";
    public static final String EXTRA_IMAGE_PICKER_LIMIT = "EXTRA_IMAGE_PICKER_LIMIT";
    public static final String EXTRA_IMAGE_PICKER_SPAN = "EXTRA_IMAGE_PICKER_SPAN";
    public static final String EXTRA_IMAGE_PICKER_INDICES = "EXTRA_IMAGE_PICKER_INDICES";
    public static final String EXTRA_IMAGE_PICKER_HEADER_TEXT = "EXTRA_IMAGE_PICKER_HEADER_TEXT";
    public static final String EXTRA_IMAGE_PICKER_LOGO_BITMAP = "EXTRA_IMAGE_PICKER_LOGO_BITMAP";
    public static final String EXTRA_IMAGE_PICKER_LOGO_URL = "EXTRA_IMAGE_PICKER_LOGO_URL";
    public static final String EXTRA_IMAGE_PICKER_LOGO_USE_COLORFILTER = "EXTRA_IMAGE_PICKER_LOGO_USE_COLORFILTER";
    public static final String EXTRA_IMAGE_PICKER_SORT_TYPE = "EXTRA_IMAGE_PICKER_SORT_TYPE";
    public static final String EXTRA_IMAGE_PICKER_SORT_SHOW_DATE_ADDED = "EXTRA_IMAGE_PICKER_SORT_SHOW_DATE_ADDED";
    public static final String EXTRA_IMAGE_PICKER_ENABLE_PRINT_FOLDER = "EXTRA_IMAGE_PICKER_ENABLE_PRINT_FOLDER";
    public static final String EXTRA_IMAGE_PICKER_SAVED_PRINT_ALBUM_SORT_TYPE = "EXTRA_IMAGE_PICKER_SAVED_PRINT_ALBUM_SORT_TYPE";
    public static final String EXTRA_IMAGE_PICKER_SAVED_SORT_TYPE = "EXTRA_IMAGE_PICKER_SAVED_SORT_TYPE";
    public static final String EXTRA_PRESERVED_CART_IMAGES = "PRESERVED_CART_IMAGES";
    public static final String EXTRA_IMAGE_REQUEST = "EXTRA_IMAGE_REQUEST";
    /**
     * Cap on the images put into the intent: checkout drops everything after the first 100 before
     * attaching the list.
     */
    public static final int SPA_IMAGE_LIMIT = 100;
    public static final int IMAGE_SORT_REQUEST_CODE = 222;
    public static final String EXTRA_IMAGE_PICKER_MODES = "EXTRA_IMAGE_PICKER_MODES";
    public static final String EXTRA_IMAGE_PICKER_SET = "EXTRA_IMAGE_PICKER_SET";
    public static final String EXTRA_CANCEL_IMAGE_PICKING = "EXTRA_CANCEL_IMAGE_PICKING";
    public static final String EXTRA_WAIT_FOR_IMAGES = "EXTRA_WAIT_FOR_IMAGES";
    public static final String EXTRA_SUPPRESS_TERMS_AND_PRIVACY_POLICY = "EXTRA_SUPPRESS_TERMS_AND_PRIVACY_POLICY";
    public static final String EXTRA_SUPPRESS_EXIT_DIALOG_ON_BACK = "EXTRA_SUPPRESS_EXIT_DIALOG_ON_BACK";
    public static final String EXTRA_EXIT_METHOD = "EXTRA_EXIT_METHOD";
    public static final String EXTRA_CONTINIUE_SHOPPING_CLOSE_SDK = "EXTRA_CONTINIUE_SHOPPING_CLOSE_SDK";
    public static final String EXTRA_SHOPPING_CART_BACK_BUTTON_CLOSE_SDK = "EXTRA_SHOPPING_CART_BACK_BUTTON_CLOSE_SDK";
    public static final String EXTRA_CUSTOM_BRANDING_INFO = "EXTRA_CUSTOM_BRANDING_INFO";
    public static final String EXTRA_PRERENDERED_ORDER = "EXTRA_PRERENDERED_ORDER";

    public static final String ACTION_GET_IMAGES_BY_UIDS = "FUJIFILM_ACTION_GET_IMAGES_BY_UIDS";
    public static final String ACTION_GET_IMAGE = "ACTION_GET_IMAGE";
    public static final String ACTION_DATA_RESPONSE = "ACTION_DATA_RESPONSE";
    public static final String ACTION_GET_IMAGE_RESPONSE = "ACTION_GET_IMAGE_RESPONSE";
    public static final String ACTION_SET_CUSTOM_IMAGE_URL = "ACTION_SET_CUSTOM_IMAGE_URL";
    public static final String ACTION_IMAGE_PICKER_UPDATE_SORT = "ACTION_IMAGE_PICKER_UPDATE_SORT";
    public static final String ACTION_CLOSED_PHOTO_SERVICE = "FUJIFILM_SPA_ACTION_CLOSED_PHOTO_SERVICE";
    public static final String ACTION_ADD_MORE_PHOTOS = "FUJIFILM_SPA_ACTION_ADD_MORE_PHOTOS";
    public static final String ACTION_SDK_STOPPED = "ACTION_SDK_STOPPED";

    /**
     * Held in a static field after the first getInstance call, so a customDevUrl set on it reaches
     * every later checkout made through the same instance.
     */
    private static FujifilmSPA instance = null;
    private String customDevUrl;

    public static FujifilmSPA getInstance() {
        if (instance == null)
            instance = new FujifilmSPA();
        return instance;
    }

    /**
     * Pass in a URL override for the SDK dev ID - this will override the dev ID that comes in via the intent.
     */
    public void setCustomDevUrl(String customDevUrl) {
        // Stored as given, including null. Checkout reads it on each call, so setting or clearing
        // it affects only the launches made after that.
        this.customDevUrl = customDevUrl;
    }

    /**
     * Retrieves the item count and cart totals. Results are returned via the passed in CartItemListener.
     */
    public void getCartItemDetails(Context applicationContext, String userId, String apiKey, CartItemListener listener) {
        // Hands over the application context taken from whatever context the caller passes, so an
        // Activity given here is not what the static cart lookup receives. The listener is passed
        // along unchanged.
        FujifilmSPASDKActivity.RetrieveCartItemCount(apiKey, applicationContext.getApplicationContext(), userId, listener);
    }

    /**
     * Source-only retention means the annotation is gone after compilation. The int fields inside
     * are implicitly public static final and give the exit-method values 0, 1 and 2.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ExitMethod {
        int BACK_BUTTON = 0;
        int DONE_BUTTON = 1;
        int CANCEL_BUTTON = 2;
    }

    /**
     * Checkout sends toString's lowercase value, not the enum name, under EXTRA_INITIAL_PAGE, so
     * Cart travels as "cart".
     */
    public enum LaunchPage {
        Home("home"),
        Cart("cart");

        private final String value;

        LaunchPage(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * Unlike LaunchPage, checkout puts the enum constant itself into the intent as a Serializable,
     * so toString plays no part in that step. A null environment is put as null.
     */
    public enum SdkEnvironment {
        Stage("stage"),
        Preview("preview"),
        Production("production");

        private final String value;

        SdkEnvironment(String value) {
            this.value = value;
        }

        @Override
        public String toString() {
            return this.value;
        }
    }

    /**
     * A non-static inner class that holds only compile-time string constants, so its fields are
     * read through the class name without any instance.
     */
    public class Analytics {

        // broadcasted events vars
        public static final String EVENT = "FUJI_ANALYTICS_EVENT";
        public static final String ACTION_PRODUCT_EDITED = "ACTION_PRODUCT_EDITED";
        public static final String ACTION_PRODUCT_REMOVED = "ACTION_PRODUCT_REMOVED";
        public static final String ACTION_ITEM_ADDED_TO_CART = "ACTION_ITEM_ADDED_TO_CART";
        public static final String ACTION_ITEM_PURCHASED = "ACTION_ITEM_PURCHASED";
        public static final String ACTION_CHECKOUT_STARTED = "ACTION_CHECKOUT_STARTED";
        public static final String ACTION_ITEM_DETAILS_VIEWED = "ACTION_ITEM_DETAILS_VIEWED";
        public static final String ACTION_ITEM_COMPOSED = "ACTION_ITEM_COMPOSED";
        public static final String ACTION_STORE_FAVORITED = "ACTION_STORE_FAVORITED";
        public static final String ACTION_STORE_SEARCHED = "ACTION_STORE_SEARCHED";
        public static final String ACTION_ORDER_COMPLETED = "ACTION_ORDER_COMPLETED";
        public static final String ACTION_PRINT_EDITED = "ACTION_PRINT_EDITED";
        public static final String ACTION_CONTINUE_SHOPPING = "ACTION_CONTINUE_SHOPPING";
        public static final String ACTION_CART_ITEM_COUNT_UPDATED = "ACTION_CART_ITEM_COUNT_UPDATED";
        public static final String ACTION_EXIT = "ACTION_EXIT";
        public static final String EXTRA_SOURCE = "EXTRA_SOURCE";
        public static final String EXTRA_HAS_BEEN_EDITED = "EXTRA_HAS_BEEN_EDITED";
        public static final String EXTRA_STORE_NUMBER = "EXTRA_STORE_NUMBER";
        public static final String EXTRA_PROMO_CODE = "EXTRA_PROMO_CODE";
        public static final String EXTRA_ORDER_RETAILER = "EXTRA_ORDER_RETAILER";
        public static final String EXTRA_ORDER_PAYMENT_TYPE = "EXTRA_ORDER_PAYMENT_TYPE";
        public static final String EXTRA_ORDER_TOTAL = "EXTRA_ORDER_TOTAL";
        public static final String EXTRA_ORDER_TAX = "EXTRA_ORDER_TAX";
        public static final String EXTRA_ORDER_SUBTOTAL = "EXTRA_ORDER_SUBTOTAL";
        public static final String EXTRA_ORDER_SHIPPING = "EXTRA_ORDER_SHIPPING";
        public static final String EXTRA_ORDER_CURRENCY_TYPE = "EXTRA_ORDER_CURRENCY_TYPE";
        public static final String EXTRA_ORDER_SERVICE_TYPE = "EXTRA_ORDER_SERVICE_TYPE";
        public static final String EXTRA_ORDER_DELIVERY_METHOD = "EXTRA_ORDER_DELIVERY_METHOD";
        public static final String EXTRA_ORDER_DISCOUNT = "EXTRA_ORDER_DISCOUNT";
        public static final String EXTRA_NUMBER_OF_ITEMS_PURCHASED = "EXTRA_NUMBER_OF_ITEMS_PURCHASED";
        public static final String EXTRA_NUMBER_OF_DISTINCT_ITEMS = "EXTRA_NUMBER_OF_DISTINCT_ITEMS";
        public static final String EXTRA_PRODUCT_ID = "EXTRA_PRODUCT_ID";
        public static final String EXTRA_PRODUCT_CODE = "EXTRA_PRODUCT_CODE";
        public static final String EXTRA_PRODUCT_UNIT_PRICE = "EXTRA_PRODUCT_UNIT_PRICE";
        public static final String EXTRA_ENTRY_POINT = "EXTRA_ENTRY_POINT";
        public static final String EXTRA_EXIT_POINT = "EXTRA_EXIT_POINT";
        public static final String EXTRA_ITEMS_ADDED_TO_CART_SUCCESS = "EXTRA_ITEMS_ADDED_TO_CART_SUCCESS";
        public static final String EXTRA_ITEMS_ADDED_TO_CART_DURATION = "EXTRA_ITEMS_ADDED_TO_CART_DURATION";
        public static final String EXTRA_PICKUP_LOCATION = "EXTRA_PICKUP_LOCATION";
        public static final String EXTRA_DELIVERY_TYPE = "EXTRA_DELIVERY_TYPE";
        public static final String EXTRA_QTY_OF_ITEM_PURCHASED = "EXTRA_QTY_OF_ITEM_PURCHASED";
        public static final String EXTRA_FAVORITED_STORE_NUMBER = "EXTRA_FAVORITED_STORE_NUMBER";
        public static final String EXTRA_STORE_SEARCH_LATITUDE = "EXTRA_STORE_SEARCH_LATITUDE";
        /**
         * The key string spells SEARCHED where the constant name says SEARCH, so a receiver that
         * matches on a literal string must use the value, not the name.
         */
        public static final String EXTRA_STORE_SEARCH_LONGITUDE = "EXTRA_STORE_SEARCHED_LONGITUDE";
        public static final String EXTRA_STORE_SEARCH_ZIP_CODE = "EXTRA_STORE_SEARCH_ZIP_CODE";
        public static final String EXTRA_STORE_SEARCH_RADIUS = "EXTRA_STORE_SEARCH_RADIUS";
        public static final String EXTRA_STORE_SEARCH_RESULT_COUNT = "EXTRA_STORE_SEARCH_RESULT_COUNT";
        public static final String EXTRA_ADDRESS_VALIDATION_ERRORS = "EXTRA_ADDRESS_VALIDATION_ERRORS";
        public static final String EXTRA_CONTINUE_SHOPPING_SCREEN = "EXTRA_CONTINUE_SHOPPING_SCREEN";
        public static final String EXTRA_CART_ITEM_COUNT = "EXTRA_CART_ITEM_COUNT";
        /**
         * Same string as the outer class's EXTRA_EXIT_METHOD, so both constants address the same
         * extra key.
         */
        public static final String EXTRA_EXIT_METHOD = "EXTRA_EXIT_METHOD";
        public static final String EVENT_ACTION_FILTER = "com.elsadex.libs.spa.Analytics.Event";
        public static final String EXTRA_IS_PRESERVED_CART = "EXTRA_IS_PRESERVED_CART";
    }

    /**
     * Launches the SDK activity. It returns without starting anything when no images are given and
     * add-more-photos is disabled, and it shows a dialog (a toast for non-Activity contexts) instead
     * when there is no internet connection. apiKey must be non-null because it is trimmed unconditionally.
     */
    public void checkout(Context context, final int requestCode, String apiKey, SdkEnvironment environment,
                         String userId, boolean shouldRetainUserInfo, ArrayList<FFImage> images, String promoCode,
                         LaunchPage initialPage, Map<String, Serializable> options) {
        // Created before validation so the prerendered order option can be attached while options
        // are read. If a check below refuses the launch, the intent is simply dropped.
        Intent i = new Intent(context, FujifilmSPASDKActivity.class);

        // Working copy: capping later removes entries from this list, never from the caller's. A
        // null argument becomes an empty list, so the size checks below need no null test.
        ArrayList<FFImage> imagesRefs;
        if (images == null)
            imagesRefs = new ArrayList<>();
        else
            imagesRefs  = new ArrayList<>(images); // shallow copy of the passed in list

        // Starts true and is cleared at the launch step when the caller opts out or cannot receive
        // a result.
        boolean giveStatusBack = true;

        // These defaults hold when options is null or lacks the key, so add-more-photos counts as
        // enabled unless an option turns it off.
        boolean isAddMorePhotosEnabled = true;
        String launchLink = null;
        String userGroup = null;
        if(options != null) {
            if (options.containsKey(EXTRA_ADD_MORE_PHOTOS_DISABLED)) {
                // The value is unboxed from a Boolean, so any other type throws ClassCastException
                // and a null value throws NullPointerException. Storing true under
                // ADD_MORE_PHOTOS_DISABLED gives isAddMorePhotosEnabled false.
                isAddMorePhotosEnabled = !((boolean) options.get(EXTRA_ADD_MORE_PHOTOS_DISABLED));
                Log.d("fujifilm.spa.sdk", String.format("Add More photos: %s", isAddMorePhotosEnabled ? "True" : "False"));
            }
            if (options.containsKey(EXTRA_LAUNCH_LINK)) {
                // Must be a String or null, otherwise the cast throws ClassCastException. The same
                // holds for the user group below.
                launchLink = (String) options.get(EXTRA_LAUNCH_LINK);
                Log.d("fujifilm.spa.sdk", String.format("Launch Link: %s ", launchLink));
            }
            if (options.containsKey(EXTRA_USER_GROUP)) {
                userGroup = (String) options.get(EXTRA_USER_GROUP);
                Log.d("fujifilm.spa.sdk", String.format("User Group: %s ", userGroup));
            }
            if (options.containsKey(EXTRA_PRERENDERED_ORDER)) {
                i.putExtra(EXTRA_PRERENDERED_ORDER, options.get(EXTRA_PRERENDERED_ORDER));
            }

        } else {
            Log.d("fujifilm.spa.sdk", "No extra options were passed in");
        }

        // The launch is refused here only when both conditions hold. For example, zero images with
        // add-more-photos still enabled goes on to the connectivity check and can launch.
        if(imagesRefs.size() < 1 && !isAddMorePhotosEnabled) {
            Log.e("fujifilm.spa.sdk", "Cannot start SPA: no images were selected");
        } else if (!SPAHelper.IsConnectedToInternet(context)) {
            if (context instanceof Activity)
                showNoInternetDialog(context);
            else
                Toast.makeText(context, R.string.no_internet_upload_failure, Toast.LENGTH_LONG).show();
        } else {
            // limiting input to SPA_IMAGE_LIMIT images: only the first ones are kept for upload
            if (imagesRefs.size() > SPA_IMAGE_LIMIT) {
                Log.w("fujifilm.spa.sdk", String.format("More than %d images were sent to SPA, only the first %d will be uploaded", SPA_IMAGE_LIMIT, SPA_IMAGE_LIMIT));
                // Removes entries from the tail one at a time, so order is kept: 130 images means
                // 30 removals, leaving indices 0 to 99.
                while (imagesRefs.size() > SPA_IMAGE_LIMIT)
                    imagesRefs.remove(imagesRefs.size() - 1);
            }

            // ArrayList is Serializable, so the list goes through putExtra's Serializable
            // overload.
            i.putExtra(EXTRA_URIS, imagesRefs);
            i.putExtra(EXTRA_APIKEY, apiKey.trim());
            i.putExtra(EXTRA_ENVIRONMENT, environment);
            i.putExtra(EXTRA_SHOULD_RETAIN_USER_INFO, shouldRetainUserInfo);
            // Null handling differs by field. A null userId stays null, while a null promo code,
            // launch link or user group becomes an empty string, and a null initialPage falls back
            // to home.
            i.putExtra(EXTRA_USER_ID, userId != null ? userId.trim() : null);
            i.putExtra(EXTRA_PROMOCODE, promoCode != null ? promoCode.trim() : "");
            i.putExtra(EXTRA_LAUNCH_LINK, launchLink == null ? "" : launchLink);
            i.putExtra(EXTRA_USER_GROUP, userGroup == null ? "" : userGroup);
            i.putExtra(EXTRA_INITIAL_PAGE, initialPage != null ? initialPage.toString() : LaunchPage.Home.toString());


            // Copied after the fixed extras, so an option that reuses one of their keys overrides
            // it. For example, an entry under EXTRA_PROMOCODE replaces the trimmed promo code, and
            // the launch link, user group and add-more flag are put again in their raw form.
            if(options != null) {
                for (Map.Entry<String, Serializable> entry : options.entrySet()) {
                   i.putExtra(entry.getKey(), entry.getValue());
                }
            }

            // Written after the options loop, so this override beats an EXTRA_DEV_URL option. A
            // non-empty blank string such as "  " passes isEmpty and is sent trimmed to "".
            if(!TextUtils.isEmpty(customDevUrl)) {
                i.putExtra(EXTRA_DEV_URL, customDevUrl.trim());
            }

            // hasExtra tests only the key, so an EXTRA_DONT_PROVIDE_STATUS option disables the
            // result even when its value is false. A non-Activity context cannot call
            // startActivityForResult, and starting an activity from outside one needs
            // FLAG_ACTIVITY_NEW_TASK. setFlags replaces flags, but none were set earlier.
            if (i.hasExtra(EXTRA_DONT_PROVIDE_STATUS) || !(context instanceof Activity)) {
                giveStatusBack = false;
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // The cast holds because giveStatusBack stays true only when context is an Activity.
            // The result comes back to that activity's onActivityResult with the given
            // requestCode.
            if (giveStatusBack)
                ((Activity) context).startActivityForResult(i, requestCode);
            else
                context.startActivity(i);
        }
    }

    /**
     * Must be called with a context that can host a dialog, usually an Activity. The checkout path
     * calls it only when the caller gave an Activity.
     */
    private void showNoInternetDialog(Context context) {
        // Builds a message dialog with one button: it uses the platform OK label and a colour
        // resolved from resources through ContextCompat, and no click callback is attached.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
        builder.positiveText(android.R.string.ok);
        builder.positiveColor(ContextCompat.getColor(context, R.color.fuji_black));
        builder.content(R.string.no_internet_upload_failure);
        MaterialDialog materialDialog = builder.build();
        materialDialog.show();
    }
}
