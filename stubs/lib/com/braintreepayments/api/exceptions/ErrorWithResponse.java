// Stand-in for Braintree's Android SDK (com.braintreepayments.api), a payment service that is not
// rebuilt here: only the members the print SDK calls. PayPal payments end cancelled (unpaid).
package com.braintreepayments.api.exceptions;

import java.util.List;

/** A payment error answered by the gateway, with field errors. The stand-in makes none. */
public abstract class ErrorWithResponse extends Exception {
    public abstract int getStatusCode();

    public abstract String getErrorResponse();

    public abstract List<BraintreeError> getFieldErrors();
}
