package com.elsadex.libs.spa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.ActionBar;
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
import com.elsadex.libs.spa.models.LocationFixFailReason;
import com.elsadex.libs.spa.models.PaymentType;
import com.elsadex.libs.spa.utils.ClassUtil;
import java.io.Serializable;
import java.util.Timer;
import java.util.TimerTask;
import org.json.JSONException;
import org.json.JSONObject;

public class FujifilmSPASDKActivity extends AppCompatActivity implements ProgressOverlay.ActivityCallbacks, AddMorePhotosListener, BraintreeCheckoutListener, ImageTrayDragListener, SPAThumbnailTaskListener, SPAUploadTaskListener {
    /** String used when logging to LogCat. */
    private static final String TAG = "fujifilm.spa.sdk";

    /**
     * Static, so it is shared by every instance of this activity in the process.
     */
    private static boolean sdkInitialized = false;

    private Context appContext;
    private ProgressOverlay loadingView;
    private MaterialDialog confirmDialog;
    private MaterialDialog busyDialog;

    private boolean locationReceived;
    private Timer locationTimer2;

    private PaymentType paymentType;

    private FujifilmSPA.SdkEnvironment environment;
    private String baseUrl;

    private final WebAppInterface webAppInterface = new WebAppInterface();
    private boolean serverResponded;
    private boolean cartFull;
    private final Object cartLock = new Object();
    private final Object pendingRequestsLock = new Object();
    private int pendingRequestId;

    public class WebAppInterface {
        private View overlayView = null;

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

    private final class LocationTimeoutTask extends TimerTask {
        @Override
        public void run() {
            Log.w(TAG, "Location request timed out :(");

            // The error is reported only when no location fix arrived before the timeout; updates
            // always stop.
            if (!locationReceived)
                showLocationError(LocationFixFailReason.ERROR);

            stopLocationUpdates();
            // Cancelling and purging the timer means the timeout fires at most once per timer.
            locationTimer2.cancel();
            locationTimer2.purge();
        }
    }

    class ContactInfo {
        public String name;
        public String message;
        public int code;
    }

    /**
     * Serializable state holder.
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

    private final class ServerUnavailableTask extends TimerTask {
        @Override
        public void run() {
            // The error is raised only if no server response was recorded before this task ran.
            if (!serverResponded) {
                handleError2(ErrorCode.SERVER_UNAVAILABLE);
            }
        }
    }
}
