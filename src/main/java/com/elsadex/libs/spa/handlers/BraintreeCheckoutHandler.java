/*
 * Base type for checkout handlers, joining Braintree's cancel, error and nonce-created callbacks
 * with one abstract method that starts the checkout.
 */
package com.elsadex.libs.spa.handlers;

import com.braintreepayments.api.interfaces.BraintreeCancelListener;
import com.braintreepayments.api.interfaces.BraintreeErrorListener;
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;

public abstract class BraintreeCheckoutHandler  implements BraintreeCancelListener, BraintreeErrorListener, PaymentMethodNonceCreatedListener
{
    public abstract void startCheckoutProcess();
}
