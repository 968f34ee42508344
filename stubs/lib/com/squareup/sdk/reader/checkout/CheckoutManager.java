// Stand-in for Square's Reader SDK (com.squareup.sdk.reader), a card-payment service with a card
// reader that is not rebuilt here: only the members the print SDK calls. Checkouts end cancelled.
package com.squareup.sdk.reader.checkout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.squareup.sdk.reader.core.CallbackReference;
import com.squareup.sdk.reader.core.Result;
import com.squareup.sdk.reader.core.ResultError;

import java.util.ArrayList;
import java.util.List;

/** Starts card checkouts and reports their results to the registered callbacks. */
public class CheckoutManager {

    private final List<CheckoutActivityCallback> callbacks = new ArrayList<>();

    public CallbackReference addCheckoutActivityCallback(final CheckoutActivityCallback callback) {
        callbacks.add(callback);
        return () -> callbacks.remove(callback);
    }

    /** No card is presented at the stand-in's reader: the checkout ends CANCELED on the main thread. */
    public void startCheckoutActivity(Context context, CheckoutParameters parameters) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Result<CheckoutResult, ResultError<CheckoutErrorCode>> cancelled =
                    Result.failure(new ResultError<>(CheckoutErrorCode.CANCELED, "The buyer cancelled the checkout"));
            for (CheckoutActivityCallback callback : new ArrayList<>(callbacks))
                callback.onResult(cancelled);
        });
    }
}
