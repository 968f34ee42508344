// Stand-in for Braintree's Android SDK (com.braintreepayments.api), a payment service that is not
// rebuilt here: only the members the print SDK calls. PayPal payments end cancelled (unpaid).
package com.braintreepayments.api.exceptions;

import java.util.List;

/** A validation error of one field, with the errors of its sub-fields. The stand-in makes none. */
public abstract class BraintreeError {
    public abstract String getField();

    public abstract String getMessage();

    public abstract List<BraintreeError> getFieldErrors();
}
