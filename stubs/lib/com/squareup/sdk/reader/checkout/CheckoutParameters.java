// Stand-in for Square's Reader SDK (com.squareup.sdk.reader), a card-payment service with a card
// reader that is not rebuilt here: only the members the print SDK calls. Checkouts end cancelled.
package com.squareup.sdk.reader.checkout;

/** What a checkout charges. */
public class CheckoutParameters {

    private final Money amountMoney;

    private CheckoutParameters(Money amountMoney) {
        this.amountMoney = amountMoney;
    }

    public static Builder newBuilder(Money amountMoney) {
        return new Builder(amountMoney);
    }

    public static class Builder {
        private final Money amountMoney;

        Builder(Money amountMoney) {
            this.amountMoney = amountMoney;
        }

        public CheckoutParameters build() {
            return new CheckoutParameters(amountMoney);
        }
    }
}
