// Stand-in for Square's Reader SDK (com.squareup.sdk.reader), a card-payment service with a card
// reader that is not rebuilt here: only the members the print SDK calls. Checkouts end cancelled.
package com.squareup.sdk.reader.checkout;

/** An amount in the currency's smallest unit (cents). */
public class Money {

    private final long amount;
    private final CurrencyCode currencyCode;

    public Money(long amount, CurrencyCode currencyCode) {
        this.amount = amount;
        this.currencyCode = currencyCode;
    }
}
