package com.elsadex.libs.spa;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.elsadex.libs.spa.listeners.AddMorePhotosListener;
import com.elsadex.libs.spa.listeners.BraintreeCheckoutListener;
import com.elsadex.libs.spa.listeners.DragEventListener;
import com.elsadex.libs.spa.listeners.ImageTrayDragListener;
import com.elsadex.libs.spa.listeners.SPAThumbnailTaskListener;
import com.elsadex.libs.spa.listeners.SPAUploadTaskListener;
import com.elsadex.libs.spa.models.LocationFixFailReason;
import com.elsadex.libs.spa.utils.SPAAdressHelper;
import com.elsadex.libs.spa.utils.SPAUploadTask;
import com.elsadex.libs.spa.utils.ThumbnailGenerationQueue;
import io.card.payment.CreditCard;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class FujifilmSPASDKActivity extends AppCompatActivity implements ImageTrayDragListener, ProgressOverlay.ActivityCallbacks, AddMorePhotosListener, BraintreeCheckoutListener, SPAUploadTaskListener,
        SPAThumbnailTaskListener {

    /**
     * Snapshot of toolbar state held in immutable fields. It is Serializable, so every field type
     * must stay serializable for it to go into a Bundle or stream.
     */
    private static class PersistedState implements Serializable {
        PersistedState(String name, boolean okShowing, int selectedCount, String title) {
            this.name = name;
            this.enabled = okShowing;
            this.count = selectedCount;
            this.label = title;
        }

        String getName() { return name; }
        boolean getEnabled() { return enabled; }
        int getCount() { return count; }
        String getLabel() { return label; }

        private final String name;
        private final boolean enabled;
        private final int count;
        private final String label;
    }

    private final BroadcastReceiver dataReceiver;

    private final BroadcastReceiver albumsReceiver;

    /**
     * Images the user has picked in this session. The reference is final, so the list is changed
     * in place and never swapped.
     */
    private final ArrayList<FFImage> selectedImages2 = new ArrayList<>();
    private final WebAppInterface webAppInterface = new WebAppInterface();
    /**
     * Separate monitor objects for cart, pending-request and upload work, so one kind of work does
     * not block the others.
     */
    private final Object cartLock = new Object();
    private final Object pendingRequestsLock = new Object();
    private final Object uploadLock = new Object();
    private final BroadcastReceiver cartBroadcastReceiver;

    private final LocationListener locationListener;

    private boolean activeSession;
    /**
     * Static, so it is shared by every instance in the process. onDestroy clears it, which lets a
     * later launch start a fresh SDK session.
     */
    private static boolean sdkInitialized = false;
    private boolean paused;
    private boolean serverResponded;

    private Dialog loadingDialog;
    private Dialog errorDialog;

    private boolean cancelFinishes;

    private String orderCompleteData;

    private WebView webView;

    private MaterialDialog activeDialog;
    private MaterialDialog confirmDialog;
    private MaterialDialog genericLocationErrorDialog;
    private MaterialDialog addressDialog;
    private MaterialDialog cameraDeniedDialog;
    private MaterialDialog busyDialog;
    private MaterialDialog cancelDialog;
    private MaterialDialog confirmRemoveDialog;
    private MaterialDialog locationDisabledDialog;
    private MaterialDialog gpsOnlyDialog;


    private boolean backPressed;

    private String lastScript;
    private boolean addMorePhotosPending;

    private Timer locationTimer2;
    private LocationManager locationManager;

    private NetworkStateReceiver networkStateReceiver;

    private boolean loadingDimmed;

    private ProgressOverlay loadingView;
    private DragEventListener dragListener;
    private ThumbnailGenerationQueue thumbnailQueue;
    private ArrayList<SPAUploadTask> uploadTasks;
    private boolean exitPending;
    private boolean addingToCart;
    private FujifilmSPA.SdkEnvironment environment;
    private boolean dialogShown;

    private boolean cartFlow;

    private boolean alertShowing;

    private FFBrandingInfo brandingInfo;
    private boolean brandingEnabled;
    private boolean hasOrderReceiver;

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
        if(locationTimer2 != null) {
            locationTimer2.cancel();
            locationTimer2.purge();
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

    private final class ServerUnavailableTask extends TimerTask {

        @Override
        public void run() {
            // Runs on the Timer thread. It reports SERVER_UNAVAILABLE only if no server response
            // arrived before the delay ran out.
            if (!serverResponded) {
                handleError2(ErrorCode.SERVER_UNAVAILABLE);
            }
        }
    }

    private final class LocationTimeoutTask extends TimerTask {

        @Override
        public void run() {
            Log.w("fujifilm.spa.sdk", "Location request timed out :(");
            // An error is shown only when no fix was received. Either way, updates stop and this
            // task's own timer is cancelled and purged, so it fires at most once.
            if (!locationReceived) {
                showLocationError(LocationFixFailReason.ERROR);
            }
            stopLocationUpdates();
            locationTimer2.cancel();
            locationTimer2.purge();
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

    /**
     * Plain holder with public fields: a name, a numeric code and a message.
     */
    class ContactInfo {
        public String name;
        public int code;
        public String message;
    }
}
