// Stand-in for Braintree's Android SDK (com.braintreepayments.api), a payment service that is not
// rebuilt here: only the members the print SDK calls. PayPal payments end cancelled (unpaid).
package com.braintreepayments.api;

import com.braintreepayments.api.models.PayPalRequest;

/** PayPal through Braintree: the stand-in's buyer always cancels, so no payment is made. */
public class PayPal {

    static final int PAYPAL_REQUEST_CODE = 1;

    public static void requestOneTimePayment(BraintreeFragment fragment, PayPalRequest request) {
        // The request is ignored and the payment is cancelled at once, whereas Braintree opens
        // PayPal checkout.
        fragment.postCancel(PAYPAL_REQUEST_CODE);
    }
}
