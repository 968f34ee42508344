// Stand-in for Braintree's Android SDK (com.braintreepayments.api), a payment service that is not
// rebuilt here: only the members the print SDK calls. PayPal payments end cancelled (unpaid).
package com.braintreepayments.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.braintreepayments.api.exceptions.InvalidArgumentException;
import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeListener;

import java.util.ArrayList;
import java.util.List;

/** A payment session for one activity and tokenization key; it reports to its listeners. */
public class BraintreeFragment {

    private final List<BraintreeListener> listeners = new ArrayList<>();

    private BraintreeFragment() {
    }

    public static BraintreeFragment newInstance(Activity activity, String authorization) throws InvalidArgumentException {
        // This stub refuses only a null activity or an empty key. Braintree also throws for any
        // string that does not parse as a tokenization key or a client token.
        if (activity == null || TextUtils.isEmpty(authorization))
            throw new InvalidArgumentException("A tokenization key is required");
        return new BraintreeFragment();
    }

    public void addListener(BraintreeListener listener) {
        listeners.add(listener);
    }

    /** The buyer left the payment flow: every cancel listener hears it on the main thread. */
    void postCancel(final int requestCode) {
        new Handler(Looper.getMainLooper()).post(() -> {
            for (BraintreeListener listener : new ArrayList<>(listeners)) {
                if (listener instanceof BraintreeCancelListener)
                    ((BraintreeCancelListener) listener).onCancel(requestCode);
            }
        });
    }
}
