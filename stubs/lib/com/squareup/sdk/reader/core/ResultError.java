// Stand-in for Square's Reader SDK (com.squareup.sdk.reader), a card-payment service with a card
// reader that is not rebuilt here: only the members the print SDK calls. Checkouts end cancelled.
package com.squareup.sdk.reader.core;

public class ResultError<C> {

    private final C code;
    private final String message;

    public ResultError(C code, String message) {
        this.code = code;
        this.message = message;
    }

    public C getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
