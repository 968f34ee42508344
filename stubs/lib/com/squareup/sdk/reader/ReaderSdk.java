// Stand-in for Square's Reader SDK (com.squareup.sdk.reader), a card-payment service with a card
// reader that is not rebuilt here: only the members the print SDK calls. Checkouts end cancelled.
package com.squareup.sdk.reader;

import com.squareup.sdk.reader.checkout.CheckoutManager;

public final class ReaderSdk {

    private static final CheckoutManager CHECKOUT_MANAGER = new CheckoutManager();

    private ReaderSdk() {
    }

    public static CheckoutManager checkoutManager() {
        return CHECKOUT_MANAGER;
    }
}
