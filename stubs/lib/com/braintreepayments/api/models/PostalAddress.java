// Stand-in for Braintree's Android SDK (com.braintreepayments.api), a payment service that is not
// rebuilt here: only the members the print SDK calls. PayPal payments end cancelled (unpaid).
package com.braintreepayments.api.models;

/** A payer's billing address. The stand-in makes none. */
public abstract class PostalAddress {
    public abstract String getStreetAddress();

    public abstract String getExtendedAddress();

    public abstract String getLocality();

    public abstract String getRegion();

    public abstract String getPostalCode();
}
