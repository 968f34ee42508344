// Stand-in for Braintree's Android SDK (com.braintreepayments.api), a payment service that is not
// rebuilt here: only the members the print SDK calls. PayPal payments end cancelled (unpaid).
package com.braintreepayments.api.models;

/** A token of an authorised payment. The stand-in makes none. */
public abstract class PaymentMethodNonce {
    public abstract String getNonce();
}
