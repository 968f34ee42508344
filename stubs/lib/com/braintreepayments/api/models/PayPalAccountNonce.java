// Stand-in for Braintree's Android SDK (com.braintreepayments.api), a payment service that is not
// rebuilt here: only the members the print SDK calls. PayPal payments end cancelled (unpaid).
package com.braintreepayments.api.models;

/** A PayPal payment's token with the payer's details. The stand-in makes none. */
public abstract class PayPalAccountNonce extends PaymentMethodNonce {
    public abstract String getFirstName();

    public abstract String getLastName();

    public abstract String getPhone();

    public abstract String getEmail();

    public abstract PostalAddress getBillingAddress();
}
