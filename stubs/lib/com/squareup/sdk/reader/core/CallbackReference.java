// Stand-in for Square's Reader SDK (com.squareup.sdk.reader), a card-payment service with a card
// reader that is not rebuilt here: only the members the print SDK calls. Checkouts end cancelled.
package com.squareup.sdk.reader.core;

/** A registered callback; clear unregisters it. */
public interface CallbackReference {
    void clear();
}
