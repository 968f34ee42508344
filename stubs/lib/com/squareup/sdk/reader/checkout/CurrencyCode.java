// Stand-in for Square's Reader SDK (com.squareup.sdk.reader), a card-payment service with a card
// reader that is not rebuilt here: only the members the print SDK calls. Checkouts end cancelled.
package com.squareup.sdk.reader.checkout;

import java.util.Currency;
import java.util.Locale;

public enum CurrencyCode {
    USD, CAD, GBP, EUR, AUD, JPY;

    /** The default locale's currency, or USD when it is none of these. */
    public static CurrencyCode current() {
        try {
            return valueOf(Currency.getInstance(Locale.getDefault()).getCurrencyCode());
        } catch (IllegalArgumentException | NullPointerException e) {
            return USD;
        }
    }
}
